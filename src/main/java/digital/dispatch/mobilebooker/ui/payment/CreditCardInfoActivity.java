package digital.dispatch.mobilebooker.ui.payment;

import android.app.Activity;

public class CreditCardInfoActivity extends Activity {
}
