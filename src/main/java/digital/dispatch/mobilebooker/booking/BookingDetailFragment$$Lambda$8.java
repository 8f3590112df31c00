/*
 * Forwards a dialog click to a BookingDetailFragment's _lambda$OnClickVehicleTypes$7. The call
 * also carries an int position that was fixed when lambdaFactory$ ran.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$$Lambda$8 implements DialogInterface.OnClickListener {
    private final BookingDetailFragment fragment;
    /**
     * The position is copied by value at creation, so later changes to the caller's variable do
     * not reach this listener. For example, if the listener is made with position 2, every click
     * passes 2 first, then the dialog and i.
     */
    private final int position;

    private BookingDetailFragment$$Lambda$8(BookingDetailFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    private static DialogInterface.OnClickListener get$Lambda(BookingDetailFragment fragment, int position) {
        return new BookingDetailFragment$$Lambda$8(fragment, position);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BookingDetailFragment fragment, int position) {
        return new BookingDetailFragment$$Lambda$8(fragment, position);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment._lambda$OnClickVehicleTypes$7(this.position, dialogInterface, i);
    }
}
