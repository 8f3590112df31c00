package digital.dispatch.mobilebooker.booking;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import digital.dispatch.soaplibraryv2.requests.Request;

public class BookingDetailFragment extends Fragment {
    public static BookingDetailFragment newInstance() { return new BookingDetailFragment(); }
    void _lambda$new$0(DialogInterface d, int i) {}
    void _lambda$new$1(DialogInterface d, int i) {}
    void _lambda$onCreateView$2(RadioGroup g, int i) {}
    void _lambda$onStart$3(View v) {}
    void _lambda$onResume$4(CompoundButton b, boolean c) {}
    void _lambda$OnClickVehicleTypes$5(DialogInterface d, int i) {}
    void _lambda$OnClickVehicleTypes$6(DialogInterface d, int i) {}
    void _lambda$OnClickVehicleTypes$7(int p, DialogInterface d, int i) {}
    static void _lambda$OnClickExtraService$8(DialogInterface d, int i, boolean c) {}
    void _lambda$OnClickExtraService$9(boolean[] c, DialogInterface d, int i) {}
    static void _lambda$OnClickExtraService$10(DialogInterface d, int i) {}
    void _lambda$bookResponseDialog$11(DialogInterface d, int i) {}
    static void _lambda$showProgressDialog$12(Request r, DialogInterface d) {}
    class GetVersionTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... v) { return null; }
        void _lambda$onPreExecute$0(DialogInterface d) {}
    }
    class RecallJobTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... v) { return null; }
        void _lambda$onPreExecute$0(DialogInterface d) {}
    }
}
