// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import digital.dispatch.soaplibraryv2.DispatchServer;

public class RegisterDeviceRequest extends Request<Boolean> {
    private final String fcmId, name, phone;
    private final boolean smsVerify;

    public RegisterDeviceRequest(String fcmId, String name, String phone, boolean smsVerify) {
        this.fcmId = fcmId;
        this.name = name;
        this.phone = phone;
        this.smsVerify = smsVerify;
    }

    @Override
    public Boolean send() {
        return DispatchServer.get().register(fcmId, name, phone, smsVerify);
    }
}
