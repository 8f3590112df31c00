/*
 * Forwards dialog clicks to a BookingDetailFragment's _lambda$OnClickVehicleTypes$5, with the
 * dialog and the index of the pressed button or item.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$$Lambda$6 implements DialogInterface.OnClickListener {
    private final BookingDetailFragment fragment;

    private BookingDetailFragment$$Lambda$6(BookingDetailFragment fragment) {
        this.fragment = fragment;
    }

    private static DialogInterface.OnClickListener get$Lambda(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$6(fragment);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$6(fragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // For a button, i is one of the negative DialogInterface.BUTTON_* constants; for a list
        // row, it is the row's position.
        this.fragment._lambda$OnClickVehicleTypes$5(dialogInterface, i);
    }
}
