/*
 * Sends a text message to the driver of one trip off the main thread, then shows the outcome in a
 * short toast.
 */
package digital.dispatch.mobilebooker.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import digital.dispatch.mobilebooker.R;
import digital.dispatch.soaplibraryv2.requests.SendDriverMessageRequest;

public class SendDriverMsgTask extends AsyncTask<Void, Void, Boolean> {

    private final String trID;
    private final String msg;
    private final Context context;

    public SendDriverMsgTask(String trID, String msg, Context context) {
        this.trID = trID;
        this.msg = msg;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return new SendDriverMessageRequest(trID, msg).send();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The Boolean from send is unboxed here: true picks the sent text and false picks the
        // failed text. The context is the one held since the constructor.
        Toast.makeText(context, success ? R.string.msg_driver_sent : R.string.msg_driver_failed, Toast.LENGTH_SHORT).show();
    }
}
