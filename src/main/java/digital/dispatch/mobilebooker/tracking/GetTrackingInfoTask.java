/*
 * Fetches the user's jobs in the background while the fragment's isRefreshing flag is raised, then
 * passes the array to loadAndParseInfo on the main thread.
 */
package digital.dispatch.mobilebooker.tracking;

import android.os.AsyncTask;

import digital.dispatch.mobilebooker.UserAccount;
import digital.dispatch.soaplibraryv2.requests.RecallJobsRequest;
import digital.dispatch.soaplibraryv2.responses.bean.JobItem;

/**
 * Recalls this user's jobs from the server and hands them to the tracking screen.
 */
class GetTrackingInfoTask extends AsyncTask<Void, Void, JobItem[]> {

    private final TrackingFragment fragment;
    private String phone;

    GetTrackingInfoTask(TrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.isRefreshing = true;
        // The phone is read on the main thread before the request starts, because doInBackground
        // only uses this field.
        phone = UserAccount.phoneNum(fragment.getActivity());
    }

    @Override
    protected JobItem[] doInBackground(Void... params) {
        return new RecallJobsRequest(phone).send();
    }

    /**
     * isRefreshing is cleared first, because loadAndParseInfo starts the zombie cancels, which are
     * dropped while a refresh runs.
     */
    @Override
    protected void onPostExecute(JobItem[] jobItems) {
        fragment.isRefreshing = false;
        // If the fragment was detached or has no view by now, the jobs are dropped. The flag above
        // is cleared either way.
        if (fragment.isAdded() && fragment.getView() != null)
            fragment.loadAndParseInfo(jobItems);
    }
}
