/*
 * Builds a ten-item parameter list from shared preferences and a location, sends it to the server
 * through one of two LanbeBexUtility request methods, and stores the reply as duty slips through
 * the DAO passed in. The constructor resolves the location once, from cached coordinates in
 * preferences or from the last known GPS or network fix. requestUpcomingDuty then clears every
 * field in its finally block, so any later call on the same instance fails inside the try and
 * returns 0.
 */
package com.lanbebex.carzonrent.businesslogic;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DutyManager {

    private LanbeBexFactory mLanbeBexFactory;
    private SharedPreferences mSharedPreferences;
    private Dao<DutySlipInfo, Integer> mDutySlipInfoDao = null;

    /**
     * Set once in the constructor, so the coordinates sent are those known when the manager was
     * built, not when the request runs; null when nothing could be found.
     */
    private Location mLocation;

    public DutyManager(Dao<DutySlipInfo, Integer> dutySlipInfoDao, LanbeBexFactory lanbeBexFactory) {
        this.mDutySlipInfoDao = dutySlipInfoDao;
        this.mLanbeBexFactory = lanbeBexFactory;
        this.mSharedPreferences = mLanbeBexFactory.getPreferences();
        // Has to run after the factory and preferences are assigned, because getLocation reads
        // both preferences and the location service through mLanbeBexFactory.
        this.mLocation = getLocation();
    }

    /**
     * Request the upcoming duty slip.
     */
    public int requestUpcomingDuty() {
        // The try covers building the parameters as well as the network call and the save, so a
        // failure in any of them ends in the catch below and the method returns 0.
        try {
            List<String> invokeParams = new ArrayList<>();
            /** InvokeParams order is :
             * index = 0   --   deviceId.
             * index = 1   --   car status.
             * index = 2   --   latitude.
             * index = 3   --   longitude.
             * index = 4   --   location time in seconds.
             * index = 5   --   MDM version present (1) or not (0)
             * index = 6   --   carId
             * index = 7   --   vendor login (1) or not (0).
             * index = 8   --   chauffeurId.
             * index = 9   --   chauffeur duty status.
             */

            invokeParams.add(mSharedPreferences.getString("device_id", ""));
            invokeParams.add(mSharedPreferences.getString("car_status", ""));
            // With no location, latitude, longitude and time are each sent as empty strings, so
            // the list still has all ten positions in the order given above.
            invokeParams.add(mLocation == null ? "" : (mLocation.getLatitude()) + "");
            invokeParams.add(mLocation == null ? "" : mLocation.getLongitude() + "");
            // Location time is in milliseconds, so it is divided by 1000. For example, 1234567890
            // ms becomes "1234567".
            invokeParams.add(mLocation == null ? "" : (mLocation.getTime() / 1000) + "");
            // Only the presence of an MDM version is sent: any non-empty stored value gives "1",
            // and a missing or empty value gives "0".
            invokeParams.add(mSharedPreferences.getString("MDM_VERSION", "").length() > 0 ? "1" : "0");
            invokeParams.add(mSharedPreferences.getString("car_id", ""));

            // A missing vendor_login key reads as false and is sent as "0".
            invokeParams.add(!mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false) ? "0" : "1");

            // Missing chauffeur keys default to 0 and are sent as "0".
            int chauffeurId = mLanbeBexFactory.getPreferences().getInt("chauffeur_id", 0);
            int chauffeurStatus = mLanbeBexFactory.getPreferences().getInt("chauffeur_status", 0);

            invokeParams.add(chauffeurId + "");
            invokeParams.add(chauffeurStatus + "");


            LanbeBexLogger.getInstance().getLog().info("Polling Server for duty slip");

            String result;
            // A positive chauffeur_id selects the chauffeur request. Zero, a negative value or a
            // missing key selects the general request. Both receive the same array.
            if (mSharedPreferences.getInt("chauffeur_id", 0) > 0) {
                result = LanbeBexUtility.requestDutyDataForChauffeur(mLanbeBexFactory, invokeParams.toArray(new String[]{}));
            } else {
                result = LanbeBexUtility.requestDutyDataFromServer(mLanbeBexFactory, invokeParams.toArray(new String[]{}));
            }
            LanbeBexLogger.getInstance().getLog().info("Polling duty slip::Result::" + result);
            // The method returns whatever saveDutySlip reports for the raw server reply.
            return LanbeBexUtility.saveDutySlip(mLanbeBexFactory, result, mDutySlipInfoDao);
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Polling duty slip::Error::" + e);
            return 0;
        } finally {
            // Runs on success and on failure alike, dropping the references to the DAO, factory,
            // preferences and location.
            mDutySlipInfoDao = null;
            mLanbeBexFactory = null;
            mSharedPreferences = null;
            mLocation = null;
        }
    }

    /**
     * Uses the cached cor_lat and cor_lang strings with cor_time (in seconds) when all three are
     * present and under two minutes old. Otherwise it asks the LocationManager for the last GPS
     * fix, then for the last network fix. It returns null when fine-location permission is missing
     * or neither provider has a fix.
     */
    private Location getLocation() {
        SharedPreferences sharedPreferences = mLanbeBexFactory.getPreferences();
        String latitude = sharedPreferences.getString("cor_lat", null);
        String longitude = sharedPreferences.getString("cor_lang", null);
        long dateTime = sharedPreferences.getLong("cor_time", 0);

        Location location = null;
        long currentServerTime = System.currentTimeMillis() / 1000;
        long diff = currentServerTime - dateTime;
        // Math.abs makes a stored time ahead of the clock count as stale too. toMinutes truncates:
        // a gap of 119 s gives 1 and the cache is used, while 120 s gives 2 and a fresh fix is
        // requested.
        long diffMinutes = TimeUnit.SECONDS.toMinutes(Math.abs(diff));
        // A dateTime of 0 is the default used when cor_time was never stored.
        if (latitude == null || longitude == null || dateTime == 0 || diffMinutes >= 2) {
            LocationManager lm = (LocationManager) mLanbeBexFactory.getSystemService(Context.LOCATION_SERVICE);

            // Only ACCESS_FINE_LOCATION is checked; without it no provider is queried and null is
            // returned.
            if (ActivityCompat.checkSelfPermission(mLanbeBexFactory, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return location;
            }

            if (lm != null) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // The network provider is tried only when GPS had no last fix.
            if (location == null) {
                if (lm != null) {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } else {
            // Rebuilds a Location from the cached strings. parseDouble throws
            // NumberFormatException on non-numeric text, and nothing here catches it, so the
            // exception leaves the constructor.
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            // Converts the stored seconds back to milliseconds, so requestUpcomingDuty's division
            // by 1000 recovers the stored value.
            location.setTime(dateTime * 1000);
        }


        return location;
    }
}
