/*
 * Shows the user's open and previous taxi bookings as two lists and offers the actions that each
 * booking's status allows. GetTrackingInfoTask fetches tracking data on resume, on the refresh
 * button and on local FCM broadcasts. loadAndParseInfo then syncs the server jobs into the local
 * booking table, cancels the jobs the sync hands back, trims the previous list to three and
 * renders both lists. Each row reads its route, pickup address and booking record from the
 * injected database handlers, takes a pay or plain layout from checkPayable, and gets a click
 * dialog whose buttons depend on the status code, 11 to 16. Payment either opens the payment
 * screen directly or goes through a registration screen whose result returns under request code
 * 105.
 */
package digital.dispatch.mobilebooker.tracking;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;

import digital.dispatch.mbsqldatabasev2.MBAddress;
import digital.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import digital.dispatch.mbsqldatabasev2.MBBooking;
import digital.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import digital.dispatch.mbsqldatabasev2.MBCreditCard;
import digital.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import digital.dispatch.mbsqldatabasev2.MBRoute;
import digital.dispatch.mbsqldatabasev2.MBRouteDBHandling;
import digital.dispatch.mobilebooker.MBConfig;
import digital.dispatch.mobilebooker.MBDefinition;
import digital.dispatch.mobilebooker.MainActivity;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.UserAccount;
import digital.dispatch.mobilebooker.fcm.CommonUtilities;
import digital.dispatch.mobilebooker.task.SendDriverMsgTask;
import digital.dispatch.mobilebooker.ui.payment.AccountInfoActivity;
import digital.dispatch.mobilebooker.ui.payment.CreditCardInfoActivity;
import digital.dispatch.mobilebooker.ui.payment.PaymentActivity;
import digital.dispatch.mobilebooker.ui.uiwidget.ActionBar;
import digital.dispatch.mobilebooker.util.LocationUtils;
import digital.dispatch.soaplibraryv2.responses.bean.JobItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Both lists are rebuilt from scratch on every load. Rows hold no state beyond the trip id
 * captured in their listeners.
 */
public class TrackingFragment extends Fragment {

    /**
     * Upper bound on the whole driver message, prefix included. onSendMsgToDriver subtracts the
     * prefix length to size the input filter, so a 30-character prefix leaves 120 characters for
     * the user.
     */
    public static final int MAX_SEND_MSG_TEXT = 150;

    /**
     * Labels injected by ButterKnife.bind in onCreateView. They are placed directly in front of
     * values in the row text and the HTML dialog bodies, so they can only be used once the view
     * exists.
     */
    @BindString(R.string.booking_info_trid)
    String strTripId;
    @BindString(R.string.booking_info_car_num)
    String strCarNumber;
    @BindString(R.string.booking_info_pickup_addr)
    String strPickUpAddress;
    @BindString(R.string.booking_info_pickup_time)
    String strPickUpTime;
    @BindString(R.string.booking_info_now)
    String strNow;

    /**
     * Status texts shown in each row. renderJobItemView maps codes 11 to 16 onto them in this
     * order: booked, accepted, arrived, in service, completed, cancelled.
     */
    @BindString(R.string.enum_job_status_arrived)
    String strEnumArrived;
    @BindString(R.string.enum_job_status_booked)
    String strEnumBooked;
    @BindString(R.string.enum_job_status_accepted)
    String strEnumAccepted;
    @BindString(R.string.enum_job_status_in_service)
    String strEnumInService;
    @BindString(R.string.enum_job_status_completed)
    String strEnumCompleted;
    @BindString(R.string.enum_job_status_cancelled)
    String strEnumCancelled;

    /**
     * Appended after the trip id and car number in the dialog for completed (15) and cancelled
     * (16) jobs.
     */
    @BindString(R.string.booking_info_completed)
    String strCompleted;
    @BindString(R.string.booking_info_cancelled)
    String strCancelled;

    /**
     * Filled by MobileBookerApp.dbComponent().inject in onCreate and null before that call.
     * checkPaymentRegistered tests mCCDb for null before using it.
     */
    @Inject
    MBBookingJobDBHandling mBkDb;
    @Inject
    MBRouteDBHandling mRDb;
    @Inject
    MBAddressDBHandling mADb;
    @Inject
    MBCreditCardDBHandling mCCDb;

    /**
     * Containers for open and previous bookings. Each is cleared and refilled on every render.
     */
    @Bind(R.id.ll_open_booking)
    LinearLayout llOpenBooking;
    @Bind(R.id.ll_prev_booking)
    LinearLayout llPrevBooking;

    boolean isDialogVisible = false;
    /**
     * While true, startGetTrackingInfo and startCancelJob return without doing anything, and the
     * message broadcast skips its refresh. Nothing shown here sets it, so the code that runs the
     * tasks manages it.
     */
    boolean isRefreshing = false;

    /**
     * Listens for two local broadcast actions, message and refreshTracking. Both lead to a
     * refresh, but under different conditions.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // filterEquals compares only the intent-filter fields, such as action, data, type,
            // class and categories. A bare Intent with just the action therefore matches a plain
            // broadcast of that action. A message refreshes only when no refresh is running and
            // MainActivity reports it is in the foreground.
            if (intent.filterEquals(new Intent(CommonUtilities.fcmType.message.toString()))) {
                MainActivity mainAct = (MainActivity) getActivity();
                if (!isRefreshing && mainAct.isForeGround)
                    startGetTrackingInfo();
            }
            else if (intent.filterEquals(new Intent(CommonUtilities.fcmType.refreshTracking.toString()))) {
                // refreshTracking refreshes whatever the foreground state, though
                // startGetTrackingInfo still drops it while isRefreshing is set.
                startGetTrackingInfo();
                Timber.v("late trip cancel refresh tracking");
            }
        }
    };


    public static TrackingFragment newInstance() {
        return new TrackingFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the request code onPayment passes to startActivityForResult for both registration
        // screens. The result code is ignored; handlePaymentData decides from the returned bundle.
        switch (requestCode) {
            case 105:
                handlePaymentData(data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The same receiver is registered under two filters, one per action. The single unregister
        // in onDetach removes both, because LocalBroadcastManager drops every filter tied to a
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mHandleMessageReceiver,
                new IntentFilter(CommonUtilities.fcmType.message.toString()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mHandleMessageReceiver,
                new IntentFilter(CommonUtilities.fcmType.refreshTracking.toString()));
        // Injection runs before any view exists, so the database fields are ready by the first
        // onResume.
        MobileBookerApp.dbComponent().inject(this);
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mHandleMessageReceiver);
        super.onDetach();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_track_booking, container,
                false);
        // Binding must come before any use of the list containers or the injected strings.
        ButterKnife.bind(this, rootView);
        ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.track_taxi_actionbar);
        actionBar.removeAllActions();
        // The refresh button goes through startGetTrackingInfo, so it shares the isRefreshing and
        // connectivity checks.
        actionBar.addAction(new ActionBar.IntentAction(getActivity(), null, R.drawable.btn_refresh, true, null), v -> startGetTrackingInfo());
        actionBar.setTitle(R.string.track_booking);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen starts a fresh server fetch, so the lists pick up changes
        // made in the tracking map or payment screens.
        startGetTrackingInfo();
    }

    /**
     * Entry point for fetched data. A null array means no server data, and both lists come from
     * the local database alone. Otherwise the helper syncs the server jobs into the local table,
     * fills the two lists and returns the ids to cancel.
     */
    void loadAndParseInfo(JobItem[] jobItems) {

        RecallJobsHelper helper = new RecallJobsHelper();

        ArrayList<MBBooking> openJobs = new ArrayList<>();
        ArrayList<MBBooking> prevJobs = new ArrayList<>();

        if (jobItems == null) {
            helper.getDataBaseJobs(openJobs, prevJobs);
        } else {
            // update local booking database, then onto rendering view
            List<String> zombieJobs = helper.syncDBJobsWithServerResponse(jobItems, openJobs, prevJobs);
            // cancel zombie jobs
            for (String id : zombieJobs) {
                // Each returned id is cancelled as a zombie through the same guard as a user
                // cancel. While isRefreshing is set nothing is sent, and offline each id shows its
                // own toast.
                startCancelJob(id,true);
            }
        }


        // Debug logging only; it changes neither the order nor the contents of the lists.
        Timber.v("prev list start");
        for (MBBooking job : prevJobs) {
            Timber.v("prev stat: " + job.getTripStatus() + " -- trID: " + job.getTaxiRideID());
        }

        Timber.v("open list start");
        for (MBBooking job : openJobs) {
            Timber.v("open stat: " + job.getTripStatus() + " -- trID: " + job.getTaxiRideID());
        }

        // database maintenance - if prev jobs > 3, delete extra
        int maxTrackSize = 3;
        int tripToBeDeleted;
        // Keeps the first three previous jobs and deletes the rest from the database. With five
        // entries, i runs 4 then 3 and removes both rows. Walking from the end keeps the lower
        // indexes valid while removing.
        if(prevJobs.size()> maxTrackSize){
            for (int i = prevJobs.size()-1; i >= maxTrackSize; i--) {
                tripToBeDeleted = prevJobs.get(i).getTaxiRideID();
                Timber.v("delete extra old booking: trip id - "+ tripToBeDeleted);
                mBkDb.deleteBookingJobByTripId(tripToBeDeleted);
                prevJobs.remove(i);
            }
        }
        // Rendering uses the trimmed lists, so deleted records never appear.
        renderJobItemList(llOpenBooking, openJobs);
        renderJobItemList(llPrevBooking, prevJobs);

    }
    /**
     * Rebuilds one list. For each job it looks up the route and its pickup address, blanks a car
     * number of "0", builds the row and picks a rounded-corner background by position.
     */
    private void renderJobItemList(LinearLayout ll, List<MBBooking> jobs) {
        ll.removeAllViews();

        int numOfJobs = jobs.size();
        for (int i = 0; i < numOfJobs; i++) {
            MBBooking job = jobs.get(i);
            String tripId = Integer.toString(job.getTaxiRideID());

            String addressStr = "";
            MBRoute route = mRDb.getRouteById(job.getRouteLink());
            // A job with no route row shows an empty address.
            if (route!=null) {
                MBAddress pickupAddress = mADb.getAddressById(route.getPickupAddrLink());
                addressStr = LocationUtils.simpleAddressFrom(pickupAddress);
            }

            int status = job.getTripStatus();
            String carNum = job.getDispatchedCar();
            // A car number of "0" counts as no car and hides the car line in both the row and the
            // dialog.
            if(carNum!=null && carNum.equalsIgnoreCase("0"))
                carNum = "";

            ViewGroup itemView = renderJobItemView(tripId, addressStr, status, carNum);

            // One job gets the single shape. With three jobs the rows get top, mid and bot; with
            // two, top and then bot.
            if (i == 0){
                if (numOfJobs == 1) {
                    itemView.setBackgroundResource(R.drawable.selector_table_bg_single);
                } else {
                    itemView.setBackgroundResource(R.drawable.selector_table_bg_top);
                }
            } else if (i == numOfJobs - 1) {
                itemView.setBackgroundResource(R.drawable.selector_table_bg_bot);
            } else {
                itemView.setBackgroundResource(R.drawable.selector_table_bg_mid);
            }
            itemView.invalidate();

            ll.addView(itemView);
        }
    }

    /**
     * Builds one row. checkPayable chooses the pay layout, which has a pay button, or the plain
     * layout, which has a taxi icon. Exactly one of btnPay and ivCarIcon is looked up; the other
     * stays null.
     */
    private ViewGroup renderJobItemView(String id, String address, int status, @Nullable String carNum) {
        boolean payable = checkPayable(status, id);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup itemView;
        if (payable) {
            itemView = (ViewGroup) inflater.inflate(R.layout.item_job_pay, null);
        } else {
            itemView = (ViewGroup) inflater.inflate(R.layout.item_job, null);
        }

        TextView tvAddress = (TextView) itemView.findViewById(R.id.address);
        TextView tvCarNum = (TextView) itemView.findViewById(R.id.carNum);
        TextView tvStatus = (TextView) itemView.findViewById(R.id.status);

        Button btnPay = null;
        ImageView ivCarIcon = null;
        if (payable)
            btnPay = (Button) itemView.findViewById(R.id.pay);
        else
            ivCarIcon = (ImageView) itemView.findViewById(R.id.iv_taxi_tracking);


        tvAddress.setText(address);

        // The car line is made visible only when a number exists; otherwise it keeps the layout's
        // default visibility.
        if(!TextUtils.isEmpty(carNum)){
            tvCarNum.setVisibility(View.VISIBLE);
            tvCarNum.setText(strCarNumber + carNum);
        }

        // Codes outside 11 to 16 leave the status text as the layout provides it.
        switch (status) {
            case 11:
                tvStatus.setText(strEnumBooked);
                break;
            case 12:
                tvStatus.setText(strEnumAccepted);
                break;
            case 13:
                tvStatus.setText(strEnumArrived);
                break;
            case 14:
                tvStatus.setText(strEnumInService);
                break;
            case 15:
                tvStatus.setText(strEnumCompleted);
                break;
            case 16:
                tvStatus.setText(strEnumCancelled);
                break;
        }

        // The taxi icon exists only in the plain layout and shows only for status 12, accepted.
        if(!payable){
            if(status == 12)
                ivCarIcon.setVisibility(View.VISIBLE);
            else
                ivCarIcon.setVisibility(View.GONE);
        }

        if (btnPay != null) {
            btnPay.setOnClickListener(v -> onPayment(id));
        }

        setClickListeners(itemView, id, address, status, carNum);

        return itemView;
    }

    /**
     * Attaches a status-specific dialog to the row. Open statuses 11 to 14 show pickup time, trip
     * id and address; completed and cancelled show trip id, optional car number and an outcome
     * label. Cancel appears only when the booking's isUnknown value is not 1. Messaging the driver
     * appears only for 12 and 13, and only when MBConfig allows it.
     */
    private void setClickListeners(View itemView, String id, String address, int status, @Nullable String carNum) {

        // get trip time
        MBBooking selectedJob = mBkDb.getBookingJobByTripID(Integer.parseInt(id));
        String pickupTime;
        // The stored pickup time is epoch milliseconds held as a string. Null means an immediate
        // booking and shows the "now" label. The format uses a 12-hour clock with an AM/PM marker,
        // in the device time zone.
        if(selectedJob.getPickupTime()!=null){
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd h:mm a");

            pickupTime =  sdformat.format (new Date(Long.parseLong(selectedJob.getPickupTime())));
        }
        else
            pickupTime = strNow;

        // The previous-job text is built once here. The status label is appended inside the 15 and
        // 16 listeners.
        String temp = "<b>" + strTripId + "</b> " + id + "<br>";
        if (!TextUtils.isEmpty(carNum)) {
            temp += "<b>" + strCarNumber + "</b> " + carNum + "<br>";
        }
        final String htmlMessagePreviousJob = temp;
        final String htmlMessageOpenJob = "<b>" + strPickUpTime + "</b> " + pickupTime + "<br>" +
                "<b>" + strTripId + "</b> " + id + "<br>" +
                "<b>" + strPickUpAddress + "</b><br>" + address;

        // Computed once when the row is built, so a change to the flag shows only after the next
        // render.
        final boolean isCancellable = selectedJob.getIsUnknown() != 1 ;
        switch (status) {
            // 11, booked: a close button and an optional cancel, but no tracking yet.
            case 11:
                itemView.setOnClickListener(v -> {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(v.getContext())
                                    .setTitle(R.string.booking_info)
                                    .setMessage(Html.fromHtml(htmlMessageOpenJob))
                                    .setNeutralButton(R.string.positive_button, null);
                    if (isCancellable)
                        builder.setNegativeButton(R.string.enum_job_action_cancel,
                                (dialog, which) -> onCancelBooking(id));
                    builder.show();
                });
                break;
            // 12, accepted: adds Track and, if configured, a message-driver button in the neutral
            // slot.
            case 12:
                itemView.setOnClickListener(v -> {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(v.getContext())
                                    .setTitle(R.string.booking_info)
                                    .setMessage(Html.fromHtml(htmlMessageOpenJob))
                                    .setPositiveButton(R.string.enum_job_action_track,
                                            (dialog, which) -> onTrackBooking(id));
                    if (isCancellable)
                        builder.setNegativeButton(R.string.enum_job_action_cancel,
                                (dialog, which) -> onCancelBooking(id));
                    if(MBConfig.sendMsgToDriver())
                        builder.setNeutralButton(R.string.enum_job_action_msg_driver,
                        (dialog, which) -> onSendMsgToDriver(id));

                    builder.show();
                });
                break;
            // 13, arrived: the same buttons as 12, added in another order. AlertDialog places
            // buttons by slot, not by call order, so the dialog looks the same.
            case 13:
                itemView.setOnClickListener(v -> {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(v.getContext())
                                    .setTitle(R.string.booking_info)
                                    .setMessage(Html.fromHtml(htmlMessageOpenJob))
                                    .setPositiveButton(R.string.enum_job_action_track,
                                            (dialog, which) -> onTrackBooking(id));
                    if(MBConfig.sendMsgToDriver())
                        builder.setNeutralButton(R.string.enum_job_action_msg_driver,
                        (dialog, which) -> onSendMsgToDriver(id));
                    if (isCancellable)
                        builder.setNegativeButton(R.string.enum_job_action_cancel,
                                (dialog, which) -> onCancelBooking(id));
                    builder.show();
                });
                break;
            // 14, in service: tracking only, with no cancel or message button.
            case 14:
                itemView.setOnClickListener(v -> new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.booking_info)
                        .setMessage(Html.fromHtml(htmlMessageOpenJob))
                        .setPositiveButton(R.string.enum_job_action_track,
                                (dialog, which) -> onTrackBooking(id))
                        .show());
                break;
            // 15 and 16 offer the same choice: delete the local record, or start a new booking
            // seeded from this trip.
            case 15:
                itemView.setOnClickListener(v -> new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.booking_info)
                        .setMessage(Html.fromHtml(htmlMessagePreviousJob + strCompleted))
                        .setNegativeButton(R.string.enum_job_action_remove_record,
                                (dialog, which) -> onRemoveRecord(id))
                        .setPositiveButton(R.string.enum_job_action_new,
                                (dialog, which) -> onNewBooking(id))
                        .show());
                break;
            case 16:
                itemView.setOnClickListener(v -> new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.booking_info)
                        .setMessage(Html.fromHtml(htmlMessagePreviousJob + strCancelled))
                        .setNegativeButton(R.string.enum_job_action_remove_record,
                                (dialog, which) -> onRemoveRecord(id))
                        .setPositiveButton(R.string.enum_job_action_new,
                                (dialog, which) -> onNewBooking(id))
                        .show());
                break;

        }
    }

    /**
     * Decides whether a row gets a pay button. It needs a paid amount or passenger-initiated
     * payment, then a payment method (card payment enabled, or useAccountPassword other than 3),
     * then already_paid equal to 0. After that, arrived and in service are payable, and completed
     * is payable only before completion time plus paymentTimeOut minutes.
     */
    private boolean checkPayable(int status, String id) {
        // Reloads the booking by id. The row's id came from this table, so a record is expected.
        MBBooking booking = mBkDb.getBookingJobByTripID(Integer.parseInt(id));


        // check for payment allowance
        boolean passengerInitPaymentEnabled = MBConfig.passPayEnabled();
        // Passes when a paid amount is set or passenger payment is enabled.
        if( !(!TextUtils.isEmpty(booking.getPaidAmount()) || passengerInitPaymentEnabled)) {
            return false;
        }

        boolean paymentMethodsEnabled;
        if (!(MBConfig.ccPayEnable() || MBConfig.useAccountPassword() != 3)) {
            paymentMethodsEnabled =false;
        }
        else {
            paymentMethodsEnabled = true;
        }


        // A booking marked as already paid never shows the pay button.
        if( !(paymentMethodsEnabled && booking.getAlready_paid() == 0) ) {
            return false;
        }


        // check for status allowance
        boolean payable;
        switch (status) {
            case 13:
            case 14:
                payable = true;
                break;
            case 15:
                // check payment timeout
                if (TextUtils.isEmpty(booking.getTripCompletionTime())){
                    payable = false;
                    break;
                }

                Calendar now = Calendar.getInstance();
                Calendar paymentDeadline = Calendar.getInstance();
                // Completion time is parsed as 24-hour local time. Example: completion at 10:00:00
                // with a 30-minute timeout gives a 10:30 deadline. At 10:20 the trip is payable;
                // at 10:40 it falls through to default.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    paymentDeadline.setTime(sdf.parse(
                            ( booking.getTripCompletionTime())));
                    paymentDeadline.add(Calendar.MINUTE, MBConfig.paymentTimeOut());
                } catch (Exception e) {
                    payable = false;
                    Timber.e("error parsing End Time for Trid: "+ id +
                            "\n End Time: " + booking.getTripCompletionTime()+
                            "\nException: "+e.toString());
                    break;
                }
                Timber.e("compeletion time: "+booking.getTripCompletionTime());
                Timber.e("paymentDeadline: "+paymentDeadline.getTime().toString());
                Timber.e("now: "+now.getTime().toString());
                Timber.e("payment timeout: "+MBConfig.paymentTimeOut());
                // There is no break after this if, so a passed deadline falls into default.
                if (paymentDeadline.after(now)) {
                    payable = true;
                    break;
                }
                // deadline passed: not payable
            default:
                payable = false;
                break;
        }
        return payable;
    }


    /**
     * Confirms before cancelling. setCancelable(false) blocks the back key and outside touches, so
     * the user must answer yes or no.
     */
    private void onCancelBooking(String id) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cancel_job)
                .setMessage(R.string.track_confirm_cancel)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel_no, null)
                .setPositiveButton(R.string.cancel_yes, (dialog, which) -> {
                    Timber.v("Start cancel Job not zombie");
                    startCancelJob(id,false);
                })
                .show();
    }

    /**
     * Deletes the local record, then reloads at once through GetTrackingInfoTask on the default
     * serial executor. This skips the isRefreshing and connectivity checks in
     * startGetTrackingInfo.
     */
    private void onRemoveRecord(String id) {
        mBkDb.deleteBookingJobByTripId(Integer.parseInt(id));
        new GetTrackingInfoTask(this).execute();
    }

    /**
     * Hands the trip id to MainActivity so the booking screen can start from it, then pops this
     * fragment off the back stack.
     */
    private void onNewBooking(String id) {
        MainActivity act = (MainActivity) getActivity();
        act.enableSwitchToBooking(Integer.parseInt(id));
        act.backStackPop();
    }

    /**
     * The trip id goes as a string extra under "trID", the same key the payment screen receives.
     */
    private void onTrackBooking(String id) {
        Intent i = new Intent(getActivity(), TrackingMapActivity.class);
        i.putExtra("trID", id);
        getActivity().startActivity(i);
    }

    /**
     * Prompts for a driver message. The text sent is the prefix, the user name and a colon,
     * followed by the input. The input filter keeps the total within MAX_SEND_MSG_TEXT.
     */
    private void onSendMsgToDriver(String id) {
        String msgPrefix = getResources().getString(R.string.send_msg_prefix) +" "+ UserAccount.userName(getActivity()) + " : ";
        final EditText input = new EditText(getActivity());
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_SEND_MSG_TEXT - msgPrefix.length()) });
        AlertDialog sendMsgDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enum_job_action_msg_driver)
                .setMessage(R.string.track_msg_to_driver)
                .setView(input)
                .setNegativeButton(R.string.negative_button, null)
                .setPositiveButton(R.string.send, (dialog, which) -> {
                    // Whitespace-only input shows an error dialog and sends nothing; the prompt
                    // itself has already closed.
                    if (input.getText().toString().trim().equalsIgnoreCase("")) {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.err)
                                .setMessage(R.string.err_msg_send_msg_driver_blank)
                                .setPositiveButton(R.string.positive_button, null)
                                .show();
                    } else {
                        String msg = msgPrefix + input.getText().toString();
                        // Every entry in SPECIAL_CHAR_TO_REMOVE is stripped from the whole
                        // message, prefix included. This runs after the length limit, so the
                        // result can only get shorter.
                        for (int i = 0; i< MBDefinition.SPECIAL_CHAR_TO_REMOVE.length; i++)
                            msg = msg.replace(MBDefinition.SPECIAL_CHAR_TO_REMOVE[i], "");
                        new SendDriverMsgTask(id, msg, getActivity()).execute();
                        Timber.e("msg to driver: " + msg);
                    }
                })
                .create();
        // The window exists once create() returns, so the keyboard mode is set before show and the
        // keyboard opens with the dialog.
        sendMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        sendMsgDialog.show();
    }

    /**
     * With a payment method registered, this goes straight to PaymentActivity. Otherwise it offers
     * card or account registration, each started for result with code 105 and the trip id in a
     * "PAYMENTBDL" bundle so handlePaymentData can continue. The pay button exists only when
     * checkPayable saw one of these two settings on.
     */
    private void onPayment(String id) {

        if(checkPaymentRegistered()) {
            Intent i = new Intent(getActivity(), PaymentActivity.class);
            i.putExtra("trID", id);
            getActivity().startActivity(i);
        } else {
            AlertDialog.Builder qBuilder =
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.payment_not_setup)
                            .setMessage(R.string.track_payment_method_registration);
            if (MBConfig.ccPayEnable()){
                qBuilder.setNeutralButton(R.string.payment_cc_registration, (dialog, which) -> {
                    Intent ccInfoIntent = new Intent(getActivity(), CreditCardInfoActivity.class);
                    Bundle ccBundle = new Bundle();
                    ccBundle.putString("PAYMENTTRID", id);
                    ccInfoIntent.putExtra("PAYMENTBDL", ccBundle);
                    startActivityForResult(ccInfoIntent, 105);
                });
            }
            if (MBConfig.useAccountPassword()!=3){
                qBuilder.setPositiveButton(R.string.payment_account_set_up, (dialog, which) -> {
                    Intent accountInfoIntent = new Intent(getActivity(), AccountInfoActivity.class);
                    Bundle accountBundle = new Bundle();
                    accountBundle.putString("PAYMENTTRID", id);
                    accountInfoIntent.putExtra("PAYMENTBDL", accountBundle);
                    startActivityForResult(accountInfoIntent, 105);
                });
            }
            qBuilder.show();
        }
    }



    /**
     * Registered means an account number is stored while useAccountPassword is other than 3. It
     * also means at least one saved card exists while card payment is on. A null card handler
     * counts as not registered.
     */
    private boolean checkPaymentRegistered() {
        boolean registered;
        if (!UserAccount.accountNum(getActivity()).equalsIgnoreCase("") && MBConfig.useAccountPassword()!=3 ) {
            registered = true;
        } else if (mCCDb != null) {
            List<MBCreditCard> cardList = mCCDb.getAllCreditCards();
            if (cardList.size() > 0 && MBConfig.ccPayEnable())
                registered = true;
            else
                registered = false;
        } else
            registered = false;

        return registered;
    }

    /**
     * Starts a fetch on the thread pool executor, so it runs alongside other AsyncTasks. While
     * isRefreshing is set it returns silently, and offline it only shows a toast.
     */
    void startGetTrackingInfo(){

        if (isRefreshing) {
            return;
        }

        if(!MobileBookerApp.isInternetConnected() ) {
            Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_LONG ).show();
        }
        else {
            new GetTrackingInfoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Same guards as startGetTrackingInfo. isZombie goes to CancelJobTask so it can tell
     * sync-driven cancels from user cancels.
     */
    private void startCancelJob(String trID, boolean isZombie){
        if (isRefreshing) {
            return;
        }

        if(!MobileBookerApp.isInternetConnected() ) {
            Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_LONG ).show();
        }
        else {
            new CancelJobTask(this,trID, isZombie).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * This continues to the payment screen only if a payment method is now registered. The trip id
     * comes back in the "PAYMENTBDL" bundle that onPayment put on the registration intent; a screen
     * left without handing it back (back pressed) continues to nothing.
     */
    public void handlePaymentData(Intent data) {

        if(checkPaymentRegistered() && data != null && data.getBundleExtra("PAYMENTBDL") != null) {

            Bundle bundle = data.getBundleExtra("PAYMENTBDL");
            String trID = bundle.getString("PAYMENTTRID");
            // A returned bundle without a trip id also ends without navigating.
            if (trID != null) {
                Intent i = new Intent(getActivity(), PaymentActivity.class);
                i.putExtra("trID", trID);
                getActivity().startActivity(i);
            }
        }

    }

}
