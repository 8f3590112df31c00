package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


/**
 * Dialog click listener carrying a position fixed when it is created.
 */
final class BookingDetailFragment$$Lambda$8 implements DialogInterface.OnClickListener {
    private final BookingDetailFragment arg$1;
    private final int arg$2;

    /**
     * position is copied by value, so later changes in the caller never reach
     * _lambda$OnClickVehicleTypes$7, which gets it before the dialog and click index.
     */
    private BookingDetailFragment$$Lambda$8(BookingDetailFragment fragment, int position) {
        this.arg$1 = fragment;
        this.arg$2 = position;
    }

    private static DialogInterface.OnClickListener get$Lambda(BookingDetailFragment fragment, int position) {
        return new BookingDetailFragment$$Lambda$8(fragment, position);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BookingDetailFragment fragment, int position) {
        return new BookingDetailFragment$$Lambda$8(fragment, position);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$OnClickVehicleTypes$7(this.arg$2, dialogInterface, i);
    }
}
