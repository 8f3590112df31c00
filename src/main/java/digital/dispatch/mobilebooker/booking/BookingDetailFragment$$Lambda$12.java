/*
 * Routes a dialog button click to one BookingDetailFragment's _lambda$bookResponseDialog$11,
 * passing along the dialog and the clicked index.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$$Lambda$12 implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction, so every click reaches the fragment given to lambdaFactory$. The
     * listener keeps that fragment reachable for as long as the dialog holds the listener.
     */
    private final BookingDetailFragment fragment;

    private BookingDetailFragment$$Lambda$12(BookingDetailFragment fragment) {
        this.fragment = fragment;
    }

    private static DialogInterface.OnClickListener get$Lambda(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$12(fragment);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$12(fragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment._lambda$bookResponseDialog$11(dialogInterface, i);
    }
}
