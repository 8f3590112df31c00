/*
 * Runs the registration request off the main thread and reports the result by mode. Without SMS,
 * only a failure is shown, as a toast. With SMS, a success stores the waiting flags and, if the
 * settings screen is showing, switches it to its waiting view, while a failure shows an error
 * dialog.
 */
package digital.dispatch.mobilebooker.task;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.SettingFragment;
import digital.dispatch.soaplibraryv2.requests.RegisterDeviceRequest;

/**
 * Registers this device's FCM token with the name and phone, executed with (name, phone). With
 * smsVerify the server sends an SMS code and the settings screen waits for it.
 */
public class RegisterDeviceTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;
    private final String fcmId;
    private final boolean smsVerify;

    public RegisterDeviceTask(Context context, String fcmId, boolean smsVerify) {
        this.context = context;
        this.fcmId = fcmId;
        this.smsVerify = smsVerify;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the name and params[1] is the phone; fewer than two arguments throws.
        return new RegisterDeviceRequest(fcmId, params[0], params[1], smsVerify).send();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!smsVerify) {
            // Background registration from MainActivity stays silent when it succeeds.
            if (!success)
                Toast.makeText(context, R.string.setting_register_failed, Toast.LENGTH_LONG).show();
        } else if (success) {
            // Both flags go in one edit, so no reader sees the new waiting value next to the old
            // done value.
            context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE).edit()
                    .putBoolean("REGISTER_WAITING", true)
                    .putBoolean("REGISTER_DONE", false)
                    .apply();
            SettingFragment fragment = shownSettingFragment(context);
            if (fragment != null)
                fragment.setUpWaitingUI();
        } else {
            // An AlertDialog needs an activity context; MainActivity passes itself.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.err)
                    .setMessage(R.string.setting_register_failed)
                    .setPositiveButton(R.string.positive_button, null)
                    .show();
        }
    }

    /**
     * The settings screen when it is the one shown in the activity, else null.
     */
    static SettingFragment shownSettingFragment(Context context) {
        if (!(context instanceof FragmentActivity))
            return null;
        Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // getView() is null before the view is created and after it is destroyed, so
        // setUpWaitingUI is called only while the fragment has a view.
        return fragment instanceof SettingFragment && fragment.getView() != null ? (SettingFragment) fragment : null;
    }
}
