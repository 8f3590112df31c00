/*
 * Base for Robolectric tests of the whole app. @Before resets the server and static state, start
 * launches MainActivity, and the helpers drive clicks and dialogs. Each helper is followed by
 * idle, so posted main-thread work finishes before a test asserts.
 */
package digital.dispatch.mobilebooker;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import digital.dispatch.mobilebooker.fcm.FCMService;
import digital.dispatch.soaplibraryv2.DispatchServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the app does, with AsyncTasks run at once and an empty dispatch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // With an inline executor, doInBackground runs during execute, and onPostExecute is posted
        // to the main looper, where idle then runs it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DispatchServer.reset();
        // ButterKnife's click debounce is static: a click whose re-enable never ran blocks later tests.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // A fresh install: no cached token, and no receivers of earlier tests.
        ReflectionHelpers.setStaticField(FCMService.class, "fcmId", "");
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void stopApp() {
        // Null when a test never called start.
        if (controller != null)
            controller.destroy();
    }

    protected MainActivity start() {
        // setup takes the activity through create, start, resume and visible, so it is fully shown
        // before the first assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void setUser(String name, String phone) {
        UserAccount.setUserName(MobileBookerApp.getContext(), name);
        UserAccount.setPhoneNum(MobileBookerApp.getContext(), phone);
    }

    /** Taps the bottom button with this id and returns the screen then shown. */
    protected Fragment open(int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
        // Returns whatever fragment sits in fragment_container after the click; callers cast it to
        // the screen they expect.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        // Returns the newest dialog shown; a dialog that isn't an AlertDialog would fail the cast.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }
}
