/*
 * Covers setting up payment and paying for a trip. The tests go through the account number and
 * card screens reached from settings, the pay button on completed trips in tracking, and the rule
 * for whether payment is registered. Each test starts the main activity with a saved user. follow
 * checks the target of the next started intent and builds that activity from it, so screens are
 * chained the way the app launches them. Results go back to the caller through receiveResult.
 */
package digital.dispatch.mobilebooker.ui.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import digital.dispatch.mbsqldatabasev2.MBBooking;
import digital.dispatch.mbsqldatabasev2.MBCreditCard;
import digital.dispatch.mobilebooker.AppTestBase;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.UserAccount;
import digital.dispatch.mobilebooker.fcm.CommonUtilities;
import digital.dispatch.soaplibraryv2.DispatchServer;
import digital.dispatch.soaplibraryv2.responses.bean.JobItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTestBase {

    private static final String PHONE = "6045550100", CARD = "4111111111111111";

    @Before
    public void startMain() {
        setUser("Ann Lee", PHONE);
        start();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each intent can be followed only
     * once. The class check fails before the activity is built.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    /**
     * Fills the holder and expiry with valid values, so only the number decides whether the save
     * passes. Returns the number field so the caller can read its error.
     */
    private static EditText save(Activity act, String number) {
        EditText n = (EditText) act.findViewById(R.id.edt_card_number);
        n.setText(number);
        ((EditText) act.findViewById(R.id.edt_card_holder)).setText("Ann Lee");
        ((EditText) act.findViewById(R.id.edt_card_expiry)).setText("12/29");
        act.findViewById(R.id.btn_save).performClick();
        return n;
    }

    @Test
    public void accountFromSettings() {
        open(R.id.btn_settings).getView().findViewById(R.id.btn_account_info).performClick();
        AccountInfoActivity acc = follow(activity, AccountInfoActivity.class).get();
        EditText edt = (EditText) acc.findViewById(R.id.edt_account_num);
        // Saving an empty account number sets an error on the field. A non-empty value is saved
        // and closes the screen.
        acc.findViewById(R.id.btn_save).performClick();
        assertNotNull(edt.getError());
        edt.setText("ACC-1001");
        acc.findViewById(R.id.btn_save).performClick();
        assertEquals("ACC-1001", UserAccount.accountNum(acc));
        assertTrue(acc.isFinishing());
    }

    @Test
    public void creditCardsFromSettings() {
        open(R.id.btn_settings).getView().findViewById(R.id.btn_credit_card).performClick();
        ActivityController<CreditCardListActivity> list = follow(activity, CreditCardListActivity.class);
        LinearLayout cards = (LinearLayout) list.get().findViewById(R.id.ll_cards);
        assertEquals(0, cards.getChildCount());
        list.get().findViewById(R.id.btn_add_card).performClick();
        Activity form = follow(list.get(), CreditCardInfoActivity.class).get();
        // Empty and non-digit numbers each set an error and keep the form open. A valid number
        // closes it.
        assertNotNull(save(form, "").getError());
        assertNotNull(save(form, "4111abcd").getError());
        assertFalse(form.isFinishing());
        save(form, CARD);
        assertTrue(form.isFinishing());
        // Pausing and resuming reloads the list, which shows only the last four digits.
        list.pause().resume();
        assertEquals("**** 1111", ((TextView) cards.getChildAt(0)).getText().toString());
    }

    /**
     * Creates a completed trip on both the server and the local DB, with the same completion time
     * and a 12.50 fare. The 60000L literal keeps the millisecond product in long arithmetic.
     */
    private static int addTrip(int minutesAgo) {
        JobItem job = new JobItem();
        job.phone = PHONE;
        DispatchServer server = DispatchServer.get();
        int id = server.book(job);
        String done = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        server.setJobStatus(id, 15);
        server.setJobCompletionTime(id, done);
        MBBooking b = new MBBooking();
        b.setTaxiRideID(id);
        b.setTripStatus(15);
        b.setTripCompletionTime(done);
        b.setPaidAmount("12.50");
        MobileBookerApp.dbComponent().provideMBBookingJobDB().addBookingJob(b);
        return id;
    }

    private View payButton(int row) {
        View prev = open(R.id.btn_track).getView().findViewById(R.id.ll_prev_booking);
        return ((LinearLayout) prev).getChildAt(row).findViewById(R.id.pay);
    }

    @Test
    public void payFromTracking() {
        addTrip(40);
        int id = addTrip(5); // rows are newest first
        // The 40-minute-old trip gets no pay button, while the 5-minute-old one does.
        assertNull(payButton(1));
        payButton(0).performClick();
        idle();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // peek leaves the intent queued for follow and keeps a copy for receiveResult. Returning a
        // cancel after an account is saved starts nothing further.
        Intent accIntent = shadowOf(activity).peekNextStartedActivity();
        follow(activity, AccountInfoActivity.class);
        UserAccount.setAccountNum(activity, "ACC-1001");
        shadowOf(activity).receiveResult(accIntent, Activity.RESULT_CANCELED, null); // left by Back
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Clears the account so payment is asked for again. The neutral button leads to the card
        // form, and passing the form's result back opens the payment screen.
        UserAccount.setAccountNum(activity, "");
        payButton(0).performClick();
        idle();
        click(dialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent ccIntent = shadowOf(activity).peekNextStartedActivity();
        Activity form = follow(activity, CreditCardInfoActivity.class).get();
        save(form, CARD);
        shadowOf(activity).receiveResult(ccIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        follow(activity, PaymentActivity.class).get().findViewById(R.id.btn_pay).performClick();
        idle();
        // Paying sends the trip id, amount, "card" and the card number. It then marks the booking
        // paid, shows the success message and removes the pay button.
        assertArrayEquals(new String[]{"" + id, "12.50", "card", CARD}, DispatchServer.get().payments().get(0));
        assertEquals(1, MobileBookerApp.dbComponent().provideMBBookingJobDB().getBookingJobByTripID(id).getAlready_paid());
        assertEquals(activity.getString(R.string.payment_success), shadowOf(dialog()).getMessage().toString());
        assertNull(payButton(0));
    }

    @Test
    public void paymentRegisteredRule() {
        // Payment counts as registered when an account number is saved or at least one card is
        // stored. Clearing the account leaves the stored card enough.
        assertFalse(CommonUtilities.checkPaymentRegistered(activity));
        UserAccount.setAccountNum(activity, "ACC-1001");
        assertTrue(CommonUtilities.checkPaymentRegistered(activity));
        UserAccount.setAccountNum(activity, "");
        MBCreditCard card = new MBCreditCard();
        card.setCardNumber(CARD);
        MobileBookerApp.dbComponent().provideMBCreditCardDB().addCreditCard(card);
        assertTrue(CommonUtilities.checkPaymentRegistered(activity));
    }
}
