/*
 * Debug screen that builds a single TextView in code, with no layout file, and shows one line per
 * MBConfig switch.
 */
package digital.dispatch.mobilebooker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows this build's MBConfig values; reachable only in internal builds.
 */
public class MBParamTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        // Every value is read again on each onCreate, including after rotation.
        tv.setText("sendMsgToDriver: " + MBConfig.sendMsgToDriver()
                + "\npassPayEnabled: " + MBConfig.passPayEnabled()
                + "\nccPayEnable: " + MBConfig.ccPayEnable()
                + "\nuseAccountPassword: " + MBConfig.useAccountPassword()
                + "\npaymentTimeOut: " + MBConfig.paymentTimeOut());
        setContentView(tv);
    }
}
