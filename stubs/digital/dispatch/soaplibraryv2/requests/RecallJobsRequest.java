// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import digital.dispatch.soaplibraryv2.responses.bean.JobItem;
import digital.dispatch.soaplibraryv2.DispatchServer;

public class RecallJobsRequest extends Request<JobItem[]> {
    private final String phone;

    public RecallJobsRequest(String phone) {
        this.phone = phone;
    }

    @Override
    public JobItem[] send() {
        return DispatchServer.get().recallJobs(phone);
    }
}
