/*
 * Passes checked-state changes of a CompoundButton, such as a switch or checkbox, to a
 * BookingDetailFragment's _lambda$onResume$4, along with the button and its new state.
 */
package digital.dispatch.mobilebooker.booking;

import android.widget.CompoundButton;


final class BookingDetailFragment$$Lambda$5 implements CompoundButton.OnCheckedChangeListener {
    private final BookingDetailFragment fragment;

    private BookingDetailFragment$$Lambda$5(BookingDetailFragment fragment) {
        this.fragment = fragment;
    }

    private static CompoundButton.OnCheckedChangeListener get$Lambda(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$5(fragment);
    }

    public static CompoundButton.OnCheckedChangeListener lambdaFactory$(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$5(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // isChecked is the state after the change. Android also fires this when setChecked changes
        // the state from code, not only on a tap.
        this.fragment._lambda$onResume$4(compoundButton, isChecked);
    }
}
