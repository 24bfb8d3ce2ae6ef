/*
 * Static helpers used across the app's screens and services, grouped by the section headings
 * below. They read settings from SharedPreferences and the factory, and query platform services
 * for device, network, location and screen state. They also fetch and store duty slips, send SOAP
 * calls with retries, upload a dump of the process log, prepare picked or captured images for
 * upload, and build the JSON bodies of REST requests. The only state kept between calls is the
 * ringtone that playSound() last started, guarded by the class lock.
 */
package com.lanbebex.carzonrent.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RequestListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.model.MoreOption;
import com.lanbebex.carzonrent.service.LanbeBexService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Response;

public class LanbeBexUtility {

    /**
     * Name of the preferences file that clearAllPreferences() empties.
     */
    private static final String PREFERENCES_NAME = "com.lanbebex.carzonrent";
    /**
     * SOAP namespace; joined with the method name it also forms the log upload's SOAP action.
     */
    private static final String WEBSERVICE_NAMESPACE = "http://tempuri.org/";
    private static final String UPLOAD_LOG_METHOD = "UploadLogFile";
    /**
     * Milliseconds HttpTransportSE waits on each SOAP call.
     */
    private static final int SOAP_TIMEOUT = 60000;
    /**
     * A call that fails every time returns null after three attempts with two 2-second waits
     * between them.
     */
    private static final int SOAP_TRIES = 3;
    private static final long SOAP_RETRY_WAIT = 2000L;
    /**
     * Sampling bound and JPEG quality (0 to 100) used by compressImage().
     */
    private static final int MAX_IMAGE_SIDE = 1280;
    private static final int IMAGE_QUALITY = 70;
    /**
     * A saved location at least this many whole minutes old is ignored by getLocation(), so the
     * real window is under 120 seconds.
     */
    private static final long LOCATION_CACHE_MINUTES = 2;
    /**
     * Delay before the floating-logo check, giving the next screen time to resume.
     */
    private static final long FLOATING_LOGO_DELAY = 1000L;
    /**
     * Wake lock timeout in milliseconds; the lock releases itself after 10 seconds.
     */
    private static final long SCREEN_WAKE_TIME = 10000L;
    /**
     * Compared ignoring case in getDutyLabel().
     */
    private static final String NO_DUTY_SLIP = "No duty Slip Assigned";

    /**
     * The ringtone playSound() last started and its raw resource id, read and written only inside
     * the synchronized playSound().
     */
    private static Ringtone sRingtone;
    private static int sRingtoneRes;

    // ------------------------------------------------------------------------------------------
    // Session, device and settings
    // ------------------------------------------------------------------------------------------

    /**
     * Empties the app's preferences. Written at once, since a logout may end the process right
     * after.
     */
    public static void clearAllPreferences(Context context) {
        // commit() writes synchronously, unlike apply(), so the file is already empty when this
        // returns.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::clearAllPreferences");
    }

    /**
     * Applies the given language ("en", "hi", ...) to the default locale and to the resources of
     * the context. Nothing changes when no language is saved.
     */
    public static void changeLanguage(Context context, String language) {
        if (context == null || language == null || language.trim().isEmpty()) {
            return;
        }
        // The text is trimmed first, so " hi " gives the locale for "hi".
        Locale locale = new Locale(language.trim());
        // This also changes the process-wide default locale, which any later formatting without an
        // explicit locale uses.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy of the current configuration, so only the locale changes.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Only this context's Resources are updated; other contexts keep their configuration until
        // the language is applied to them too.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::changeLanguage::" + language);
    }

    /** The device's IMEI, or null when there is no telephony or no permission to read it. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            // Android 8 (API 26) and later use getImei(); older versions use the deprecated
            // getDeviceId().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei();
            }
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::getDeviceId::" + e);
            return null;
        }
    }

    /** The SIM card's serial number, or null when there is none or no permission to read it. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getSimSerial(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            return telephonyManager.getSimSerialNumber();
        } catch (SecurityException e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::getSimSerial::" + e);
            return null;
        }
    }

    /** The hardware serial number, or null without the permission to read it. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getDeviceSerialNumber() {
        try {
            // From API 26 the serial comes from Build.getSerial(), which needs a permission; older
            // versions read the Build.SERIAL field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            }
            return Build.SERIAL;
        } catch (SecurityException e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::getDeviceSerialNumber::" + e);
            return null;
        }
    }

    /** The SaaS build is the one whose SaaS server URL is set. */
    public static boolean isSaasVarient() {
        // True for any URL starting with "http", "https" included; any other value means the
        // standard build.
        return com.lanbebex.app.carzonrent.util.ServerUtilities.SERVER_URL_SAAS.startsWith("http");
    }

    /** Whether the city is one of the cities that require a commercial badge. */
    public static boolean contains(String city) {
        if (city == null) {
            return false;
        }
        // An enum name matches either as written or with underscores read as spaces, ignoring
        // case: a constant X_Y matches "x_y" and "x y".
        String name = city.trim();
        for (RentMeterEnums.CommercialBadgeCity badgeCity : RentMeterEnums.CommercialBadgeCity.values()) {
            if (badgeCity.name().equalsIgnoreCase(name) || badgeCity.name().replace('_', ' ').equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Services, screen and sound
    // ------------------------------------------------------------------------------------------

    /** Asks LanbeBexService to stop itself; stops it directly when it cannot be started from here. */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, LanbeBexService.class);
        // The extra's value is the same text as its key; the service, started with it, stops
        // itself.
        intent.putExtra(Constants.STOP_LANBEBEX_SERVICE, Constants.STOP_LANBEBEX_SERVICE);
        try {
            // startService() can be refused, for example while the app is in the background; the
            // fallback stops the service directly.
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::stopService::" + e);
            context.stopService(new Intent(context, LanbeBexService.class));
        }
    }

    /** Whether a service of the given class runs in this app now. */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service; newer Android versions list only this
        // app's own services.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // Services are matched by fully qualified class name.
            if (service.service != null && serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of the app's screens is in front of the user. */
    public static boolean isApplicationForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only processes the system ranks as foreground count.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            // A process counts when its name is the package name or its package list holds the
            // package.
            if (packageName.equals(process.processName)) {
                return true;
            }
            if (process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (packageName.equals(pkg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tells LanbeBexService whether to show its floating logo: shown while none of the app's
     * screens is in front. Screens call this on resume and on pause; the check runs a moment
     * later, once the next screen (if any) has come up.
     */
    public static void sendBroadCastToService(Context context) {
        // Uses the application context, so the delayed task keeps no screen alive.
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs after the delay: when screen A pauses and screen B resumes within
                // that second, the app is still in front and show_floating_icon is false.
                boolean showFloatingIcon = !isApplicationForeground(appContext);
                Intent intent = new Intent("lanbebex_floating_logo");
                // setPackage limits the broadcast to receivers in this app.
                intent.setPackage(appContext.getPackageName());
                intent.putExtra("show_floating_icon", showFloatingIcon);
                appContext.sendBroadcast(intent);
            }
        }, FLOATING_LOGO_DELAY);
    }

    /** Whether the GPS location provider is switched on. */
    public static boolean isLocationProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, not network location.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Turns the screen on for a few seconds, so a new duty slip is seen. */
    @SuppressWarnings("deprecation")
    public static void unlockScreen(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // An interactive device already has its screen on, so no lock is taken.
            if (powerManager == null || powerManager.isInteractive()) {
                return;
            }
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired;
            // ON_AFTER_RELEASE keeps it on a little after the lock ends.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "LanbeBex:DutySlip");
            // A timed acquire: the lock releases itself after SCREEN_WAKE_TIME, so no release()
            // call is needed.
            wakeLock.acquire(SCREEN_WAKE_TIME);
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::unlockScreen::screen turned on");
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::unlockScreen::" + e);
        }
    }

    /**
     * Plays a raw sound of the app. A sound still playing is not started again, so a caller may
     * call this every second.
     */
    public static synchronized void playSound(Context context, int rawResource) {
        try {
            // A repeat call for the sound that is still playing returns here, so a caller running
            // once a second does not restart it.
            if (sRingtone != null && sRingtoneRes == rawResource && sRingtone.isPlaying()) {
                return;
            }
            // A different sound, or one that has finished, stops the previous ringtone first.
            if (sRingtone != null) {
                sRingtone.stop();
            }
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + rawResource);
            sRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
            sRingtoneRes = rawResource;
            // getRingtone() may return null, so play() is called only on a ringtone that exists.
            if (sRingtone != null) {
                sRingtone.play();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::playSound::" + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Screens
    // ------------------------------------------------------------------------------------------

    /** A non-cancelable progress dialog with the given message, already shown. */
    public static ProgressDialog initializeProgressDialog(Context context, @StringRes int message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(message));
        progressDialog.setCancelable(false);
        // show() can throw when the screen is finishing; the dialog is still returned, unshown, so
        // callers can dismiss it as usual.
        try {
            progressDialog.show();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::initializeProgressDialog::" + e);
        }
        return progressDialog;
    }

    /** An entry of the more-options list. */
    public static MoreOption setMoreOption(Context context, String name, @DrawableRes int icon) {
        return new MoreOption(name, ContextCompat.getDrawable(context, icon));
    }

    // ------------------------------------------------------------------------------------------
    // Location and network
    // ------------------------------------------------------------------------------------------

    /**
     * The car's current location: the one the location feed saved (cor_lat/cor_lang) when it is
     * less than two minutes old, else the last fix of the location service, else the newest fix
     * the device holds. Null when none is known.
     */
    public static Location getLocation(LanbeBexFactory factory, String callerTag) {
        SharedPreferences preferences = factory.getPreferences();
        String latitude = preferences.getString("cor_lat", null);
        String longitude = preferences.getString("cor_lang", null);
        long savedTime = preferences.getLong("cor_time", 0);
        // cor_time is in seconds. Saved at 1000 s and read at 1119 s gives 119 s, which is 1
        // minute, so the location is used; at 1120 s it gives 2 and is not. abs() also rejects a
        // time far in the future.
        long minutes = TimeUnit.SECONDS.toMinutes(Math.abs(System.currentTimeMillis() / 1000 - savedTime));
        Location location = null;
        // A time of zero means nothing was saved.
        if (latitude != null && longitude != null && savedTime != 0 && minutes < LOCATION_CACHE_MINUTES) {
            try {
                location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(latitude));
                location.setLongitude(Double.parseDouble(longitude));
                // Location time is in milliseconds, hence the × 1000.
                location.setTime(savedTime * 1000);
            } catch (NumberFormatException e) {
                // Unparseable saved text falls through to the next source.
                location = null;
            }
        }
        if (location == null) {
            // Fallbacks in order: the factory's shared mLocation, then the device's last known
            // location.
            location = LanbeBexFactory.mLocation;
        }
        if (location == null) {
            location = factory.GetLastKnownLocation();
        }
        LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::getLocation::" + callerTag + "::" + location);
        return location;
    }

    /** The kind of the active connection: "WIFI", "2G", "3G", "4G", "5G", "NONE" or "UNKNOWN". */
    @SuppressWarnings("deprecation")
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as NONE.
            if (networkInfo == null || !networkInfo.isConnected()) {
                return "NONE";
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                // Other transports return their type name upper-cased, or UNKNOWN when the name is
                // null.
                return networkInfo.getTypeName() == null ? "UNKNOWN" : networkInfo.getTypeName().toUpperCase(Locale.US);
            }
            // Mobile subtypes are grouped by generation; IWLAN counts as 4G, and any subtype not
            // listed gives UNKNOWN.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "UNKNOWN";
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::getNetworkState::" + e);
            return "UNKNOWN";
        }
    }

    // ------------------------------------------------------------------------------------------
    // Duties
    // ------------------------------------------------------------------------------------------

    /** "On Duty" while a duty slip is assigned, else "Off Duty". */
    public static String getDutyLabel(String dutySlip) {
        // Null, blank and the placeholder text in any case all mean no slip.
        if (dutySlip == null || dutySlip.trim().isEmpty() || NO_DUTY_SLIP.equalsIgnoreCase(dutySlip)) {
            return "Off Duty";
        }
        return "On Duty";
    }

    /** The duties saved as a JSON list, or null when nothing (or nothing readable) is saved. */
    public static List<AcceptedDuty> loadAcceptedDutiesFromJSON(String savedJsonForDuty) {
        if (savedJsonForDuty == null || savedJsonForDuty.trim().isEmpty()) {
            return null;
        }
        try {
            // The TypeToken keeps the list's element type for Gson; malformed JSON ends in the
            // catch and gives null.
            return new Gson().fromJson(savedJsonForDuty, new TypeToken<List<AcceptedDuty>>() {
            }.getType());
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::loadAcceptedDutiesFromJSON::" + e);
            return null;
        }
    }

    /**
     * Forgets the duties finished on this device, once everything done offline has reached the
     * server.
     */
    public static void removeFinishedDuty(LanbeBexFactory factory) {
        // apply() writes in the background, while the in-memory preferences change at once.
        factory.getPreferences().edit().remove("finished_duty").apply();
        LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::removeFinishedDuty");
    }

    /**
     * Asks the server for a new duty slip of a car driven by a logged-in chauffeur. The params are
     * the ones DutyManager lists: device id, car status, latitude, longitude, fix time (s), MDM
     * present, car id, vendor login, chauffeur id, chauffeur status. Returns the server's answer,
     * or null when there is none.
     */
    public static String requestDutyDataForChauffeur(LanbeBexFactory factory, String... params) {
        // Ten params are needed, indexes 0 to 9.
        if (params == null || params.length < 10) {
            return null;
        }
        // The params are passed in the order this RequestApiUtility method takes them: device id,
        // MDM, latitude, longitude, location time, car id, car status, chauffeur id and chauffeur
        // status; the vendor login at index 7 is not sent.
        String json = RequestApiUtility.getJsonRequestForDutySlipForChauffeurLogin(params[0], params[5], params[2],
                params[3], params[4], params[6], params[1], params[8], params[9]);
        return postDutySlipRequest(factory, json);
    }

    /**
     * Asks the server for a new duty slip of the car alone, when no chauffeur is logged in. Vendors
     * and devices without an id get none. Same params as requestDutyDataForChauffeur.
     */
    public static String requestDutyDataFromServer(LanbeBexFactory factory, String... params) {
        // Needs indexes 0 to 7; a vendor login of "1" or a null or empty device id means no
        // request is sent.
        if (params == null || params.length < 8 || "1".equals(params[7]) || params[0] == null || params[0].isEmpty()) {
            return null;
        }
        // Without a chauffeur the request leaves out ChauffeurId and ChauffeurStatus.
        String json = RequestApiUtility.getJsonRequestForDutySlipForChauffeurLogin(params[0], params[5], params[2],
                params[3], params[4], params[6], params[1], null, null);
        return postDutySlipRequest(factory, json);
    }

    private static String postDutySlipRequest(LanbeBexFactory factory, String json) {
        // A null body from the request builder means nothing is sent.
        if (json == null) {
            return null;
        }
        try {
            LanbeBexLogger.getInstance().getLog().info("GetDutySlip_WithDeviceIdentification::Request::" + json);
            // The JSON is posted with a UTF-8 JSON content type.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Response<String> response = factory.getRetrofitClientForString().create(RestApi.class)
                    .getDutySlip_WithDeviceIdentification(body).execute();
            if (response.isSuccessful()) {
                return response.body();
            }
            // A non-2xx answer is logged with its status code and gives null.
            LanbeBexLogger.getInstance().getLog().info("GetDutySlip_WithDeviceIdentification::HTTP " + response.code());
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("GetDutySlip_WithDeviceIdentification::Exception::" + e);
        }
        return null;
    }

    /**
     * Stores the duty slips in the server's answer (one slip object, or a list of them) so that
     * DutySlipActivity shows them. A slip already waiting is updated. Returns 1 when a new slip was
     * stored, else 0.
     */
    public static int saveDutySlip(LanbeBexFactory lanbeBexFactory, String result, Dao<DutySlipInfo, Integer> dutySlipInfoDao) {
        if (result == null || dutySlipInfoDao == null) {
            return 0;
        }
        int saved = 0;
        try {
            for (DutySlipInfo dutySlip : parseDutySlips(result)) {
                String dutySlipNumber = dutySlip.getDutySlipNumber();
                // Slips without a number, including the text "null", are skipped.
                if (dutySlipNumber == null || dutySlipNumber.trim().isEmpty() || "null".equals(dutySlipNumber)) {
                    continue;
                }
                // SelectArg binds the number as a query parameter instead of writing it into the
                // SQL.
                List<DutySlipInfo> waiting = dutySlipInfoDao.queryBuilder().where()
                        .eq("dutySlipNumber", new SelectArg(dutySlipNumber)).query();
                if (waiting != null && !waiting.isEmpty()) {
                    // Takes over the stored row's id, so update() overwrites that row instead of
                    // adding a second one.
                    dutySlip.setId(waiting.get(0).getId());
                    dutySlipInfoDao.update(dutySlip);
                    LanbeBexLogger.getInstance().getLog().info("Duty slip already waiting, updated::" + dutySlipNumber);
                } else {
                    dutySlipInfoDao.create(dutySlip);
                    // An answer with three slips, one already waiting, creates two rows and
                    // returns 1.
                    saved = 1;
                    LanbeBexLogger.getInstance().getLog().info("Duty slip saved::" + dutySlipNumber);
                    if (lanbeBexFactory != null) {
                        lanbeBexFactory.trackEvent("Notification", "Received", "Duty Slip");
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or database error ends the loop; rows already written stay, and saved
            // keeps its value.
            LanbeBexLogger.getInstance().getLog().error("LanbeBexUtility::saveDutySlip", e);
        }
        return saved;
    }

    private static List<DutySlipInfo> parseDutySlips(String result) throws JSONException {
        List<DutySlipInfo> dutySlips = new ArrayList<>();
        String text = result.trim();
        if (text.isEmpty()) {
            return dutySlips;
        }
        // nextValue() yields a JSONObject, a JSONArray, a String or a primitive.
        Object value = new JSONTokener(text).nextValue();
        // A JSON string that holds JSON, such as "\"[{...}]\"", is unwrapped and parsed once more.
        if (value instanceof String) {
            String inner = ((String) value).trim();
            if (inner.isEmpty()) {
                return dutySlips;
            }
            value = new JSONTokener(inner).nextValue();
        }
        Gson gson = new Gson();
        // An array gives one slip per object element and a single object gives one slip; any other
        // value, such as a number, boolean or null, leaves the list empty.
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                // Array elements that are not objects are skipped.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    dutySlips.add(gson.fromJson(String.valueOf(object), DutySlipInfo.class));
                }
            }
        } else if (value instanceof JSONObject) {
            dutySlips.add(gson.fromJson(String.valueOf(value), DutySlipInfo.class));
        }
        return dutySlips;
    }

    // ------------------------------------------------------------------------------------------
    // SOAP and uploads
    // ------------------------------------------------------------------------------------------

    /**
     * Sends the listener's SOAP request (made now if it was not yet), trying again twice when the
     * call fails. Returns the result of the call, or null when every try failed.
     */
    public static Object sendOrRetryDataToServer(RequestListener request) {
        // The request is built on first use; if it is still null afterwards, nothing is sent.
        if (request.getRequest() == null) {
            request.createRequest();
        }
        SoapObject soapObject = request.getRequest();
        if (soapObject == null) {
            return null;
        }
        // The endpoint comes from the factory's onServer() with the main server URL, while
        // request.getUrl() supplies the SOAP action.
        String url = LanbeBexFactory.onServer(com.lanbebex.app.carzonrent.util.ServerUtilities.SERVER_URL);
        for (int attempt = 1; attempt <= SOAP_TRIES; attempt++) {
            try {
                // A try that returns, even with a null result, ends the loop; only an exception
                // leads to another try.
                return callSoap(url, request.getUrl(), soapObject);
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::sendOrRetryDataToServer::try " + attempt + "::" + e);
                // There is no wait after the last try.
                if (attempt < SOAP_TRIES) {
                    try {
                        Thread.sleep(SOAP_RETRY_WAIT);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and gives up without further tries.
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes the app's log to a file and uploads it to the upload service. Returns the URL of the
     * uploaded file, or null when the upload failed.
     */
    public static String uploadLogFile() {
        File logFile = writeLogFile();
        if (logFile == null) {
            return null;
        }
        try {
            SoapObject request = new SoapObject(WEBSERVICE_NAMESPACE, UPLOAD_LOG_METHOD);
            request.addProperty("fileName", logFile.getName());
            // The whole file is read into memory and sent as one Base64 line.
            request.addProperty("file", android.util.Base64.encodeToString(readFile(logFile), android.util.Base64.NO_WRAP));
            // Sent to the image server URL, not the main one.
            Object response = callSoap(LanbeBexFactory.onServer(com.lanbebex.app.carzonrent.util.ServerUtilities.SERVER_URL_IMAGE),
                    WEBSERVICE_NAMESPACE + UPLOAD_LOG_METHOD, request);
            String logUrl = response == null ? null : String.valueOf(response).trim();
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::uploadLogFile::" + logUrl);
            // Empty text or the text "null" counts as no URL.
            return (logUrl == null || logUrl.isEmpty() || "null".equals(logUrl)) ? null : logUrl;
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::uploadLogFile::" + e);
            return null;
        } finally {
            // The temporary log file is deleted whether the upload worked or not.
            logFile.delete();
        }
    }

    private static Object callSoap(String url, String soapAction, SoapObject request) throws Exception {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 write the envelope in the form .NET services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(url, SOAP_TIMEOUT);
        httpTransport.call(soapAction, envelope);
        // getResponse() returns the body's result or throws the server's SOAP fault, which reaches
        // the caller's catch.
        return envelope.getResponse();
    }

    /** A file in the app's temporary directory with a header and the process's log lines. */
    private static File writeLogFile() {
        // The file name carries a timestamp to the second.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File logFile = new File(System.getProperty("java.io.tmpdir"), "lanbebex_" + time + ".log");
        try (FileWriter writer = new FileWriter(logFile)) {
            writer.write("Time: " + time + "\n");
            writer.write("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (" + Build.VERSION.SDK_INT + ")\n");
            try {
                // logcat -d dumps the buffered log and exits, --pid keeps only this process's
                // lines, and -v time adds timestamps.
                java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time",
                        "--pid=" + Process.myPid()});
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.write(line);
                        writer.write('\n');
                    }
                }
            } catch (Exception e) {
                // A failed dump is noted in the file, so the header is still uploaded.
                writer.write("Log not readable: " + e + "\n");
            }
            return logFile;
        } catch (Exception e) {
            // Only a failure to create or write the file itself gives null.
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::writeLogFile::" + e);
            return null;
        }
    }

    private static byte[] readFile(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Copies 8 KB at a time until read() returns -1 at end of stream, so the whole stream ends
        // up in memory.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // Images and files
    // ------------------------------------------------------------------------------------------

    /**
     * A new file for a photo in the pictures directory, in the given sub-directory. Null when the
     * directory cannot be made.
     */
    public static File getOutputMediaFile(String targetDirName) {
        File mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), targetDirName);
        // exists() is checked first because mkdirs() returns false for a directory that already
        // exists.
        if (!mediaDir.exists() && !mediaDir.mkdirs()) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::getOutputMediaFile::cannot create " + mediaDir);
            return null;
        }
        // A millisecond timestamp, so two photos taken in the same second get different names.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(mediaDir, "IMG_" + time + ".jpg");
    }

    /**
     * The image file decoded at the largest power-of-two reduction that keeps both sides at least
     * minSize pixels, so a large photo is never decoded whole.
     */
    public static Bitmap decodeSampledBitmap(String path, int minSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while both halved sides stay at least minSize. For 4000×3000 with minSize 500 it
        // goes to 2 (2000×1500), then 4 (1000×750), then stops because 3000/8 = 375 < 500, so the
        // image decodes at 1000×750.
        while (options.outWidth / (sampleSize * 2) >= minSize && options.outHeight / (sampleSize * 2) >= minSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The image scaled down to at most 1280 pixels a side, turned upright and compressed as JPEG,
     * as Base64 text ready for an upload. Null when the file cannot be read as an image.
     */
    public static String compressImage(Context context, File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        try {
            String path = imageFile.getAbsolutePath();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // An unreadable file leaves outWidth and outHeight at -1, so the sample size stays 1
            // and the decode below returns null.
            BitmapFactory.decodeFile(path, bounds);
            int sampleSize = 1;
            // Doubles while either halved side would still be at least 1280.
            while (bounds.outWidth / (sampleSize * 2) >= MAX_IMAGE_SIDE || bounds.outHeight / (sampleSize * 2) >= MAX_IMAGE_SIDE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            // The compressed JPEG carries no EXIF orientation, so any turn has to be applied to
            // the pixels.
            int rotation = getRotation(path);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same bitmap when nothing changes; only a new bitmap
                // lets the old one be recycled.
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, out);
            // Recycled once compressed, freeing its pixel memory before the Base64 text is built.
            bitmap.recycle();
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::compressImage::" + imageFile.length() + " -> " + out.size());
            return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
        } catch (Exception | OutOfMemoryError e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::compressImage::" + e);
            return null;
        }
    }

    private static int getRotation(String path) {
        try {
            // Only the three plain rotations turn the image; flips, transposes and missing tags
            // count as upright.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A readable file path for a picked image: the file itself for file URIs, the media store's
     * path when it is readable, else a copy in the app's cache. Null when the URI cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already names a path.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file or content gives null.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // Document ids look like "type:rest"; the limit of 2 keeps any later colons in the
                // second part.
                String[] parts = documentId.split(":", 2);
                if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && parts.length == 2
                        && "primary".equalsIgnoreCase(parts[0])) {
                    // For example, "primary:DCIM/a.jpg" becomes the external storage root plus
                    // "/DCIM/a.jpg".
                    path = Environment.getExternalStorageDirectory() + "/" + parts[1];
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length == 2) {
                    // A media document id such as "image:42" gives row 42 of the images table,
                    // whatever its type part says.
                    path = queryDataColumn(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            Long.parseLong(parts[1])));
                }
            } else {
                path = queryDataColumn(context, uri);
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::getPath::" + e);
        }
        // A path that is missing or unreadable falls back to copying the content into the cache.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Try-with-resources closes the cursor and accepts a null one.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex() gives -1 for a missing column, which maps to null.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::queryDataColumn::" + e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // The copy goes into the app's cache directory under a millisecond-stamped name.
        File copy = new File(context.getCacheDir(), "picked_" + time + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            out.write(readAll(in));
            return copy.getAbsolutePath();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexUtility::copyToCache::" + e);
            // A failed copy is deleted so no partial file is left behind.
            copy.delete();
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // JSON request bodies
    // ------------------------------------------------------------------------------------------

    public static String getJsonRequestForChauffeurLogout(String carId, String loginId, String carStatus, int chauffeurId, int chauffeurStatus) {
        try {
            // Starts from RequestApiUtility's logout body and adds the two chauffeur fields; a
            // base body that is not JSON, or is null, ends in the catch and gives null.
            JSONObject logout = new JSONObject(RequestApiUtility.getJsonRequestForChauffeurLogout(carId, loginId, carStatus));
            logout.put("ChauffeurId", chauffeurId);
            logout.put("ChauffeurStatus", chauffeurStatus);
            return String.valueOf(logout);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String getJsonRequestForConfirmDuty(String bookingId, String carId, String carStatus, double latitude, double longitude) {
        // org.json's put() drops a key whose value is null and throws for NaN or infinite doubles,
        // so a NaN latitude makes this return null.
        try {
            JSONObject confirmDuty = new JSONObject();
            confirmDuty.put("BookingId", bookingId);
            confirmDuty.put("CarId", carId);
            confirmDuty.put("CarStatus", carStatus);
            // These fixed values mark the request as a confirmation with no delay.
            confirmDuty.put("ReminderType", "CONFIRM");
            confirmDuty.put("ReminderAckOption", "Confirmed");
            confirmDuty.put("DriverLocationLat", latitude);
            confirmDuty.put("DriverLocationLng", longitude);
            confirmDuty.put("DelayInMins", 0);
            return String.valueOf(confirmDuty);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getJsonRequestForCurrentOTP(String bookingId) {
        try {
            JSONObject currentOtp = new JSONObject();
            // The key is spelled BookingID here, unlike the BookingId used in other bodies.
            currentOtp.put("BookingID", bookingId);
            return String.valueOf(currentOtp);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getJsonRequestForVerifyOTP(String bookingId, String enteredOTP) {
        try {
            JSONObject verifyOtp = new JSONObject();
            verifyOtp.put("BookingID", bookingId);
            verifyOtp.put("OTP", enteredOTP);
            return String.valueOf(verifyOtp);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Passes the arguments on to RequestApiUtility unchanged, as do the next two methods.
     */
    public static String getJsonRequestForDriverEndRequest(String deviceId, String bookingId, int parking, int toll, int interstateTax, int others, String appVersion, String ridePin, String contactNo) {
        return RequestApiUtility.getJsonRequestForDriverEndRequest(deviceId, bookingId, parking, toll, interstateTax, others, appVersion, ridePin, contactNo);
    }

    public static String getJsonRequestForResendRidePINToCustomer(String deviceId, String bookingId, String appVersion) {
        return RequestApiUtility.getJsonRequestForResendRidePINToCustomer(deviceId, bookingId, appVersion);
    }

    public static String getJsonRequestForUpdateDutyStatus(String dutyStatus, String deviceId, String bookingId, String odometerReading, Double latitude, Double longitude, long timestamp, String appVersion, boolean isOfflineMode, String location) {
        return RequestApiUtility.getJsonRequestForUpdateDutyStatus(dutyStatus, deviceId, bookingId, odometerReading, latitude, longitude, timestamp, appVersion, isOfflineMode, location);
    }

    public static String getJsonRequestForSubmitRideRating(String bookingId, String rating, boolean isSignatureDrawn, String totalTimeInSignature, String fingerTouchCount, String clearTouchPadCount) {
        try {
            // Same pattern as the logout body: RequestApiUtility's rating body with the signature
            // details added.
            JSONObject rideRating = new JSONObject(RequestApiUtility.getJsonRequestForSubmitRideRating(bookingId, rating));
            rideRating.put("IsSignatureDrawn", isSignatureDrawn);
            rideRating.put("TotalTimeInSignature", totalTimeInSignature);
            rideRating.put("FingerTouchCount", fingerTouchCount);
            rideRating.put("ClearTouchPadCount", clearTouchPadCount);
            return String.valueOf(rideRating);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Each value is sent as given; a null String value is left out of the JSON rather than sent as
     * null.
     */
    public static String getJsonRequestForDRMAlert(String carId, String carStatus, String day, String alertStatus, String autoCloseStatus, String dutySlipNumbers, int upcomingDutyCount, String remarks, String availability) {
        try {
            JSONObject drmAlert = new JSONObject();
            drmAlert.put("CarId", carId);
            drmAlert.put("CarStatus", carStatus);
            drmAlert.put("AlertDay", day);
            drmAlert.put("AlertStatus", alertStatus);
            drmAlert.put("AutoCloseStatus", autoCloseStatus);
            drmAlert.put("DutySlipNumbers", dutySlipNumbers);
            drmAlert.put("UpcomingDutyCount", upcomingDutyCount);
            drmAlert.put("Remarks", remarks);
            drmAlert.put("Availability", availability);
            return String.valueOf(drmAlert);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Ids are passed and sent as strings, exactly as given.
     */
    public static String getJsonRequestForDRMIssues(String carId, String carStatus, String carVendorId, String complaintTypeId, String complaintSubTypeId, String description, String bookingId) {
        try {
            JSONObject drmIssue = new JSONObject();
            drmIssue.put("CarId", carId);
            drmIssue.put("CarStatus", carStatus);
            drmIssue.put("CarVendorId", carVendorId);
            drmIssue.put("ComplaintTypeId", complaintTypeId);
            drmIssue.put("ComplaintSubTypeId", complaintSubTypeId);
            drmIssue.put("Description", description);
            drmIssue.put("BookingId", bookingId);
            return String.valueOf(drmIssue);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getJsonRequestForExtCharges(String driverId, String orderDetailId) {
        try {
            JSONObject extCharges = new JSONObject();
            extCharges.put("DriverId", driverId);
            extCharges.put("OrderDetailId", orderDetailId);
            return String.valueOf(extCharges);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The week's attendance body carries only the car id and status.
     */
    public static String getJsonRequestForWeekAttendanceDate(String carId, String carStatus) {
        try {
            JSONObject weekAttendance = new JSONObject();
            weekAttendance.put("CarId", carId);
            weekAttendance.put("CarStatus", carStatus);
            return String.valueOf(weekAttendance);
        } catch (JSONException e) {
            return null;
        }
    }
}
