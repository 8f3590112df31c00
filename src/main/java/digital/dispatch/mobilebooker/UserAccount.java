/*
 * Static getters and setters over one private preferences file, which is opened from the given
 * Context on every call.
 */
package digital.dispatch.mobilebooker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's name, phone number and account number, kept in the "mobile_booker" preferences. An
 * unset value reads as "".
 */
public class UserAccount {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
    }

    public static String userName(Context context) {
        // MainActivity.isUserAccountSet treats this "" default as not set.
        return prefs(context).getString("USER_NAME", "");
    }

    public static void setUserName(Context context, String userName) {
        // apply writes to disk in the background, but the new value is visible to the next read
        // right away.
        prefs(context).edit().putString("USER_NAME", userName).apply();
    }

    public static String phoneNum(Context context) {
        return prefs(context).getString("PHONE_NUM", "");
    }

    public static void setPhoneNum(Context context, String phoneNum) {
        prefs(context).edit().putString("PHONE_NUM", phoneNum).apply();
    }

    public static String accountNum(Context context) {
        // CommonUtilities.checkPaymentRegistered counts any non-empty value as an account on file.
        return prefs(context).getString("ACCOUNT_NUM", "");
    }

    public static void setAccountNum(Context context, String accountNum) {
        prefs(context).edit().putString("ACCOUNT_NUM", accountNum).apply();
    }
}
