/*
 * Edits the stored account number. onCreate fills the field from UserAccount, and save trims the
 * value, refuses an empty one, stores it and closes through finishWithPaymentBundle, which
 * CreditCardInfoActivity also uses.
 */
package digital.dispatch.mobilebooker.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.UserAccount;

import timber.log.Timber;

/**
 * Sets up the account number used for account payment.
 */
public class AccountInfoActivity extends Activity {

    private EditText edtAccountNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_account_info);
        edtAccountNum = (EditText) findViewById(R.id.edt_account_num);
        edtAccountNum.setText(UserAccount.accountNum(this));
        findViewById(R.id.btn_save).setOnClickListener(v -> onSave());
    }

    private void onSave() {
        // The value is trimmed before the check, so text of only spaces counts as empty and gets
        // the field error.
        String accountNum = edtAccountNum.getText().toString().trim();
        if (accountNum.isEmpty()) {
            edtAccountNum.setError(getString(R.string.payment_account_num_empty));
            return;
        }
        UserAccount.setAccountNum(this, accountNum);
        Timber.d("account number saved");
        finishWithPaymentBundle(this);
    }

    /**
     * Started from tracking's pay button (with a "PAYMENTBDL" bundle), the screen hands the bundle
     * back so tracking can go on to the payment screen.
     */
    static void finishWithPaymentBundle(Activity act) {
        Bundle bundle = act.getIntent().getBundleExtra("PAYMENTBDL");
        // Without the bundle no result is set, so the caller receives the default cancelled
        // result.
        if (bundle != null)
            act.setResult(RESULT_OK, new Intent().putExtra("PAYMENTBDL", bundle));
        act.finish();
    }
}
