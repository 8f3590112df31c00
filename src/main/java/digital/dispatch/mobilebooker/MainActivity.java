/*
 * Single activity that swaps fragments in R.id.fragment_container. The booking screen is added
 * once as the root, while the track and settings buttons replace it with a single back-stack
 * entry, so one pop always returns to booking. Two local-broadcast receivers are registered in
 * onCreate and removed in onDestroy: one shows push messages and the other re-registers the device
 * when a token arrives. The activity also carries a one-shot trip id from other screens to the
 * booking screen.
 */
package digital.dispatch.mobilebooker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import digital.dispatch.mobilebooker.booking.BookingDetailFragment;
import digital.dispatch.mobilebooker.fcm.CommonUtilities;
import digital.dispatch.mobilebooker.fcm.FCMService;
import digital.dispatch.mobilebooker.task.RegisterDeviceTask;
import digital.dispatch.mobilebooker.tracking.TrackingFragment;
import digital.dispatch.mobilebooker.ui.payment.PaymentActivity;

/**
 * Hosts the screens: the booking screen is the root, and the tracking and settings screens go on
 * the back stack. Push messages reach it as local broadcasts.
 */
public class MainActivity extends FragmentActivity {

    /**
     * True only between onResume and onPause.
     */
    public boolean isForeGround = false;

    /**
     * -1 means that no trip is waiting.
     */
    private int switchToBookingTrID = -1;

    /**
     * Shows the pushed text; for a fare (event 97) the positive button opens the payment screen.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before the dialog is built, so the pay button's lambda captures the trip id
            // from this broadcast.
            final String tId = intent.getStringExtra("tId");
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(intent.getStringExtra("message"));
            // The constant comes first, so a missing eId extra (null) falls through to the plain
            // OK dialog.
            if ("97".equals(intent.getStringExtra("eId"))) {
                builder.setNegativeButton(R.string.negative_button, null)
                        .setPositiveButton(R.string.pay, (dialog, which) -> {
                            Intent i = new Intent(MainActivity.this, PaymentActivity.class);
                            i.putExtra("trID", tId);
                            startActivity(i);
                        });
            } else {
                builder.setPositiveButton(R.string.positive_button, null);
            }
            builder.show();
        }
    };

    private final BroadcastReceiver mRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a stored name and phone there is nothing to send with the token, so the
            // broadcast is ignored.
            if (isUserAccountSet())
                registerDevice();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the existing booking fragment, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, BookingDetailFragment.newInstance())
                    .commit();
        }
        findViewById(R.id.btn_book).setOnClickListener(v -> backStackPop());
        findViewById(R.id.btn_track).setOnClickListener(v -> showScreen(TrackingFragment.newInstance()));
        findViewById(R.id.btn_settings).setOnClickListener(v -> showScreen(SettingFragment.newInstance()));

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(mMessageReceiver, new IntentFilter(CommonUtilities.fcmType.message.toString()));
        lbm.registerReceiver(mRegisterReceiver, new IntentFilter(CommonUtilities.fcmType.register.toString()));

        // The token arrives later as a register broadcast.
        FCMService.getFCMId();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // The receivers are held by LocalBroadcastManager, not by the activity, so they are
        // removed here; otherwise a destroyed activity would keep receiving broadcasts and
        // building dialogs.
        lbm.unregisterReceiver(mMessageReceiver);
        lbm.unregisterReceiver(mRegisterReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeGround = true;
    }

    @Override
    protected void onPause() {
        isForeGround = false;
        super.onPause();
    }

    private void showScreen(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops any earlier screen first, so tracking and settings never pile up and the stack
        // holds at most one entry above booking.
        fm.popBackStack();
        fm.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public boolean isUserAccountSet() {
        return !UserAccount.userName(this).isEmpty() && !UserAccount.phoneNum(this).isEmpty();
    }

    /**
     * Sends the stored name and phone with the FCM token, without SMS verification.
     */
    public void registerDevice() {
        String fcmId = FCMService.getFCMId();
        // With no token yet, nothing is sent; the register receiver calls this method again later.
        if (fcmId != null && !fcmId.isEmpty())
            new RegisterDeviceTask(this, fcmId, false).execute(UserAccount.userName(this), UserAccount.phoneNum(this));
    }

    /**
     * The booking screen fills itself from this trip the next time it shows.
     */
    public void enableSwitchToBooking(int trID) {
        switchToBookingTrID = trID;
    }

    /**
     * Returns the trip set by enableSwitchToBooking once, then -1.
     */
    public int takeSwitchToBookingTrID() {
        // Reading clears the value, so the booking screen recalls a trip only once even if it
        // resumes again.
        int trID = switchToBookingTrID;
        switchToBookingTrID = -1;
        return trID;
    }

    public void backStackPop() {
        getSupportFragmentManager().popBackStack();
    }
}
