// A job as the dispatch stand-in keeps and returns it (see digital.dispatch.soaplibraryv2.DispatchServer).
package digital.dispatch.soaplibraryv2.responses.bean;

import com.google.android.m4b.maps.model.LatLng;

public class JobItem {
    public int taxiRideID;
    public int tripStatus;
    public String dispatchedCar;
    /** "yyyy-MM-dd HH:mm:ss" */
    public String tripCompletionTime;
    public String name, phone;
    public String pickupAddress, dropoffAddress;
    public String vehicleType;
    public String extraServices;
    /** Epoch milliseconds, or null for now. */
    public String pickupTime;
    public LatLng carPosition;
}
