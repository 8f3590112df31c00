// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import digital.dispatch.soaplibraryv2.DispatchServer;

public class CancelJobRequest extends Request<Boolean> {
    private final String trID;

    public CancelJobRequest(String trID) {
        this.trID = trID;
    }

    @Override
    public Boolean send() {
        return DispatchServer.get().cancel(Integer.parseInt(trID));
    }
}
