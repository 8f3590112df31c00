// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import digital.dispatch.soaplibraryv2.responses.bean.JobItem;
import digital.dispatch.soaplibraryv2.DispatchServer;

public class BookJobRequest extends Request<Integer> {
    private final JobItem job;

    public BookJobRequest(JobItem job) {
        this.job = job;
    }

    @Override
    public Integer send() {
        return DispatchServer.get().book(job);
    }
}
