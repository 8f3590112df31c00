/*
 * Turns a dialog click into a call on one BookingDetailFragment. lambdaFactory$ binds the fragment
 * at creation, and each click passes the dialog and the clicked index unchanged to the fragment's
 * _lambda$new$0 method.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$$Lambda$1 implements DialogInterface.OnClickListener {
    private final BookingDetailFragment fragment;

    private BookingDetailFragment$$Lambda$1(BookingDetailFragment fragment) {
        this.fragment = fragment;
    }

    private static DialogInterface.OnClickListener get$Lambda(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$1(fragment);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$1(fragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // This listener keeps no state of its own, so the fragment method alone decides what the
        // click means.
        this.fragment._lambda$new$0(dialogInterface, i);
    }
}
