/*
 * Lets a dialog's cancel event reach one BookingDetailFragment.GetVersionTask. lambdaFactory$
 * binds the task, and onCancel hands the dialog to the task's _lambda$onPreExecute$0.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$GetVersionTask$$Lambda$1 implements DialogInterface.OnCancelListener {
    /**
     * This field keeps the task reachable while the dialog holds the listener. onCancel is the
     * only path through this class to the task's method, and a plain dismiss of the dialog does
     * not trigger it.
     */
    private final BookingDetailFragment.GetVersionTask getVersionTask;

    private BookingDetailFragment$GetVersionTask$$Lambda$1(BookingDetailFragment.GetVersionTask getVersionTask) {
        this.getVersionTask = getVersionTask;
    }

    private static DialogInterface.OnCancelListener get$Lambda(BookingDetailFragment.GetVersionTask getVersionTask) {
        return new BookingDetailFragment$GetVersionTask$$Lambda$1(getVersionTask);
    }

    public static DialogInterface.OnCancelListener lambdaFactory$(BookingDetailFragment.GetVersionTask getVersionTask) {
        return new BookingDetailFragment$GetVersionTask$$Lambda$1(getVersionTask);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.getVersionTask._lambda$onPreExecute$0(dialogInterface);
    }
}
