/*
 * Helpers for the push-message path. displayMessage turns a message into a local broadcast that
 * MainActivity's receivers pick up by action. checkPaymentRegistered decides whether any payment
 * method is on file.
 */
package digital.dispatch.mobilebooker.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import digital.dispatch.mobilebooker.MBConfig;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.UserAccount;

public class CommonUtilities {

    public enum fcmType { message, refreshTracking, register }

    /**
     * Sends a local broadcast whose action is the type's name; receivers match it with filterEquals,
     * so only extras are added.
     */
    public static void displayMessage(Context context, fcmType type, String msg, int id, String eId, String tId) {
        // The action is the enum name, such as "message" or "register", which MainActivity's
        // IntentFilters are built from.
        Intent intent = new Intent(type.toString());
        intent.putExtra("message", msg);
        intent.putExtra("id", id);
        intent.putExtra("eId", eId);
        intent.putExtra("tId", tId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The same rule as TrackingFragment's: a stored account number while account payment is on, or
     * a stored card while card payment is on.
     */
    public static boolean checkPaymentRegistered(Context context) {
        // For example, stored account "1234" with useAccountPassword 0 returns true at once
        // without opening the card database; an empty account falls through to the card count.
        if (!UserAccount.accountNum(context).equalsIgnoreCase("") && MBConfig.useAccountPassword() != 3)
            return true;
        return MBConfig.ccPayEnable() && MobileBookerApp.dbComponent().provideMBCreditCardDB().getAllCreditCards().size() > 0;
    }
}
