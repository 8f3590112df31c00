// A call of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.requests;

import digital.dispatch.soaplibraryv2.DispatchServer;

public class PaymentRequest extends Request<Boolean> {
    private final String trID, amount, method, number;

    public PaymentRequest(String trID, String amount, String method, String number) {
        this.trID = trID;
        this.amount = amount;
        this.method = method;
        this.number = number;
    }

    @Override
    public Boolean send() {
        return DispatchServer.get().pay(Integer.parseInt(trID), amount, method, number);
    }
}
