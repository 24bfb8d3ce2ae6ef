/*
 * Runs as a WorkManager job that collects up to 40 stored driver location rows, or a fresh device
 * location when none are stored, turns each into a key=value line and uploads them in one bulk
 * request. startWork reads the duty slip from preferences, starts its own handler thread and posts
 * the upload to it. The duty report bookkeeping in updateDutyParameter runs right away on the
 * calling thread. The upload sets the uploadFailed flag, which decides whether the future
 * completes with retry or success. On a true server reply the upload deletes the sent rows and
 * stores last_hb_time, which the duty report reads to count app internet minutes.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.RequestListener;
import com.lanbebex.carzonrent.model.DriverLocation;
import com.lanbebex.carzonrent.model.DutyReport;
import com.lanbebex.carzonrent.request.BulkLocationUpdateRequest;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;
import com.lanbebex.carzonrent.service.LanbeBexService;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexHandlerThread;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.google.common.util.concurrent.ListenableFuture;
import com.j256.ormlite.dao.Dao;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;

public class LocationDistributorJob extends ListenableWorker {
    private LanbeBexHandlerThread handlerThread;
    /**
     * Static so that the static getBatteryPercentage can reach a context; each new job instance
     * overwrites this shared field with the application context.
     */
    private static Context context;
    private boolean updateLocationBulkdata;
    /**
     * Set to true on the handler thread when the upload gets no reply or throws, and read just
     * after the upload returns to choose retry over success; it starts false for each new job
     * instance.
     */
    private volatile boolean uploadFailed;

    public LocationDistributorJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // used by getBatteryPercentage()
        LocationDistributorJob.context = getApplicationContext();
    }

    /**
     * Returns at once with a future that the handler thread completes later. The duty report
     * update below runs on the calling thread in the meantime, so it has no fixed order relative
     * to the upload.
     */
    @Override
    public ListenableFuture<Result> startWork() {

        LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob:: OnSatart Job");
        LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplicationContext();

        // A missing slip reaches the upload as an empty string, which sendDriverLocationToServer
        // handles the same way as no duty.
        String corDutySlip = lanbeBexFactory.getPreferences().getString("cor_duty_slip", null);
        handlerThread = new LanbeBexHandlerThread("lanbeBexHandlerThread");
        handlerThread.start();
        handlerThread.prepareHandler();
        // CallbackToFutureAdapter passes a completer into the lambda and the future completes only
        // when completer.set runs; the returned string only labels the future for debugging.
        ListenableFuture<Result> future = androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(completer -> {
            handlerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    sendDriverLocationToServer(corDutySlip != null ? corDutySlip : "", lanbeBexFactory);
                    // Runs after the upload returns, including its early return when location
                    // permission is missing. A null reply or a caught exception gives retry, so
                    // WorkManager schedules the job again; otherwise the run reports success.
                    completer.set(uploadFailed ? ListenableWorker.Result.retry() : ListenableWorker.Result.success());
                }
            });
            return "LocationDistributorJob";
        });

        LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob::Sending the location as Ack from socket is older than " + 3 + " " + "minutes");
        // The label comes from the raw preference value, which may be null here; the duty report
        // is touched only when the label is "On Duty".
        String dutyLabel = LanbeBexUtility.getDutyLabel(corDutySlip);

        updateDutyParameter(dutyLabel, corDutySlip);
        return future;
    }

    private void scheduleRefresh() {
        ComponentName mServiceComponent = new ComponentName(getApplicationContext(),
                LocationDistributorJob.class);

    }


    /**
     * Builds the event list, uploads it and removes the rows that were sent, all on the handler
     * thread, and quits that thread on its return paths, including the permission return.
     * Exceptions are caught and logged and set uploadFailed instead of reaching startWork.
     */
    private void sendDriverLocationToServer(String dutySlip, LanbeBexFactory lanbeBexFactory) {


        try {
            SQLiteDatabase db;
            LanbeBexLogger.getInstance().getLog().debug("LocationDistributorJob : sendDriverLocationToServer");
            List<String> list = new ArrayList<>();
            List<Integer> ids = new ArrayList<>();
            // With no duty, the location cached by LanbeBexLocationService while off duty is sent
            // first, with the slip number stored on it.
            if (dutySlip == null || dutySlip.isEmpty() || "No duty Slip Assigned".equals(dutySlip)) {
                // Copied to a local so that all the getters below read the same object, even if
                // the static field is replaced meanwhile.
                if (LanbeBexLocationService.lastKnownLocationWhenNoDuty != null) {
                    DriverLocation lastKnownLocationWhenNoDuty = LanbeBexLocationService.lastKnownLocationWhenNoDuty;
                    LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob::: Since there is no duty currently active, taking a look at lastKnownLocationWhenNoDuty");
                    String singleLineEvent = getSingleLineEvent(lastKnownLocationWhenNoDuty.getLatitude(),
                            lastKnownLocationWhenNoDuty.getLastLatitude(),
                            lastKnownLocationWhenNoDuty.getLongitude(),
                            lastKnownLocationWhenNoDuty.getLastLongitude(),
                            lastKnownLocationWhenNoDuty.getHeading(),
                            lastKnownLocationWhenNoDuty.getAddress(),
                            lastKnownLocationWhenNoDuty.getDutySlipNo(),
                            lastKnownLocationWhenNoDuty.getDate(),
                            lastKnownLocationWhenNoDuty.getLastTimestamp(),
                            lastKnownLocationWhenNoDuty.getAccuracy(),
                            lastKnownLocationWhenNoDuty.getTotalDistance(),
                            lastKnownLocationWhenNoDuty.getInternetType(),
                            lastKnownLocationWhenNoDuty.getGpsState(),
                            String.valueOf(lastKnownLocationWhenNoDuty.getDistanceTravel())
                            , lastKnownLocationWhenNoDuty.getVelocity(), lastKnownLocationWhenNoDuty.getBattery(), lastKnownLocationWhenNoDuty.getDutyState(), lanbeBexFactory);
                    list.add(singleLineEvent);
                } else {
                    LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob::: There is no active duty, but neither is there any lastKnownLocationWhenNoDuty");
                }
            }
            Cursor c;
            // On duty, only rows for this slip are read; off duty, any 40 rows are read whatever
            // slip they carry. The cap of 40 bounds one request, and leftover rows go out in later
            // runs once earlier rows are deleted.
            if (dutySlip != null && !dutySlip.isEmpty() && !"No duty Slip Assigned".equals(dutySlip)) {

                db = lanbeBexFactory.getLanbeBexDatabaseHelper().getWritableDatabase();
                c = db.rawQuery("select * from driver_location where dutySlipNo = ?  limit 40", new String[]{dutySlip});
            } else {
                db = lanbeBexFactory.getLanbeBexDatabaseHelper().getWritableDatabase();
                c = db.rawQuery("select * from driver_location limit 40", null);
            }
            LanbeBexLogger.getInstance().getLog().info("Number of locations to sync is " + c.getCount());
            // Each row adds to list and to ids, so ids holds exactly the stored rows that went
            // into this request, and only those rows can be deleted afterwards.
            if (c.getCount() > 0) {
                while (c.moveToNext()) {

                    // Columns are looked up by name on every row; getColumnIndex gives -1 for a
                    // column the table lacks.
                    String latitude = c.getString(c.getColumnIndex("latitude"));
                    String lastLatitude = c.getString(c.getColumnIndex("lastLatitude"));
                    String longitude = c.getString(c.getColumnIndex("longitude"));
                    String lastLongitude = c.getString(c.getColumnIndex("lastLongitude"));
                    String heading = c.getString(c.getColumnIndex("heading"));
                    String address = c.getString(c.getColumnIndex("address"));
                    String dutySlipNo = c.getString(c.getColumnIndex("dutySlipNo"));
                    // date and lastTimestamp are read as raw longs and passed on unchanged as
                    // gps_timestamp and lastGpsTimestamp.
                    long date = c.getLong(c.getColumnIndex("date"));
                    long lastTimestamp = c.getLong(c.getColumnIndex("lastTimestamp"));
                    String accuracy = c.getString(c.getColumnIndex("accuracy"));
                    String totalDistance = c.getString(c.getColumnIndex("totalDistance"));
                    // Concatenation turns the stored double into text, for example 12.5 becomes
                    // "12.5".
                    String distanceTravel = "" + c.getDouble(c.getColumnIndex("distance_travel"));
                    String networkType = c.getString(c.getColumnIndex("internetType"));
                    String gpsState = c.getString(c.getColumnIndex("gpsState"));
                    float battery = c.getFloat(c.getColumnIndex("battery"));
                    String singleLineEvent = getSingleLineEvent(latitude, lastLatitude, longitude, lastLongitude, heading, address, dutySlipNo, date, lastTimestamp, accuracy, totalDistance, networkType, gpsState, distanceTravel, c.getFloat(c.getColumnIndex("velocity")), battery, c.getString(c.getColumnIndex("dutyState")), lanbeBexFactory);
                    list.add(singleLineEvent);
                    ids.add(c.getInt(c.getColumnIndex("id")));
                    LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob | Single Line event: " + singleLineEvent);
                }
            } else {
                // When no rows are stored, the device's last known location is sent instead so the
                // server still gets a point. Any exception in this block is swallowed, so the
                // upload below still runs, possibly with an empty list.
                try {
                    // If both fine and coarse permission are missing, the method closes the
                    // cursor, quits the thread and returns without uploading. uploadFailed is left
                    // as it was, so startWork reports success.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        c.close();
                        handlerThread.quit();
                        return;
                    }
                    LocationManager locationManager = (LocationManager) lanbeBexFactory.getSystemService(Context.LOCATION_SERVICE);
                    Location location = null;
                    if (locationManager != null) {
                        // GPS is tried first; the network provider is used only when GPS has no
                        // cached fix.
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (location == null && locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (location != null) {
                        String gpsStatus = "off";
                        // Maps the shared GPS status enum to the lowercase text the server
                        // receives; any value other than the three listed becomes unknown.
                        switch (Constants.KEY_GPS_STATUS) {
                            case OFF:
                                gpsStatus = "off";
                                break;
                            case CLAMPED:
                                gpsStatus = "clamped";
                                break;
                            case CLAMPING:
                                gpsStatus = "clamping";
                                break;
                            default:
                                gpsStatus = "unknown";
                        }
                        float speed = 0;
                        // Both branches do the same conversion from metres per second to km/h
                        // (times 18/5, that is 3.6), rounded half up to 3 places; for example 5
                        // m/s gives 18.0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            speed = (float) round(((location.getSpeed() * 18) / 5), 3, BigDecimal.ROUND_HALF_UP);
                        } else {
                            speed = (float) round(((location.getSpeed() * 18) / 5), 3, BigDecimal.ROUND_HALF_UP);
                        }

                        float batteryPercentage = getBatteryPercentage();

                        // A fresh fix has no previous point, so its coordinates fill both the
                        // current and last fields. Both timestamps are the current time in
                        // seconds, address and total distance are empty, and the distance since
                        // the last point is 0.
                        String singleLineEvent = getSingleLineEvent(String.valueOf(location.getLatitude()),
                                String.valueOf(location.getLatitude()),
                                String.valueOf(location.getLongitude()),
                                String.valueOf(location.getLongitude()),
                                String.valueOf(location.getBearing()),
                                "",
                                dutySlip,
                                System.currentTimeMillis() / 1000,
                                System.currentTimeMillis() / 1000,
                                String.valueOf(location.getAccuracy()),
                                "",
                                LanbeBexUtility.getNetworkState(lanbeBexFactory),
                                gpsStatus,
                                "0",
                                speed,
                                batteryPercentage,
                                getDutyState(), lanbeBexFactory);
                        list.add(singleLineEvent);
                        LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob | Single Line event: " + singleLineEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // One close here covers both branches; the permission return above closes the cursor
            // itself.
            c.close();
            Long timestmp = System.currentTimeMillis();
            RequestListener driverBulkUploadRequest = new BulkLocationUpdateRequest(list);
            driverBulkUploadRequest.createRequest();

            // A null reply from this call is treated as a failed upload below.
            SoapPrimitive soapPrimitive = (SoapPrimitive) LanbeBexUtility.sendOrRetryDataToServer(driverBulkUploadRequest);
            // Boolean.valueOf is true only for the text true in any letter case. A null reply or
            // any other text leaves b false, so no rows are deleted.
            boolean b = Boolean.valueOf((soapPrimitive != null) ? String.valueOf(soapPrimitive) : null);

            LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob::: Bulk upload response :" + (soapPrimitive != null ? String.valueOf(soapPrimitive) : null) + " time: " + (System.currentTimeMillis() - timestmp) / 1000);
            if (soapPrimitive == null) {
                uploadFailed = true;
                Toast.makeText(getApplicationContext(), "response amazon is null", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(getApplicationContext(), "Sending datat to server saas" + soapPrimitive, Toast.LENGTH_LONG).show();
            }
            // Rows are deleted one at a time by id, and only after the server confirms. A row
            // whose delete fails is logged and stays in the table for a later query to pick up.
            // The no-duty and fallback events have no id, so nothing is deleted for them.
            if (b) {
                for (int id : ids) {
                    int delete = lanbeBexFactory.getLanbeBexDatabaseHelper().getWritableDatabase().delete("driver_location", "id=" + id, null);
                    if (delete > 0) {
                        LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob::Deleted successfully from DB : " + id);
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob::Failure in deleting records from DB: " + id);
                    }
                }
                // Written only on a confirmed upload; updateDutyParameter compares it with the
                // clock to split app internet time into active and inactive minutes.
                lanbeBexFactory.getPreferences().edit().putLong("last_hb_time", System.currentTimeMillis()).apply();
            }
        } catch (Exception e) {

            LanbeBexLogger.getInstance().getLog().error("LocationDistributorJob::Error in LocationDistributorJob : ", e);
            uploadFailed = true;

        }
        handlerThread.quit();
    }


    /**
     * Builds the duty status text from the stored application state. Passenger pickup gives
     * dispatch until the reached pickup count is above 0, then arrived. Passenger started gives
     * pickup, billing gives drop, and any other state gives an empty string.
     */
    private String getDutyState() {
        LanbeBexLogger.getInstance().getLog().info("LocationDistributorJob:: getDutyState");
        RentMeterEnums.ApplicationStates applicationState = RentMeterDBHandler.getInstance(getApplicationContext()).getApplicationState();
        if (RentMeterEnums.ApplicationStates.PASSENGER_PICKUP.equals(applicationState)) {
            LanbeBexFactory driveFactory = (LanbeBexFactory) getApplicationContext();

            // A count that was never stored defaults to 0, which counts as not yet arrived.
            int reachedPickupCount = driveFactory.getPreferences().getInt("Reached_pickpoint_count", 0);
            if (reachedPickupCount > 0) {
                return "arrived";
            }
            return "dispatch";
        } else if (RentMeterEnums.ApplicationStates.PASSENGER_STARTED.equals(applicationState)) {
            return "pickup";
        } else if (RentMeterEnums.ApplicationStates.BILLING_CALCULATING.equals(applicationState)) {
            return "drop";
        }
        return "";
    }


    /**
     * Joins the given fields, plus device, car and chauffeur values from preferences, into one
     * string of key=value pairs separated by &. HashMap order is not defined, so the keys may not
     * come out in the order they were put. Values are appended as is through their toString text,
     * and a null value appears as null.
     */
    private String getSingleLineEvent(String latitude, String lastLatitude, String longitude, String
            lastLongitude, String heading, String address, String dutySlipNo, long gpsTimestamp, long lastGpsTimestamp, String accuracy, String totalDistance, String networkType, String gpsState, String lastPointDistance, float velocity, float battery, String dutyState, LanbeBexFactory lanbeBexFactory) {

        StringBuilder builder = new StringBuilder();
        Map<String, Object> map = new HashMap<>();
        // Mode 0 is MODE_PRIVATE. These values are read from this named preferences file, not
        // through getPreferences().
        SharedPreferences preferences = lanbeBexFactory.getSharedPreferences("com.lanbebex.carzonrent", 0);
        map.put("deviceId", preferences.getString("device_id", ""));
        map.put("latitude", latitude);
        map.put("lastLatitude", lastLatitude);
        map.put("longitude", longitude);
        map.put("lastLongitude", lastLongitude);
        map.put("heading", heading);
        map.put("address", address);
        map.put("dutySlipNo", dutySlipNo);
        map.put("gps_timestamp", gpsTimestamp);
        map.put("lastGpsTimestamp", lastGpsTimestamp);
        map.put("accuracy", accuracy);
        map.put("totalDistance", totalDistance);
        map.put("networkType", networkType);
        map.put("gpsState", gpsState);
        map.put("lastPointDistance", lastPointDistance);
        map.put("CarStatus", preferences.getString("car_status", ""));
        map.put("CarId", preferences.getString("car_id", ""));
        // Missing chauffeur values default to 0 and missing string values to empty text.
        map.put("ChauffeurId", preferences.getInt("chauffeur_id", 0));
        map.put("ChauffeurStatus", preferences.getInt("chauffeur_status", 0));
        map.put("velocity", velocity);
        map.put("battery", battery);
        map.put("Duty_status", dutyState);

        for (String key : map.keySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(map.get(key));
        }
        return String.valueOf(builder);
    }

    /**
     * Runs only for an "On Duty" label and keeps one DutyReport per slip up to date with minutes
     * of app, service, location service and internet activity. A new report starts with 1 active
     * and 0 inactive minutes for each. Each run adds the time since the report's timestamp and
     * then resets that timestamp to now. Database errors are logged and dropped.
     */
    private void updateDutyParameter(String dutyLabel, String dutySlipNumber) {
        if (dutyLabel.equals("On Duty")) {
            // update the Duty Report, create a new one if none exists
            try {
                LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplicationContext();
                Dao<DutyReport, Integer> dao = lanbeBexFactory.getDutyReportDao();
                List<DutyReport> reports = dao.queryForEq("dutySlipNumber", dutySlipNumber);
                if (reports != null) {
                    // Both services and the network are checked once in this run, and the result
                    // is applied to the whole gap since the last update.
                    boolean isServiceRunning = LanbeBexUtility.isServiceRunning(lanbeBexFactory, LanbeBexService.class);
                    boolean isLocationServiceRunning = LanbeBexUtility.isServiceRunning(lanbeBexFactory, LanbeBexLocationService.class);
                    boolean isNetworkAvailable = LanbeBexNetworkManager.getInstance(lanbeBexFactory).isNetworkAvailable();

                    if (reports.size() == 0) {
                        // no report yet for this duty slip
                        DutyReport dutyReport = new DutyReport();
                        dutyReport.setTimeStamp(new Date());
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
                        dutyReport.setDutySlipNumber(dutySlipNumber);
                        // dao.create returns the number of rows written, which is logged as the
                        // create status.
                        int create = dao.create(dutyReport);
                        LanbeBexLogger.getInstance().getLog().info("New DutyReport::" + dutyReport);
                        LanbeBexLogger.getInstance().getLog().info("Duty Report:: DB:: create status::" + create);
                    } else {
                        // Only the first report found for the slip is updated.
                        DutyReport report = reports.get(0);
                        Date lastUpdatedTime = report.getTimeStamp();
                        // Integer division: 150 seconds gives 2 minutes, and 59 seconds gives 0.
                        long timeDifferenceInSeconds = (new Date().getTime() - lastUpdatedTime.getTime()) / 1000;
                        int timeDifferenceInMins = (int) (timeDifferenceInSeconds / 60);
                        LanbeBexLogger.getInstance().getLog().info("GA::NumberOfUnits" + timeDifferenceInMins);


                        // For a gap over 120 seconds, every minute of the gap counts as inactive
                        // for the app, both services and device internet. Then a fixed 2 minutes
                        // go to app active, and 2 to each service and the network on the side the
                        // current checks give. For example, a 300 second gap adds 5 inactive
                        // minutes to each, then 2 more to one side.
                        if (timeDifferenceInSeconds > 120L) {
                            // gap longer than two minutes: treat it as a pause

                            report.setApplicationInactiveTime(report.getApplicationInactiveTime() + timeDifferenceInMins);
                            report.setLanbeBexServiceInactiveTime(report.getLanbeBexServiceInactiveTime() + timeDifferenceInMins);
                            report.setLanbeBexLocationServiceInactiveTime(report.getLanbeBexLocationServiceInactiveTime() + timeDifferenceInMins);
                            report.setDeviceInternetInactiveTime(report.getDeviceInternetInactiveTime() + timeDifferenceInMins);


                            // appActive time
                            report.setApplicationActiveTime(report.getApplicationActiveTime() + (2));


                            if (isServiceRunning) {
                                report.setLanbeBexServiceActiveTime(report.getLanbeBexServiceActiveTime() + 2);
                            } else {
                                report.setLanbeBexServiceInactiveTime(report.getLanbeBexServiceInactiveTime() + 2);
                            }
                            if (isLocationServiceRunning) {
                                report.setLanbeBexLocationServiceActiveTime(report.getLanbeBexLocationServiceActiveTime() + (2));
                            } else {
                                report.setLanbeBexLocationServiceInactiveTime(report.getLanbeBexLocationServiceInactiveTime() + 2);
                            }

                            if (isNetworkAvailable) {
                                report.setDeviceInternetActiveTime(report.getDeviceInternetActiveTime() + 2);
                            } else {
                                report.setDeviceInternetInactiveTime(report.getDeviceInternetInactiveTime() + 2);
                            }

                        } else {
                            // treat it as a continuation

                            // appActive time
                            report.setApplicationActiveTime(report.getApplicationActiveTime() + timeDifferenceInMins);


                            // For a gap up to 120 seconds, the app gets the whole gap as active
                            // minutes. Each service and the device internet get it as active or
                            // inactive by their current state; a 90 second gap adds 1 minute.
                            if (isServiceRunning) {
                                report.setLanbeBexServiceActiveTime(report.getLanbeBexServiceActiveTime() + timeDifferenceInMins);
                            } else {
                                report.setLanbeBexServiceInactiveTime(report.getLanbeBexServiceInactiveTime() + timeDifferenceInMins);
                            }
                            if (isLocationServiceRunning) {
                                report.setLanbeBexLocationServiceActiveTime(report.getLanbeBexLocationServiceActiveTime() + timeDifferenceInMins);
                            } else {
                                report.setLanbeBexLocationServiceInactiveTime(report.getLanbeBexLocationServiceInactiveTime() + timeDifferenceInMins);
                            }

                            if (isNetworkAvailable) {
                                report.setDeviceInternetActiveTime(report.getDeviceInternetActiveTime() + timeDifferenceInMins);
                            } else {
                                report.setDeviceInternetInactiveTime(report.getDeviceInternetInactiveTime() + timeDifferenceInMins);
                            }

                        }

                        // app internet status calculation
                        long lastHbTime = lanbeBexFactory.getPreferences().getLong("last_hb_time", 0);
                        // A zero default means no confirmed upload yet, so app internet time is
                        // left alone. Otherwise the minutes since the last confirmed upload go to
                        // inactive when they exceed 120000 ms (5 minutes adds 5), or to active,
                        // where under 60000 ms adds 0. The upload runs on the handler thread, so
                        // this may still read the previous run's value.
                        if (lastHbTime > 0) {
                            if ((System.currentTimeMillis() - lastHbTime) > 120000L) {
                                report.setAppInternetInactiveTime((int) (report.getAppInternetInactiveTime() + ((System.currentTimeMillis() - lastHbTime) / 60000)));
                            } else {
                                report.setAppInternetActiveTime((int) (report.getAppInternetActiveTime() + ((System.currentTimeMillis() - lastHbTime) / 60000)));
                            }
                        }

                        // Resetting the timestamp makes the next run count only the time after
                        // this one.
                        report.setTimeStamp(new Date());
                        int update = dao.update(report);
                        LanbeBexLogger.getInstance().getLog().info("New DutyReport::" + report);
                        LanbeBexLogger.getInstance().getLog().info("Duty Report:: DB:: update status::" + update);

                    }
                }
            } catch (SQLException throwables) {
                LanbeBexLogger.getInstance().getLog().info("Duty Report:: DB:: create/update status::Failure");
            }
        }
    }

    /**
     * Builds the BigDecimal from the exact binary value of the double and rounds that value to the
     * given scale; for example 12.34567 at 3 places half up gives 12.346.
     */
    public static double round(double value, int places, int roundingMode) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(places, roundingMode);
        return bigDecimal.doubleValue();
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, which returns the last
     * battery intent without keeping a registration. Level divided by scale gives the percentage,
     * so level 45 of scale 100 gives 45.0. It needs the static context that a job constructor
     * sets, so it must not run before one job instance exists.
     */
    public static float getBatteryPercentage() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        float batteryPct = level / (float) scale;

        return batteryPct * 100;
    }
}
