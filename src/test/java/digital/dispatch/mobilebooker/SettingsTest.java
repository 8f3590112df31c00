/*
 * Drives the settings screen end to end. Each test launches MainActivity and opens
 * SettingFragment, types into its fields and clicks its buttons, then checks errors, dialogs,
 * preferences, started intents and the dispatch server's SMS outbox and registrations.
 * Registration and verification go through the real tasks, so the typed values must pass
 * validation before any SMS is sent.
 */
package digital.dispatch.mobilebooker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import digital.dispatch.mobilebooker.fcm.FCMService;
import digital.dispatch.mobilebooker.ui.payment.AccountInfoActivity;
import digital.dispatch.mobilebooker.ui.payment.CreditCardListActivity;
import digital.dispatch.soaplibraryv2.DispatchServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Launches the app and then taps the settings button. Each test calls this once, because start
     * builds a new activity.
     */
    private SettingFragment settings() {
        start();
        return (SettingFragment) open(R.id.btn_settings);
    }

    private static SharedPreferences prefs() {
        return MobileBookerApp.getContext().getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String text(int resId) {
        return MobileBookerApp.getContext().getString(resId);
    }

    /**
     * setText fires the field's watchers, and idle then runs whatever they posted, so error and
     * button state is settled before asserting.
     */
    private static void type(TextView field, String text) {
        field.setText(text);
        idle();
    }

    /** Registers "Ann Lee" / 6045550123 and returns the code sent to the outbox. */
    private String register(SettingFragment f) {
        type(f.edtUserName, "Ann Lee");
        type(f.edtPhoneNum, "6045550123");
        f.btnRegister.performClick();
        idle();
        List<String[]> outbox = DispatchServer.get().smsOutbox();
        // Each outbox entry is {phone, code}. The last entry is taken, so repeated registrations
        // return the latest code.
        return outbox.get(outbox.size() - 1)[1];
    }

    @Test
    public void openShowsStoredValuesVersionAndAsksPermissions() {
        // Stored before start, so the screen must read these values from UserAccount when it
        // opens.
        setUser("Ann Lee", "6045550123");
        SettingFragment f = settings();
        assertEquals("Ann Lee", f.edtUserName.getText().toString());
        assertEquals("6045550123", f.edtPhoneNum.getText().toString());
        assertEquals("Example Taxi Company (v2.1)\n" + text(R.string.powered_by_DDS), f.txtVersion.getText().toString());
        assertEquals(View.VISIBLE, f.btnRegister.getVisibility());
        // containsAll lets the screen ask for more permissions than these four.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)));
    }

    @Test
    public void typingValidatesFieldsAndTurnsSaveGreen() {
        SettingFragment f = settings();
        type(f.edtPhoneNum, "604");
        assertEquals(text(R.string.setting_phone_too_short), f.edtPhoneNum.getError().toString());
        assertEquals(R.drawable.selector_valid_btn_bg_long, shadowOf(f.btnSaveSetting.getBackground()).getCreatedFromResId());
        type(f.edtUserName, "Ann.");
        assertEquals(text(R.string.setting_usr_name_invalid_chracter), f.edtUserName.getError().toString());
        // Emptying the name replaces the invalid-character error with the empty-name error, so the
        // check runs again on every change.
        type(f.edtUserName, "");
        assertEquals(text(R.string.setting_usr_name_empty), f.edtUserName.getError().toString());
    }

    @Test
    public void validateRefusesBadNamePhoneLengthAndLetters() {
        SettingFragment f = settings();
        // Each row is {name, phone, expected dialog text}: a dot in the name, a six-digit phone
        // and a letter in the phone each stop registration with their own dialog.
        String[][] cases = {{"Ann.", "6045550123", text(R.string.setting_invalid_name)},
                {"Ann Lee", "604555", text(R.string.setting_invalid_phone)},
                {"Ann Lee", "604555012a", text(R.string.setting_numeric_only_phone)}};
        for (String[] c : cases) {
            type(f.edtUserName, c[0]);
            type(f.edtPhoneNum, c[1]);
            f.btnRegister.performClick();
            idle();
            assertEquals(c[2], message(dialog()));
        }
        // None of the three cases may reach the server, so the outbox stays empty.
        assertTrue(DispatchServer.get().smsOutbox().isEmpty());
    }

    @Test
    public void registerWaitsForTokenThenSendsSmsCode() {
        SettingFragment f = settings();
        // The token is cleared again after start, so the first tap finds none and has to fetch one
        // before sending.
        ReflectionHelpers.setStaticField(FCMService.class, "fcmId", "");
        type(f.edtUserName, "Ann Lee");
        type(f.edtPhoneNum, "6045550123");
        f.btnRegister.performClick();
        // Checked before idle, so the click itself must show the toast, not posted work.
        assertEquals("No FCM token yet, registering...", ShadowToast.getTextOfLatestToast());
        idle();
        // register types the same values and taps again, now with a token, and returns the newest
        // code.
        String code = register(f);
        assertEquals("6045550123", DispatchServer.get().smsOutbox().get(0)[0]);
        assertEquals(4, code.length());
        assertTrue(prefs().getBoolean("REGISTER_WAITING", false));
        assertEquals(View.GONE, f.btnRegister.getVisibility());
        assertEquals(View.VISIBLE, f.llVerify.getVisibility());
        assertEquals(View.VISIBLE, f.btnRequestAgain.getVisibility());

        // Request again must add exactly one more SMS, for two in total.
        f.btnRequestAgain.performClick();
        idle();
        assertEquals(2, DispatchServer.get().smsOutbox().size());
    }

    @Test
    public void verifyRefusesEmptyAndWrongCodeThenStoresAccount() {
        SettingFragment f = settings();
        String code = register(f);
        f.btnVerify.performClick();
        idle();
        assertEquals(text(R.string.setting_usr_sms_empty), f.edtSmsVerify.getError().toString());

        // Picks a code that surely differs from the sent one: 0000, unless that is the real code,
        // in which case 1111.
        type(f.edtSmsVerify, code.equals("0000") ? "1111" : "0000");
        f.btnVerify.performClick();
        idle();
        assertEquals(text(R.string.setting_verify_failed), message(dialog()));
        // After a failed check the verify button stays, so the user can retry.
        assertEquals(View.VISIBLE, f.btnVerify.getVisibility());

        type(f.edtSmsVerify, code);
        f.btnVerify.performClick();
        idle();
        // A correct code swaps verify for save. Through VerifyDeviceTask it also stores the typed
        // name and phone and sets REGISTER_DONE.
        assertEquals(View.VISIBLE, f.btnSaveSetting.getVisibility());
        assertEquals(View.GONE, f.btnVerify.getVisibility());
        assertEquals("Ann Lee", UserAccount.userName(activity));
        assertEquals("6045550123", UserAccount.phoneNum(activity));
        assertTrue(prefs().getBoolean("REGISTER_DONE", false));
    }

    @Test
    public void saveShowsDialogsAndReRegistersChangedPhone() {
        SettingFragment f = settings();
        // Registers and verifies in one step, so the rest of the test starts from a verified
        // account.
        type(f.edtSmsVerify, register(f));
        f.btnVerify.performClick();
        idle();

        // Only the name changes and the phone is kept, so save asks for confirmation instead of
        // starting a new verification.
        type(f.edtUserName, "Ann Leeds");
        f.btnSaveSetting.performClick();
        idle();
        AlertDialog saved = dialog();
        assertTrue(message(saved).contains("Ann Leeds") && message(saved).contains("6045550123"));
        // The positive button sends the registration. The server record must carry the new name
        // and the current FCM token.
        click(saved, DialogInterface.BUTTON_POSITIVE);
        DispatchServer.Registration reg = DispatchServer.get().registration("6045550123");
        assertEquals("Ann Leeds", reg.name);
        assertEquals(FCMService.getFCMId(), reg.fcmId);

        // A second save with nothing changed is refused as already saved.
        f.btnSaveSetting.performClick();
        idle();
        assertEquals(text(R.string.setting_already_saved), message(dialog()));

        // A changed phone drops the verified state: the flag goes false, verify comes back and a
        // second SMS goes to the new number.
        type(f.edtPhoneNum, "6045550199");
        f.btnSaveSetting.performClick();
        idle();
        assertEquals(View.VISIBLE, f.btnVerify.getVisibility());
        // The default is true, so the assertion also fails when the key is missing instead of set
        // to false.
        assertFalse(prefs().getBoolean("REGISTER_DONE", true));
        assertEquals("6045550199", DispatchServer.get().smsOutbox().get(1)[0]);
    }

    @Test
    public void paymentButtonsNeedAnAccount() {
        SettingFragment f = settings();
        // With no stored user, both payment buttons show an instruction dialog instead of opening
        // a screen.
        f.btnAccount.performClick();
        assertEquals(text(R.string.setting_inst_not_setup_acc), message(dialog()));
        f.btnCreditCard.performClick();
        assertEquals(text(R.string.setting_inst_not_setup_cc), message(dialog()));

        // Once a name and phone are stored, the same buttons start AccountInfoActivity and
        // CreditCardListActivity.
        setUser("Ann Lee", "6045550123");
        f.btnAccount.performClick();
        assertEquals(AccountInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        f.btnCreditCard.performClick();
        assertEquals(CreditCardListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoActionAndLinks() {
        SettingFragment f = settings();
        // Child 1 of the action bar is the actions row built by ActionBar, and its first button is
        // the info action.
        ViewGroup actions = (ViewGroup) f.actionBar.getChildAt(1);
        actions.getChildAt(0).performClick();
        AlertDialog info = dialog();
        assertTrue(message(info).startsWith("Example Taxi Company"));
        // The info dialog's negative button places the call directly with ACTION_CALL, without
        // opening the dialer.
        click(info, DialogInterface.BUTTON_NEGATIVE);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100100", call.getDataString());

        f.btnIP.performClick();
        assertEquals("https://www.facebook.com/ExampleTaxiCompany", shadowOf(activity).getNextStartedActivity().getDataString());
        f.btnTermsOfUse.performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(text(R.string.google_terms_of_use_url), terms.getDataString());

        f.btnPrivacyPolicy.performClick();
        idle();
        String policy = message(dialog());
        assertTrue(policy.contains(text(R.string.app_name)) && policy.contains("Example Taxi Company"));
        // Checks that the policy template was filled in, so no "{name of" placeholder may remain.
        assertFalse(policy.contains("{name of"));

        f.btnEmail.performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Email goes through a chooser whose inner intent has the message/rfc822 type, the type
        // used for email messages.
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }
}
