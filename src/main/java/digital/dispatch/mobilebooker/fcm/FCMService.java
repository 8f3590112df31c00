/*
 * Receives Firebase Cloud Messaging pushes and token updates, uses the push data to update stored
 * bookings, and alerts the user. The token is cached in the static fcmId. getFCMId fetches it
 * asynchronously when the cache is empty and broadcasts it through CommonUtilities.displayMessage
 * with the register type. onMessageReceived branches on the eId and tId data fields: eId 11 moves
 * a booking to a new trip ID, and eId 97 records a paid amount. Any other message goes through
 * checkDisplayMsg, which parses the text for a trip ID and cancellation, before it is broadcast,
 * shown as a notification and paired with a wake lock and a vibration. The static id counter is
 * shared by every broadcast and notification.
 */
package digital.dispatch.mobilebooker.fcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import digital.dispatch.mbsqldatabasev2.DatabaseHandler;
import digital.dispatch.mbsqldatabasev2.MBBooking;
import digital.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import digital.dispatch.mobilebooker.MainActivity;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

// Google FCM Service
public class FCMService extends FirebaseMessagingService {

    private static final String TAG = FCMService.class.getSimpleName();

    /**
     * Passed to every displayMessage call and used as the notification ID; generateNotification
     * increments it after each post so that new notifications don't replace earlier ones.
     */
    private static int id = 0;

    // get fcm id
    private static String fcmId = "";

    /**
     * Returns the cached token at once. When the cache is empty it starts an asynchronous fetch
     * and returns the empty string, so callers get the token only from the register broadcast or a
     * later call. Returns null when the application context isn't available yet.
     */
    public static String getFCMId() {
        if (MobileBookerApp.getContext() == null) return null;
        if (fcmId.length() == 0) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // Runs later on success and fills the static cache that later getFCMId calls
                    // return without refetching.
                    fcmId = instanceIdResult.getToken();
                    Timber.d(" current Token received");
                    CommonUtilities.displayMessage(MobileBookerApp.getContext(), CommonUtilities.fcmType.register, fcmId, id, "", "");
                }
            });
        }
        return fcmId;
    }

    /**
     * Called when a new FCM token is issued
     */
    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        Timber.d(" received newToken", newToken);
        // Store token
        if (newToken != null && newToken.length() > 0) {
            // Null or empty tokens are ignored, so the previously cached value stays.
            fcmId = newToken;
        }
    }


    /**
     * This method is called when receiving message from FCM server
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        Context context = MobileBookerApp.getContext();
        Timber.d("Received message " + message.getData().toString());
        Map<String, String> m = message.getData();
        String msg = m.get("message");
        String eid = m.get("eId");
        String tid = m.get("tId");
        String newJobId = "";

        // Opened for each message and closed at the end, after whichever branch runs.
        DatabaseHandler mDb = new DatabaseHandler(context);

        // Looks up the booking by the old trip ID and, when newJobId is present, gives it the new
        // ride ID. For example, tId "500" and newJobId "612" leave the booking for trip 500 with
        // ride ID 612. The message is broadcast whether or not an update happened, and this branch
        // posts no system notification.
        if (eid != null && eid.equals("11") && tid != null && !tid.isEmpty()) {
            MBBookingJobDBHandling mBkDb = new MBBookingJobDBHandling(mDb);
            MBBooking mBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(tid));
            newJobId = m.get("newJobId");
            Timber.e("newJobId: " + newJobId);
            // -1 marks that no replacement trip ID was sent.
            int newTripId = -1;
            if (newJobId != null && !newJobId.isEmpty()) {
                newTripId = Integer.parseInt(newJobId);
            }
            if (mBooking != null && newTripId != -1) {
                mBooking.setTaxiRideID(newTripId);
                mBkDb.updateBookingJob(mBooking);
            }
            CommonUtilities.displayMessage(context, CommonUtilities.fcmType.message, msg, id, eid, tid);
        } else if (eid != null && eid.equals("97") && tid != null && !tid.isEmpty()) {
            // Eid = 97, used for cc post app payment
            MBBookingJobDBHandling mBkDb = new MBBookingJobDBHandling(mDb);
            // The amount is stored whenever the booking exists and amt is non-empty. The broadcast
            // and notification happen only when a payment method is registered and the booking's
            // already-paid flag is 0.
            MBBooking mBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(tid));
            String amt = m.get("amt");
            Log.e(TAG, "amt: " + amt);
            if (mBooking != null) {
                if (!TextUtils.isEmpty(amt)) {
                    mBooking.setPaidAmount(amt);
                    mBkDb.updateBookingJob(mBooking);
                    if (CommonUtilities.checkPaymentRegistered(context)) {
                        if (mBooking.getAlready_paid() == 0) {
                            Timber.e("show payment");
                            CommonUtilities.displayMessage(context, CommonUtilities.fcmType.message, msg, id, eid, tid);
                            // notifies user
                            generateNotification(context, msg);
                        }
                    }
                }
            }
        } else if (msg != null && checkDisplayMsg(context, msg)) {
            // Reached by every other message, including eId 11 or 97 without a tId. The message is
            // shown only when checkDisplayMsg returns true, meaning the referenced trip wasn't
            // already cancelled. An empty eId is broadcast here.
            CommonUtilities.displayMessage(context, CommonUtilities.fcmType.message, msg, id, "", tid);
            // notifies user
            generateNotification(context, msg);
            // wake the device
            WakeLocker.acquire(context);
            // Uses VibrationEffect on API 26 and above and the older long overload below it.
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 500 milliseconds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                v.vibrate(500);
            }
        }
        mDb.close();
    }


    /**
     * notifies user using notification bar
     */
    @SuppressLint("NewApi")
    public static void generateNotification(Context context, String message) {
        // Resets once id passes 2,000,000,000 (Integer.MAX_VALUE minus 147483647), so the
        // increment after posting can't wrap to a negative value.
        if (id > Integer.MAX_VALUE - 147483647) {
            id = 0;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one PendingIntent
        // that opens MainActivity.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android Oreo
            String CHANNEL_ID = "MB_ID";
            CharSequence name = "MB_Name";
            String Description = "Description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            Timber.v("FCM notification channel: ");
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            // Called on every notification; creating a channel whose ID already exists doesn't add
            // a second channel.
            notificationManager.createNotificationChannel(mChannel);

            builder = new NotificationCompat.Builder(context, mChannel.getId());

        } else {
            // Builder without a channel, for devices below Oreo.
            builder = new NotificationCompat.Builder(context);
        }

        // DEFAULT_ALL asks for default sound, vibration and lights. On Oreo and above, the
        // channel's high importance takes the place of the priority set here.
        builder.setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(getNotificationIcon())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setContentText(message)
                .setPriority(Notification.PRIORITY_MAX)
                // used to display large text in notification
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // Posts under the current id, then advances it for the next notification.
        notificationManager.notify(id, builder.build());
        id++;
    }

    // white silhouette icon on Lollipop and above, launcher icon otherwise
    private static int getNotificationIcon() {
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.icon_silhouette : R.mipmap.ic_launcher;
    }

    /**
     * It checks whether the message should be displayed or not. If it is a cancel booking message it marks the booking as cancelled,
     * and in case of a late trip it stores the trip id in preferences for the trip list selection.
     * Returns a flag suggesting whether to display a pop up message or not.
     */
    private boolean checkDisplayMsg(Context ctx, String msg) {
        Timber.v("FCM msg: " + msg);
        int trID = 0;
        boolean isJobCancelled = false;
        boolean isCancelJobBySupervisor = false;
        // Splits on single spaces and takes the first run of digits in the token after any token
        // containing "Trip". For example, "Trip #1234 was cancelled" gives trID 1234 with the
        // cancelled flag set. A later "Trip" token overwrites trID.
        if (msg.contains("Trip")) {
            String delims = "[ ]";
            String tokens[] = msg.split(delims);
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i].contains("Trip")) {
                    if (i + 1 < tokens.length) {
                        Pattern pattern = Pattern.compile("\\d+"); // \d is for digit and + is for 1 or more
                        Matcher matcher = pattern.matcher(tokens[i + 1]);
                        if (matcher.find()) {
                            trID = Integer.parseInt(matcher.group(0));
                        }
                    }
                }
                if (tokens[i].contains("cancelled")) {
                    isCancelJobBySupervisor = true;
                }
            }
            if (trID != 0) {
                // For late-trip messages, the trip ID is appended to a comma-separated list under
                // "lateTripTRID". For example, "12" then 34 gives "12,34"; repeated IDs aren't
                // filtered.
                if (msg.contains(getResources().getString(R.string.gcm_late_trip_format))) {
                    Log.e(TAG, "late trip:" + trID);
                    SharedPreferences sharedPref = ctx.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = sharedPref.edit();
                    // put the new one to preference
                    //Put trip id for auto selection of notified trips
                    String curLateTripTRID = trID + "";
                    String prevLateTripTRID = sharedPref.getString("lateTripTRID", "");
                    if (!prevLateTripTRID.equalsIgnoreCase(""))
                        curLateTripTRID = prevLateTripTRID + "," + curLateTripTRID;
                    prefEditor.putString("lateTripTRID", curLateTripTRID).apply();
                }
                // Uses the application's DB component rather than the handler opened in
                // onMessageReceived.
                MBBookingJobDBHandling mBkDb = MobileBookerApp.dbComponent().provideMBBookingJobDB();
                MBBooking mBooking = mBkDb.getBookingJobByTripID(trID);
                if (mBooking != null) {
                    // 16 = cancelled trip status
                    if (mBooking.getTripStatus() == 16) isJobCancelled = true;
                    if (isCancelJobBySupervisor) {
                        mBooking.setTripStatus(16);
                        mBkDb.updateBookingJob(mBooking);
                    }
                }
            }
        }
        // The status is read before the cancellation is saved. So the first cancellation message
        // for a trip is still displayed, while later messages about that trip, whose status is now
        // 16, are suppressed. Messages without a parsable trip ID always display.
        return !isJobCancelled;
    }
} /* class: end*/
