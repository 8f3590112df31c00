/*
 * Works on the local booking table. getDataBaseJobs sorts every row into two lists owned by the
 * caller. syncDBJobsWithServerResponse first writes the server's fields into the matching rows and
 * then calls getDataBaseJobs, so the lists show the updated statuses.
 */
package digital.dispatch.mobilebooker.tracking;

import java.util.ArrayList;
import java.util.List;

import digital.dispatch.mbsqldatabasev2.MBBooking;
import digital.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.soaplibraryv2.responses.bean.JobItem;

/**
 * Splits the local bookings into open (11 to 14) and previous (15, 16) jobs, and brings them in
 * line with the server's.
 */
class RecallJobsHelper {

    private final MBBookingJobDBHandling mBkDb = MobileBookerApp.dbComponent().provideMBBookingJobDB();

    /**
     * Both lists are appended to, not cleared, so callers pass empty lists. Rows with any other
     * status land in neither list.
     */
    void getDataBaseJobs(List<MBBooking> openJobs, List<MBBooking> prevJobs) {
        for (MBBooking job : mBkDb.getAllBookingJobs()) {
            int status = job.getTripStatus();
            if (status >= 11 && status <= 14)
                openJobs.add(job);
            else if (status == 15 || status == 16)
                prevJobs.add(job);
        }
    }

    /**
     * Copies each server job's status, car and completion time into its local booking. Returns the
     * ids of server jobs that have no local booking and can still be cancelled (11 to 13).
     */
    List<String> syncDBJobsWithServerResponse(JobItem[] jobItems, List<MBBooking> openJobs, List<MBBooking> prevJobs) {
        List<String> zombieJobs = new ArrayList<>();
        for (JobItem item : jobItems) {
            // Example: a server item with status 14 and a local row is written through. With no
            // local row the same item is skipped, because only 11 to 13 count as zombies.
            MBBooking booking = mBkDb.getBookingJobByTripID(item.taxiRideID);
            if (booking != null) {
                booking.setTripStatus(item.tripStatus);
                booking.setDispatchedCar(item.dispatchedCar);
                booking.setTripCompletionTime(item.tripCompletionTime);
                mBkDb.updateBookingJob(booking);
            } else if (item.tripStatus >= 11 && item.tripStatus <= 13) {
                zombieJobs.add(Integer.toString(item.taxiRideID));
            }
        }
        // The split runs after all the updates, so a job the server now reports as 15 lands in the
        // previous list in this same call.
        getDataBaseJobs(openJobs, prevJobs);
        return zombieJobs;
    }
}
