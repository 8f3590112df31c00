// Address row of the database stand-in (see DatabaseHandler).
package digital.dispatch.mbsqldatabasev2;

public class MBAddress {
    int id;
    private String streetNumber;
    private String streetName;
    private String city;

    public String getStreetNumber() { return streetNumber; }
    public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
    public String getStreetName() { return streetName; }
    public void setStreetName(String streetName) { this.streetName = streetName; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}
