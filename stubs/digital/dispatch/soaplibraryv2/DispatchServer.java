// Stand-in for the maker's SOAP client library and its dispatch server (a server that commands
// other machines, not rebuilt): an in-process server that computes each answer from what was sent.
// It keeps registrations, an SMS outbox standing in for the SMS gateway, jobs, driver messages and
// payments. The set* calls let a run play dispatcher and driver.
package digital.dispatch.soaplibraryv2;

import com.google.android.m4b.maps.model.LatLng;

import digital.dispatch.soaplibraryv2.responses.bean.JobItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DispatchServer {
    private static DispatchServer instance = new DispatchServer();

    /** One device registration; code is the last SMS code sent to its phone. */
    public static class Registration {
        public String fcmId, name, phone, code;
        public boolean verified;
    }

    private final Map<String, Registration> registrations = new HashMap<>();
    private final List<String[]> smsOutbox = new ArrayList<>();
    private final Map<Integer, JobItem> jobs = new LinkedHashMap<>();
    private final List<String[]> driverMessages = new ArrayList<>();
    private final List<String[]> payments = new ArrayList<>();
    private final Random random = new Random();
    private int nextTripId = 1000;
    private String requiredVersion = "1.0";

    public static synchronized DispatchServer get() {
        return instance;
    }

    /** Starts an empty server. */
    public static synchronized void reset() {
        instance = new DispatchServer();
    }

    // ---- the app's calls

    public synchronized boolean register(String fcmId, String name, String phone, boolean smsVerify) {
        if (fcmId == null || fcmId.isEmpty() || name == null || name.trim().isEmpty()
                || phone == null || !phone.matches("\\d{7,15}"))
            return false;
        Registration reg = registrations.get(phone);
        if (reg == null) {
            reg = new Registration();
            registrations.put(phone, reg);
        }
        reg.fcmId = fcmId;
        reg.name = name;
        reg.phone = phone;
        if (smsVerify) {
            reg.verified = false;
            reg.code = String.format("%04d", random.nextInt(10000));
            smsOutbox.add(new String[]{phone, reg.code});
        }
        return true;
    }

    public synchronized boolean verify(String phone, String code) {
        Registration reg = registrations.get(phone);
        if (reg == null || reg.code == null || !reg.code.equals(code))
            return false;
        reg.verified = true;
        return true;
    }

    /** Gives the job a new trip id and status 11 (booked). */
    public synchronized int book(JobItem job) {
        job.taxiRideID = nextTripId++;
        job.tripStatus = 11;
        jobs.put(job.taxiRideID, job);
        return job.taxiRideID;
    }

    public synchronized JobItem[] recallJobs(String phone) {
        List<JobItem> found = new ArrayList<>();
        for (JobItem job : jobs.values())
            if (job.phone != null && job.phone.equals(phone))
                found.add(job);
        return found.toArray(new JobItem[0]);
    }

    public synchronized JobItem recallJob(int trID) {
        return jobs.get(trID);
    }

    /** Only booked, accepted or arrived jobs (11 to 13) can be cancelled. */
    public synchronized boolean cancel(int trID) {
        JobItem job = jobs.get(trID);
        if (job == null || job.tripStatus < 11 || job.tripStatus > 13)
            return false;
        job.tripStatus = 16;
        return true;
    }

    public synchronized boolean sendDriverMessage(int trID, String msg) {
        if (!jobs.containsKey(trID))
            return false;
        driverMessages.add(new String[]{String.valueOf(trID), msg});
        return true;
    }

    public synchronized String requiredVersion() {
        return requiredVersion;
    }

    /** method is "account" or "card", with its number. */
    public synchronized boolean pay(int trID, String amount, String method, String number) {
        try {
            if (!jobs.containsKey(trID) || Double.parseDouble(amount) <= 0 || number == null || number.isEmpty())
                return false;
        } catch (NumberFormatException e) {
            return false;
        }
        payments.add(new String[]{String.valueOf(trID), amount, method, number});
        return true;
    }

    public synchronized LatLng carPosition(int trID) {
        JobItem job = jobs.get(trID);
        return job == null ? null : job.carPosition;
    }

    // ---- dispatcher and driver

    public synchronized void setJobStatus(int trID, int status) {
        jobs.get(trID).tripStatus = status;
    }

    public synchronized void setJobCar(int trID, String car) {
        jobs.get(trID).dispatchedCar = car;
    }

    /** time as "yyyy-MM-dd HH:mm:ss". */
    public synchronized void setJobCompletionTime(int trID, String time) {
        jobs.get(trID).tripCompletionTime = time;
    }

    public synchronized void setCarPosition(int trID, double latitude, double longitude) {
        jobs.get(trID).carPosition = new LatLng(latitude, longitude);
    }

    public synchronized void setRequiredVersion(String version) {
        requiredVersion = version;
    }

    // ---- what a run reads

    public synchronized Registration registration(String phone) {
        return registrations.get(phone);
    }

    /** Each entry is {phone, code}. */
    public synchronized List<String[]> smsOutbox() {
        return new ArrayList<>(smsOutbox);
    }

    /** Each entry is {trID, message}. */
    public synchronized List<String[]> driverMessages() {
        return new ArrayList<>(driverMessages);
    }

    /** Each entry is {trID, amount, method, number}. */
    public synchronized List<String[]> payments() {
        return new ArrayList<>(payments);
    }
}
