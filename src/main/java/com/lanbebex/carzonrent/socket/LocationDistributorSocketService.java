/*
 * Runs as an IntentService that, for each intent carrying a DUTY_SLIP extra, collects driver
 * location events and sends them as one JSON array over the STOMP socket held by LanbeBexService.
 * Events come from up to 40 rows of the driver_location table, plus the no-duty last known
 * location when no slip is assigned. When the table yields no rows, the device's last known GPS or
 * network fix is used instead. getSingleLineEvent gives every source the same JSON shape and adds
 * device, car and chauffeur values from app preferences. On Android O and later, onCreate promotes
 * the service to the foreground.
 */
package com.lanbebex.carzonrent.socket;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.model.DriverLocation;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;
import com.lanbebex.carzonrent.service.LanbeBexService;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.SocketUtility;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationDistributorSocketService extends IntentService {
    /**
     * Channel and notification ID used only for the foreground notification posted in onCreate.
     */
    private static final String CHANNEL_ID = "LocaDistriSock";
    private static final String CHANNEL_NAME = "LocaDistriSockService";
    private static final int NOTIFICATION_ID = 3;
    public LocationDistributorSocketService() {
        super(LocationDistributorSocketService.class.getName());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Below O no channel is created and startForeground is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            synchronized(this) {
                // Low importance with no sound keeps the ongoing notification silent, and
                // VISIBILITY_PRIVATE hides its content on a secure lock screen.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                channel.setLightColor(Color.RED);
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager service = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                service.createNotificationChannel(channel);
                // The notification has no title, text or icon; it is built only to pass to
                // startForeground.
                Notification notification = new Notification.Builder(this, CHANNEL_ID)
                        .build();
                // From TIRAMISU on, the location foreground-service type is passed along with the
                // notification.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    startForeground(NOTIFICATION_ID, notification);
                }else {
                    startForeground(NOTIFICATION_ID, notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                }
            }
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without extras are ignored. If extras exist but DUTY_SLIP is missing, the value
        // is null, which counts as no duty.
        if (intent.getExtras() != null) {
            String mCurrentDutySlipNo = intent.getExtras().getString("DUTY_SLIP");
            sendDriverLocationToServer(mCurrentDutySlipNo);
        }

    }

    /**
     * Builds the event array in three stages (the no-duty cached location, the stored rows, then
     * the device fallback) and sends it in a separate try. If any reading step throws, the method
     * logs the error and returns without sending.
     */
    public void sendDriverLocationToServer(String dutySlip) {
        String query;
        String[] parameters = null;
        Cursor cursor = null;
        String latitude, latitudeLast, longitude, longitudeLast;
        String heading, address, dutySlipNumber;
        long date;
        String accuracy, totalDistance, networkType, gpsState;
        String distanceTravel;
        Location location;
        long epochTime;
        String gpsCurrentState;
        org.json.JSONArray jsonArray = null;
        try {
            LanbeBexLogger.getInstance().getLog().debug("LocationDistributorSocketService : inside saveDriverLoc");
            jsonArray = new JSONArray();
            // Both null and the literal No duty Slip Assigned mean no active duty; the same test
            // picks the query below.
            if (dutySlip == null || "No duty Slip Assigned".equals(dutySlip)) {
                if (LanbeBexLocationService.lastKnownLocationWhenNoDuty != null) {
                    DriverLocation lastLocationWhenNoDuty = LanbeBexLocationService.lastKnownLocationWhenNoDuty;
                    // Clears the address on the shared static DriverLocation itself, so later
                    // readers of lastKnownLocationWhenNoDuty also see an empty address.
                    lastLocationWhenNoDuty.setAddress("");
                    JSONObject jsonObject = getSingleLineEvent(
                            lastLocationWhenNoDuty.getLatitude(),
                            lastLocationWhenNoDuty.getLastLatitude(),
                            lastLocationWhenNoDuty.getLongitude(),
                            lastLocationWhenNoDuty.getLastLongitude(),
                            lastLocationWhenNoDuty.getHeading(),
                            lastLocationWhenNoDuty.getAddress(),
                            lastLocationWhenNoDuty.getDutySlipNo(),
                            lastLocationWhenNoDuty.getDate(),
                            lastLocationWhenNoDuty.getLastTimestamp(),
                            lastLocationWhenNoDuty.getAccuracy(),
                            lastLocationWhenNoDuty.getTotalDistance(),
                            lastLocationWhenNoDuty.getInternetType(),
                            lastLocationWhenNoDuty.getGpsState(),
                            String.valueOf(lastLocationWhenNoDuty.getDistanceTravel())
                    );
                    LanbeBexLogger.getInstance().getLog().info("LocationDistributorSocketService::: Since there is no duty currently active, taking a look at lastKnownLocationWhenNoDuty");
                    jsonArray.put(jsonObject);
                } else {
                    LanbeBexLogger.getInstance().getLog().info("LocationDistributorSocketService::: There is no active duty, but neither is there any lastKnownLocationWhenNoDuty");
                }
            }

            location = null;

            // With a slip, only that slip's rows are read; without one, any 40 rows are read
            // whatever their slip. Neither query has ORDER BY, so when more rows exist, which 40
            // return is left to SQLite.
            if (dutySlip != null && !"No duty Slip Assigned".equals(dutySlip)) {
                query = "select * from driver_location where dutySlipNo = ?  limit 40";
                parameters = new String[]{dutySlip};
                cursor = ((LanbeBexFactory) getApplicationContext()).getLanbeBexDatabaseHelper().getWritableDatabase().rawQuery(query, parameters);
            } else {
                query = "select * from driver_location limit 40";
                cursor = ((LanbeBexFactory) getApplicationContext()).getLanbeBexDatabaseHelper().getWritableDatabase().rawQuery(query, null);
            }

            LanbeBexLogger.getInstance().getLog().debug(cursor.getCount());
            // Stored rows take precedence; the device-location fallback runs only when the query
            // returns none.
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    latitudeLast = cursor.getString(cursor.getColumnIndex("lastLatitude"));
                    longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                    longitudeLast = cursor.getString(cursor.getColumnIndex("lastLongitude"));
                    heading = cursor.getString(cursor.getColumnIndex("heading"));

                    // Only the final location keeps its address
                    address = cursor.getString(cursor.getColumnIndex("address"));
                    // Example: an address of final_location is sent unchanged, any other text
                    // becomes empty, and a null address stays null.
                    if (address != null && !"final_location".equals(address)) {
                        address = "";
                    }

                    dutySlipNumber = cursor.getString(cursor.getColumnIndex("dutySlipNo"));
                    date = cursor.getLong(cursor.getColumnIndex("date"));
                    epochTime = cursor.getLong(cursor.getColumnIndex("lastTimestamp"));

                    accuracy = cursor.getString(cursor.getColumnIndex("accuracy"));
                    totalDistance = cursor.getString(cursor.getColumnIndex("totalDistance"));
                    networkType = cursor.getString(cursor.getColumnIndex("internetType"));
                    gpsState = cursor.getString(cursor.getColumnIndex("gpsState"));
                    // distance_travel is read as a double and turned into text, so 0 becomes 0.0.
                    distanceTravel = "" + cursor.getDouble(cursor.getColumnIndex("distance_travel"));


                    JSONObject jsonObject = getSingleLineEvent(latitude, latitudeLast, longitude, longitudeLast, heading,
                            address, dutySlipNumber, date, epochTime, accuracy, totalDistance, networkType, gpsState, distanceTravel);
                    jsonArray.put(jsonObject);
                    LanbeBexLogger.getInstance().getLog().info("LocationDistributorSocketService | Single Line event: " + jsonObject);
                }
                // Closed once iteration ends; the finally block covers the paths that throw before
                // this point.
                cursor.close();
            } else {
                try {
                    LocationManager mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                    //noinspection MissingPermission
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        LanbeBexLogger.getInstance().getLog().info("LocationDistributorSocketService::: Location permission not granted");

                    }else{
                        if(mLocationManager != null) {
                            // The GPS fix is tried first, then the network fix. If both are null,
                            // nothing is added.
                            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                        if(location == null && mLocationManager != null){
                            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if(location != null) {
                            String networkNew = LanbeBexUtility.getNetworkState(this);

                            // Maps the shared GPS status value to the lower-case text the server
                            // receives; any other value becomes unknown.
                            switch (Constants.KEY_GPS_STATUS) {
                                case CLAMPING:
                                    gpsCurrentState = "clamping";
                                    break;
                                case CLAMPED:
                                    gpsCurrentState = "clamped";
                                    break;
                                case OFF:
                                    gpsCurrentState = "off";
                                    break;
                                default:
                                    gpsCurrentState = "unknown";
                                    break;

                            }
                            // The current and last coordinates are the same fix, and both
                            // timestamps are the current time in whole seconds, so 12345678 ms
                            // gives 12345. Total distance is empty and last distance is 0.
                            JSONObject jsonObject = getSingleLineEvent(String.valueOf(location.getLatitude()), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), String.valueOf(location.getLongitude()), String.valueOf(location.getBearing()),
                                    "", dutySlip, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, String.valueOf(location.getAccuracy()), "",
                                    networkNew, gpsCurrentState, "0");
                            jsonArray.put(jsonObject);
                            LanbeBexLogger.getInstance().getLog().info("LocationDistributorSocketService | Single Line event: " + jsonObject);
                        }
                    }
                } catch (Exception ex) {
                    // Errors in the fallback are printed, not logged, and do not stop the send
                    // below.
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // A failure while reading the table or building events returns before the send, so no
            // partial array is transmitted.
            LanbeBexLogger.getInstance().getLog().error("Error in LocationDistributorSocketService : ", ex);
            return;
        } finally {
            // Closes the cursor on every path, including the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            LanbeBexLogger.getInstance().getLog().info("LocationDistributorSocketService::: Bulk upload request");
            // Nothing is sent when the socket is absent or disconnected, and the collected array
            // is then discarded. The destination embeds car_id from preferences, so car_id 57
            // gives /driver-comm/driver/57/location.save. An empty array is still sent, as [].
            if (LanbeBexService.sStompSocket != null && LanbeBexService.sStompSocket.isConnected()) {
                LanbeBexLogger.getInstance().getLog().info("Json Array::" + jsonArray);
                // Send the collected locations to the socket server for this car
                LanbeBexService.sStompSocket.send(
                        MessageFormat.format("/driver-comm/driver/{0}/location.save",
                                ((LanbeBexFactory) getApplicationContext()).getPreferences().getString("car_id", "")),
                        SocketUtility.getSocketHeaders(this),
                        String.valueOf(jsonArray)
                );
            }
        } catch (Exception ex) {
            // Send errors are only logged; the method returns normally either way.
            LanbeBexLogger.getInstance().getLog().error("Error in LocationDistributorSocketService : ", ex);
        }
    }

    /**
     * Coordinates, heading, accuracy and distances are put as strings, timestamps as longs and
     * chauffeur fields as ints, so the server receives the position values as JSON strings.
     */
    private JSONObject getSingleLineEvent(String latitude, String lastLatitude, String longitude, String lastLongitude, String heading,
                                          String address, String dutySlipNo, long date, long lastTimestamp, String accuracy, String totalDistance, String networkType, String gpsState,
                                          String lastDistance) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("device_id", ((LanbeBexFactory) getApplicationContext()).getPreferences().getString("device_id", ""));
            jsonObject.put("lat", latitude);
            jsonObject.put("last_lat", lastLatitude);
            jsonObject.put("lng", longitude);
            jsonObject.put("last_lng", lastLongitude);
            jsonObject.put("heading", heading);
            jsonObject.put("address", address);
            jsonObject.put("dutyslip_nr", dutySlipNo);
            jsonObject.put("timestamp", date);
            jsonObject.put("last_timestamp", lastTimestamp);
            jsonObject.put("accuracy", accuracy);
            jsonObject.put("totalDistance", totalDistance);
            jsonObject.put("last_distance",lastDistance);
            // velocity is always 0.0. Putting null for velocity_direction removes that key, so it
            // never appears in the output.
            jsonObject.put("velocity", 0.0);
            jsonObject.put("velocity_direction", null);
            jsonObject.put("networkType", networkType);
            jsonObject.put("gpsState", gpsState);
            // When absent from preferences, car_status and car_id default to empty strings, and
            // the chauffeur ID and status default to 0.
            jsonObject.put("car_status", ((LanbeBexFactory) getApplicationContext()).getPreferences().getString("car_status", ""));
            jsonObject.put("car_id", ((LanbeBexFactory) getApplicationContext()).getPreferences().getString("car_id", ""));
            jsonObject.put("ChauffeurId", ((LanbeBexFactory) getApplicationContext()).getPreferences().getInt("chauffeur_id", 0));
            jsonObject.put("ChauffeurStatus", ((LanbeBexFactory) getApplicationContext()).getPreferences().getInt("chauffeur_status", 0));
        } catch (Exception ex) {
            LanbeBexLogger.getInstance().getLog().info("Error in creating JSON Object. Reason:" + ex);
        }

        return jsonObject;
    }
}
