// Route table access of the database stand-in (see DatabaseHandler).
package digital.dispatch.mbsqldatabasev2;

public class MBRouteDBHandling {
    private final DatabaseHandler db;

    public MBRouteDBHandling(DatabaseHandler db) {
        this.db = db;
    }

    public MBRoute getRouteById(int id) {
        return db.first("SELECT _id, pickup_link, dropoff_link FROM route WHERE _id = ?", c -> {
            MBRoute r = new MBRoute();
            r.id = c.getInt(0);
            r.setPickupAddrLink(c.getInt(1));
            r.setDropoffAddrLink(c.getInt(2));
            return r;
        }, id);
    }

    /** Returns the new route's id. */
    public int addRoute(MBRoute r) {
        r.id = db.insert("INSERT INTO route (pickup_link, dropoff_link) VALUES (?, ?)",
                r.getPickupAddrLink(), r.getDropoffAddrLink());
        return r.id;
    }
}
