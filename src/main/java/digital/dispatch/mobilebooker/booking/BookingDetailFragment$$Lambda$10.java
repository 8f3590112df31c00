/*
 * Forwards a dialog button click to a BookingDetailFragment through _lambda$OnClickExtraService$9.
 * The call also carries a boolean array that was captured when lambdaFactory$ built the listener.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$$Lambda$10 implements DialogInterface.OnClickListener {
    private final BookingDetailFragment fragment;
    /**
     * Only the array reference is stored, not a copy. Any writes to its entries after creation are
     * therefore visible when a click arrives and the array is handed to the fragment.
     */
    private final boolean[] checkedItems;

    private BookingDetailFragment$$Lambda$10(BookingDetailFragment fragment, boolean[] checkedItems) {
        this.fragment = fragment;
        this.checkedItems = checkedItems;
    }

    private static DialogInterface.OnClickListener get$Lambda(BookingDetailFragment fragment, boolean[] checkedItems) {
        return new BookingDetailFragment$$Lambda$10(fragment, checkedItems);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BookingDetailFragment fragment, boolean[] checkedItems) {
        return new BookingDetailFragment$$Lambda$10(fragment, checkedItems);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The captured array goes first, followed by the dialog and the index the dialog reported.
        this.fragment._lambda$OnClickExtraService$9(this.checkedItems, dialogInterface, i);
    }
}
