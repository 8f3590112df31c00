// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import digital.dispatch.soaplibraryv2.DispatchServer;

public class SendDriverMessageRequest extends Request<Boolean> {
    private final String trID, msg;

    public SendDriverMessageRequest(String trID, String msg) {
        this.trID = trID;
        this.msg = msg;
    }

    @Override
    public Boolean send() {
        return DispatchServer.get().sendDriverMessage(Integer.parseInt(trID), msg);
    }
}
