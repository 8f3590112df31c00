// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import digital.dispatch.soaplibraryv2.DispatchServer;

public class AppVersionRequest extends Request<String> {
    @Override
    public String send() {
        return DispatchServer.get().requiredVersion();
    }
}
