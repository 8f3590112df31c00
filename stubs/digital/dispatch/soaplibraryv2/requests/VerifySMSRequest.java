// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import digital.dispatch.soaplibraryv2.DispatchServer;

public class VerifySMSRequest extends Request<Boolean> {
    private final String phone, code;

    public VerifySMSRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    @Override
    public Boolean send() {
        return DispatchServer.get().verify(phone, code);
    }
}
