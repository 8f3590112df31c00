package digital.dispatch.mobilebooker.ui.payment;

import android.app.Activity;

public class PaymentActivity extends Activity {
}
