/*
 * Runs the code check off the main thread and applies its result on the main thread. The settings
 * screen is found through RegisterDeviceTask; it is read for the typed name and redrawn as
 * verified, but only if it is still shown.
 */
package digital.dispatch.mobilebooker.task;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.SettingFragment;
import digital.dispatch.mobilebooker.UserAccount;
import digital.dispatch.soaplibraryv2.requests.VerifySMSRequest;

/**
 * Checks the SMS code; on success the name and phone are stored and the device counts as verified.
 */
public class VerifyDeviceTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final String code;
    private final String phone;

    public VerifyDeviceTask(Context context, String code, String phone) {
        this.context = context;
        this.code = code;
        this.phone = phone;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return new VerifySMSRequest(phone, code).send();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // This lookup runs when the request returns, not when the task starts, so it is null if
        // the settings screen is no longer shown.
        SettingFragment fragment = RegisterDeviceTask.shownSettingFragment(context);
        if (success) {
            UserAccount.setPhoneNum(context, phone);
            // Without the screen the typed name can't be read, so only the phone is stored.
            if (fragment != null)
                UserAccount.setUserName(context, fragment.edtUserName.getText().toString());
            // Both flags change in one editor and one apply, so REGISTER_WAITING is cleared in the
            // same write that sets REGISTER_DONE.
            context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE).edit()
                    .putBoolean("REGISTER_DONE", true)
                    .putBoolean("REGISTER_WAITING", false)
                    .apply();
            if (fragment != null)
                fragment.setUpAlreadyVerifyUI();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.err)
                    .setMessage(R.string.setting_verify_failed)
                    .setPositiveButton(R.string.positive_button, null)
                    .show();
        }
    }
}
