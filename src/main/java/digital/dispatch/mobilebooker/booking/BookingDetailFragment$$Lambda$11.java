/*
 * Forwards a dialog click to the static BookingDetailFragment._lambda$OnClickExtraService$10.
 * Since it captures nothing, one shared instance serves every caller.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;


final class BookingDetailFragment$$Lambda$11 implements DialogInterface.OnClickListener {
    /**
     * Built once when the class loads, so lambdaFactory$ never allocates a new object.
     */
    private static final BookingDetailFragment$$Lambda$11 instance = new BookingDetailFragment$$Lambda$11();

    private BookingDetailFragment$$Lambda$11() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        BookingDetailFragment._lambda$OnClickExtraService$10(dialogInterface, i);
    }
}
