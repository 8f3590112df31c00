/*
 * Tests the tracking screen, which lists the user's trips in an open list and a previous list.
 * Both lists are built from the local booking DB merged with the jobs the server recalls for the
 * user's phone. job books a server job for the test phone and can also store a matching local
 * booking with a route and a pickup address. show saves the same phone as the user, starts the app
 * and opens tracking. row indexes across both lists, open rows first, and buttons taps a row and
 * reports which dialog buttons are visible.
 */
package digital.dispatch.mobilebooker.tracking;

import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import digital.dispatch.mbsqldatabasev2.*;
import digital.dispatch.mobilebooker.*;
import digital.dispatch.mobilebooker.booking.BookingDetailFragment;
import digital.dispatch.mobilebooker.fcm.CommonUtilities;
import digital.dispatch.soaplibraryv2.DispatchServer;
import digital.dispatch.soaplibraryv2.responses.bean.JobItem;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TrackingTest extends AppTestBase {
    private TrackingFragment f;

    private static MBBookingJobDBHandling db() {
        return MobileBookerApp.dbComponent().provideMBBookingJobDB();
    }

    private static DispatchServer server() {
        return DispatchServer.get();
    }

    /**
     * With local false the job exists only on the server, which is the case the zombie sync deals
     * with. The address parts are displayed as "12 Main St, Springfield".
     */
    private static int job(int status, boolean local) {
        JobItem item = new JobItem();
        item.phone = "6045551234";
        int id = server().book(item);
        item.tripStatus = status;
        if (local) {
            MBAddress a = new MBAddress();
            a.setStreetNumber("12");
            a.setStreetName("Main St");
            a.setCity("Springfield");
            MBRoute r = new MBRoute();
            r.setPickupAddrLink(MobileBookerApp.dbComponent().provideMBAddressDB().addAddress(a));
            MBBooking b = new MBBooking();
            b.setTaxiRideID(id);
            b.setTripStatus(status);
            b.setRouteLink(MobileBookerApp.dbComponent().provideMBRouteDB().addRoute(r));
            db().addBookingJob(b);
        }
        return id;
    }

    private void show() {
        setUser("Ann Lee", "6045551234");
        start();
        f = (TrackingFragment) open(R.id.btn_track);
    }

    /**
     * Rows 0 to open-1 are open rows and the rest are previous rows. For example, with 3 open
     * rows, row(4) is previous child 1.
     */
    private View row(int i) {
        int open = f.llOpenBooking.getChildCount();
        return i < open ? f.llOpenBooking.getChildAt(i) : f.llPrevBooking.getChildAt(i - open);
    }

    private String text(int row, int id) {
        return row(row).<TextView>findViewById(id).getText().toString();
    }

    private String buttons(int row) {
        row(row).performClick();
        idle();
        String s = "";
        // Builds "positive|negative|neutral", using an empty string for a hidden button. So
        // "Track|||" means only the positive button shows.
        for (int w : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL})
            s += (dialog().getButton(w).isShown() ? dialog().getButton(w).getText() : "") + "|";
        return s;
    }

    @Test
    public void listsAndSyncs() {
        // Only the car number "42" is displayed, as "Car #:42" on row 1, and row 2 hides its car
        // field. The open rows get the top, mid and bot backgrounds, and the lone previous row
        // gets single.
        server().setJobCar(job(11, true), "0");
        server().setJobCar(job(12, true), "42");
        job(14, true);
        job(15, true);
        show();
        String[] statuses = {"In service", "Accepted", "Booked", "Completed"}, bgs = {"top", "mid", "bot", "single"};
        for (int i = 0; i < 4; i++) {
            assertEquals("12 Main St, Springfield", text(i, R.id.address));
            assertEquals(statuses[i], text(i, R.id.status));
            assertEquals("selector_table_bg_" + bgs[i], activity.getResources().getResourceEntryName(
                    shadowOf(row(i).getBackground()).getCreatedFromResId()));
        }
        assertEquals("Car #:42", text(1, R.id.carNum));
        assertEquals(View.GONE, row(2).findViewById(R.id.carNum).getVisibility());

        // After the server statuses change, a manual refresh relabels the rows: status 13 becomes
        // "Arrived" and 16 becomes "Cancelled".
        server().setJobStatus(1000, 13);
        server().setJobStatus(1003, 16);
        f.startGetTrackingInfo();
        idle();
        assertEquals("Arrived", text(2, R.id.status));
        assertEquals("Cancelled", text(3, R.id.status));

        // With no active network, a refresh shows exactly one no-internet toast and does not
        // rebuild the list that was just cleared.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        f.llOpenBooking.removeAllViews();
        f.startGetTrackingInfo();
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, f.llOpenBooking.getChildCount());
    }

    @Test
    public void trimsAndFindsZombies() {
        // Trace: i 0 to 4 are local jobs with statuses 15, 16, 15, 16, 15 (ids 1000 to 1004). i 5
        // to 8 are server-only jobs with statuses 11 to 14 (ids 1005 to 1008). The sync returns
        // 1005, 1006 and 1007. After show, only three previous rows and three local bookings
        // remain, and the server has set 1005 to 16.
        for (int i = 0; i < 9; i++)
            job(i < 5 ? 15 + i % 2 : i + 6, i < 5);
        assertEquals(Arrays.asList("1005", "1006", "1007"), new RecallJobsHelper()
                .syncDBJobsWithServerResponse(server().recallJobs("6045551234"), new ArrayList<>(), new ArrayList<>()));
        show();
        assertEquals(3, f.llPrevBooking.getChildCount());
        assertEquals(3, db().getAllBookingJobs().size());
        assertEquals(16, server().recallJob(1005).tripStatus);
    }

    @Test
    public void refreshes() {
        job(11, true);
        show();
        // Reaches the refresh button by child position inside the action bar, so a change to that
        // layout breaks this lookup.
        View action = ((ViewGroup) f.getView().<ViewGroup>findViewById(R.id.track_taxi_actionbar).getChildAt(1)).getChildAt(0);
        Runnable[] triggers = {action::performClick, () -> controller.pause().resume(),
                () -> CommonUtilities.displayMessage(activity, CommonUtilities.fcmType.message, "", 0, "", "")};
        // Each trigger (button, pause/resume, pushed message) runs twice. With isRefreshing false
        // it rebuilds one row. With isRefreshing true, in rounds 3 to 5, the list stays empty.
        for (int i = 0; i < 6; i++) {
            f.llOpenBooking.removeAllViews();
            f.isRefreshing = i >= 3;
            triggers[i % 3].run();
            idle();
            assertEquals(i < 3 ? 1 : 0, f.llOpenBooking.getChildCount());
        }
    }

    @Test
    public void dialogsAndTrack() {
        for (int s = 11; s <= 16; s++)
            job(s, true);
        show();
        String track = "Track|Cancel booking|Message driver|", old = "New booking|Remove record||";
        // Expected buttons for the rows made from statuses 11 to 16, in the row order the screen
        // produces.
        String[] expected = {"Track|||", track, track, "|Cancel booking|OK|", old, old};
        for (int i = 0; i < 6; i++)
            assertEquals(expected[i], buttons(i));

        // Row 2 is tracked with the positive button. The map screen built from the started intent
        // shows the car position with five decimals and an empty car field.
        server().setCarPosition(1001, 49.28, -123.12);
        buttons(2);
        click(dialog(), BUTTON_POSITIVE);
        TrackingMapActivity map = Robolectric.buildActivity(TrackingMapActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Trip #: 1001\nStatus: Accepted\nCar: \nCar position: 49.28000, -123.12000",
                map.<TextView>findViewById(R.id.txt_trip).getText() + "\n" + map.<TextView>findViewById(R.id.txt_status).getText());
    }

    @Test
    public void cancels() {
        job(12, true);
        show();
        server().recallJob(1000).phone = null; // not recalled, so not synced
        buttons(0);
        // The negative button asks for confirmation and the positive button confirms. The server,
        // the local booking and the row label all end up cancelled.
        click(dialog(), BUTTON_NEGATIVE);
        click(dialog(), BUTTON_POSITIVE);
        assertEquals(16, server().recallJob(1000).tripStatus);
        assertEquals(16, db().getBookingJobByTripID(1000).getTripStatus());
        assertEquals("Cancelled", text(0, R.id.status));
    }

    private void sendToDriver(String typed) {
        buttons(0);
        click(dialog(), BUTTON_NEUTRAL);
        ((EditText) shadowOf(dialog()).getView()).setText(typed);
        click(dialog(), BUTTON_POSITIVE);
    }

    @Test
    public void messagesDriver() {
        job(12, true);
        show();
        // Whitespace-only text is rejected with an error and nothing is sent. Angle brackets,
        // ampersands and quotes are stripped, and the sent parts, joined by spaces, begin with the
        // trip id and the passenger name.
        sendToDriver("  ");
        assertEquals("The message is empty.", shadowOf(dialog()).getMessage().toString());
        assertTrue(server().driverMessages().isEmpty());
        sendToDriver("Hi <there>&\"'");
        assertEquals("1000 Message from passenger Ann Lee : Hi there", String.join(" ", server().driverMessages().get(0)));
    }

    @Test
    public void removesRecord() {
        job(15, true);
        show();
        buttons(0);
        // The negative button here removes the record: the local booking is deleted and its row
        // disappears.
        click(dialog(), BUTTON_NEGATIVE);
        assertNull(db().getBookingJobByTripID(1000));
        assertEquals(0, f.llPrevBooking.getChildCount());
    }

    @Test
    public void newBooking() {
        job(16, true);
        show();
        buttons(0);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        // Runs just the one posted task so the trip id is readable before it is taken. idle then
        // finishes the switch to the booking fragment.
        shadowOf(activity.getMainLooper()).runOneTask();
        assertEquals(1000, activity.takeSwitchToBookingTrID());
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof BookingDetailFragment);
    }

    @Test
    public void payButton() {
        for (int min : new int[]{40, 10})
            server().setJobCompletionTime(job(15, true), String.format("%tF %<tT", System.currentTimeMillis() - min * 60000));
        job(12, true);
        MBBooking paid = db().getBookingJobByTripID(job(14, true));
        paid.setAlready_paid(1);
        db().updateBookingJob(paid);
        job(14, true);
        job(13, true);
        show();
        // Expected pay buttons per row index across both lists. Only rows 0, 1 and 4 have one.
        boolean[] pay = {true, true, false, false, true, false};
        for (int i = 0; i < 6; i++)
            assertEquals(pay[i], row(i).findViewById(R.id.pay) != null);
    }
}
