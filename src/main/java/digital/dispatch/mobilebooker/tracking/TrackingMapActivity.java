/*
 * Loads one trip and its car position in a single background task started from onCreate. It then
 * writes one status line holding the trip's status name, the car and the coordinates.
 */
package digital.dispatch.mobilebooker.tracking;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;

import digital.dispatch.mobilebooker.R;
import digital.dispatch.mobilebooker.util.Utilities;
import digital.dispatch.soaplibraryv2.requests.CarPositionRequest;
import digital.dispatch.soaplibraryv2.requests.RecallJobRequest;
import digital.dispatch.soaplibraryv2.responses.bean.JobItem;

/**
 * Shows a trip's status, car and the car's position ("trID" extra). No map is drawn: the map SDK
 * isn't available, so the position is shown as text.
 */
public class TrackingMapActivity extends Activity {

    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tracking_map);
        String trID = getIntent().getStringExtra("trID");
        ((TextView) findViewById(R.id.txt_trip)).setText(getString(R.string.booking_info_trid) + " " + trID);
        tvStatus = (TextView) findViewById(R.id.txt_status);
        new CarPositionTask().execute(trID);
    }

    private class CarPositionTask extends AsyncTask<String, Void, Object[]> {
        @Override
        protected Object[] doInBackground(String... params) {
            // The two requests run one after the other on the same background thread. The Object
            // array carries both results of different types: index 0 is the job and index 1 is the
            // position.
            return new Object[]{new RecallJobRequest(params[0]).send(), new CarPositionRequest(params[0]).send()};
        }

        @Override
        protected void onPostExecute(Object[] result) {
            JobItem job = (JobItem) result[0];
            // A null position falls back to Utilities.defaultMapZoomLocation instead of leaving
            // the coordinates out.
            LatLng position = result[1] != null ? (LatLng) result[1] : Utilities.defaultMapZoomLocation;
            String[] statuses = getResources().getStringArray(R.array.job_statuses);
            // job_statuses is indexed from status 11, so status 11 reads entry 0 and status 16
            // reads entry 5. A missing job, or a status outside 11 to 16, shows an empty status.
            String status = job != null && job.tripStatus >= 11 && job.tripStatus <= 16 ? statuses[job.tripStatus - 11] : "";
            String car = job != null && job.dispatchedCar != null ? job.dispatchedCar : "";
            tvStatus.setText(getString(R.string.track_map_status, status, car, position.latitude, position.longitude));
        }
    }
}
