// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import com.google.android.m4b.maps.model.LatLng;
import digital.dispatch.soaplibraryv2.DispatchServer;

public class CarPositionRequest extends Request<LatLng> {
    private final String trID;

    public CarPositionRequest(String trID) {
        this.trID = trID;
    }

    @Override
    public LatLng send() {
        return DispatchServer.get().carPosition(Integer.parseInt(trID));
    }
}
