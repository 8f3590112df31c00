/*
 * Runs a settings screen that shows the user's stored name and phone number, checks edits to them,
 * saves them through UserAccount and drives device registration with SMS verification. It also
 * sets up the payment, link, email and version entries. Two flags in the "mobile_booker" shared
 * preferences, REGISTER_DONE and REGISTER_WAITING, choose which of three button sets onCreateView
 * shows. Edits in both text fields reach this fragment's afterTextChanged, which compares them
 * with the snapshot in mUserName and mPhoneNum, marks the save button active through isGreen and
 * sets inline errors. Register, request-again, verify and save all pass validate before starting
 * RegisterDeviceTask or VerifyDeviceTask. onCreate must run before onCreateView, because it builds
 * the listeners that the view setup attaches.
 */
package digital.dispatch.mobilebooker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import digital.dispatch.mobilebooker.fcm.FCMService;
import digital.dispatch.mobilebooker.task.RegisterDeviceTask;
import digital.dispatch.mobilebooker.task.VerifyDeviceTask;
import digital.dispatch.mobilebooker.ui.payment.AccountInfoActivity;
import digital.dispatch.mobilebooker.ui.payment.CreditCardListActivity;
import digital.dispatch.mobilebooker.ui.uiwidget.ActionBar;
import digital.dispatch.mobilebooker.util.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Serves as the single TextWatcher for both the name and the phone field, so one callback
 * re-checks both fields whenever either one changes.
 */
public class SettingFragment
        extends Fragment
        implements TextWatcher
{
    @Bind(R.id.payment_methods_text)        TextView    txtPaymentMethodText;

    @Bind(R.id.ll_setting)                  LinearLayout llSetting;

    @Bind(R.id.settings_actionbar)          ActionBar   actionBar;

    @Bind(R.id.btn_account_info)            Button      btnAccount;
    @Bind(R.id.btn_credit_card)             Button      btnCreditCard;
    @Bind(R.id.txt_ip)                      Button      btnIP;

    @Bind(R.id.txt_terms_of_use)            Button      btnTermsOfUse;
    @Bind(R.id.txt_privacy_policy)          Button      btnPrivacyPolicy;
    @Bind(R.id.txt_email)                   Button      btnEmail;
    @Bind(R.id.txt_version)                 TextView    txtVersion;
    @Bind(R.id.edt_userName)                public EditText  edtUserName;
    @Bind(R.id.edt_phoneNum)                public EditText  edtPhoneNum;
    @Bind(R.id.edt_sms_verify)              public EditText  edtSmsVerify;

    @Bind(R.id.btn_register)                Button      btnRegister;
    @Bind(R.id.btn_verify_sms)              Button      btnVerify;
    @Bind(R.id.btn_request_again)           Button      btnRequestAgain;
    @Bind(R.id.btn_save_setting)            Button      btnSaveSetting;

    /**
     * Holds the SMS code entry, which is visible only in the waiting-for-verification state.
     */
    @Bind(R.id.ll_verify)                   LinearLayout llVerify;



    /**
     * These listeners are built once in onCreate and attached later, in onCreateView or in
     * checkPaymentMethod.
     */
    private CreditCardBtnListener mCCButtonListener;
    private AccountBtnListener mAccountButtonListener;
    private URLListener mUrlBtnListener;
    private SpannableString spURLString;

    private SettingOKListener mSettingOKListener;

    private URLListener mTermsOfUseListener;

    /**
     * Becomes true once afterTextChanged sees either field differ from the snapshot. onSaveClick
     * saves only while it is true, and it is reset only after a save that keeps the same phone
     * number.
     */
    private boolean isGreen = false;
    /**
     * Phone number length must be 7 to 15 characters and the user name at most 39.
     */
    private int mMaxPhNumLen = 15;
    private int mMinPhNumLen = 7;
    private int mMaxUserNameLen = 39;
    /**
     * Snapshot of the stored name and phone, read in onCreateView and compared in
     * afterTextChanged. It is updated only after a save whose phone number did not change.
     */
    private String mUserName;
    private String mPhoneNum;
    /**
     * Matches any single character that is not a letter, digit, underscore, space or hyphen.
     * verifyUserName rejects a name with one such match anywhere, so "Ann-Lee 2" passes and "Ann!"
     * fails.
     */
    private Pattern usrNamePattern = Pattern.compile("[^\\w -]");


    /**
     * These error texts are resolved from resources at bind time and shown inline by
     * afterTextChanged.
     */
    @BindString(R.string.setting_usr_name_invalid_chracter) String errorUserNameInvalidChar;
    @BindString(R.string.setting_usr_name_empty) String errorUserNameEmpty;
    @BindString(R.string.setting_usr_name_too_long) String errorUserNameTooLong;

    @BindString(R.string.setting_phone_too_long) String errorPhoneNumTooLong;
    @BindString(R.string.setting_phone_too_short) String errorPhoneNumTooShort;

    /**
     * Request code passed with the permission request; onRequestPermissionsResult acts only on
     * this value.
     */
    private static final int REQUEST_MULTIPLE_PERMISSION = 1;

    /**
     * All four permissions are requested in one call, and the whole set is requested again if any
     * one of them is missing.
     */
    final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION};


    public static SettingFragment newInstance() {

        return new SettingFragment();
    }

    // The parameter test screen is only reachable in internal builds
    @OnClick(R.id.txt_version)
    void checkMBParam() {
        if (!"Production".equalsIgnoreCase("internal"))
            return;

        Intent intent = new Intent(getActivity(), MBParamTestActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mCCButtonListener = new CreditCardBtnListener();
        mAccountButtonListener = new AccountBtnListener();
        mSettingOKListener = new SettingOKListener();
        // Each URLListener keeps its own address and opens it through onURLClick when clicked.
        mUrlBtnListener = new URLListener("https://www.facebook.com/ExampleTaxiCompany");
        mTermsOfUseListener = new URLListener(getResources().getString(R.string.google_terms_of_use_url));

        spURLString = new SpannableString("https://www.facebook.com/ExampleTaxiCompany");
        // The underline covers the full text, from 0 to its length, with no span flags.
        spURLString.setSpan(new UnderlineSpan(), 0, spURLString.length(), 0);

        // Runs every time the fragment is created; the result is only logged in
        // onRequestPermissionsResult.
        requestPhoneStatePermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Timber.v("++setting:onCreateView");

        View fragmentView = inflater.inflate(R.layout.page_settings, container, false);
        // Binding must come before any use of the view fields below.
        ButterKnife.bind(this, fragmentView);

        mUserName = UserAccount.userName(getActivity());
        mPhoneNum = UserAccount.phoneNum(getActivity());

        actionBar.removeAllActions();

        // The info action opens a dialog with the company name, phone line and page link; onInfo
        // adds a Call button to it.
        actionBar.addAction(new ActionBar.IntentAction(getActivity(), null, R.drawable.btn_info, true, null), v -> {
            String companyInfo = "Example Taxi Company";
            companyInfo += "\n\n(555) 010-0199";
            companyInfo += "\n\nhttps://www.facebook.com/ExampleTaxiCompany";

            onInfo(R.string.information, companyInfo);
        });

        actionBar.setTitle(R.string.settings);

        btnIP.setText(spURLString);
        btnIP.setOnClickListener(mUrlBtnListener);

        btnTermsOfUse.setText(R.string.google_terms_of_use);
        btnTermsOfUse.setOnClickListener(mTermsOfUseListener);

        btnPrivacyPolicy.setText(R.string.privacy_policy);

        String emailString = "info@taxi.example";

        // An empty address removes the email button from the settings layout. Otherwise the button
        // shows underlined "mailto:" text, and clicking it runs onEmailClick.
        if (emailString.isEmpty()) {
            llSetting.removeView(btnEmail);
        } else {
            SpannableString spEmailString = new SpannableString("mailto:" + emailString);
            spEmailString.setSpan(new UnderlineSpan(), 0, spEmailString.length(), 0);
            btnEmail.setText(spEmailString);
        }

        checkPaymentMethod();

        String versionInfoString = "Example Taxi Company";

        // If the package lookup fails, the error is only logged and the text keeps just the
        // company name. The powered-by line is added after it in either case.
        try
        {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionInfoString = versionInfoString.concat(" (v"+versionName+")");
        } catch (Exception e)
        {
            Timber.v(e.toString());
        }

        versionInfoString = versionInfoString.concat("\n"+getResources().getString(R.string.powered_by_DDS));

        txtVersion.setText(versionInfoString);



        // REGISTER_DONE is checked first, so it wins when both flags are true. When neither is
        // set, the register UI is shown.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
        boolean alreadyVerify = sharedPref.getBoolean("REGISTER_DONE", false);
        boolean waitingVerify = sharedPref.getBoolean("REGISTER_WAITING", false);

        if (alreadyVerify)
        {
            Timber.d("setUpAlreadyVerifyUI");
            setUpAlreadyVerifyUI();
        } else if (waitingVerify) {
            Timber.d("setUpWaitingUI");
            setUpWaitingUI();
        } else {
            Timber.d("setUpRegisterUI");
            setUpRegisterUI();
        }

        return fragmentView;
    }

    /**
     * Sends nothing unless an FCM token exists and a connection is up; otherwise it only shows a
     * toast. It is called from register, request-again, and a save that changes the phone number.
     */
    public void registerWithSMSVerify(String name, String phone) {
        String FCMId = FCMService.getFCMId();

        if (FCMId != null && !FCMId.isEmpty()) {
            if (MobileBookerApp.isInternetConnected()) {
                RegisterDeviceTask task = new RegisterDeviceTask(getActivity(), FCMId, true);
                task.execute(name, phone);
            }
            else
            {
                Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
            }
        } else {
            Timber.e(FCMId);
            Toast.makeText(getActivity(), "No FCM token yet, registering...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes the entered code and phone to VerifyDeviceTask when online; offline it only shows a
     * toast.
     */
    public void verifySMS(String code, String phone) {
        if (MobileBookerApp.isInternetConnected()) {
            VerifyDeviceTask task = new VerifyDeviceTask(getActivity(), code, phone);
            task.execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each of the three setUp methods sets all five views, so any state can follow any other
     * without leftover visibility. Here only the register button remains.
     */
    public void setUpRegisterUI() {
        btnRegister.setVisibility(View.VISIBLE);
        llVerify.setVisibility(View.GONE);
        btnVerify.setVisibility(View.GONE);
        btnRequestAgain.setVisibility(View.GONE);
        btnSaveSetting.setVisibility(View.GONE);
    }

    /**
     * Waiting state: shows the code field, the verify button and the request-again button.
     */
    public void setUpWaitingUI() {
        btnRegister.setVisibility(View.GONE);
        llVerify.setVisibility(View.VISIBLE);
        btnVerify.setVisibility(View.VISIBLE);
        btnRequestAgain.setVisibility(View.VISIBLE);
        btnSaveSetting.setVisibility(View.GONE);
    }

    /**
     * Verified state: only the save button is left.
     */
    public void setUpAlreadyVerifyUI() {
        btnRegister.setVisibility(View.GONE);
        llVerify.setVisibility(View.GONE);
        btnVerify.setVisibility(View.GONE);
        btnRequestAgain.setVisibility(View.GONE);
        btnSaveSetting.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        // The phone field is pre-filled from the device only when no number is stored. The text is
        // set before the listeners are attached, so a fill does not run afterTextChanged. Those
        // of an earlier resume are taken off first, so each field keeps one.
        edtUserName.removeTextChangedListener(this);
        edtPhoneNum.removeTextChangedListener(this);
        if (UserAccount.phoneNum(getActivity()).equalsIgnoreCase(""))
            edtPhoneNum.setText(getMy10DigitPhoneNumber());
        else
            edtPhoneNum.setText(UserAccount.phoneNum(getActivity()));

        edtUserName.setText(UserAccount.userName(getActivity()));
        edtUserName.addTextChangedListener(this);
        edtPhoneNum.addTextChangedListener(this);

        super.onResume();
    }

    /**
     * Reads both fields whatever s is. Lengths here count characters of the untrimmed text, while
     * validate trims first. For example, a 5-character phone gives the too-short error, and 16
     * characters gives the too-long text with 15 and the digits word.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        String errorStrName, errorStrPhone;
        String editUsrName, editPhNum;
        int usrNameLen, phNumLen;

        editUsrName = edtUserName.getText().toString();
        editPhNum = edtPhoneNum.getText().toString();
        usrNameLen = editUsrName.length();
        phNumLen = editPhNum.length();

        // The name error is cleared on every edit. The phone error is reset only inside the
        // changed branch below.
        edtUserName.setError(null);
        // Once either field differs from the snapshot, the button turns active. Editing the text
        // back to the snapshot does not turn it inactive again.
        if(!mUserName.equals(editUsrName) || !mPhoneNum.equals(editPhNum) ){
            btnSaveSetting.setBackgroundResource(R.drawable.selector_valid_btn_bg_long);
            isGreen = true;

            errorStrPhone = null;
            if (phNumLen < mMinPhNumLen) {
                errorStrPhone = errorPhoneNumTooShort;
            } else if (phNumLen > mMaxPhNumLen) {
                errorStrPhone = errorPhoneNumTooLong + " " + mMaxPhNumLen + " " +
                        getActivity().getResources().getString(R.string.setting_phone_digits);
            }
            if (errorStrPhone != null)
                Timber.d(errorStrPhone);
            edtPhoneNum.setError(errorStrPhone);

            errorStrName = null;
            // Too long is tested before empty, and empty before bad characters, so at most one
            // name error is shown.
            if (usrNameLen > mMaxUserNameLen)
            {
                errorStrName = errorUserNameTooLong + " " + mMaxUserNameLen + " " +
                        getActivity().getResources().getString(R.string.setting_usr_name_characters);
            } else if (usrNameLen == 0)
            {
                errorStrName = errorUserNameEmpty;
            } else if (!verifyUserName(editUsrName))
            {
                errorStrName = errorUserNameInvalidChar;
            }
            if (errorStrName != null)
                Timber.d(errorStrName);
            edtUserName.setError(errorStrName);
        }

        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count)
    {
    }

    /**
     * Hides the account button when useAccountPassword returns 3 or -1, and hides the card button
     * when ccPayEnable is false. The heading is hidden only when both buttons are hidden.
     * Visibility is only ever set to GONE here.
     */
    private void checkPaymentMethod()
    {
        boolean hasPaymentMethod = false;
        if (MBConfig.useAccountPassword() == 3 || MBConfig.useAccountPassword() == -1)
            btnAccount.setVisibility(View.GONE);
        else {
            hasPaymentMethod = true;
            btnAccount.setOnClickListener(mAccountButtonListener);
        }
        if (!MBConfig.ccPayEnable())
            btnCreditCard.setVisibility(View.GONE);
        else {
            hasPaymentMethod = true;
            btnCreditCard.setOnClickListener(mCCButtonListener);
        }

        if (!hasPaymentMethod)
            txtPaymentMethodText.setVisibility(View.GONE);
    }

    /**
     * Register and request-again run the same path: validate, then registerWithSMSVerify with the
     * untrimmed field text.
     */
    @OnClick(R.id.btn_register)
    void registerOnClick() {
        if (validate())
            registerWithSMSVerify(edtUserName.getText().toString(), edtPhoneNum.getText().toString());
    }

    @OnClick(R.id.btn_request_again)
    void requestAgainOnClick() {
        if (validate())
            registerWithSMSVerify(edtUserName.getText().toString(), edtPhoneNum.getText().toString());
    }

    @OnClick(R.id.btn_save_setting)
    void onSaveClick() {
        Editable userNameText = edtUserName.getEditableText();
        Editable phoneNumText = edtPhoneNum.getEditableText();

        // The keyboard is hidden first, whatever the outcome, when a view in the activity has
        // focus.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        if(isGreen)
        {
            if (validate())
            {
                boolean phoneNumberChanged = false;

                // The trimmed field is compared, ignoring case, with the stored number before that
                // number is overwritten below. This decides whether re-registration is needed.
                if (!edtPhoneNum.getText().toString().trim().equalsIgnoreCase(UserAccount.phoneNum(getActivity()))) {
                    phoneNumberChanged = true;
                }

                UserAccount.setPhoneNum(getActivity(),phoneNumText.toString().trim());
                UserAccount.setUserName(getActivity(),userNameText.toString().trim());

                final String phone, userName;
                phone = UserAccount.phoneNum(getActivity());
                userName = UserAccount.userName(getActivity());

                // The stored, trimmed values are re-read, and if either one is empty a failure
                // dialog is shown instead of a success dialog.
                if (phone.equalsIgnoreCase("") || userName.equalsIgnoreCase(""))
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.save_unsuccess)
                            .setMessage(R.string.setting_not_save)
                            .setCancelable(false)
                            .setPositiveButton(R.string.positive_button, null)
                            .show();
                }
                else
                {
                    // When the phone changed, registration restarts and REGISTER_DONE is cleared.
                    // isGreen and the snapshot stay unchanged, and no success dialog is shown.
                    if (phoneNumberChanged) {
                        registerWithSMSVerify(userName, phone);
                        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                "mobile_booker", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = sharedPref.edit();
                        prefEditor.putBoolean("REGISTER_DONE", false);
                        prefEditor.apply();
                    } else {
                        // When the phone is unchanged, a success dialog lists the name and phone.
                        // Its OK button goes through SettingOKListener to
                        // MainActivity.registerDevice. The button turns inactive and the snapshot
                        // takes the saved values.
                        String savedInfo = getActivity().getResources().getString(R.string.name) + " " + userName + "\n" +
                                        getActivity().getResources().getString(R.string.phone) + " " + phone;

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.save_success)
                                .setMessage(savedInfo)
                                .setCancelable(false)
                                .setPositiveButton(R.string.positive_button, mSettingOKListener)
                                .show();
                        btnSaveSetting.setBackgroundResource(R.drawable.save_book_btn_invalid_long);

                        isGreen = false;
                        mUserName = userName;
                        mPhoneNum = phone;
                    }
                }

            }
        }
        else
        {
            // Without edits nothing is saved, and a notice appears only if a name or phone is
            // already stored.
            if (!UserAccount.phoneNum(getActivity()).equalsIgnoreCase("") ||
                !UserAccount.userName(getActivity()).equalsIgnoreCase(""))
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.already_saved)
                        .setMessage(R.string.setting_already_saved)
                        .setCancelable(false)
                        .setPositiveButton(R.string.positive_button, null)
                        .show();
            }
        }

        // Runs after every save click, whichever branch was taken.
        checkPaymentMethod();
    }

    /**
     * The name and phone must pass validate before the code is checked. The phone sent is the
     * current field text, not the stored value.
     */
    @OnClick(R.id.btn_verify_sms)
    void onVerifyClick() {
        if (validate()) {
            if (edtSmsVerify.getText().toString().length() == 0)
                edtSmsVerify.setError(getString(R.string.setting_usr_sms_empty));
            else
                verifySMS(edtSmsVerify.getText().toString(), edtPhoneNum.getText().toString());
        }
    }

    @OnClick(R.id.txt_email)
    void onEmailClick() {
        // Uses the message/rfc822 type with the recipient in EXTRA_EMAIL, shown through a chooser.
        // If no app can handle it, a toast appears instead of a crash.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"info@taxi.example"});

        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.setting_no_email_client, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.txt_privacy_policy)
    public void onPrivacyPolicyClick(View view)
    {
        // Fills the two placeholders in the policy text with the app name and the company name.
        String pp = getActivity().getResources().getString(R.string.privacy_policy_content);
        pp = pp.replace("{name of app}",
                getActivity().getResources().getString(R.string.app_name));
        pp = pp.replace("{name of taxi dispatching company}",
                "Example Taxi Company");

        SpannableString s = new SpannableString(pp);
        Linkify.addLinks(s, Linkify.WEB_URLS);

        // The message TextView exists only after show(), so the lookup follows it.
        // LinkMovementMethod then makes the Linkify URL spans clickable.
        AlertDialog d = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.privacy_policy)
                .setMessage(s)
                .setCancelable(false)
                .setPositiveButton(R.string.positive_button, null)
                .show();

        ((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Casts the host to MainActivity, so this listener works only inside that activity. The card
     * list opens only when isUserAccountSet is true; otherwise an error dialog is shown.
     */
    private class CreditCardBtnListener
            implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            MainActivity act = (MainActivity) getActivity();

            if (act.isUserAccountSet()) {
                Intent creditCardListIntent = new Intent(getActivity(), CreditCardListActivity.class);
                startActivity(creditCardListIntent);
            }
            else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.err)
                        .setMessage(R.string.setting_inst_not_setup_cc)
                        .setCancelable(false)
                        .setPositiveButton(R.string.positive_button, null)
                        .show();
            }
        }
    }

    /**
     * Same rule as the card listener: account info opens only when MainActivity reports an account
     * is set.
     */
    private class AccountBtnListener
            implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            MainActivity act = (MainActivity) getActivity();

            if (act.isUserAccountSet())
            {
                Intent accountInfoIntent = new Intent(getActivity(), AccountInfoActivity.class);
                startActivity(accountInfoIntent);
            }
            else
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.err)
                        .setMessage(R.string.setting_inst_not_setup_acc)
                        .setCancelable(false)
                        .setPositiveButton(R.string.positive_button, null)
                        .show();
            }
        }
    }

    /**
     * Binds one fixed URL to a click, so several buttons can share onURLClick.
     */
    private class URLListener
            implements View.OnClickListener
    {
        private String URL;

        public URLListener(String url)
        {
            URL = url;
        }

        @Override
        public void onClick(View v)
        {
            onURLClick(URL);
        }

    }

    /**
     * Hands the parsed URL to whichever app handles ACTION_VIEW.
     */
    private void onURLClick(String url)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private class SettingOKListener
            implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            onConfirmDialogOK(which);
        }
    }

    /**
     * The button index is only logged; any confirmation leads to MainActivity.registerDevice.
     */
    private void onConfirmDialogOK(final int which)
    {
        Timber.v("**onConfirmDialogOK "+which);
        MainActivity act = (MainActivity) getActivity();
        act.registerDevice();
    }

    /**
     * The dialog can be cancelled, and its negative button places a call through
     * Utilities.makePhoneCall.
     */
    private void onInfo(int titleId, String msg)
    {
        new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(R.string.positive_button, null)
                .setNegativeButton(R.string.call, (dialog, id) -> Utilities.makePhoneCall(getActivity()))
                .show();
    }

    /**
     * Trims both fields and shows exactly one dialog for the first failing check. It returns true
     * only when all checks pass. For example, "  Bo  " becomes "Bo" and passes, while a trimmed
     * phone of 7 to 15 characters still has to pass Utilities.isNumeric.
     */
    private boolean validate()
    {
        boolean valid = false;
        String userName = edtUserName.getEditableText().toString().trim();
        String phoneNum = edtPhoneNum.getEditableText().toString().trim();

        // The name must be non-empty, at most 39 characters and free of characters rejected by
        // usrNamePattern. The name dialog is shown before the phone is checked.
        if (!userName.equalsIgnoreCase("") && userName.length() <= mMaxUserNameLen && userName.length() !=0 && verifyUserName(userName) )
        {
            // The phone length must be between mMinPhNumLen and mMaxPhNumLen inclusive; a length
            // of 6 or 16 goes to the invalid-phone dialog.
            if (!phoneNum.equalsIgnoreCase("") && (phoneNum.length() >= mMinPhNumLen) && (phoneNum.length() <= mMaxPhNumLen))
            {
                if (!Utilities.isNumeric(phoneNum))
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.invalid_input)
                            .setMessage(R.string.setting_numeric_only_phone)
                            .setCancelable(false)
                            .setPositiveButton(R.string.positive_button, null)
                            .show();
                }
                else
                {
                    valid = true;
                }
            }
            else
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.invalid_input)
                        .setMessage(R.string.setting_invalid_phone)
                        .setCancelable(false)
                        .setPositiveButton(R.string.positive_button, null)
                        .show();
            }
        }
        else
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.invalid_input)
                    .setMessage(R.string.setting_invalid_name)
                    .setCancelable(false)
                    .setPositiveButton(R.string.positive_button, null)
                    .show();
        }

        return valid;
    }

    /**
     * On API 23 and above, the line number is read only if READ_PHONE_STATE is granted; otherwise
     * null is returned. Below API 23 it is read directly.
     */
    private String getMyPhoneNumber()
    {
        TelephonyManager mTelephonyMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        String line1Number = null;

        if (Build.VERSION.SDK_INT >= 23)
        {
            int rc = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);

            if (rc == PackageManager.PERMISSION_GRANTED)
            {
                Timber.w("phone permission is granted. "+mTelephonyMgr.getLine1Number());
                line1Number = mTelephonyMgr.getLine1Number();
            }
            else
            {
                Timber.w("phone permission is not granted. Requesting permission");
            }
        }
        else
        {
            line1Number = mTelephonyMgr.getLine1Number();
        }

        return line1Number;
    }

    /**
     * Null and empty results both become "". For example, a 12-character number such as a country
     * prefix plus 10 digits keeps only its last 10 characters, and an 8-character number stays
     * whole.
     */
    private String getMy10DigitPhoneNumber()
    {
        String phoneNumber = getMyPhoneNumber();
        // Keep only the last 10 digits; shorter numbers are returned as they are
        return (phoneNumber == null || phoneNumber.equalsIgnoreCase("")) ?
                "" :
                (phoneNumber.length() > 10 ?
                        phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length()) :
                        phoneNumber);
    }

    /**
     * Empty or null names return true, so callers must test emptiness themselves, as validate and
     * afterTextChanged do.
     */
    private boolean verifyUserName(String usrName)
    {
        if(usrName == null || usrName.length() == 0)
            return true;
        Matcher matcher = usrNamePattern.matcher(usrName);
        return matcher.find() == false;
    }

    /**
     * Returns true when the context or the list is null, and false at the first permission not
     * granted.
     */
    private static boolean hasPermissions(Context context, String... permissions)
    {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Asks for the whole PERMISSIONS set when any one of them is missing.
     */
    private void requestPhoneStatePermission()
    {
        if (!hasPermissions(getActivity(), PERMISSIONS))
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_MULTIPLE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_MULTIPLE_PERMISSION:
                // An empty result array, as when the request is cancelled, logs nothing. Otherwise
                // each permission is logged with its grant code, and nothing else reacts to the
                // result.
                if (grantResults.length > 0)
                {
                    for (int i = 0; i < permissions.length; i++) {
                        Timber.v("Permission result! - " + permissions[i] + ":" + grantResults[i]);
                    }
                }
                break;
            default:
                break;
        }
    }

}
