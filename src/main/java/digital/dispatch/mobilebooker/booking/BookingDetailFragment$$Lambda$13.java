/*
 * Reacts to a dialog being cancelled by handing the soaplibraryv2 Request captured at creation,
 * plus the dialog, to the static BookingDetailFragment._lambda$showProgressDialog$12.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;

import digital.dispatch.soaplibraryv2.requests.Request;


final class BookingDetailFragment$$Lambda$13 implements DialogInterface.OnCancelListener {
    /**
     * This request is the only captured value. No fragment reference is kept, so the cancel
     * handler receives just this request and the dialog.
     */
    private final Request request;

    private BookingDetailFragment$$Lambda$13(Request request) {
        this.request = request;
    }

    private static DialogInterface.OnCancelListener get$Lambda(Request request) {
        return new BookingDetailFragment$$Lambda$13(request);
    }

    public static DialogInterface.OnCancelListener lambdaFactory$(Request request) {
        return new BookingDetailFragment$$Lambda$13(request);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        BookingDetailFragment._lambda$showProgressDialog$12(this.request, dialogInterface);
    }
}
