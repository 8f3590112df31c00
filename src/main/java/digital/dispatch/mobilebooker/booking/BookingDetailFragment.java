/*
 * Builds a JobItem from the form and the stored account, then sends it on a background task. On
 * success it saves the addresses, the route and the booking to the local database and offers to
 * open tracking. On first creation it checks the server's required app version and can block use
 * until the user updates or exits. When MainActivity holds a trip id, onResume recalls that trip
 * and refills the form. The vehicle-type choice lives in VehicleTypesHelper preferences, while
 * extra-service checks live only in this fragment's array.
 */
package digital.dispatch.mobilebooker.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import digital.dispatch.mbsqldatabasev2.MBAddress;
import digital.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import digital.dispatch.mbsqldatabasev2.MBBooking;
import digital.dispatch.mbsqldatabasev2.MBRoute;
import digital.dispatch.mobilebooker.AppComponent;
import digital.dispatch.mobilebooker.MainActivity;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.UserAccount;
import digital.dispatch.mobilebooker.util.AlertDialogHelper;
import digital.dispatch.soaplibraryv2.requests.AppVersionRequest;
import digital.dispatch.soaplibraryv2.requests.BookJobRequest;
import digital.dispatch.soaplibraryv2.requests.RecallJobRequest;
import digital.dispatch.soaplibraryv2.requests.Request;
import digital.dispatch.soaplibraryv2.responses.bean.JobItem;
import timber.log.Timber;

/**
 * Booking screen, the root screen of MainActivity: pickup, time, drop-off, vehicle type and extra
 * services, sent to dispatch by the Book button.
 */
public class BookingDetailFragment extends Fragment {

    @Bind(R.id.edt_pickup)          EditText     edtPickup;
    @Bind(R.id.rg_pickup_time)      RadioGroup   rgPickupTime;
    @Bind(R.id.edt_pickup_time)     EditText     edtPickupTime;
    @Bind(R.id.cb_dropoff)          CheckBox     cbDropoff;
    @Bind(R.id.ll_dropoff)          LinearLayout llDropoff;
    @Bind(R.id.edt_dropoff)         EditText     edtDropoff;
    @Bind(R.id.btn_vehicle_type)    Button       btnVehicleType;
    @Bind(R.id.btn_extra_service)   Button       btnExtraService;
    @Bind(R.id.btn_book_taxi)       Button       btnBook;

    /**
     * A field initializer runs at construction, so MobileBookerApp.onCreate must already have
     * built the component.
     */
    private final VehicleTypesHelper vehicleTypesHelper = MobileBookerApp.component().provideVehicleTypesHelper();
    /**
     * Parallel to R.array.extra_services: index i is true when extras[i] is chosen.
     */
    private boolean[] extraChecked;
    private ProgressDialog progressDialog;

    /**
     * Opens the market details view for this app's package so the user can update.
     */
    private final DialogInterface.OnClickListener mUpdateListener = BookingDetailFragment$$Lambda$1.lambdaFactory$(this);
    /**
     * Finishes the host activity, so a user who declines the update cannot go on booking.
     */
    private final DialogInterface.OnClickListener mExitListener = BookingDetailFragment$$Lambda$2.lambdaFactory$(this);

    public static BookingDetailFragment newInstance() {
        return new BookingDetailFragment();
    }

    void _lambda$new$0(DialogInterface dialog, int which) {
        Activity act = getActivity();
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
    }

    void _lambda$new$1(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt on every onCreate, so chosen extras reset to none whenever the fragment is
        // recreated.
        extraChecked = new boolean[getResources().getStringArray(R.array.extra_services).length];
        // Runs the version check only on a fresh start, not after a configuration change.
        if (savedInstanceState == null)
            new GetVersionTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_booking, container, false);
        ButterKnife.bind(this, rootView);
        rgPickupTime.setOnCheckedChangeListener(BookingDetailFragment$$Lambda$3.lambdaFactory$(this));
        btnVehicleType.setText(vehicleTypesHelper.getSelectedType().longCode);
        return rootView;
    }

    void _lambda$onCreateView$2(RadioGroup group, int checkedId) {
        // Only the "later" choice needs a typed time; any other choice hides the field.
        edtPickupTime.setVisibility(checkedId == R.id.rb_later ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        btnBook.setOnClickListener(BookingDetailFragment$$Lambda$4.lambdaFactory$(this));
    }

    void _lambda$onStart$3(View v) {
        MainActivity act = (MainActivity) getActivity();
        String pickup = edtPickup.getText().toString().trim();
        // Nothing is sent unless both checks pass; when both fail, the message reports the missing
        // pickup.
        if (pickup.isEmpty() || !act.isUserAccountSet()) {
            AlertDialogHelper.buildAlertDialogWithCallOption(act, R.string.err,
                    pickup.isEmpty() ? R.string.booking_no_pickup : R.string.booking_no_account).show();
            return;
        }
        JobItem job = new JobItem();
        // For any other choice, pickupTime is left unset on the JobItem.
        if (rgPickupTime.getCheckedRadioButtonId() == R.id.rb_later) {
            try {
                // Text in yyyy-MM-dd HH:mm is parsed in the device time zone and stored as epoch
                // milliseconds in a string. parse accepts extra text after a valid start, but text
                // that can't be parsed from its start shows the invalid-time dialog and nothing is
                // sent.
                job.pickupTime = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .parse(edtPickupTime.getText().toString().trim()).getTime());
            } catch (ParseException e) {
                AlertDialogHelper.buildAlertDialog(act, R.string.err, R.string.booking_invalid_time).show();
                return;
            }
        }
        job.name = UserAccount.userName(act);
        job.phone = UserAccount.phoneNum(act);
        job.pickupAddress = pickup;
        String dropoff = edtDropoff.getText().toString().trim();
        // Drop-off is sent only when the box is checked and the field has text; otherwise it is
        // null, which BookJobTask also uses to skip saving a drop-off address.
        job.dropoffAddress = cbDropoff.isChecked() && !dropoff.isEmpty() ? dropoff : null;
        job.vehicleType = vehicleTypesHelper.getSelectedType().longCode;
        String[] extras = getResources().getStringArray(R.array.extra_services);
        List<String> checked = new ArrayList<>();
        // With extras {A, B, C} and checks {true, false, true} the result is "A, C"; with nothing
        // checked it is "".
        for (int i = 0; i < extras.length; i++)
            if (extraChecked[i])
                checked.add(extras[i]);
        job.extraServices = TextUtils.join(", ", checked);

        BookJobRequest request = new BookJobRequest(job);
        // The dialog is shown before the task starts, so cancelling the dialog cancels this same
        // request.
        showProgressDialog(request);
        new BookJobTask(request, job).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        cbDropoff.setOnCheckedChangeListener(BookingDetailFragment$$Lambda$5.lambdaFactory$(this));
        // Called directly to apply the current checkbox state, because setting a listener does not
        // fire it.
        _lambda$onResume$4(cbDropoff, cbDropoff.isChecked());
        // -1 means no trip was handed over.
        int trID = ((MainActivity) getActivity()).takeSwitchToBookingTrID();
        if (trID != -1)
            new RecallJobTask(trID).execute();
    }

    void _lambda$onResume$4(CompoundButton button, boolean isChecked) {
        llDropoff.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.btn_vehicle_type)
    void OnClickVehicleTypes() {
        // Kept so that Cancel can restore it, because tapping a row already saves the new
        // selection.
        int position = vehicleTypesHelper.getSelectedPosition();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.booking_vehicle_type)
                .setCancelable(false)
                .setSingleChoiceItems(vehicleTypesHelper.getNames(), position, BookingDetailFragment$$Lambda$6.lambdaFactory$(this))
                .setPositiveButton(R.string.positive_button, BookingDetailFragment$$Lambda$7.lambdaFactory$(this))
                .setNegativeButton(R.string.negative_button, BookingDetailFragment$$Lambda$8.lambdaFactory$(this, position))
                .show();
    }

    /**
     * Each tap writes to preferences at once; OK only updates the label, and Cancel writes the old
     * position back.
     */
    void _lambda$OnClickVehicleTypes$5(DialogInterface dialog, int which) {
        vehicleTypesHelper.select(which);
    }

    void _lambda$OnClickVehicleTypes$6(DialogInterface dialog, int which) {
        btnVehicleType.setText(vehicleTypesHelper.getSelectedType().longCode);
    }

    void _lambda$OnClickVehicleTypes$7(int position, DialogInterface dialog, int which) {
        vehicleTypesHelper.select(position);
    }

    @OnClick(R.id.btn_extra_service)
    void OnClickExtraService() {
        // Works on a copy, which the dialog updates as items are toggled, so ticks are kept only
        // when OK is pressed.
        boolean[] checked = extraChecked.clone();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.booking_extra_services)
                .setMultiChoiceItems(R.array.extra_services, checked, BookingDetailFragment$$Lambda$9.lambdaFactory$())
                .setPositiveButton(R.string.positive_button, BookingDetailFragment$$Lambda$10.lambdaFactory$(this, checked))
                .setNegativeButton(R.string.negative_button, BookingDetailFragment$$Lambda$11.lambdaFactory$())
                .show();
    }

    static void _lambda$OnClickExtraService$8(DialogInterface dialog, int which, boolean isChecked) {
        Timber.v("extra service " + which + ": " + isChecked);
    }

    void _lambda$OnClickExtraService$9(boolean[] checked, DialogInterface dialog, int which) {
        extraChecked = checked;
    }

    static void _lambda$OnClickExtraService$10(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    void bookResponseDialog(int trID) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.booking_success)
                .setMessage(getString(R.string.booking_success_msg, trID))
                .setPositiveButton(R.string.positive_button, BookingDetailFragment$$Lambda$12.lambdaFactory$(this))
                .show();
    }

    void _lambda$bookResponseDialog$11(DialogInterface dialog, int which) {
        // Clicks the host's track button, so MainActivity's own handler opens tracking.
        getActivity().findViewById(R.id.btn_track).performClick();
    }

    void showProgressDialog(Request<?> request) {
        progressDialog = showLoading(R.string.booking_sending, BookingDetailFragment$$Lambda$13.lambdaFactory$(request));
    }

    static void _lambda$showProgressDialog$12(Request<?> request, DialogInterface dialog) {
        // Backing out of the progress dialog cancels the request; BookJobTask then sees
        // isCancelled and drops the answer.
        request.cancel();
    }

    /** "12 Main St, Springfield" as number "12", street "Main St", city "Springfield". */
    private static int saveAddress(MBAddressDBHandling aDb, String text) {
        MBAddress address = new MBAddress();
        int comma = text.indexOf(',');
        if (comma != -1) {
            address.setCity(text.substring(comma + 1).trim());
            text = text.substring(0, comma).trim();
        }
        String[] parts = text.split(" ", 2);
        // Length is checked first, so a one-word text, including an empty one before a comma,
        // never reaches charAt.
        if (parts.length == 2 && Character.isDigit(parts[0].charAt(0))) {
            address.setStreetNumber(parts[0]);
            text = parts[1];
        }
        address.setStreetName(text);
        return aDb.addAddress(address);
    }

    private ProgressDialog showLoading(int msgId, DialogInterface.OnCancelListener listener) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(msgId));
        // Cancelable, so Back fires the listener, which each caller uses to stop its own work.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * Sends the booking off the main thread and keeps the JobItem, so the saved records match what
     * was sent.
     */
    class BookJobTask extends AsyncTask<Void, Void, Integer> {
        private final BookJobRequest request;
        private final JobItem job;

        BookJobTask(BookJobRequest request, JobItem job) {
            this.request = request;
            this.job = job;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The returned trip id becomes the taxi ride id of the stored booking.
            return request.send();
        }

        @Override
        protected void onPostExecute(Integer trID) {
            // The user already dismissed the dialog of a cancelled request, so this returns before
            // touching the dialog or the database.
            if (request.isCancelled()) {
                Timber.v("booking cancelled, answer ignored: " + trID);
                return;
            }
            progressDialog.dismiss();
            AppComponent db = MobileBookerApp.dbComponent();
            MBAddressDBHandling aDb = db.provideMBAddressDB();
            MBRoute route = new MBRoute();
            // Addresses are saved first because the route needs their ids, and the route is saved
            // before the booking for the same reason.
            route.setPickupAddrLink(saveAddress(aDb, job.pickupAddress));
            if (job.dropoffAddress != null)
                route.setDropoffAddrLink(saveAddress(aDb, job.dropoffAddress));
            MBBooking booking = new MBBooking();
            booking.setTaxiRideID(trID);
            booking.setTripStatus(11);
            booking.setRouteLink(db.provideMBRouteDB().addRoute(route));
            booking.setPickupTime(job.pickupTime);
            db.provideMBBookingJobDB().addBookingJob(booking);
            bookResponseDialog(trID);
        }
    }

    /**
     * Asks the server for the required version; if it is newer than the installed versionName,
     * shows a dialog that can be left only by updating or exiting.
     */
    class GetVersionTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = showLoading(R.string.booking_loading, BookingDetailFragment$GetVersionTask$$Lambda$1.lambdaFactory$(this));
        }

        void _lambda$onPreExecute$0(DialogInterface d) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no update
            // dialog appears.
            cancel(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            return new AppVersionRequest().send();
        }

        @Override
        protected void onPostExecute(String required) {
            dialog.dismiss();
            Activity act = getActivity();
            String current;
            try {
                current = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Without the package's own info there is nothing to compare, so the check is
                // dropped.
                return;
            }
            if (isNewer(required, current))
                new AlertDialog.Builder(act)
                        .setTitle(R.string.booking_update_title)
                        .setMessage(R.string.booking_update_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.booking_update, mUpdateListener)
                        .setNegativeButton(R.string.booking_exit, mExitListener)
                        .show();
        }
    }

    /** Compares dotted version numbers part by part. */
    static boolean isNewer(String required, String current) {
        // Missing parts count as 0, so "2.1" against "2.1.0" is equal and returns false. For
        // "2.10" against "2.9" the second parts give 10 > 9, so the result is true. Each part must
        // parse as an int.
        String[] a = required.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            // The first part that differs decides; equal versions fall through to false, and no
            // dialog is shown.
            if (x != y)
                return x > y;
        }
        return false;
    }

    /**
     * Loads an earlier trip by id and copies its pickup, drop-off and vehicle type into the form.
     */
    class RecallJobTask extends AsyncTask<Void, Void, JobItem> {
        private final int trID;
        private ProgressDialog dialog;

        RecallJobTask(int trID) {
            this.trID = trID;
        }

        @Override
        protected void onPreExecute() {
            dialog = showLoading(R.string.booking_loading, BookingDetailFragment$RecallJobTask$$Lambda$1.lambdaFactory$(this));
        }

        void _lambda$onPreExecute$0(DialogInterface d) {
            cancel(true);
        }

        @Override
        protected JobItem doInBackground(Void... params) {
            return new RecallJobRequest(String.valueOf(trID)).send();
        }

        @Override
        protected void onPostExecute(JobItem job) {
            dialog.dismiss();
            // A null job leaves the form as it was.
            if (job == null)
                return;
            edtPickup.setText(job.pickupAddress);
            cbDropoff.setChecked(job.dropoffAddress != null);
            // setText(null) shows an empty field when the trip had no drop-off.
            edtDropoff.setText(job.dropoffAddress);
            // The vehicle type is matched by exact name; an unknown name leaves both the current
            // selection and the label alone.
            int position = Arrays.asList(vehicleTypesHelper.getNames()).indexOf(job.vehicleType);
            if (position != -1) {
                vehicleTypesHelper.select(position);
                btnVehicleType.setText(job.vehicleType);
            }
        }
    }
}
