// Booking table access of the database stand-in (see DatabaseHandler).
package digital.dispatch.mbsqldatabasev2;

import android.database.Cursor;

import java.util.List;

public class MBBookingJobDBHandling {
    private final DatabaseHandler db;

    public MBBookingJobDBHandling(DatabaseHandler db) {
        this.db = db;
    }

    private static MBBooking read(Cursor c) {
        MBBooking b = new MBBooking();
        b.id = c.getInt(0);
        b.setTaxiRideID(c.getInt(1));
        b.setTripStatus(c.getInt(2));
        b.setRouteLink(c.getInt(3));
        b.setDispatchedCar(c.getString(4));
        b.setPickupTime(c.getString(5));
        b.setIsUnknown(c.getInt(6));
        b.setPaidAmount(c.getString(7));
        b.setAlready_paid(c.getInt(8));
        b.setTripCompletionTime(c.getString(9));
        return b;
    }

    /** Newest first. */
    public List<MBBooking> getAllBookingJobs() {
        return db.query("SELECT * FROM booking ORDER BY _id DESC", MBBookingJobDBHandling::read);
    }

    public MBBooking getBookingJobByTripID(int trID) {
        return db.first("SELECT * FROM booking WHERE tr_id = ?", MBBookingJobDBHandling::read, trID);
    }

    public void addBookingJob(MBBooking b) {
        b.id = db.insert("INSERT INTO booking (tr_id, status, route_link, car, pickup_time, is_unknown, paid_amount,"
                        + " already_paid, completion_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                b.getTaxiRideID(), b.getTripStatus(), b.getRouteLink(), b.getDispatchedCar(), b.getPickupTime(),
                b.getIsUnknown(), b.getPaidAmount(), b.getAlready_paid(), b.getTripCompletionTime());
    }

    public void updateBookingJob(MBBooking b) {
        db.exec("UPDATE booking SET tr_id = ?, status = ?, route_link = ?, car = ?, pickup_time = ?, is_unknown = ?,"
                        + " paid_amount = ?, already_paid = ?, completion_time = ? WHERE _id = ?",
                b.getTaxiRideID(), b.getTripStatus(), b.getRouteLink(), b.getDispatchedCar(), b.getPickupTime(),
                b.getIsUnknown(), b.getPaidAmount(), b.getAlready_paid(), b.getTripCompletionTime(), b.id);
    }

    public void deleteBookingJobByTripId(int trID) {
        db.exec("DELETE FROM booking WHERE tr_id = ?", trID);
    }
}
