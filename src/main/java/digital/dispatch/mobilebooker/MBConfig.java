/*
 * Fixed payment and messaging switches for this build, exposed as static methods, so callers such
 * as CommonUtilities and MBParamTestActivity always get the same values.
 */
package digital.dispatch.mobilebooker;

/**
 * This build's settings.
 */
public class MBConfig {

    public static boolean sendMsgToDriver() {
        return true;
    }

    public static boolean passPayEnabled() {
        return true;
    }

    public static boolean ccPayEnable() {
        return true;
    }

    /**
     * 3 and -1 mean no account payment.
     */
    public static int useAccountPassword() {
        // 0 is neither 3 nor -1, so account payment stays on in this build.
        return 0;
    }

    /**
     * Minutes after trip completion during which the trip can still be paid.
     */
    public static int paymentTimeOut() {
        return 30;
    }
}
