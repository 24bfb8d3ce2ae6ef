/*
 * Runs as a queued background job that uploads stored location points to the tracking server on
 * each run, then updates minute counters kept per duty slip. onHandleWork reads the current duty
 * slip and passes it to sendDriverLocation. That method reads up to 40 driver_location rows,
 * builds a TrackingData for each through getSingleLineEvent, and hands the batch and row ids to
 * callApi. callApi posts the batch synchronously with Retrofit; only on an accepted response does
 * it delete the sent rows and record last_hb_time. updateDutyParameter then uses that time, plus
 * service and network checks, to add minutes to the slip's DutyReport through ORMLite.
 */
package com.lanbebex.carzonrent.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.BatteryManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.DriverLocation;
import com.lanbebex.carzonrent.model.DutyReport;
import com.lanbebex.carzonrent.model.TrackLocationRequest;
import com.lanbebex.carzonrent.model.TrackLocationResponse;
import com.lanbebex.carzonrent.model.TrackingData;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdateLocationService extends JobIntentService {

    /**
     * Application context set in onCreate; the network check in sendDriverLocation and the battery
     * reading both use it, so they rely on onCreate having run first.
     */
    private  Context context ;

    public static void enqueueWork(Context context, Intent work) {

        // JobIntentService expects one fixed job id per service class, so every enqueue of this
        // class must keep using 123.
        enqueueWork(context, UpdateLocationService.class, 123, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::  onCreate");
    }

    /**
     * Sends pending locations for the current duty slip and updates the duty report.
     */
    @Override
    protected void onHandleWork(Intent work) {

        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: onHandleWork");

        // The cast requires the app's Application to be LanbeBexFactory, which supplies the
        // preferences, database helper, DAO and Retrofit client used below; any other Application
        // class makes this throw ClassCastException.
        LanbeBexFactory mContext = (LanbeBexFactory) getApplication();
        // With no stored key the slip is null, which sends sendDriverLocation into its no-duty
        // branch.
        String dutySlip = mContext.getPreferences().getString("cor_duty_slip", null);

        // The upload runs first so that a successful send updates last_hb_time before
        // updateDutyParameter reads it on this same run.
        sendDriverLocation(dutySlip, mContext);

        // Only the exact label "On Duty" makes updateDutyParameter change the report.
        String dutyStatus = LanbeBexUtility.getDutyLabel(dutySlip);

        updateDutyParameter(dutyStatus, dutySlip);

    }

    @Override
    public void onDestroy() {

        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onStopCurrentWork() {
        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: onStopCurrentWork");
        // Keeps the JobIntentService default, which asks for the interrupted work to be retried.
        return super.onStopCurrentWork();
    }

    /**
     * Reads up to 40 stored points from the driver_location table and sends them to the server.
     * Without an active duty slip the last known location is sent when no stored points exist.
     */
    private void sendDriverLocation(String dutySlipNo, LanbeBexFactory application) {
        try {

            Cursor cursorGetData;
            // Parallel lists: eventlogids holds the driver_location row id of each
            // database-sourced entry in eventlogdata, so callApi deletes exactly the rows it sent;
            // the no-duty fallback point has no id.
            ArrayList<TrackingData> eventlogdata = new ArrayList<>();
            ArrayList<Integer> eventlogids = new ArrayList<>();

            LanbeBexLogger.getInstance().getLog().debug("UpdateLocationService:: sendDriverLocationToServer: " + dutySlipNo);

            // A slip counts as absent when it is null, empty or the placeholder text "No duty Slip
            // Assigned"; the null test must come first so equalsIgnoreCase is never called on
            // null.
            if (dutySlipNo == null || dutySlipNo.equalsIgnoreCase("") || "No duty Slip Assigned".equalsIgnoreCase(dutySlipNo)) {

                Log.i("ldjfldjkasd", "no duty");

                LanbeBexLogger.getInstance().getLog().debug("UpdateLocationService:: inside No duty Slip Assigned");

                // The static field is read once into a local, so every getter below reads the same
                // object even if the field is reassigned meanwhile.
                if (LanbeBexLocationService.lastKnownLocationWhenNoDuty != null) {

                    DriverLocation driverLocation = LanbeBexLocationService.lastKnownLocationWhenNoDuty;

                    // The duty slip is sent as an empty string because no slip applies to this
                    // point.
                    TrackingData singleLineEvent = getSingleLineEvent(
                            driverLocation.getLatitude(),
                            driverLocation.getLastLatitude(),
                            driverLocation.getLongitude(),
                            driverLocation.getLastLongitude(),
                            driverLocation.getHeading(),
                            driverLocation.getAddress(),
                            "",
                            driverLocation.getDate(),
                            driverLocation.getLastTimestamp(),
                            driverLocation.getAccuracy(),
                            driverLocation.getTotalDistance(),
                            driverLocation.getInternetType(),
                            driverLocation.getGpsState(),
                            String.valueOf(driverLocation.getDistanceTravel()),
                            driverLocation.getVelocity(),
                            driverLocation.getBattery(),
                            driverLocation.getDutyState(),
                            driverLocation.getMyfstatus(),
                            application);

                    eventlogdata.add(singleLineEvent);

                    LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::: Since there is no duty currently active, taking a look at"
                            + " lastKnownLocationWhenNoDuty & data: " + singleLineEvent.toString());

                } else {

                    LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::: There is no active duty, but neither is there any "
                            + "lastKnownLocationWhenNoDuty");
                }

                // Without a slip, the first 40 stored rows are taken whatever slip they belong to,
                // so points left over from earlier duties are still uploaded.
                cursorGetData = application
                        .getLanbeBexDatabaseHelper()
                        .getWritableDatabase()
                        .rawQuery("select * from driver_location limit 40", null);

            } else {

                // With a slip, only its rows are selected, the slip bound as a query argument;
                // LIMIT 40 caps each request, so a backlog of 100 rows needs three successful runs
                // (40, 40, 20).
                cursorGetData = application
                        .getLanbeBexDatabaseHelper()
                        .getWritableDatabase()
                        .rawQuery("select * from driver_location where dutySlipNo = ?  limit 40", new String[]{dutySlipNo});
            }

            LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::Number of cursor locations to sync is " + cursorGetData.getCount());

            // Checked after the query so the row count is still logged when offline; the cursor is
            // closed before returning, and nothing is sent or deleted, so the rows wait for a
            // later run.
            if (!LanbeBexNetworkManager.getInstance(context).isNetworkAvailable()) {

                cursorGetData.close();

                LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: Network Unavailable not sending location");

                return;
            }

            // When stored rows exist the fallback point is dropped, so a request holds at most 40
            // entries and the fallback goes out only when the query found nothing.
            if (cursorGetData.getCount() > 0) {

                LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: Cleared because duty locations to sync");

                eventlogdata.clear();
            }


            if (cursorGetData.getCount() > 0) {

                Log.i("ldjfldjkasd", "duty 1");

                // The cursor starts before the first row, so moveToNext visits each selected row
                // once.
                while (cursorGetData.moveToNext()) {

                    String latitude = cursorGetData.getString(cursorGetData.getColumnIndex("latitude"));
                    String lastLatitude = cursorGetData.getString(cursorGetData.getColumnIndex("lastLatitude"));
                    String longitude = cursorGetData.getString(cursorGetData.getColumnIndex("longitude"));
                    String lastLongitude = cursorGetData.getString(cursorGetData.getColumnIndex("lastLongitude"));
                    String heading = cursorGetData.getString(cursorGetData.getColumnIndex("heading"));
                    String address = cursorGetData.getString(cursorGetData.getColumnIndex("address"));
                    String dutySlip = cursorGetData.getString(cursorGetData.getColumnIndex("dutySlipNo"));
                    long time = cursorGetData.getLong(cursorGetData.getColumnIndex("date"));
                    long lastTimestamp = cursorGetData.getLong(cursorGetData.getColumnIndex("lastTimestamp"));
                    String accuracy = cursorGetData.getString(cursorGetData.getColumnIndex("accuracy"));
                    String totalDistance = cursorGetData.getString(cursorGetData.getColumnIndex("totalDistance"));
                    // A null or empty totalDistance is sent as "0", so the field is never blank.
                    if (totalDistance == null || totalDistance.length() == 0)
                        totalDistance = "0";
                    // The double becomes a string by concatenation, e.g. 12.5 gives "12.5".
                    String distanceTravel = cursorGetData.getDouble(cursorGetData.getColumnIndex("distance_travel")) + "";
                    String networkType = cursorGetData.getString(cursorGetData.getColumnIndex("internetType"));
                    String gpsState = cursorGetData.getString(cursorGetData.getColumnIndex("gpsState"));

                    float velocity = cursorGetData.getFloat(cursorGetData.getColumnIndex("velocity"));
                    float battery = cursorGetData.getFloat(cursorGetData.getColumnIndex("battery"));

                    String duty_status = cursorGetData.getString(cursorGetData.getColumnIndex("dutyState"));
                    int myfstatus = cursorGetData.getInt(cursorGetData.getColumnIndex("myfstatus"));

                    eventlogdata.add(getSingleLineEvent(
                            latitude,
                            lastLatitude,
                            longitude,
                            lastLongitude,
                            heading,
                            address,
                            dutySlip,
                            time,
                            lastTimestamp,
                            accuracy,
                            totalDistance,
                            networkType,
                            gpsState,
                            distanceTravel,
                            velocity,
                            battery,
                            duty_status,
                            myfstatus,
                            application));

                    // Added right after its TrackingData, so eventlogids stays index-aligned with
                    // eventlogdata.
                    eventlogids.add(cursorGetData.getInt(cursorGetData.getColumnIndex("id")));

                    LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: Single Line event: in the if");
                }
            }

            // Closed before the network call, so the cursor is not held open during the blocking
            // request.
            cursorGetData.close();

            // Empty means there were neither stored rows nor a fallback point, so no request is
            // made.
            if (eventlogdata.size() > 0) {

                LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: eventlogdata has " + eventlogdata.size());
                callApi(eventlogdata, eventlogids);

            } else {
                LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: eventlogdata is empty");
            }

        } catch (Exception e) {
            // Any exception here is only logged, so a failed upload ends quietly and onHandleWork
            // still goes on to updateDutyParameter.
            LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: " + "Error in UpdateLocationService : error: " + e.getMessage() + " " + e.getLocalizedMessage());
        }
    }


    /**
     * Stores the given location and the current time in seconds.
     **/
    private static void setNewLocationIntoSharedPreference(Location location, SharedPreferences.Editor editor) {

        // Each put gets its own apply; cor_time holds whole seconds, so 12345 ms is stored as 12.
        editor.putString("cor_lat", String.valueOf(location.getLatitude())).apply();
        editor.putString("cor_lang", String.valueOf(location.getLongitude())).apply();
        editor.putLong("cor_time", System.currentTimeMillis() / 1000).apply();
    }

    /**
     * Sends the locations to the server and on success deletes the sent rows from the db.
     */
    private void callApi(ArrayList<TrackingData> eventlogdata, ArrayList<Integer> eventlogids) {

        // Used only to log how many whole seconds the request took.
        long startTime = System.currentTimeMillis();

        LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
        // A RestApi proxy is built from the application's Gson-configured Retrofit client on every
        // call.
        Retrofit repairServiceRetrofit = lanbeBexFactory.getRetrofitClientForGson();
        RestApi repairServiceInfoApi = repairServiceRetrofit.create(RestApi.class);

        TrackLocationRequest locationRequest = new TrackLocationRequest();
        locationRequest.setData(eventlogdata);

        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: " + "send location api request: https://eventlogs.rentalfleet.example "
                + new Gson().toJson(locationRequest));

        // The endpoint address goes through LanbeBexFactory.onServer before use, and the whole
        // batch travels as the data list of one TrackLocationRequest.
        Call<TrackLocationResponse> locationResponseCall = repairServiceInfoApi.sendLocationData(LanbeBexFactory.onServer("https://eventlogs.rentalfleet.example"), locationRequest);

        try {
            // execute runs the request synchronously on the job's worker thread, so the job stays
            // busy until the server answers; network and I/O errors end in the catch below.
            Response<TrackLocationResponse> body = locationResponseCall.execute();

            // Rows are deleted only when the HTTP status is 2xx and the body also reports success;
            // otherwise they stay for the next run.
            if (body.isSuccessful() && body.body().isSuccess()) {

                long totalTime = (System.currentTimeMillis() - startTime) / 1000;

                LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: " + "Sent location. Success: " + totalTime
                        + " " + body.body().getTotalDistance()
                        + " " + body.body().getLastlat()
                        + " " + body.body().getLastlon());

                // Deletes one row at a time by id; a result of 0 means no row matched and is only
                // logged.
                for (int id : eventlogids) {
                    int deleteStatus = lanbeBexFactory
                            .getLanbeBexDatabaseHelper()
                            .getWritableDatabase()
                            .delete("driver_location", "id" + "=" + id, null);

                    if (deleteStatus > 0) {
                        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: " + "Deleted successfully from DB : " + id);
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: " + "Failure in deleting records from DB: " + id);
                    }
                }
                // Stores the time of the last accepted upload in milliseconds; updateDutyParameter
                // splits app internet time into active and inactive minutes from it.
                lanbeBexFactory.getPreferences().edit().putLong("last_hb_time", System.currentTimeMillis()).apply();
            } else {

                LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: " + "Sent location. Failure");
            }

        } catch (Exception e) {

            // On failure nothing is deleted and last_hb_time is left unchanged.
            LanbeBexLogger.getInstance().getLog().info("UpdateLocationService:: " + "Sent location. Failure: " + e.getMessage() + " " + e.getLocalizedMessage());
        }
    }

    /**
     * Maps a boolean preference flag, false by default, to 1 when set and 0 otherwise.
     */
    private int getMyfStatus() {

        SharedPreferences preferences = ((LanbeBexFactory) getApplicationContext()).getPreferences();

        boolean isAmazonremote = preferences.getBoolean("Is_Amazon_Client", false);

        return isAmazonremote ? 1 : 0;
    }

    /**
     * Maps the stored application state to a duty stage word: pickup or driver-started gives
     * "arrived" or "dispatch", passenger-started gives "pickup", billing gives "drop", and any
     * other state gives an empty string.
     */
    private String getDutyState() {

        RentMeterEnums.ApplicationStates applicationState = RentMeterDBHandler.getInstance(getApplicationContext()).getApplicationState();

        String dutyState = "";

        if (RentMeterEnums.ApplicationStates.PASSENGER_PICKUP.equals(applicationState)
                || RentMeterEnums.ApplicationStates.DRIVER_STARTED.equals(applicationState)) {

            int reachedPickupCount = ((LanbeBexFactory) getApplicationContext()).getPreferences().getInt("Reached_pickpoint_count", 0);
            // A reached-pickup count of 2 gives "arrived"; the default 0 gives "dispatch".
            dutyState = reachedPickupCount > 0 ? "arrived" : "dispatch";

        } else if (RentMeterEnums.ApplicationStates.PASSENGER_STARTED.equals(applicationState)) {

            dutyState = "pickup";

        } else if (RentMeterEnums.ApplicationStates.BILLING_CALCULATING.equals(applicationState)) {

            dutyState = "drop";
        }

        return dutyState;
    }

    /**
     * Builds the tracking record for one location point, adding device, car and chauffeur data from preferences.
     */
    private TrackingData getSingleLineEvent(String latitude, String lastLatitude, String longitude, String lastLongitude, String heading, String address,
                                            String dutySlipNo, long timestamp_my_Now, long timestamp_now, String accuracy, String totalDistance,
                                            String networkType, String gpsState, String getDistance,
                                            float velocity, float battery, String duty_state, int myfstatus, LanbeBexFactory mContext) {

        // Reads the named preferences file "com.lanbebex.carzonrent" directly rather than through
        // getPreferences(); missing keys give empty strings or 0.
        SharedPreferences preferences = mContext.getSharedPreferences("com.lanbebex.carzonrent", Context.MODE_PRIVATE);

        String deviceId = preferences.getString("device_id", "");
        String car_status = preferences.getString("car_status", "");
        String car_id = preferences.getString("car_id", "");
        int chauffeur_id = preferences.getInt("chauffeur_id", 0);
        int chauffeur_status = preferences.getInt("chauffeur_status", 0);

        TrackingData driverLocation = new TrackingData();
        driverLocation.setDeviceId(deviceId);
        driverLocation.setLatitude(latitude);
        driverLocation.setLastLatitude(lastLatitude);
        driverLocation.setLongitude(longitude);
        driverLocation.setLastLongitude(lastLongitude);
        driverLocation.setHeading(heading);
        driverLocation.setAddress(address);
        driverLocation.setDutySlipNo(dutySlipNo);
        // Both times go out as decimal strings: timestamp_my_Now carries the point's date value
        // and timestamp_now its lastTimestamp, in the order sendDriverLocation passes them.
        driverLocation.setGps_timestamp("" + timestamp_my_Now);
        driverLocation.setLastGpsTimestamp("" + timestamp_now);
        driverLocation.setAccuracy(accuracy);
        driverLocation.setTotalDistance(totalDistance);
        driverLocation.setNetworkType(networkType);
        driverLocation.setGpsState(gpsState);
        driverLocation.setLastPointDistance(getDistance);
        driverLocation.setCarStatus(car_status);
        driverLocation.setCarId(car_id);
        // Numeric ids and statuses become strings, so a missing chauffeur_id is sent as "0".
        driverLocation.setChauffeurId(chauffeur_id + "");
        driverLocation.setChauffeurStatus(chauffeur_status + "");

        // Float-to-string conversion gives forms such as "12.5" or "85.0".
        driverLocation.setVelocity(velocity + "");
        driverLocation.setBattery(battery + "");

        driverLocation.setDuty_status(duty_state);
        driverLocation.setMyfstatus("" + myfstatus);

        return driverLocation;
    }

    /**
     * Keeps one DutyReport per duty slip with minute counters of active and inactive time for the
     * app, the two services, device internet and app internet. The first run for a slip creates
     * the row; later runs add the minutes since its stored timeStamp, then reset that stamp to
     * now.
     */
    private void updateDutyParameter(String dutyStatus, String dutySlipNo) {

        try {
            // Any other label leaves the report untouched.
            if (dutyStatus.equals("On Duty")) {

                LanbeBexFactory mContext = (LanbeBexFactory) getApplication();
                Dao<DutyReport, Integer> dutyReportDao = mContext.getDutyReportDao();
                // Matches on the dutySlipNumber column; when several rows match, only the first is
                // updated.
                List<DutyReport> dutyReports = dutyReportDao.queryForEq("dutySlipNumber", dutySlipNo);

                if (dutyReports != null) {
                    int status = 0;

                    // The three checks are taken once, at this moment, and decide which side gets
                    // the minutes added below.
                    boolean lanbebexServiceActive = LanbeBexUtility.isServiceRunning(mContext, LanbeBexService.class);
                    boolean lanbebexLocationServiceActive = LanbeBexUtility.isServiceRunning(mContext, LanbeBexLocationService.class);
                    boolean deviceInternetActive = LanbeBexNetworkManager.getInstance(mContext).isNetworkAvailable();

                    // First run for this slip: each active counter starts at 1 and each inactive
                    // one at 0, and the current time becomes the base for the next run's elapsed
                    // time.
                    if (dutyReports.size() == 0) {
                        //new object for new duty slip number
                        DutyReport dutyReport = new DutyReport();
                        Date currentTime = new Date();
                        dutyReport.setTimeStamp(currentTime);

                        dutyReport.setApplicationActiveTime(1);
                        dutyReport.setApplicationInactiveTime(0);

                        dutyReport.setLanbeBexServiceActiveTime(1);
                        dutyReport.setLanbeBexServiceInactiveTime(0);

                        dutyReport.setLanbeBexLocationServiceActiveTime(1);
                        dutyReport.setLanbeBexLocationServiceInactiveTime(0);

                        dutyReport.setAppInternetActiveTime(1);
                        dutyReport.setAppInternetInactiveTime(0);

                        dutyReport.setDeviceInternetActiveTime(1);
                        dutyReport.setDeviceInternetInactiveTime(0);

                        dutyReport.setDutySlipNumber(dutySlipNo);
                        status = dutyReportDao.create(dutyReport);

                        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::" + "New DutyReport::" + dutyReport);
                        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::" + "Duty Report:: DB:: create status::" + status);
                    } else {
                        //simply update by checking last call time
                        DutyReport dutyReport = dutyReports.get(0);
                        Date lastTimeStamp = dutyReport.getTimeStamp();
                        Date currentTime = new Date();
                        // Milliseconds to whole seconds, truncated.
                        long timeDifferenceInSeconds = (currentTime.getTime() - lastTimeStamp.getTime()) / 1000;
                        // Whole minutes, rounded down: 150 s gives 2 units and 59 s gives 0.
                        int numberOfUnits = (int) (timeDifferenceInSeconds / 60);

                        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::GA::" + "NumberOfUnits" + numberOfUnits);

                        // A gap over two minutes counts as downtime: every elapsed unit goes to
                        // the inactive counters, and only 2 minutes follow the current checks. For
                        // example, a 10-minute gap adds 10 to each inactive counter, 2 to
                        // application active time, and 2 more to either side for each check.
                        if (timeDifferenceInSeconds > 2 * 60) {

                            dutyReport.setApplicationInactiveTime(dutyReport.getApplicationInactiveTime() + numberOfUnits);
                            dutyReport.setLanbeBexServiceInactiveTime(dutyReport.getLanbeBexServiceInactiveTime() + numberOfUnits);
                            dutyReport.setLanbeBexLocationServiceInactiveTime(dutyReport.getLanbeBexLocationServiceInactiveTime() + numberOfUnits);
                            dutyReport.setDeviceInternetInactiveTime(dutyReport.getDeviceInternetInactiveTime() + numberOfUnits);

                            dutyReport.setApplicationActiveTime(dutyReport.getApplicationActiveTime() + 2);
                            if (lanbebexServiceActive) {
                                dutyReport.setLanbeBexServiceActiveTime(dutyReport.getLanbeBexServiceActiveTime() + 2);
                            } else {
                                dutyReport.setLanbeBexServiceInactiveTime(dutyReport.getLanbeBexServiceInactiveTime() + 2);
                            }
                            if (lanbebexLocationServiceActive) {
                                dutyReport.setLanbeBexLocationServiceActiveTime(dutyReport.getLanbeBexLocationServiceActiveTime() + 2);
                            } else {
                                dutyReport.setLanbeBexLocationServiceInactiveTime(dutyReport.getLanbeBexLocationServiceInactiveTime() + 2);
                            }

                            if (deviceInternetActive) {
                                dutyReport.setDeviceInternetActiveTime(dutyReport.getDeviceInternetActiveTime() + 2);
                            } else {
                                dutyReport.setDeviceInternetInactiveTime(dutyReport.getDeviceInternetInactiveTime() + 2);
                            }
                        } else {
                            // A gap of two minutes or less adds its 0 to 2 units to the side each
                            // check picks; application active time gets them all, e.g. 90 s adds
                            // 1.
                            dutyReport.setApplicationActiveTime(dutyReport.getApplicationActiveTime() + numberOfUnits);

                            if (lanbebexServiceActive) {
                                dutyReport.setLanbeBexServiceActiveTime(dutyReport.getLanbeBexServiceActiveTime() + numberOfUnits);
                            } else {
                                dutyReport.setLanbeBexServiceInactiveTime(dutyReport.getLanbeBexServiceInactiveTime() + numberOfUnits);
                            }

                            if (lanbebexLocationServiceActive) {
                                dutyReport.setLanbeBexLocationServiceActiveTime(dutyReport.getLanbeBexLocationServiceActiveTime() + numberOfUnits);
                            } else {
                                dutyReport.setLanbeBexLocationServiceInactiveTime(dutyReport.getLanbeBexLocationServiceInactiveTime() + numberOfUnits);
                            }

                            if (deviceInternetActive) {
                                dutyReport.setDeviceInternetActiveTime(dutyReport.getDeviceInternetActiveTime() + numberOfUnits);
                            } else {
                                dutyReport.setDeviceInternetInactiveTime(dutyReport.getDeviceInternetInactiveTime() + numberOfUnits);
                            }

                        }

                        // App internet time is judged from the last successful upload, not from
                        // the device network; 0 means no upload is recorded yet, and then neither
                        // app internet counter changes.
                        long lastHbTime = mContext.getPreferences().getLong("last_hb_time", 0);
                        if(lastHbTime > 0) {
                            // With the last upload over two minutes old, minutes since the later
                            // of that upload and the previous report update count as inactive, so
                            // time counted on an earlier run is not added again; e.g. upload at
                            // minute 0, report at minute 3, now minute 7 adds 4.
                            if (System.currentTimeMillis() - lastHbTime > 2 * 60 * 1000) {
                                long inactiveSince = Math.max(lastHbTime, lastTimeStamp.getTime());
                                dutyReport.setAppInternetInactiveTime((int) (dutyReport.getAppInternetInactiveTime() + (System.currentTimeMillis() - inactiveSince) / (60 * 1000)));
                            } else {
                                // A recent upload credits the minutes since it as active, rounded
                                // down, so an upload 90 s ago adds 1.
                                dutyReport.setAppInternetActiveTime((int) (dutyReport.getAppInternetActiveTime() + (System.currentTimeMillis() - lastHbTime) / (60 * 1000)));
                            }
                        }

                        // Resetting the stamp makes the next run measure only the time since this
                        // one.
                        dutyReport.setTimeStamp(new Date());
                        status = dutyReportDao.update(dutyReport);

                        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::" + "New DutyReport::" + dutyReport);
                        LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::" + "Duty Report:: DB:: update status::" + status);
                    }
                }
            }

        } catch (SQLException e) {
            // Only SQLException from the DAO is caught here; the stored report keeps its earlier
            // values.
            LanbeBexLogger.getInstance().getLog().info("UpdateLocationService::" + "Duty Report:: DB:: create/update status::" + "Failure");
        }
    }

    /**
     * Rounds to places decimals with signal used as the BigDecimal rounding-mode constant; new
     * BigDecimal(double) keeps the exact binary value, so 2.675 rounded half-up to 2 places gives
     * 2.67.
     */
    public static double round(double value, int places, int signal) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, signal);
        return bd.doubleValue();
    }

    public float getBatteryPercentage() {


        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registering a null receiver returns the last sticky battery-changed broadcast without
        // keeping a registration.
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // Float division keeps the fraction, so level 45 on scale 50 gives 0.9, returned as 90.0.
        float batteryPct = level / (float) scale;

        return (batteryPct * 100);
    }

}
