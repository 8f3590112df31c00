/*
 * Sends clicks on a View to a BookingDetailFragment's _lambda$onStart$3, passing the clicked view
 * along.
 */
package digital.dispatch.mobilebooker.booking;

import android.view.View;


final class BookingDetailFragment$$Lambda$4 implements View.OnClickListener {
    private final BookingDetailFragment fragment;

    private BookingDetailFragment$$Lambda$4(BookingDetailFragment fragment) {
        this.fragment = fragment;
    }

    private static View.OnClickListener get$Lambda(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$4(fragment);
    }

    public static View.OnClickListener lambdaFactory$(BookingDetailFragment fragment) {
        return new BookingDetailFragment$$Lambda$4(fragment);
    }

    @Override
    public void onClick(View view) {
        // Android delivers view clicks on the main thread, so the fragment method runs there too.
        this.fragment._lambda$onStart$3(view);
    }
}
