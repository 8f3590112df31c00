/*
 * Runs the cancel request off the main thread. The database and the broadcast are touched only on
 * success, and isZombie decides whether a failure is shown to the user.
 */
package digital.dispatch.mobilebooker.tracking;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import digital.dispatch.mbsqldatabasev2.MBBooking;
import digital.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.fcm.CommonUtilities;
import digital.dispatch.soaplibraryv2.requests.CancelJobRequest;

/**
 * Cancels a job at the server; on success the local booking becomes cancelled (16) and the list
 * is refreshed through a refreshTracking broadcast.
 */
class CancelJobTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final String trID;
    private final boolean isZombie;

    CancelJobTask(TrackingFragment fragment, String trID, boolean isZombie) {
        // Only the application context is kept, so the task holds no reference to the fragment or
        // its activity while the request runs.
        this.context = fragment.getActivity().getApplicationContext();
        this.trID = trID;
        this.isZombie = isZombie;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return new CancelJobRequest(trID).send();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            MBBookingJobDBHandling mBkDb = MobileBookerApp.dbComponent().provideMBBookingJobDB();
            // trID must be a decimal integer string, because the local table is looked up by the
            // numeric trip id. A trip with no local row is still broadcast, but nothing is
            // written.
            MBBooking booking = mBkDb.getBookingJobByTripID(Integer.parseInt(trID));
            if (booking != null) {
                booking.setTripStatus(16);
                mBkDb.updateBookingJob(booking);
            }
            CommonUtilities.displayMessage(context, CommonUtilities.fcmType.refreshTracking, "", 0, "", trID);
        } else if (!isZombie) {
            // Zombie cancels are started by the tracking screen itself from loadAndParseInfo, not
            // by the user, so their failures stay silent.
            Toast.makeText(context, R.string.cancel_job_failed, Toast.LENGTH_LONG).show();
        }
    }
}
