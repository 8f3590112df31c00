/*
 * Relays multi-choice list toggles to the static
 * BookingDetailFragment._lambda$OnClickExtraService$8, with the row index and its new checked
 * state.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$$Lambda$9 implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * Captures nothing, so this single instance is returned to every caller of lambdaFactory$.
     */
    private static final BookingDetailFragment$$Lambda$9 instance = new BookingDetailFragment$$Lambda$9();

    private BookingDetailFragment$$Lambda$9() {
    }

    public static DialogInterface.OnMultiChoiceClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        BookingDetailFragment._lambda$OnClickExtraService$8(dialogInterface, i, isChecked);
    }
}
