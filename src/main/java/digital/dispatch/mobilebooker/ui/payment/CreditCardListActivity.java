/*
 * Shows each stored card as a masked line and opens the add screen. The list is rebuilt from the
 * database in onResume, not in onCreate.
 */
package digital.dispatch.mobilebooker.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import digital.dispatch.mbsqldatabasev2.MBCreditCard;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;

/**
 * Lists the stored cards by their last four digits; Add opens CreditCardInfoActivity.
 */
public class CreditCardListActivity extends Activity {

    private LinearLayout llCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_credit_card_list);
        llCards = (LinearLayout) findViewById(R.id.ll_cards);
        // The add screen is started without a payment bundle, so it closes with no result once a
        // card is saved.
        findViewById(R.id.btn_add_card).setOnClickListener(v ->
                startActivity(new Intent(this, CreditCardInfoActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return, so a card added in CreditCardInfoActivity shows at once.
        llCards.removeAllViews();
        for (MBCreditCard card : MobileBookerApp.dbComponent().provideMBCreditCardDB().getAllCreditCards()) {
            String number = card.getCardNumber();
            TextView tv = new TextView(this);
            // Math.max keeps substring in range for short numbers: "123456" shows "3456", while
            // "12" shows all of "12".
            tv.setText(getString(R.string.payment_card_masked, number.substring(Math.max(0, number.length() - 4))));
            llCards.addView(tv);
        }
    }
}
