// Route row of the database stand-in (see DatabaseHandler): links to the pickup and drop-off addresses.
package digital.dispatch.mbsqldatabasev2;

public class MBRoute {
    int id;
    private int pickupAddrLink;
    private int dropoffAddrLink;

    public int getPickupAddrLink() { return pickupAddrLink; }
    public void setPickupAddrLink(int pickupAddrLink) { this.pickupAddrLink = pickupAddrLink; }
    public int getDropoffAddrLink() { return dropoffAddrLink; }
    public void setDropoffAddrLink(int dropoffAddrLink) { this.dropoffAddrLink = dropoffAddrLink; }
}
