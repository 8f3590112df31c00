// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import digital.dispatch.soaplibraryv2.responses.bean.JobItem;
import digital.dispatch.soaplibraryv2.DispatchServer;

public class RecallJobRequest extends Request<JobItem> {
    private final String trID;

    public RecallJobRequest(String trID) {
        this.trID = trID;
    }

    @Override
    public JobItem send() {
        return DispatchServer.get().recallJob(Integer.parseInt(trID));
    }
}
