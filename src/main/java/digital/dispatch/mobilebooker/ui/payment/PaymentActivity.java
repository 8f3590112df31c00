/*
 * Sends one payment for a trip. onCreate loads the local booking and locks the amount field when
 * an amount is already known. onPay picks account or card, and PaymentTask sends the request; on
 * success it marks the booking paid and closes after a dialog.
 */
package digital.dispatch.mobilebooker.ui.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import digital.dispatch.mbsqldatabasev2.MBBooking;
import digital.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import digital.dispatch.mbsqldatabasev2.MBCreditCard;
import digital.dispatch.mobilebooker.MBConfig;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.UserAccount;
import digital.dispatch.soaplibraryv2.requests.PaymentRequest;

import java.util.List;

import timber.log.Timber;

/**
 * Pays a trip ("trID" extra) with the account, or else the first stored card. The amount is the
 * booking's paid amount, typed by the user when the booking has none.
 */
public class PaymentActivity extends Activity {

    private String trID;
    private MBBookingJobDBHandling mBkDb;
    /**
     * Null when the trip has no local row. The screen still works, the amount is typed by the
     * user, and nothing is marked paid.
     */
    private MBBooking booking;
    private EditText edtAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_payment);
        trID = getIntent().getStringExtra("trID");
        mBkDb = MobileBookerApp.dbComponent().provideMBBookingJobDB();
        // trID must be present and numeric, because its parsed value is the key for the local
        // lookup.
        booking = mBkDb.getBookingJobByTripID(Integer.parseInt(trID));
        ((TextView) findViewById(R.id.txt_trip)).setText(getString(R.string.booking_info_trid) + " " + trID);
        edtAmount = (EditText) findViewById(R.id.edt_amount);
        if (booking != null && !TextUtils.isEmpty(booking.getPaidAmount())) {
            edtAmount.setText(booking.getPaidAmount());
            // A known amount is shown but can't be edited, so that stored sum is what gets paid.
            edtAmount.setEnabled(false);
        }
        findViewById(R.id.btn_pay).setOnClickListener(v -> onPay());
    }

    private void onPay() {
        String accountNum = UserAccount.accountNum(this);
        int accountMode = MBConfig.useAccountPassword();
        String method = "account";
        String number = accountNum;
        // 3 and -1 turn account payment off; the first stored card is used instead.
        if (accountNum.isEmpty() || accountMode == 3 || accountMode == -1) {
            List<MBCreditCard> cards = MobileBookerApp.dbComponent().provideMBCreditCardDB().getAllCreditCards();
            method = "card";
            // With no stored card the number is an empty string, and the request is still sent
            // with it.
            number = cards.isEmpty() ? "" : cards.get(0).getCardNumber();
        }
        // The amount goes out as trimmed text, not parsed, so an empty or non-numeric value
        // reaches the request unchanged. Example: account "A1" with a mode other than 3 or -1
        // sends (amount, "account", "A1"); an empty account sends (amount, "card", the first
        // card's number).
        new PaymentTask().execute(edtAmount.getText().toString().trim(), method, number);
    }

    private class PaymentTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return new PaymentRequest(trID, params[0], params[1], params[2]).send();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Timber.d("payment of trip " + trID + ": " + success);
            if (success) {
                if (booking != null) {
                    // Paid is recorded only in the local row, and only when such a row exists.
                    booking.setAlready_paid(1);
                    mBkDb.updateBookingJob(booking);
                }
                // The dialog can't be dismissed with back, so OK, which finishes the activity, is
                // the way out.
                new AlertDialog.Builder(PaymentActivity.this)
                        .setTitle(R.string.payment)
                        .setMessage(R.string.payment_success)
                        .setCancelable(false)
                        .setPositiveButton(R.string.positive_button, (dialog, which) -> finish())
                        .show();
            } else {
                // On failure the screen stays open with the amount kept, so the user can try
                // again.
                new AlertDialog.Builder(PaymentActivity.this)
                        .setTitle(R.string.err)
                        .setMessage(R.string.payment_failed)
                        .setPositiveButton(R.string.positive_button, null)
                        .show();
            }
        }
    }
}
