/*
 * Lets a dialog's cancel event reach one BookingDetailFragment.RecallJobTask. lambdaFactory$ binds
 * the task, and onCancel passes the dialog to the task's _lambda$onPreExecute$0.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$RecallJobTask$$Lambda$1 implements DialogInterface.OnCancelListener {
    /**
     * The back button, or a touch outside a cancelable dialog, triggers onCancel. A plain dismiss
     * does not, so the task's method is skipped in that case.
     */
    private final BookingDetailFragment.RecallJobTask recallJobTask;

    private BookingDetailFragment$RecallJobTask$$Lambda$1(BookingDetailFragment.RecallJobTask recallJobTask) {
        this.recallJobTask = recallJobTask;
    }

    private static DialogInterface.OnCancelListener get$Lambda(BookingDetailFragment.RecallJobTask recallJobTask) {
        return new BookingDetailFragment$RecallJobTask$$Lambda$1(recallJobTask);
    }

    public static DialogInterface.OnCancelListener lambdaFactory$(BookingDetailFragment.RecallJobTask recallJobTask) {
        return new BookingDetailFragment$RecallJobTask$$Lambda$1(recallJobTask);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.recallJobTask._lambda$onPreExecute$0(dialogInterface);
    }
}
