/*
 * Turns a dialog click into a call on one BookingDetailFragment. lambdaFactory$ binds the
 * fragment, and each click forwards the dialog and the clicked index to its _lambda$new$1 method.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$$Lambda$2 implements DialogInterface.OnClickListener {
    private final BookingDetailFragment fragment;

    private BookingDetailFragment$$Lambda$2(BookingDetailFragment fragment) {
        this.fragment = fragment;
    }

    private static DialogInterface.OnClickListener get$Lambda(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$2(fragment);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$2(fragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // This listener is separate from the one that calls _lambda$new$0, so the two handlers can
        // be attached to different buttons.
        this.fragment._lambda$new$1(dialogInterface, i);
    }
}
