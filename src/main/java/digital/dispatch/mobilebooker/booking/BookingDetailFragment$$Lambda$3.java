/*
 * Passes RadioGroup check changes to a BookingDetailFragment's _lambda$onCreateView$2, together
 * with the group and the id of the newly checked button.
 */
package digital.dispatch.mobilebooker.booking;

import android.widget.RadioGroup;


final class BookingDetailFragment$$Lambda$3 implements RadioGroup.OnCheckedChangeListener {
    private final BookingDetailFragment fragment;

    private BookingDetailFragment$$Lambda$3(BookingDetailFragment fragment) {
        this.fragment = fragment;
    }

    private static RadioGroup.OnCheckedChangeListener get$Lambda(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$3(fragment);
    }

    public static RadioGroup.OnCheckedChangeListener lambdaFactory$(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$3(fragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The int i is the checked button's view id, or -1 when the selection is cleared, so the
        // fragment method must handle both cases.
        this.fragment._lambda$onCreateView$2(radioGroup, i);
    }
}
