/*
 * Holds the app-wide services that callers reach by casting getApplication(): two preference
 * files, the DAOs of LanbeBexDatabaseHelper, the offline RentMeterDBHandler and four Retrofit
 * clients created on first use. Server URLs from ServerUtilities go through onServer, which can
 * swap the scheme, host and port for a system property's value while keeping the path. Each
 * Retrofit client gets its own OkHttpClient with 60-second timeouts and delivers callbacks on the
 * main thread. It also finds the newest last-known location and logs tracked events through
 * LanbeBexLogger.
 */
package com.lanbebex.carzonrent;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Configuration;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.j256.ormlite.dao.Dao;
import com.lanbebex.app.carzonrent.util.ServerUtilities;
import com.lanbebex.carzonrent.database.LanbeBexDatabaseHelper;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.ApplicationConfigurations;
import com.lanbebex.carzonrent.model.DriverLocation;
import com.lanbebex.carzonrent.model.DutyReport;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.model.NotificationModel;
import com.lanbebex.carzonrent.model.OnBoardCar;
import com.lanbebex.carzonrent.model.OnBoardChauffeur;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.model.OnBoardVendor;
import com.lanbebex.carzonrent.model.UploadReceipt;
import com.lanbebex.carzonrent.util.ImageCacheManager;

import java.net.URI;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The application: preferences, databases, the server's URLs and the Retrofit clients on them.
 */
public class LanbeBexFactory extends Application implements Configuration.Provider {

    /** System property naming the server (scheme, host and port) that replaces the host of every server URL. */
    public static final String SERVER_PROPERTY = "lanbebex.server";
    /**
     * Works like SERVER_PROPERTY, but onSocketServer reads it for socket URLs.
     */
    public static final String SOCKET_PROPERTY = "lanbebex.socket";

    /**
     * Public and static; no method of this class reads or writes it.
     */
    public static Location mLocation;

    /**
     * Built lazily under this object's lock. The Gson and String clients use the REST URL, while
     * the Gson2 and third-party clients use the DOC URL; the String and third-party clients also
     * convert plain text.
     */
    private Retrofit retrofitForGson, retrofitForGson2, retrofitForString, retrofitForThirdParty;
    private ImageCacheManager imageCacheManager;

    /**
     * Private preference files: the main one holds login, car and duty keys, and the duty one
     * holds the copy of accepted duties.
     */
    public SharedPreferences getPreferences() {
        return getSharedPreferences("com.lanbebex.carzonrent", MODE_PRIVATE);
    }

    public SharedPreferences getDutySharedPref() {
        return getSharedPreferences("com.lanbebex.carzonrent.duty", MODE_PRIVATE);
    }

    public void setMDMVersionIntoSharedPref() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A null version name is stored as empty text, so readers of MDM_VERSION never get
            // null from this method.
            getPreferences().edit().putString("MDM_VERSION", version == null ? "" : version).apply();
        } catch (PackageManager.NameNotFoundException e) {
            LanbeBexLogger.getInstance().getLog().info("setMDMVersionIntoSharedPref::" + e);
        }
    }

    public String getLanbeBexWebServiceUrlEnvConfigBuildConfig() {
        return onServer(ServerUtilities.SERVER_URL_REST);
    }

    public String getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig() {
        return onServer(ServerUtilities.SERVER_URL_IMAGE);
    }

    /** The given URL, or its path on the server that {@link #SERVER_PROPERTY} names when that is set. */
    public static String onServer(String url) {
        return onServer(url, SERVER_PROPERTY);
    }

    /** The given socket URL, or its path on the socket server that {@link #SOCKET_PROPERTY} names when that is set. */
    public static String onSocketServer(String url) {
        return onServer(url, SOCKET_PROPERTY);
    }

    private static String onServer(String url, String property) {
        String server = System.getProperty(property);
        if (server == null || server.isEmpty()) {
            return url;
        }
        // URI.create throws IllegalArgumentException for a malformed url, though only when the
        // property is set.
        return server + URI.create(url).getRawPath();
    }

    /**
     * The base URL is fixed on the first call; a later change of the system property does not
     * affect a client already built.
     */
    public synchronized Retrofit getRetrofitClientForGson() {
        if (retrofitForGson == null) {
            retrofitForGson = retrofit(getLanbeBexWebServiceUrlEnvConfigBuildConfig(), false);
        }
        return retrofitForGson;
    }

    public synchronized Retrofit getRetrofitClientForString() {
        if (retrofitForString == null) {
            retrofitForString = retrofit(getLanbeBexWebServiceUrlEnvConfigBuildConfig(), true);
        }
        return retrofitForString;
    }

    public synchronized Retrofit getRetrofitClientForGson2() {
        if (retrofitForGson2 == null) {
            retrofitForGson2 = retrofit(onServer(ServerUtilities.SERVER_URL_DOC), false);
        }
        return retrofitForGson2;
    }

    public synchronized Retrofit getRetrofitClientForThirdParty() {
        if (retrofitForThirdParty == null) {
            retrofitForThirdParty = retrofit(onServer(ServerUtilities.SERVER_URL_DOC), true);
        }
        return retrofitForThirdParty;
    }

    private Retrofit retrofit(String baseUrl, boolean scalars) {
        // A new OkHttpClient for each Retrofit client, so the four clients share no connection
        // pool. Connect, read and write each time out after 60 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Retrofit rejects a base URL that does not end in "/", so one is appended. The
        // main-thread executor runs every callback on the UI thread, where callers update views
        // directly.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl + "/").client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(this));
        // Retrofit tries converters in the order added. Scalars comes first so String bodies stay
        // plain text, since Gson would accept any type and must come last.
        if (scalars) {
            builder.addConverterFactory(ScalarsConverterFactory.create());
        }
        return builder.addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * Each call goes through the handler's getInstance with this application as the context.
     */
    public RentMeterDBHandler getOfflineDBHandler() {
        return RentMeterDBHandler.getInstance(this);
    }

    public LanbeBexDatabaseHelper getLanbeBexDatabaseHelper() {
        return LanbeBexDatabaseHelper.getInstance(this);
    }

    /**
     * Each DAO is looked up through the helper's getDao per call, and a lookup failure surfaces as
     * SQLException to the caller.
     */
    public Dao<DutySlipInfo, Integer> getDutySlipInfoDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(DutySlipInfo.class);
    }

    public Dao<AcceptedDuty, Integer> getAcceptedDutyDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(AcceptedDuty.class);
    }

    public Dao<ApplicationConfigurations, Integer> getApplicationConfigurationDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(ApplicationConfigurations.class);
    }

    public Dao<DriverLocation, Integer> getDriverLocationDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(DriverLocation.class);
    }

    public Dao<DutyReport, Integer> getDutyReportDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(DutyReport.class);
    }

    public Dao<NotificationModel, Integer> getNotificationDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(NotificationModel.class);
    }

    public Dao<OnBoardCar, Integer> getOnBoardCarDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(OnBoardCar.class);
    }

    public Dao<OnBoardChauffeur, Integer> getOnBoardChauffeurDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(OnBoardChauffeur.class);
    }

    public Dao<OnBoardProfile, Integer> getOnBoardProfileDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(OnBoardProfile.class);
    }

    public Dao<OnBoardVendor, Integer> getOnBoardVendorDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(OnBoardVendor.class);
    }

    public Dao<UploadReceipt, Integer> getUploadReceiptsDao() throws SQLException {
        return getLanbeBexDatabaseHelper().getDao(UploadReceipt.class);
    }

    /**
     * Created once, on first use, with the database helper; the lock keeps two threads from
     * building two managers.
     */
    public synchronized ImageCacheManager getImageCacheManager() {
        if (imageCacheManager == null) {
            imageCacheManager = new ImageCacheManager(getLanbeBexDatabaseHelper());
        }
        return imageCacheManager;
    }

    /** The newest fix any location provider of the device holds, or null. */
    public Location GetLastKnownLocation() {
        // Either location permission is enough; only when both are denied does the method return
        // null without asking the LocationManager.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked. The fix with the largest getTime wins: a GPS fix at
        // 1,000 and a network fix at 2,000 return the network fix, and a provider with no fix is
        // skipped.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void trackEvent(String category, String action, String label) {
        // Events are only logged: "Event::Chauffeur Home Screen::Ready Switch::Ready" is what
        // setReady produces.
        LanbeBexLogger.getInstance().getLog().info("Event::" + category + "::" + action + "::" + label);
    }

    public void trackEvent(String category, String action, String label, long value) {
        LanbeBexLogger.getInstance().getLog().info("Event::" + category + "::" + action + "::" + label + "::" + value);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager asks the Application for this configuration because the class implements
        // Configuration.Provider; it is the builder's default.
        return new Configuration.Builder().build();
    }
}
