/*
 * Collects a new card from three fields but checks only the number. It inserts the card through
 * the credit-card database and closes through AccountInfoActivity.finishWithPaymentBundle, so a
 * payment flow that opened it gets its bundle back.
 */
package digital.dispatch.mobilebooker.ui.payment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import digital.dispatch.mbsqldatabasev2.MBCreditCard;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;

import timber.log.Timber;

/**
 * Adds a credit card: number (digits only), holder and expiry.
 */
public class CreditCardInfoActivity extends Activity {

    private EditText edtNumber;
    private EditText edtHolder;
    private EditText edtExpiry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_credit_card_info);
        edtNumber = (EditText) findViewById(R.id.edt_card_number);
        edtHolder = (EditText) findViewById(R.id.edt_card_holder);
        edtExpiry = (EditText) findViewById(R.id.edt_card_expiry);
        findViewById(R.id.btn_save).setOnClickListener(v -> onSave());
    }

    private void onSave() {
        String number = edtNumber.getText().toString().trim();
        // \\d+ must match the whole trimmed text, so an empty number, inner spaces or dashes are
        // refused: "12 34" fails while "1234" passes.
        if (!number.matches("\\d+")) {
            edtNumber.setError(getString(R.string.payment_card_number_invalid));
            return;
        }
        MBCreditCard card = new MBCreditCard();
        card.setCardNumber(number);
        // Holder and expiry are stored as typed, only trimmed, with no format check, and they may
        // be empty.
        card.setHolder(edtHolder.getText().toString().trim());
        card.setExpiry(edtExpiry.getText().toString().trim());
        MobileBookerApp.dbComponent().provideMBCreditCardDB().addCreditCard(card);
        Timber.d("credit card saved");
        AccountInfoActivity.finishWithPaymentBundle(this);
    }
}
