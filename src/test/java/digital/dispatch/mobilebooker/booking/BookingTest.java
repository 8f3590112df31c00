/*
 * Tests the booking screen end to end. The tests fill its fields, tap Book, and then check both
 * the job DispatchServer received and the booking saved in the local booking DB. startWithUser
 * saves an account, starts the app and types a pickup. book taps the button, lets queued work run,
 * and then fetches the server job by the taxi ride id of the first stored booking. Other tests
 * cover the dialogs reached from this screen, the version check and two small utilities.
 */
package digital.dispatch.mobilebooker.booking;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import digital.dispatch.mbsqldatabasev2.MBBooking;
import digital.dispatch.mobilebooker.AppTestBase;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.util.AlertDialogHelper;
import digital.dispatch.mobilebooker.util.LocationUtils;
import digital.dispatch.mobilebooker.util.Utilities;
import digital.dispatch.soaplibraryv2.DispatchServer;
import digital.dispatch.soaplibraryv2.responses.bean.JobItem;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposables;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTestBase {

    /**
     * The fragment is looked up again on every call because the container's fragment changes when
     * another screen opens. The cast fails if the booking screen is not the one showing.
     */
    private BookingDetailFragment screen() {
        return (BookingDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * setUser runs before start so the screen starts with an account. The pickup is typed only
     * after start, because the field exists only once the fragment's view is built.
     */
    private BookingDetailFragment startWithUser(String pickup) {
        setUser("Ann", "5551234567");
        start();
        screen().edtPickup.setText(pickup);
        return screen();
    }

    /**
     * Reads index 0, so the result is whichever booking the DB lists first.
     * laterStoresPickupTimeNowStoresNull books twice and reads it after each booking.
     */
    private static MBBooking lastBooking() {
        return MobileBookerApp.dbComponent().provideMBBookingJobDB().getAllBookingJobs().get(0);
    }

    /** Taps Book and returns the job the stand-in got. */
    private static JobItem book(BookingDetailFragment f) {
        f.btnBook.performClick();
        // The click only queues the request. Without idle, lastBooking could find nothing stored
        // yet.
        idle();
        return DispatchServer.get().recallJob(lastBooking().getTaxiRideID());
    }

    /**
     * Each index is one click on a list item of the dialog that is showing. In a multi-choice list
     * a click toggles the item, so pick(0, 2) checks items 0 and 2.
     */
    private static void pick(int... items) {
        for (int i : items)
            shadowOf(dialog()).clickOnItem(i);
    }

    @Test
    public void bookNowShowsTripInTracking() {
        book(startWithUser("12 Main St, Springfield"));
        // Assumes the first job the server books in a test gets id 1000, and that the confirmation
        // message shows that id.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("1000"));
        click(dialog(), BUTTON_POSITIVE);
        View tracking = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("12 Main St, Springfield", ((TextView) tracking.findViewById(R.id.address)).getText().toString());
        assertEquals("Booked", ((TextView) tracking.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void bookErrorsAndCancelSendNothingKept() {
        start();
        screen().btnBook.performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("pickup address"));
        screen().edtPickup.setText("12 Main St");
        screen().btnBook.performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Settings"));
        assertNull(DispatchServer.get().recallJob(1000));

        setUser("Ann", "5551234567");
        // Holds AsyncTask work in a list instead of running it. This lets the progress dialog be
        // cancelled while the request is still pending.
        List<Runnable> later = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        screen().btnBook.performClick();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // The request runs only after the cancel. The server still gets the job, but no local
        // booking is kept and no result dialog stays showing.
        later.forEach(Runnable::run);
        idle();
        assertNotNull(DispatchServer.get().recallJob(1000));
        assertTrue(MobileBookerApp.dbComponent().provideMBBookingJobDB().getAllBookingJobs().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vehicleTypePickCancelAndBack() {
        // Sedan is the default, and item 1 confirmed with OK gives Van. The second pick is never
        // confirmed: Back does not dismiss the dialog, and the negative button discards the pick,
        // so Van is what gets booked.
        BookingDetailFragment f = startWithUser("12 Main St");
        assertEquals("Sedan", f.btnVehicleType.getText().toString());
        f.btnVehicleType.performClick();
        pick(1);
        click(dialog(), BUTTON_POSITIVE);
        assertEquals("Van", f.btnVehicleType.getText().toString());
        f.btnVehicleType.performClick();
        pick(2);
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        click(dialog(), BUTTON_NEGATIVE);
        assertEquals("Van", book(f).vehicleType);
    }

    @Test
    public void extrasKeptAndCancelKeepsPrevious() {
        BookingDetailFragment f = startWithUser("12 Main St");
        f.btnExtraService.performClick();
        // Confirms items 0 and 2. The later pick of item 1 is cancelled, so the earlier selection
        // survives and is sent joined with ", " in list order.
        pick(0, 2);
        click(dialog(), BUTTON_POSITIVE);
        f.btnExtraService.performClick();
        pick(1);
        click(dialog(), BUTTON_NEGATIVE);
        assertEquals("Child seat, Bike rack", book(f).extraServices);
    }

    @Test
    public void laterStoresPickupTimeNowStoresNull() {
        BookingDetailFragment f = startWithUser("12 Main St");
        // Choosing later reveals the time field. The test requires only that the server job and
        // the local booking carry the same non-null time, not the typed text, so the app may
        // convert the format.
        f.rgPickupTime.check(R.id.rb_later);
        assertEquals(View.VISIBLE, f.edtPickupTime.getVisibility());
        f.edtPickupTime.setText("2030-01-02 10:30");
        String time = book(f).pickupTime;
        assertNotNull(time);
        assertEquals(time, lastBooking().getPickupTime());
        // After switching back to now, the field is hidden. Both copies are then null even though
        // the old text is still in the field.
        f.rgPickupTime.check(R.id.rb_now);
        assertEquals(View.GONE, f.edtPickupTime.getVisibility());
        assertNull(book(f).pickupTime);
        assertNull(lastBooking().getPickupTime());
    }

    @Test
    public void dropoffToggleAndRoute() {
        BookingDetailFragment f = startWithUser("12 Main St, Springfield");
        // Toggles the checkbox twice to show that it shows and hides the dropoff block. The final
        // booking stores the dropoff on the server job and as the dropoff address of the route.
        f.cbDropoff.setChecked(true);
        assertEquals(View.VISIBLE, f.llDropoff.getVisibility());
        f.cbDropoff.setChecked(false);
        assertEquals(View.GONE, f.llDropoff.getVisibility());
        f.cbDropoff.setChecked(true);
        f.edtDropoff.setText("5 Oak Ave, Shelbyville");
        assertEquals("5 Oak Ave, Shelbyville", book(f).dropoffAddress);
        // Follows the booking's route link to the route, then the route's dropoff address id to
        // the address, and formats that address with simpleAddressFrom.
        int dropoff = MobileBookerApp.dbComponent().provideMBRouteDB().getRouteById(lastBooking().getRouteLink()).getDropoffAddrLink();
        assertEquals("5 Oak Ave, Shelbyville", LocationUtils.simpleAddressFrom(
                MobileBookerApp.dbComponent().provideMBAddressDB().getAddressById(dropoff)));
    }

    @Test
    public void versionCheckUpdateAndExit() {
        // Setting a required version before start makes start show the update dialog.
        DispatchServer.get().setRequiredVersion("9.0");
        start();
        AlertDialog d = dialog();
        click(d, BUTTON_POSITIVE);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=digital.dispatch.mobilebooker", i.getDataString());
        // Clicking a button dismissed the dialog, so it is shown again before the negative button,
        // which finishes the activity.
        d.show();
        click(d, BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void prefillFromPreviousTrip() {
        start();
        JobItem job = new JobItem();
        job.pickupAddress = "12 Main St";
        job.dropoffAddress = "5 Oak Ave";
        job.vehicleType = "Wheelchair";
        int id = DispatchServer.get().book(job);
        open(R.id.btn_track);
        // Marks the server job as the trip to prefill from. Popping back to the booking screen
        // then fills pickup, dropoff (checkbox checked, block visible) and vehicle type from that
        // trip.
        activity.enableSwitchToBooking(id);
        activity.backStackPop();
        idle();
        BookingDetailFragment f = screen();
        assertEquals("12 Main St", f.edtPickup.getText().toString());
        assertTrue(f.cbDropoff.isChecked());
        assertEquals(View.VISIBLE, f.llDropoff.getVisibility());
        assertEquals("5 Oak Ave", f.edtDropoff.getText().toString());
        assertEquals("Wheelchair", f.btnVehicleType.getText().toString());
    }

    @Test
    public void alertDialogPlaceholdersAndCall() {
        start();
        AlertDialog d = AlertDialogHelper.buildAlertDialogWithCallOption(activity, R.string.err, R.string.booking_no_account).show();
        // The message is the resolved string with its placeholders already filled in. The negative
        // button starts a phone call intent.
        assertEquals("Please save your name and phone in Settings, or call (555) 010-0100 to book a Sedan.",
                shadowOf(d).getMessage().toString());
        click(d, BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void utilitiesNumericAndDisposables() {
        // A comma used as the decimal separator still counts as numeric. A trailing letter does
        // not.
        assertTrue(Utilities.isNumeric("3,5"));
        assertFalse(Utilities.isNumeric("12a"));
        CompositeDisposable old = new CompositeDisposable();
        Utilities.safeDispose(old);
        // Because old is already disposed, safeSubscribe returns a new composite that holds the
        // added disposable, and old stays disposed.
        CompositeDisposable renewed = Utilities.safeSubscribe(old, Disposables.empty());
        assertTrue(old.isDisposed());
        assertNotSame(old, renewed);
        assertEquals(1, renewed.size());
    }
}
