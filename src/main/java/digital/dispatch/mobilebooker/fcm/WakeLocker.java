/*
 * Wakes the device and turns the screen on. The lock is not kept anywhere, so its timeout is the
 * only release.
 */
package digital.dispatch.mobilebooker.fcm;

import android.content.Context;
import android.os.PowerManager;

public class WakeLocker {

    /**
     * Turns the screen on; the lock ends by itself after ten seconds.
     */
    public static void acquire(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "mobilebooker:wakelock");
        wakeLock.acquire(10000);
    }
}
