// Booking row of the database stand-in (see DatabaseHandler).
package digital.dispatch.mbsqldatabasev2;

public class MBBooking {
    int id;
    private int taxiRideID;
    private int tripStatus;
    private int routeLink;
    private String dispatchedCar;
    private String pickupTime;
    private int isUnknown;
    private String paidAmount;
    private int already_paid;
    private String tripCompletionTime;

    public int getTaxiRideID() { return taxiRideID; }
    public void setTaxiRideID(int taxiRideID) { this.taxiRideID = taxiRideID; }
    public int getTripStatus() { return tripStatus; }
    public void setTripStatus(int tripStatus) { this.tripStatus = tripStatus; }
    public int getRouteLink() { return routeLink; }
    public void setRouteLink(int routeLink) { this.routeLink = routeLink; }
    public String getDispatchedCar() { return dispatchedCar; }
    public void setDispatchedCar(String dispatchedCar) { this.dispatchedCar = dispatchedCar; }
    public String getPickupTime() { return pickupTime; }
    public void setPickupTime(String pickupTime) { this.pickupTime = pickupTime; }
    public int getIsUnknown() { return isUnknown; }
    public void setIsUnknown(int isUnknown) { this.isUnknown = isUnknown; }
    public String getPaidAmount() { return paidAmount; }
    public void setPaidAmount(String paidAmount) { this.paidAmount = paidAmount; }
    public int getAlready_paid() { return already_paid; }
    public void setAlready_paid(int already_paid) { this.already_paid = already_paid; }
    public String getTripCompletionTime() { return tripCompletionTime; }
    public void setTripCompletionTime(String tripCompletionTime) { this.tripCompletionTime = tripCompletionTime; }
}
