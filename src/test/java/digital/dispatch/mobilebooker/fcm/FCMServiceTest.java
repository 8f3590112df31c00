/*
 * Feeds push payloads straight into FCMService.onMessageReceived and checks what they change:
 * local bookings, shared preferences, dialogs, notifications and the tracking list. The service is
 * built fresh with setupService before each test. The activity comes from start in the base class,
 * because most messages end up as dialogs on it. push builds the data map from alternating keys
 * and values, then idles so that posted work finishes before the asserts.
 */
package digital.dispatch.mobilebooker.fcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import digital.dispatch.mbsqldatabasev2.MBBooking;
import digital.dispatch.mobilebooker.AppTestBase;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.UserAccount;
import digital.dispatch.mobilebooker.ui.payment.PaymentActivity;
import digital.dispatch.soaplibraryv2.DispatchServer;
import digital.dispatch.soaplibraryv2.responses.bean.JobItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FCMServiceTest extends AppTestBase {

    private FCMService service;

    @Before
    public void setUp() {
        service = Robolectric.setupService(FCMService.class);
    }

    /**
     * kv must have an even length, since an odd count throws on the last key's missing value. A
     * repeated key keeps the later value.
     */
    private void push(String... kv) {
        HashMap<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            data.put(kv[i], kv[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
        idle();
    }

    private void book(int trID) {
        MBBooking b = new MBBooking();
        b.setTaxiRideID(trID);
        MobileBookerApp.dbComponent().provideMBBookingJobDB().addBookingJob(b);
    }

    private MBBooking booking(int trID) {
        return MobileBookerApp.dbComponent().provideMBBookingJobDB().getBookingJobByTripID(trID);
    }

    private String shown() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private int notes() {
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    /**
     * Reads the comma-joined list of late trip numbers from private preferences (mode 0). Returns
     * null until the first late trip is recorded.
     */
    private String lateTrips() {
        return service.getSharedPreferences("mobile_booker", 0).getString("lateTripTRID", null);
    }

    @Test
    public void tokenFetchAndRegistration() {
        // A one-element array lets the anonymous receiver write the token the test reads
        // afterwards.
        String[] sent = new String[1];
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                sent[0] = i.getStringExtra("message");
            }
        }, new IntentFilter(CommonUtilities.fcmType.register.name()));
        setUser("Ann Lee", "6045550123");
        // The static id stays empty until start fetches a token. start then broadcasts the token
        // under the register type and registers it with the server under the user's phone and
        // name. onNewToken replaces the token.
        assertEquals("", ReflectionHelpers.getStaticField(FCMService.class, "fcmId"));
        start();
        assertEquals(sent[0], FCMService.getFCMId());
        DispatchServer.Registration reg = DispatchServer.get().registration("6045550123");
        assertEquals(sent[0], reg.fcmId);
        assertEquals("Ann Lee", reg.name);
        service.onNewToken("abc");
        assertEquals("abc", FCMService.getFCMId());
    }

    @Test
    public void event11MovesBooking() {
        start();
        book(1234);
        // Event 11 re-keys the local booking from tId to newJobId and shows the message text.
        push("eId", "11", "tId", "1234", "newJobId", "5678", "message", "Trip moved");
        assertNull(booking(1234));
        assertNotNull(booking(5678));
        assertEquals("Trip moved", shown());
    }

    @Test
    public void event97StoresFareAndOffersPay() {
        start();
        book(1234);
        String[] fare = {"eId", "97", "tId", "1234", "amt", "12.50", "message", "Please pay"};
        // With no account number saved, the fare is stored on the booking but no dialog appears.
        push(fare);
        assertEquals("12.50", booking(1234).getPaidAmount());
        assertTrue(dialog() == null || !dialog().isShowing());
        UserAccount.setAccountNum(activity, "ACC-1001");
        // The same push after an account is saved shows the message and posts one notification.
        // The positive button opens PaymentActivity with the trip id as a string extra.
        push(fare);
        assertEquals("Please pay", shown());
        assertEquals(1, notes());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1234", pay.getStringExtra("trID"));
    }

    @Test
    public void plainMessages() {
        start();
        book(1234);
        // The number after "#" is appended to the late list whether or not a local booking exists;
        // 56 has none. Each message also posts a notification, vibrates for 500 ms and holds a
        // wake lock.
        push("message", "Trip #1234 is late");
        assertEquals("1234", lateTrips());
        push("message", "Trip #56 is late");
        assertEquals("1234,56", lateTrips());
        assertEquals("Trip #56 is late", shown());
        assertEquals(2, notes());
        assertEquals(500, shadowOf(service.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A cancel message sets the local status to 16. A late message for the same trip
        // afterwards is not notified, so the count rises only once.
        push("message", "Trip #1234 has been cancelled");
        assertEquals(16, booking(1234).getTripStatus());
        push("message", "Trip #1234 is late");
        assertEquals(3, notes()); // the cancel shown, the later one not
    }

    @Test
    public void messageRefreshesTracking() {
        setUser("Ann Lee", "6045550123");
        start();
        LinearLayout openJobs = open(R.id.btn_track).getView().findViewById(R.id.ll_open_booking);
        JobItem job = new JobItem();
        job.phone = "6045550123";
        book(DispatchServer.get().book(job));
        assertEquals(0, openJobs.getChildCount());
        // The list starts empty even though the server has an open job for the user. Any plain
        // message triggers a refresh that adds the row.
        push("message", "Your taxi is on its way");
        assertEquals(1, openJobs.getChildCount());
    }

    @Test
    public void tripNumberRule() {
        start();
        // Without a "#" nothing is recorded. With two numbers only the last one, 34, is stored.
        push("message", "Trip is late");
        assertEquals("Trip is late", shown());
        assertNull(lateTrips());
        push("message", "Trip #12 replaces Trip #34 is late");
        assertEquals("34", lateTrips());
    }
}
