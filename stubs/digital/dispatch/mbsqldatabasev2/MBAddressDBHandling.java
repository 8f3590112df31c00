// Address table access of the database stand-in (see DatabaseHandler).
package digital.dispatch.mbsqldatabasev2;

public class MBAddressDBHandling {
    private final DatabaseHandler db;

    public MBAddressDBHandling(DatabaseHandler db) {
        this.db = db;
    }

    public MBAddress getAddressById(int id) {
        return db.first("SELECT _id, street_number, street_name, city FROM address WHERE _id = ?", c -> {
            MBAddress a = new MBAddress();
            a.id = c.getInt(0);
            a.setStreetNumber(c.getString(1));
            a.setStreetName(c.getString(2));
            a.setCity(c.getString(3));
            return a;
        }, id);
    }

    /** Returns the new address's id. */
    public int addAddress(MBAddress a) {
        a.id = db.insert("INSERT INTO address (street_number, street_name, city) VALUES (?, ?, ?)",
                a.getStreetNumber(), a.getStreetName(), a.getCity());
        return a.id;
    }
}
