/*
 * Keeps a driver-tracking session alive as a long-running foreground service. onCreate posts a
 * minimal ongoing notification, and onStartCommand either tears the service down or checks the
 * login state and rebuilds the status notification. When that succeeds, it re-arms alarms,
 * enqueues one-shot WorkManager jobs, opens a STOMP websocket and registers receivers for
 * connectivity, battery and floating-icon broadcasts. Socket frames arrive in onMessage, which
 * deletes acknowledged location rows or saves or requests a duty slip, and it stamps the
 * "last_hb_time" preference. That preference drives the health state of the floating overlay built
 * by updateTime. onDestroy removes the overlay and receivers, cancels the named work and the
 * minute timer, and disconnects the static socket.
 */
package com.lanbebex.carzonrent.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.carzonrent.wakelock.WakefulIntentService;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.DutySlipActivity;
import com.lanbebex.carzonrent.broadcast.NotificationReceiver;
import com.lanbebex.carzonrent.businesslogic.DutyManager;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.AppListener;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.ApplicationConfigurations;
import com.lanbebex.carzonrent.model.Subscription;
import com.lanbebex.carzonrent.service.taskservice.AcknowledgeNotificationJob;
import com.lanbebex.carzonrent.service.taskservice.AutoLogoutJob;
import com.lanbebex.carzonrent.service.taskservice.BookingAlertAlarm;
import com.lanbebex.carzonrent.service.taskservice.LocationCheckJob;
import com.lanbebex.carzonrent.service.taskservice.PollingService;
import com.lanbebex.carzonrent.service.taskservice.ServiceCheckJob;
import com.lanbebex.carzonrent.service.taskservice.LocationDistributorJob;
import com.lanbebex.carzonrent.service.taskservice.SocketSchedulerJob;
import com.lanbebex.carzonrent.service.taskservice.UpdateLogJob;
import com.lanbebex.carzonrent.service.taskservice.UploadQualityCheckJob;
import com.lanbebex.carzonrent.service.taskservice.WarningJob;
import com.lanbebex.carzonrent.socket.LocationDistributorSocketService;
import com.lanbebex.carzonrent.socket.StompSocket;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.NotificationHelper;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.util.RentMeterEnums.ApplicationStates;
import com.lanbebex.carzonrent.util.SchedularAlarmLocation;
import com.lanbebex.carzonrent.util.SocketUtility;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LanbeBexService extends Service implements StompSocket.SocketListener,
        Subscription.SubscriptionLister {

    public static final String Scheduler_Prefrences = "Scheduler_Prefrences";
    public static final String is_SchedulerRunning = "is_SchedulerRunning";
    /**
     * Static, so it is shared by every instance of the service. startSocketCommunication replaces
     * it, the distributor timer polls its status, and onDestroy disconnects it without clearing
     * the reference.
     */
    public static StompSocket sStompSocket;

    /**
     * Total run of the distributor timer: 60 × 1000 = 60,000 ms, so onFinish fires once a minute
     * while the timer keeps restarting itself.
     */
    private static final int MILLIS_IN_FUTURE_SOCKET_DISTRIBUTOR = 60 * 1000; // 1 minute
    /**
     * Tick spacing of 5,000 ms gives 12 ticks per run, but onTick is empty, so only the finish
     * matters.
     */
    private static final int INTERVAL = 5 * 1000; // 5 second
    /**
     * Minute loop. onFinish either hands the duty slip to LocationDistributorSocketService when
     * the socket is connected, or schedules a reconnect when the socket reports NOT_CONNECTED.
     * Then it calls start() again, so the check repeats every minute until onDestroy cancels the
     * timer.
     */
    private CountDownTimer socketDistributorTimer = new CountDownTimer(MILLIS_IN_FUTURE_SOCKET_DISTRIBUTOR, INTERVAL) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            LanbeBexLogger.getInstance().getLog().info("@@@@@ Starting LocationDistributorSocketService");
            if (sStompSocket != null && sStompSocket.isConnected()) {
                Intent intent = new Intent(LanbeBexService.this, LocationDistributorSocketService.class);
                // Passes the current duty slip number from preferences, which is null when none
                // has been stored.
                intent.putExtra("DUTY_SLIP", mLanbeBexFactory.getPreferences().getString("cor_duty_slip", null));
                // From API 26 a service started from the background must go through
                // startForegroundService, and it must then enter the foreground itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            } else {
                // Only NOT_CONNECTED triggers a rebuild. States such as RETRY_IN_PROGRESS or
                // CONNECTING are left to the socket's own auto-retry, and a null socket is not
                // recreated here.
                if (sStompSocket != null && StompSocket.STOMP_STATUS.NOT_CONNECTED.equals(sStompSocket.getCurrentStatus())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits 10 seconds on a separate thread, so the timer callback is
                                // not blocked. startSocketCommunication then discards the old
                                // socket and builds a new one.
                                Thread.sleep(10 * 1000);
                                startSocketCommunication();
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                }
            }
            // Restarting the same CountDownTimer instance schedules the next one-minute check.
            start();
        }
    };
    /**
     * Set on the first successful start command, so repeated onStartCommand calls neither open a
     * second socket nor start the minute timer twice.
     */
    private boolean socketStarted;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Runs on every connectivity change and refreshes the shared network flag first. A loss with
     * mobile data switched off is timestamped in "cor_off_internet". When the network returns, the
     * outage length is logged and the timestamp reset to 0. A status broadcast follows in every
     * case.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            LanbeBexNetworkManager.getInstance(getApplicationContext()).setNetworkAvailability();
            try {
                if (!LanbeBexNetworkManager.getInstance(getApplicationContext()).isNetworkAvailable()) {
                    LanbeBexLogger.getInstance().getLog().info("### Internet is not available");
                    // Only a loss while mobile data is disabled is timed. If data is on but the
                    // network is still unavailable, nothing is stored.
                    if (!checkMobileDataEnabled()) {
                        //Mobile data is not enabled , meaning there is no internet
                        mLanbeBexFactory.getPreferences().edit().putLong("cor_off_internet", System.currentTimeMillis()).apply();
                    }
                } else {
                    //internet is now available, log how long it was switched off
                    long currentTime = System.currentTimeMillis();
                    long offInternetTime = mLanbeBexFactory.getPreferences().getLong("cor_off_internet", 0);
                    // A value of 0 means no outage is pending. For example, a stored 1,000,000 and
                    // a current time of 1,090,000 give 90,000 ms, which is logged as 90 seconds.
                    if (offInternetTime != 0) {
                        long timeDifference = currentTime - offInternetTime;
                        // Reset to 0 so that a second "available" event does not log the same
                        // outage again.
                        mLanbeBexFactory.getPreferences().edit().putLong("cor_off_internet", 0).apply();
                        LanbeBexLogger.getInstance().getLog().info("Manual Mobile data is turned of for:" + (timeDifference / 1000));
                    }
                }

            } catch (Exception e) {
                // Preference or network-manager failures are only printed, and the status
                // broadcast below still goes out.
                e.printStackTrace();
            }
            // setAction replaces the action "NETWORK_STATUS" given to the constructor, so
            // listeners must filter on "lanbebex_network_status". Unlike the battery broadcast,
            // this one carries no "message" extra.
            Intent phoneSignalIntent = new Intent("NETWORK_STATUS");
            phoneSignalIntent.setAction("lanbebex_network_status");
            sendBroadcast(phoneSignalIntent);
        }
    };
    private ApplicationConfigurations applicationConfigurations;
    private WindowManager mWindowManager;
    private View mFloatingWidget;
    /**
     * Turns battery broadcasts into a whole percentage and re-broadcasts it on the same status
     * action as the network receiver, with the text in the "message" extra.
     */
    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int battery_scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer percent from level and scale. Level 45 of scale 50 gives 45 × 100 / 50 = 90,
            // and level 7 of scale 9 truncates 700 / 9 to 77. A missing level or a non-positive
            // scale yields -1.
            int newVal = level >= 0 && battery_scale > 0 ? (level * 100 / battery_scale) : -1;
            // Broadcasts only when the percentage changes, because the battery broadcast also
            // fires for changes that leave the level untouched.
            if (batteryPercent != newVal) {
                batteryPercent = newVal;
                LanbeBexLogger.getInstance().getLog().info("Battery Change broadcast:" + level + " / " + battery_scale);
                String message = newVal + "%";
                Intent batterySignalIntent = new Intent("NETWORK_STATUS");
                batterySignalIntent.setAction("lanbebex_network_status");
                batterySignalIntent.putExtra("message", message);
                sendBroadcast(batterySignalIntent);
            }
        }
    };


    /**
     * Static, so the last percentage outlives a recreated service. It starts at 0, so a first
     * reading of exactly 0% is not broadcast.
     */
    private static int batteryPercent;
    /**
     * Heartbeat interval in seconds, written by updateTimeIntervalforBulkUpdate: the configured
     * value, or 30 when no configuration row exists.
     */
    private int time;
    private NotificationHelper notificationHelper;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Both branches of the inner version check call the same method, so every API 26+ device
        // gets the same early foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                notificationStatusFromOreo();
            } else {
                notificationStatusFromOreo();
            }
        }
        LanbeBexLogger.getInstance().getLog().info("LanbeBex service is started now");
        // The application class must be LanbeBexFactory, otherwise this cast throws and the
        // service fails to start.
        mLanbeBexFactory = (LanbeBexFactory) this.getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LanbeBexLogger.getInstance().getLog().info("LanbeBexService onStartCommand");
        String status = (intent != null ? intent.getStringExtra(Constants.STOP_LANBEBEX_SERVICE) : null);
        if (status == null) {
            status = "";
        }
        if (Constants.STOP_LANBEBEX_SERVICE.equals(status)) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService onStartCommand stopping cordriverervice");
            stopCorService();
            // Not sticky, so the system will not recreate the service after this deliberate stop.
            return START_NOT_STICKY;
        } else {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService onStartCommand starting cordriveservice");
            return startCorService();
        }
    }

    /**
     * Stops the service for vendor logins or when no device id is stored. Otherwise the service
     * only arms its jobs, socket, widget and receivers if notificationStatus succeeds. That call
     * may itself stop the service for vendor or initialisation states and return false.
     * START_STICKY is returned even in that case.
     */
    private int startCorService() {
        boolean vendor_login = mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false);
        String deviceId = mLanbeBexFactory.getPreferences().getString("device_id", "");

        if (vendor_login || "".equals(deviceId)) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService startCorService stopping service");
            stopCorService();
            return START_NOT_STICKY;
        }else{
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService startCorService is not vendor & logged in");
            if (notificationStatus()){
                LanbeBexLogger.getInstance().getLog().info("LanbeBexService startCorService has notification");
                // Cancelling before scheduling keeps repeated start commands from stacking
                // duplicate alarms.
                WakefulIntentService.cancelAlarms(this);
                WakefulIntentService.scheduleAlarms(new AppListener(), this);
                // Safe to repeat on every start, because each unique work name uses KEEP and a
                // pending request keeps its original delay.
                scheduleScheduler();
                updateTime();
                if (!socketStarted) {
                    socketStarted = true;
                    // startSocketCommunication runs on its own thread. The timer started next
                    // first checks the socket 60 seconds later.
                    startSocketCommunication();
                    socketDistributorTimer.start();
                }
                // Clears the flag that the notification builders set when they stop the service
                // for vendor or initialisation states.
                Constants.KEY_MANUAL_SERVICE_INTERVENTION = false;
                // Registered each time this branch runs. onDestroy unregisters each receiver once
                // inside its own try, so a failure there does not abort the rest of the cleanup.
                registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                IntentFilter filter = new IntentFilter("FLOATING_LOGO");
                filter.addAction("lanbebex_floating_logo");
                // On API 33 and later RECEIVER_NOT_EXPORTED limits the floating-logo toggle to
                // broadcasts from this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(floatingLogoListener, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(floatingLogoListener, filter);
                }
            }else{
                LanbeBexLogger.getInstance().getLog().info("LanbeBexService startCorService no notification");
            }

            // Sticky, so the system may restart the service after killing it. The restart arrives
            // with a null intent and takes the start path above.
            return START_STICKY;
        }
    }

    /**
     * Cancels the alarms and removes the foreground notification (true). stopSelf then leads to
     * onDestroy, which does the remaining cleanup.
     */
    private void stopCorService() {
        WakefulIntentService.cancelAlarms(LanbeBexService.this);
        stopForeground(true);
        LanbeBexService.this.stopSelf();
    }

    /**
     * Enqueues one-shot jobs under fixed unique names with ExistingWorkPolicy.KEEP, so pending
     * work is never replaced or delayed again. Every job requires both a network connection and
     * charging, so none runs until the device is online and on power. The initial delays range
     * from 10 seconds to 24 hours. onDestroy cancels work by these names.
     */
    private void scheduleScheduler() {
        LanbeBexLogger.getInstance().getLog().info("LanbeBexService Scheduler initializing");
        Constraints pollingServiceConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        OneTimeWorkRequest pollingSchedulerWorkRequest = new OneTimeWorkRequest.Builder(PollingService.class)
                .setInitialDelay(24, TimeUnit.HOURS)
                .setConstraints(pollingServiceConstraints)
                .build();
        // The polling job waits 24 hours and then still needs network and charging.
        WorkManager.getInstance(this).enqueueUniqueWork("polling_service", ExistingWorkPolicy.KEEP, pollingSchedulerWorkRequest);

        Constraints acknowledgeNotificationJobConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        OneTimeWorkRequest acknowledgeNotificationWorkRequest = new OneTimeWorkRequest.Builder(AcknowledgeNotificationJob.class)
                .setInitialDelay(10, TimeUnit.SECONDS)
                .setConstraints(acknowledgeNotificationJobConstraints)
                .build();
        // The acknowledgement job is eligible after 10 seconds.
        WorkManager.getInstance(this).enqueueUniqueWork("acknowledge_notification_job", ExistingWorkPolicy.KEEP, acknowledgeNotificationWorkRequest);

        Constraints autoLogoutJobConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        // 360 minutes = 6 hours before the auto-logout job becomes eligible.
        OneTimeWorkRequest autoLogoutJobWorkRequest = new OneTimeWorkRequest.Builder(AutoLogoutJob.class)
                .setInitialDelay(360, TimeUnit.MINUTES)
                .setConstraints(autoLogoutJobConstraints)
                .build();
        WorkManager.getInstance(this).enqueueUniqueWork("auto_logout_job", ExistingWorkPolicy.KEEP, autoLogoutJobWorkRequest);


        Constraints bookingAlertAlarmConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        OneTimeWorkRequest bookingAlertAlarmWorkRequest = new OneTimeWorkRequest.Builder(BookingAlertAlarm.class)
                .setInitialDelay(60, TimeUnit.SECONDS)
                .setConstraints(bookingAlertAlarmConstraints)
                .build();
        // The booking alert job waits 60 seconds.
        WorkManager.getInstance(this).enqueueUniqueWork("check_booking_alert_alarm", ExistingWorkPolicy.KEEP, bookingAlertAlarmWorkRequest);

        Constraints locationCheckJobConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        // 3 × 60 = 180 seconds, the same 3-minute delay as the location distributor job below.
        OneTimeWorkRequest locationCheckJobWorkRequest = new OneTimeWorkRequest.Builder(LocationCheckJob.class)
                .setInitialDelay(3 * 60, TimeUnit.SECONDS)
                .setConstraints(locationCheckJobConstraints)
                .build();
        WorkManager.getInstance(this).enqueueUniqueWork("location_check_job", ExistingWorkPolicy.KEEP, locationCheckJobWorkRequest);

        Constraints locationDistributorJobConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        OneTimeWorkRequest locationDistributorJobWorkRequest = new OneTimeWorkRequest.Builder(LocationDistributorJob.class)
                .setInitialDelay(3, TimeUnit.MINUTES)
                .setConstraints(locationDistributorJobConstraints)
                .build();
        WorkManager.getInstance(this).enqueueUniqueWork("location_distribution_job", ExistingWorkPolicy.KEEP, locationDistributorJobWorkRequest);

        // An alarm scheduled outside WorkManager, so it does not depend on the network and
        // charging constraints above. onDestroy cancels it with cancelAlarm.
        SchedularAlarmLocation.scheduleAlarm(getApplicationContext());

        Constraints serviceCheckJobConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        OneTimeWorkRequest serviceCheckJobWorkRequest = new OneTimeWorkRequest.Builder(ServiceCheckJob.class)
                .setInitialDelay(10, TimeUnit.SECONDS)
                .setConstraints(serviceCheckJobConstraints)
                .build();
        // The service check job, like the acknowledgement job, waits only 10 seconds.
        WorkManager.getInstance(this).enqueueUniqueWork("service_check_job", ExistingWorkPolicy.KEEP, serviceCheckJobWorkRequest);

        Constraints socketSchedulerJobConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        OneTimeWorkRequest socketSchedulerJobWorkRequest = new OneTimeWorkRequest.Builder(SocketSchedulerJob.class)
                .setInitialDelay(120, TimeUnit.SECONDS)
                .setConstraints(socketSchedulerJobConstraints)
                .build();
        // Enqueued as "scheduler_job", while the worker class is SocketSchedulerJob. Cancellation
        // must use this string.
        WorkManager.getInstance(this).enqueueUniqueWork("scheduler_job", ExistingWorkPolicy.KEEP, socketSchedulerJobWorkRequest);

        Constraints uploadQualityCheckJobConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        OneTimeWorkRequest uploadQualityCheckJobWorkRequest = new OneTimeWorkRequest.Builder(UploadQualityCheckJob.class)
                .setInitialDelay(60, TimeUnit.SECONDS)
                .setConstraints(uploadQualityCheckJobConstraints)
                .build();
        // The quality-check upload job waits 60 seconds.
        WorkManager.getInstance(this).enqueueUniqueWork("quality_check_job", ExistingWorkPolicy.KEEP, uploadQualityCheckJobWorkRequest);

        Constraints updateLogJobConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        // 10 × 60 = 600 seconds. The unique name "upload_log_job" is the string onDestroy cancels.
        OneTimeWorkRequest updateLogJobWorkRequest = new OneTimeWorkRequest.Builder(UpdateLogJob.class)
                .setInitialDelay(10 * 60, TimeUnit.SECONDS)
                .setConstraints(updateLogJobConstraints)
                .build();
        WorkManager.getInstance(this).enqueueUniqueWork("upload_log_job", ExistingWorkPolicy.KEEP, updateLogJobWorkRequest);

        Constraints warningWorkerConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
        // The warning job is the only one with a 30-second delay.
        OneTimeWorkRequest warningWorkRequest = new OneTimeWorkRequest.Builder(WarningJob.class)
                .setInitialDelay(30, TimeUnit.SECONDS)
                .setConstraints(warningWorkerConstraints)
                .build();

        WorkManager.getInstance(this)
                .enqueueUniqueWork("warning_job", ExistingWorkPolicy.KEEP, warningWorkRequest);
        // A debug log line only; it has no effect on the work request enqueued above.
        Log.d("WARNING JOBBBBBB:- ", "calling startWork: ");

    }


    @Override
    public void onDestroy() {
        LanbeBexLogger.getInstance().getLog().info("LanbebexService onDestroy");
        try {
            // If createWidget never ran, mWindowManager is null, or the view was never added. The
            // resulting exception is caught and logged here.
            mWindowManager.removeView(mFloatingWidget);
            LanbeBexLogger.getInstance().getLog().info("LanbebexService floating widget removed ");
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbebexService floating widget error " + e.getLocalizedMessage() + " " + e.getMessage());

        }
        try {
            unregisterReceiver(networkChangeReceiver);
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbebexService onDestroy::unregisterReceivernetworkChangeReceiverError" + e.getLocalizedMessage() + " " + e.getMessage());
        }
        try {
            unregisterReceiver(batteryLevelReceiver);
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbebexService onDestroy::unregisterReceiverbatteryLevelReceiver" + e.getLocalizedMessage() + " " + e.getMessage());
        }
        try {
            unregisterReceiver(floatingLogoListener);
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbebexService onDestroy::unregisterReceiverfloatingLogoListener" + e.getLocalizedMessage() + " " + e.getMessage());
        }
        // Cancels by unique name. A name affects only work enqueued under exactly the same string.
        try {
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("polling_service");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("warning_job");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("upload_log_job");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("quality_check_job");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("scheduler_job");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("service_check_job");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("location_distribution_job");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("location_check_job");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("auto_logout_job");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("acknowledge_notification_job");
            LanbeBexLogger.getInstance().getLog().info("LanbebexService onDestroy::Schedulers cancelled successfully");
            // Sits inside the same try, so the alarm stays armed if any cancelUniqueWork call
            // above throws.
            SchedularAlarmLocation.cancelAlarm(getBaseContext());
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbebexService onDestroy::Schedulers cancelled Error" + e.getLocalizedMessage() + " " + e.getMessage());
        }
        // Stops the self-restarting minute loop. Without it, onFinish would keep using a service
        // that has been destroyed.
        socketDistributorTimer.cancel();
        if (sStompSocket != null) {
            // The static reference is left in place after disconnecting, so the next
            // startSocketCommunication disconnects it again before replacing it.
            sStompSocket.disconnect();
            LanbeBexLogger.getInstance().getLog().info("LanbebexService onDestroy::Socket disconnected");
        }
        // The null check in startSocketCommunication's thread relies on this field being cleared.
        mLanbeBexFactory = null;
        super.onDestroy();
    }

    private boolean checkMobileDataEnabled() {
        // Reads the "mobile_data" secure setting. If the setting is absent, the default 1 counts
        // as enabled, so only an explicit 0 reports data as off.
        boolean mobileDataEnabled = Settings.Secure.getInt(getContentResolver(), "mobile_data", 1) == 1;
        if (!mobileDataEnabled) {
            LanbeBexLogger.getInstance().getLog().info("Mobile data is disabled");
        } else {
            LanbeBexLogger.getInstance().getLog().info("Mobile data is enabled but have internet issue");
        }
        return mobileDataEnabled;
    }


    /**
     * Builds a fresh socket on a background thread. It returns early after onDestroy, disconnects
     * and drops any existing static socket, then creates, configures, connects and subscribes a
     * new one. Calling it again therefore replaces the connection instead of adding a second one.
     */
    private void startSocketCommunication() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mLanbeBexFactory == null) {
                    return;
                }
                if (sStompSocket != null) {
                    sStompSocket.disconnect();
                    sStompSocket = null;
                }
                try {
                    // The static field is set before connect is called, so the minute timer can
                    // observe an instance that is not yet connected.
                    sStompSocket = new StompSocket(
                            LanbeBexFactory.onSocketServer("wss://socket.fleetapp.example/offramp-websocket-0.1.9/stomp-socket"),
                            SocketUtility.getSocketHeaders(LanbeBexService.this),
                            LanbeBexService.this
                    );
                    // With 100 tries spaced 72,000 ms apart, auto-retry can keep trying for about
                    // 100 × 72 s = 7,200 s, or two hours.
                    sStompSocket.setMaxTries(100);
                    sStompSocket.setRetryInterval(72000L);
                    sStompSocket.enableAutoRetry();
                    sStompSocket.connect();
                    // This service is the subscription listener for server messages, so frames
                    // arrive in onMessage.
                    sStompSocket.subscribe(new Subscription(SocketUtility.DEST_SERVER_MESSAGE, LanbeBexService.this));
                } catch (Exception e) {
                    // Failures are only logged. The minute timer later rebuilds the socket if it
                    // reports NOT_CONNECTED.
                    LanbeBexLogger.getInstance().getLog().info("Socket Exception: " + e);
                }
            }
        }).start();
    }

    @Override
    public void onStateChange(StompSocket.STOMP_STATUS stomp_status) {
        /** Socket status Enum
         CONNECTING,
         CONNECTED,
         DISCONNECTED_FROM_SERVER,
         DISCONNECTED_PERMENANTLY,
         NOT_CONNECTED,
         RETRY_IN_PROGRESS;
         **/
        switch (stomp_status) {
            case CONNECTED:
                LanbeBexLogger.getInstance().getLog().info("Socket  connected");
                break;
            case CONNECTING:
                LanbeBexLogger.getInstance().getLog().info("Socket connecting");
                break;
            case DISCONNECTED_FROM_SERVER:
                LanbeBexLogger.getInstance().getLog().info("Socket disconnected from server");
                break;
            case DISCONNECTED_PERMENANTLY:
                LanbeBexLogger.getInstance().getLog().info("Socket disconnected permanently");
                break;
            case NOT_CONNECTED:
                LanbeBexLogger.getInstance().getLog().info("Socket Not Connected");
                break;
            case RETRY_IN_PROGRESS:
                LanbeBexLogger.getInstance().getLog().info("Socket connection retrying");
                break;
        }

    }

    @Override
    public void onMessage(Map<String, String> headers, String body) {
        try {
            if (headers != null && headers.size() > 0) {
                String message_dest = headers.get("message-type");
                if (message_dest != null) {
                    switch (SocketUtility.MESSAGE_TYPE.valueOf(message_dest)) {
                        case LOCATION_ACK:
                            //Location acknowledgement  message
                            LanbeBexLogger.getInstance().getLog().info("Location Acknowledgement from Socket");
                            if (body != null) {//body contains the acknowledgement ids separated by '|'
                                LanbeBexLogger.getInstance().getLog().info("Location Ack: " + body);

                                // Strips quotes and splits on '|'. For example, a body of
                                // "111|222" in quotes becomes the ids 111 and 222, and each id
                                // deletes the matching location rows.
                                body = body.replace("\"", "");
                                String ackIds[] = body.split("\\|");
                                // An empty body still yields one empty id. Its parse throws
                                // NumberFormatException into the outer catch, and ids processed
                                // before a bad one stay deleted.
                                if (ackIds.length > 0) {
                                    for (String id : ackIds) {
                                        acknowledgementReader(id);
                                    }
                                }
                            }
                            break;
                        case NEW_DUTY:
                            LanbeBexLogger.getInstance().getLog().info("New Duty Acknowledgement from Socket");
                            if (body != null) {//body contains the duty slip details
                                // Only a result of 1 counts as a saved slip, and only then is
                                // NotificationReceiver triggered with an explicit intent.
                                int result = LanbeBexUtility.saveDutySlip(mLanbeBexFactory, body, mLanbeBexFactory.getDutySlipInfoDao());
                                if (result == 1) {
                                    Intent intent = new Intent(mLanbeBexFactory, NotificationReceiver.class);
                                    sendBroadcast(intent);
                                    LanbeBexLogger.getInstance().getLog().info("Duty Slip send by the server. Result:" + result);
                                } else {
                                    LanbeBexLogger.getInstance().getLog().info("Duty Slip not send by the server. Result:" + result);
                                }
                            } else {
                                //Duty slip is not sent by the server, so request the upcoming duty
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!Constants.IS_DUTY_SLIP_SHOWING) {
                                            try {
                                                mLanbeBexFactory.setMDMVersionIntoSharedPref();
                                                DutyManager dutyManager = new DutyManager(mLanbeBexFactory.getDutySlipInfoDao(), mLanbeBexFactory);
                                                int result = dutyManager.requestUpcomingDuty();
                                                if (result == 1) {
                                                    mLanbeBexFactory.getApplicationContext().sendBroadcast(new Intent(mLanbeBexFactory, NotificationReceiver.class));
                                                    if (!Constants.IS_DUTY_SLIP_SHOWING) {
                                                        Intent i = new Intent(mLanbeBexFactory.getApplicationContext(), DutySlipActivity.class);
                                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        mLanbeBexFactory.getApplicationContext().startActivity(i);
                                                        LanbeBexLogger.getInstance().getLog().info("Sending the duty to DutySlip Activity");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                LanbeBexLogger.getInstance().getLog().info("New Duty from Socket Exception: " + e);
                                            }

                                        }
                                    }
                                }).start();
                            }
                            break;
                        default:
                            LanbeBexLogger.getInstance().getLog().info("Unknown message type received from server:" + message_dest);
                            break;
                    }
                } else {
                    LanbeBexLogger.getInstance().getLog().info("Unknown message type received from server:NULL");
                }


            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Acknowledgement exception:" + e);
        }
    }

    /**
     * Deletes the location rows whose date column equals the acknowledged id, then stamps the
     * acknowledgement and heartbeat times. updateTime reads "last_hb_time" to judge sync health.
     * The clause is built from a parsed long, so a non-numeric id fails at parseLong before any
     * SQL runs. Both timestamps are written even when no row matched.
     */
    private void acknowledgementReader(String id) {
        long driverLocationDate = Long.parseLong(id);
        String WHERE = "date =" + driverLocationDate;
        // Acknowledged location rows are removed from the local table
        mLanbeBexFactory.getLanbeBexDatabaseHelper().getWritableDatabase().delete("driver_location",
                WHERE,
                null
        );
        mLanbeBexFactory.getPreferences().edit().putLong("cor_ack_time", System.currentTimeMillis()).apply();
        mLanbeBexFactory.getPreferences().edit().putLong("last_hb_time", System.currentTimeMillis()).apply();
    }


    /**
     * API 25 and below use the notification built from raw fields, and newer releases use the
     * channel-based builder. Both return false and stop the service when the app state is vendor
     * or initialisation.
     */
    private boolean notificationStatus() {
        if (Build.VERSION.SDK_INT <= 25) {
            return notificationStatusForAboveKitkatBelowOreo();
        }
        // The distance string is only written to the log inside showOreoNotification. The
        // notification itself shows the title and the duty slip number, which is empty when none
        // is stored.
        return (showOreoNotification("Location Tracking", distance(), mLanbeBexFactory.getPreferences().getString("cor_duty_slip", "")));
    }

    /**
     * Synchronized on the service, like notificationStatusFromOreo, so the two never rebuild the
     * helper and channel at the same time. It reads the app state from the database, stops the
     * service for vendor or initialisation states, and otherwise posts id 1234, the same id used
     * with startForeground, so the foreground notification is replaced.
     */
    private boolean showOreoNotification(String title, String content, String dutySlipNo) {
        synchronized (this) {
            RentMeterDBHandler dbHandler = RentMeterDBHandler.getInstance(getApplicationContext());
            RentMeterEnums.ApplicationStates states = dbHandler.getApplicationState();
            if (!RentMeterEnums.ApplicationStates.PASSENGER_STARTED.equals(states)) {
                //there is no distance to be update
                content = "";
            }
            // Marks manual intervention and stops the service. The false result makes
            // startCorService skip the jobs, socket and receivers.
            if (RentMeterEnums.ApplicationStates.VENDOR_USER.equals(states) || RentMeterEnums.ApplicationStates.INITIALISATION.equals(states)) {//User is logged in as vendor wont do anything
                Constants.KEY_MANUAL_SERVICE_INTERVENTION = true;
                LanbeBexService.this.stopSelf();
                return false;
            }

            LanbeBexLogger.getInstance().getLog().info("Going to update :: Notification distance :: " + content + " | app state: " + states);
            notificationHelper = new NotificationHelper(this);
            NotificationChannel notificationChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not reset its importance; only
                // its name and description can change.
                notificationChannel = new NotificationChannel("test", "Lanbebex notification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Intent notificationIntent = new Intent(getApplicationContext(), CorMainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Request code 0 with FLAG_IMMUTABLE. Every tap target in both layouts opens the main
            // activity on a cleared task.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews mContentViewSmall = new RemoteViews(getPackageName(), R.layout.notification);
            RemoteViews mContentViewBig = new RemoteViews(getPackageName(), R.layout.notification_big_view);
            mContentViewSmall.setImageViewResource(R.id.imagenotileft, R.drawable.icon);
            mContentViewBig.setImageViewResource(R.id.imagenotileft, R.drawable.icon);
            if (states == RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED) {
                mContentViewSmall.setTextViewText(R.id.title, "App status: NO DUTY RUNNING");
                mContentViewBig.setTextViewText(R.id.title, "App status: NO DUTY RUNNING");
            } else {
                mContentViewSmall.setTextViewText(R.id.title, "App status: " + states);
                mContentViewBig.setTextViewText(R.id.title, "App status: " + states);
            }

            mContentViewBig.setTextViewText(R.id.tvDutySlipNo, dutySlipNo);
            // The title argument, "Location Tracking" from notificationStatus, fills the
            // distanceTravelled field of the expanded view.
            mContentViewBig.setTextViewText(R.id.distanceTravelled, title);

            mContentViewSmall.setOnClickPendingIntent(R.id.header, pendingIntent);
            mContentViewBig.setOnClickPendingIntent(R.id.header, pendingIntent);
            mContentViewBig.setOnClickPendingIntent(R.id.dutySlipLayout, pendingIntent);

            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "default");
            builder.setSmallIcon(R.drawable.icon);

            builder.setContentTitle(title).setContentText(null)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setCustomContentView(mContentViewSmall)
                    .setContentIntent(pendingIntent);
            // Only states with a duty in progress get the expanded layout that carries the duty
            // slip number.
            if (states != RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED) {
                builder.setCustomBigContentView(mContentViewBig);
            }
            notificationHelper.notify(1234, builder);
            return true;
        }
    }

    /**
     * Posts a bare notification on the "test" channel as id 1234 and starts
     * LanbeBexLocationService. On API 33 and later it enters the foreground with the location type
     * before starting that service; below that the order is reversed. The location type must also
     * be declared for this service in the manifest.
     */
    private void notificationStatusFromOreo() {
        synchronized (this) {
            notificationHelper = new NotificationHelper(this);
            NotificationChannel notificationChannel = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("test", "Lanbebex notification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }


            Notification notification = new Notification.Builder(this, "test").setOngoing(false)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setPriority(Notification.PRIORITY_MAX).build();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startService(new Intent(this, LanbeBexLocationService.class));
                startForeground(1234, notification);
            } else {
                startForeground(1234, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                startService(new Intent(this, LanbeBexLocationService.class));
            }
        }
    }


    /**
     * Builds a one-line status from the app state: the duty slip number plus a state label, or a
     * list of paused duties when no duty is active. setLatestEventInfo is called by reflection
     * because that method is no longer part of the public SDK. Any reflection failure is only
     * printed, and startForeground is then skipped because it sits inside the same try.
     */
    private void notificationStatusForBelowKitKat() {
        String url;
        String distance = "";
        String appStatus = "";

        RentMeterDBHandler dbHandler = RentMeterDBHandler.getInstance(getApplicationContext());
        RentMeterEnums.ApplicationStates states = dbHandler.getApplicationState();
        if (ApplicationStates.DRIVER_STARTED.equals(states)) {
            url = getString(R.string.driver_started);
            appStatus = "CORID:" + mLanbeBexFactory.getPreferences().getString("cor_duty_slip", "") + url;
        } else if (ApplicationStates.PASSENGER_PICKUP.equals(states)) {
            url = getString(R.string.passenger_pickup);
            appStatus = "CORID: " + mLanbeBexFactory.getPreferences().getString("cor_duty_slip", "") + ","+ url;
        } else if (ApplicationStates.PASSENGER_STARTED.equals(states)) {
            url = getString(R.string.passenger_started);
            appStatus = "CORID: " + mLanbeBexFactory.getPreferences().getString("cor_duty_slip", "") + url;
            distance = "" + distance();
        } else if (ApplicationStates.PASSENGER_ENDED.equals(states)) {
            url = getString(R.string.passenger_ended);
            appStatus = "CORID: " + mLanbeBexFactory.getPreferences().getString("cor_duty_slip", "") + url;
        } else if (ApplicationStates.BILLING_CALCULATING.equals(states)) {
            url = getString(R.string.bill_calculating);
            appStatus = "CORID: " + mLanbeBexFactory.getPreferences().getString("cor_duty_slip", "") + url;
        } else if (ApplicationStates.BILLING_CALCULATED.equals(states)) {
            url = getString(R.string.bill_calculated);
            appStatus = "CORID: " + mLanbeBexFactory.getPreferences().getString("cor_duty_slip", "") + url;
        } else {
            url = getString(R.string.job_not_assigned);
            appStatus = url;
            try {
                String savedJsonForDuty = mLanbeBexFactory.getDutySharedPref().getString("duty", null);
                List<AcceptedDuty> dutyDetails = LanbeBexUtility.loadAcceptedDutiesFromJSON(savedJsonForDuty);
                if (dutyDetails != null) {
                    for (AcceptedDuty duty : dutyDetails) {
                        if (duty.getIsDutyPaused()) {
                            // The first paused duty replaces the "job not assigned" text, and each
                            // later one is appended. Paused bookings 101 and 202 give "101" +
                            // paused + "202" + paused.
                            url = url.equalsIgnoreCase(getString(R.string.job_not_assigned)) ? "" : url;
                            url = url + duty.getBookingId() + getString(R.string.paused);
                            appStatus = url;
                        }
                    }
                }
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().error("Error while updating notification - paused duties", e);
            }

        }
        LanbeBexLogger.getInstance().getLog().info("Going to update :: Notification distance :: " + distance + " | app state: " + states);
        // An empty distance is shown as 0 km. For example, a stored "12340" metres shows the
        // label, "12.34" and the km suffix.
        distance = "".equals(distance) ? getString(R.string.distance) + "0" + getString(R.string.km) : getString(R.string.distance) + distance + getString(R.string.km);

        Notification notification = new Notification(R.drawable.icon, appStatus, 0);

        Intent notificationIntent = new Intent(this, CorMainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Method method_setLatestEventInfo = null;

        try {
            method_setLatestEventInfo = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            // Only the PASSENGER_STARTED state puts the distance in the second line. Other states
            // leave it empty.
            if (ApplicationStates.PASSENGER_STARTED.equals(states)) {
                method_setLatestEventInfo.invoke(notification, mLanbeBexFactory, getString(R.string.app_name) + ": " + appStatus, distance, pendingIntent);
            } else {
                method_setLatestEventInfo.invoke(notification, mLanbeBexFactory, getString(R.string.app_name) + ": " + appStatus, "", pendingIntent);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(1234, notification);
            } else {
                startForeground(1234, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on API 25 and below. It builds the same small and expanded layouts as the channel path
     * but sets the Notification fields directly. The expanded view is attached only when a duty
     * slip number is stored. Assigning flags replaces any flags set by the builder with just the
     * ongoing flag. It returns false only for vendor or initialisation states.
     */
    private boolean notificationStatusForAboveKitkatBelowOreo() {
        String distance = "";
        RentMeterDBHandler dbHandler = RentMeterDBHandler.getInstance(getApplicationContext());
        RentMeterEnums.ApplicationStates states = dbHandler.getApplicationState();
        if (ApplicationStates.PASSENGER_STARTED.equals(states)) {
            // Only a running passenger trip computes a distance, and here too the value is only
            // logged.
            distance = "" + distance();
        } else {
            //there is no distance to be update
            distance = "";
        }
        if (RentMeterEnums.ApplicationStates.VENDOR_USER.equals(states) || RentMeterEnums.ApplicationStates.INITIALISATION.equals(states)) {//User is logged in as vendor wont do anything
            Constants.KEY_MANUAL_SERVICE_INTERVENTION = true;
            LanbeBexService.this.stopSelf();
            return false;
        }
        LanbeBexLogger.getInstance().getLog().info("Going to update :: Notification distance :: " + distance + " | app state: " + states);

        RemoteViews mContentViewSmall = new RemoteViews(getPackageName(), R.layout.notification);
        RemoteViews mContentViewBig = new RemoteViews(getPackageName(), R.layout.notification_big_view);
        mContentViewSmall.setImageViewResource(R.id.imagenotileft, R.drawable.icon);
        mContentViewBig.setImageViewResource(R.id.imagenotileft, R.drawable.icon);
        if (states == RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED) {
            mContentViewSmall.setTextViewText(R.id.title, "App status: NO DUTY RUNNING");
            mContentViewBig.setTextViewText(R.id.title, "App status: NO DUTY RUNNING");
        } else {
            mContentViewSmall.setTextViewText(R.id.title, "App status: " + states);
            mContentViewBig.setTextViewText(R.id.title, "App status: " + states);
        }
        String dutySlipNo = mLanbeBexFactory.getPreferences().getString("cor_duty_slip", "");
        mContentViewBig.setTextViewText(R.id.tvDutySlipNo, dutySlipNo);
        mContentViewBig.setTextViewText(R.id.distanceTravelled, "Tracking Location");
        Intent ignoreIntent = new Intent(this, CorMainActivity.class);

        ignoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent ignorePendingIntent = PendingIntent.getActivity(this, 0, ignoreIntent, PendingIntent.FLAG_IMMUTABLE);

        mContentViewSmall.setOnClickPendingIntent(R.id.header, ignorePendingIntent);
        mContentViewBig.setOnClickPendingIntent(R.id.header, ignorePendingIntent);
        mContentViewBig.setOnClickPendingIntent(R.id.dutySlipLayout, ignorePendingIntent);

        Notification customNotification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .build();
        customNotification.contentView = mContentViewSmall;
        // Without a stored duty slip the notification keeps only the small layout.
        if (!"".equals(dutySlipNo)) {//big view only when a duty slip is assigned
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
            ) {
                customNotification.bigContentView = mContentViewBig;
            }
        }

        customNotification.flags = Notification.FLAG_ONGOING_EVENT;
        customNotification.tickerText = "ticker text";
        customNotification.when = System.currentTimeMillis();
        customNotification.contentIntent = ignorePendingIntent;
        customNotification.priority = Notification.PRIORITY_MAX;
        // notificationStatus only calls this method on API 25 and below, so from there the first
        // branch is the one taken.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(1234, customNotification);
        } else {
            startForeground(1234, customNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }

        return true;
    }

    /**
     * Converts the stored distance in metres to kilometres with two decimals, so "15250" becomes
     * "15.25". A null or empty value gives "0", and a non-numeric value throws
     * NumberFormatException to the caller. String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    private String distance() {
        String distance = mLanbeBexFactory.getPreferences().getString("cor_distance", null);
        if (distance != null && !distance.equalsIgnoreCase("")) {
            double dis = Double.parseDouble(distance);
            return String.format("%.2f", (dis / 1000));
        } else {
            return "0";
        }
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LanbeBexLogger.getInstance().getLog().info("LanbeBexService::onTaskRemoved");
        mLanbeBexFactory.trackEvent("Service", "LanbeBexService", "", 1L);
    }


    /**
     * Shows or hides an existing overlay from the "show_floating_icon" extra. A missing extra
     * reads as false and hides it. The broadcast is ignored when it has no extras or when the
     * widget has not been created yet.
     */
    private final BroadcastReceiver floatingLogoListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                boolean showFB = intent.getExtras().getBoolean("show_floating_icon");
                if (mFloatingWidget != null) {
                    if (showFB) {
                        mFloatingWidget.setVisibility(View.VISIBLE);
                    } else {
                        mFloatingWidget.setVisibility(View.GONE);
                    }
                }


            }
        }
    };

    /**
     * Inflates the overlay, chooses a window type by API level and adds it at the left edge 500 px
     * from the top. It records whether a window manager was available and attaches a touch handler
     * that drags the overlay vertically and treats a short tap as a click. addView throws when the
     * overlay permission is missing, and updateTime's catch logs that exception.
     */
    private void createWidget() {
        LanbeBexLogger.getInstance().getLog().info("LanbebexService floating widget created ");
        mFloatingWidget = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        //NOTE: Layout parameters are layout specific
        //In this case the layout will only take the size that is needed

        WindowManager.LayoutParams params = null;//setting the layout parameters
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else if (Build.VERSION.SDK_INT == 25) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        //Specify the view position
        params.gravity = Gravity.TOP | Gravity.START;        //Initially view will be added to top-left corner
        params.x = 0;
        params.y = 500;

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (mWindowManager != null) {
            mWindowManager.addView(mFloatingWidget, params);
            mLanbeBexFactory.trackEvent("Floating Button", "Visible", "");
            LanbeBexLogger.getInstance().getLog().info("LanbebexService floating widget visible ");
        } else {
            mLanbeBexFactory.trackEvent("Floating Button", "Not Visible", "");
            LanbeBexLogger.getInstance().getLog().info("LanbebexService floating widget not visible ");
        }

        // A final alias, so the anonymous listener can capture and keep changing the same params
        // object that was added to the window.
        WindowManager.LayoutParams finalParams = params;
        mFloatingWidget.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            private int initialY;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Stores the overlay's y and the raw touch y. Move and up events measure from
                    // these values.
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialY = finalParams.y;
                        //get the touch location
                        initialTouchY = event.getRawY();
                        return true;
                    // Counts the gesture as a click when the vertical travel stays within ±10 px
                    // and the app is not in the foreground. A click opens the main activity. Down
                    // at 600 and up at 607 gives 7 and counts as a click; up at 640 gives 40 and
                    // is only a drag.
                    case MotionEvent.ACTION_UP:
                        boolean isForeground = LanbeBexUtility.isApplicationForeground(LanbeBexService.this);
                        v.performClick();
                        int Ydiff = (int) (event.getRawY() - initialTouchY);
                        //A vertical movement of at most 10 pixels still counts as a click.
                        if (Ydiff >= -10 && Ydiff <= 10 && !isForeground) {
                            try {
                                Intent i = new Intent(getApplicationContext(), CorMainActivity.class);
                                PendingIntent.getActivity(LanbeBexService.this, 0, i, PendingIntent.FLAG_IMMUTABLE).send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }

                        return true;
                    // Drags vertically only. x stays at 0, and y = initialY + travel, so a start
                    // of 500 and a finger moved from 600 to 750 places the overlay at 650.
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the Y coordinate of the view.
                        finalParams.x = 0;
                        finalParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        //Update the layout with new X & Y coordinates
                        mWindowManager.updateViewLayout(mFloatingWidget, finalParams);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Parses the configured heartbeat frequency into time, falling back to 30 seconds when no row
     * exists. A non-numeric value throws NumberFormatException out of this method. The lookup also
     * overwrites the shared applicationConfigurations field.
     */
    public void updateTimeIntervalforBulkUpdate() {
        ApplicationConfigurations locationHeartbeatFrequencyConfigurations = getLocationHeartbeatFrequency();
        if (locationHeartbeatFrequencyConfigurations != null) {
            time = Integer.parseInt(locationHeartbeatFrequencyConfigurations.getValue());
        } else {
            time = 30;
        }
    }


    /**
     * Skips the overlay only when the "FloatingButtonEnabled" row exists and its value does not
     * parse to true. Otherwise it creates the widget if needed and sets its state from the age of
     * "last_hb_time". Up to 15 minutes, or no stamp at all, is normal. Over 15 minutes shows the
     * warning icon, and over 30 minutes expands it with a message. In this class it runs from
     * startCorService, so the overlay is refreshed when a start command arrives.
     */
    private void updateTime() {
        if (getApplicationConfiguration() != null) {
            try {
                // Reads the field that getApplicationConfiguration filled as a side effect of the
                // check above. parseBoolean accepts "true" in any letter case and treats
                // everything else as false.
                boolean showFB = Boolean.parseBoolean(applicationConfigurations.getValue());
                LanbeBexLogger.getInstance().getLog().info("LanbebexService showFB is " + String.valueOf(showFB));
                if (!showFB) {
                    LanbeBexLogger.getInstance().getLog().info("LanbebexService showFB is false ");
                    return;
                }
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().info("LanbebexService showFB exception " + e);
            }

        }
        try {
            LanbeBexLogger.getInstance().getLog().info("LanbebexService before creating widget");

            System.out.println("this is 1");
            // The widget is created only when one is missing. An existing overlay is reused, and
            // only its contents are refreshed.
            if (mFloatingWidget == null || mWindowManager == null || mWindowManager.getDefaultDisplay() == null) {
                createWidget();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            TextView warning_message = mFloatingWidget.findViewById(R.id.warning_message);
            long lastSuccessPing = mLanbeBexFactory.getPreferences().getLong("last_hb_time", 0);
            // A stamp of 0 means no acknowledgement has ever arrived, and that is shown as normal
            // rather than as an error.
            if (lastSuccessPing > 0) {
                System.out.println("this is 2");
                Date resultdate = new Date(lastSuccessPing);
                String date = sdf.format(resultdate);
                LanbeBexLogger.getInstance().getLog().info("Last time contacted server####From Service:" + date);
                // 15 × 60 × 1000 = 900,000 ms. A last heartbeat 20 minutes old switches to the
                // warning icon.
                if (System.currentTimeMillis() - lastSuccessPing > 15 * 60 * 1000) {

                    ((ImageView) mFloatingWidget.findViewById(R.id.collapsed_iv)).setImageDrawable(getIcon(true));
                    System.out.println("this is 3");
                    // 30 × 60 × 1000 = 1,800,000 ms. At 45 minutes the expanded error panel shows
                    // the time of the last heartbeat.
                    if (System.currentTimeMillis() - lastSuccessPing > 30 * 60 * 1000) {
                        mFloatingWidget.findViewById(R.id.expanded_container).setVisibility(View.VISIBLE);
                        mFloatingWidget.findViewById(R.id.collapsed_iv).setVisibility(View.GONE);
                        LanbeBexLogger.getInstance().getLog().info("Floating Widget Collapsed is Visible as per code logic::false");
                        LanbeBexLogger.getInstance().getLog().info("Floating Widget Expanded is Visible as per code logic::true");
                        LanbeBexLogger.getInstance().getLog().info("ERROR STATE");
                        warning_message.setVisibility(View.VISIBLE);
                        warning_message.setText("Something wrong! Location not syncing. Last location at " + date);
                        updateAndLogAppHealth("ERROR STATE");

                    } else {
                        System.out.println("this is 4");
                        warning_message.setVisibility(View.GONE);
                        mFloatingWidget.findViewById(R.id.expanded_container).setVisibility(View.GONE);
                        LanbeBexLogger.getInstance().getLog().info("Floating Widget Collapsed is Visible as per code logic::true");
                        mFloatingWidget.findViewById(R.id.collapsed_iv).setVisibility(View.VISIBLE);
                        LanbeBexLogger.getInstance().getLog().info("Floating Widget Expanded is Visible as per code logic::false");
                        LanbeBexLogger.getInstance().getLog().info("Warning state");
                        updateAndLogAppHealth("WARNING STATE");
                    }
                } else {
                    System.out.println("this is 5");
                    ((ImageView) mFloatingWidget.findViewById(R.id.collapsed_iv)).setImageDrawable(getIcon(false));
                    warning_message.setVisibility(View.GONE);
                    mFloatingWidget.findViewById(R.id.expanded_container).setVisibility(View.GONE);
                    LanbeBexLogger.getInstance().getLog().info("Floating Widget Collapsed is Visible as per code logic::true");
                    mFloatingWidget.findViewById(R.id.collapsed_iv).setVisibility(View.VISIBLE);
                    LanbeBexLogger.getInstance().getLog().info("Floating Widget Expanded is Visible as per code logic::false");
                    LanbeBexLogger.getInstance().getLog().info("normal state");
                    updateAndLogAppHealth("NORMAL STATE");
                }
            } else {
                System.out.println("this is 6");
                ((ImageView) mFloatingWidget.findViewById(R.id.collapsed_iv)).setImageDrawable(getIcon(false));
                warning_message.setVisibility(View.GONE);
                mFloatingWidget.findViewById(R.id.expanded_container).setVisibility(View.GONE);
                LanbeBexLogger.getInstance().getLog().info("Floating Widget Collapsed is Visible as per code logic::true");
                mFloatingWidget.findViewById(R.id.collapsed_iv).setVisibility(View.VISIBLE);
                LanbeBexLogger.getInstance().getLog().info("Floating Widget Expanded is Visible as per code logic::false");
                LanbeBexLogger.getInstance().getLog().info("normal_state");
                updateAndLogAppHealth("NORMAL STATE");
            }
            LanbeBexLogger.getInstance().getLog().info("Floating Widget Collapsed is Visible" + (mFloatingWidget.findViewById(R.id.collapsed_iv).getVisibility() == View.VISIBLE));
            LanbeBexLogger.getInstance().getLog().info("Floating Widget Expanded is Visible" + (mFloatingWidget.findViewById(R.id.expanded_container).getVisibility() == View.VISIBLE));
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LanbebexService floating widget update error " + e);
        }

    }

    /**
     * Below API 23 the vector resources are loaded through VectorDrawableCompat, otherwise through
     * ResourcesCompat. Either way the overlay's theme is used, so mFloatingWidget must already
     * exist.
     */
    private Drawable getIcon(boolean isWarning) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                VectorDrawableCompat.create(getResources(),
                        isWarning ? R.drawable.ic_icon_warning : R.drawable.ic_new_icon, mFloatingWidget.getContext().getTheme()) :
                ResourcesCompat.getDrawable(getResources(), isWarning ? R.drawable.ic_icon_warning : R.drawable.ic_new_icon,
                        mFloatingWidget.getContext().getTheme());
    }

    /**
     * Stores the current sync state and when it began. On a change between the three known states
     * it records an event with the old state, the new state and the seconds spent in the old one.
     * For example, WARNING entered 300,000 ms before an ERROR reading reports 300. The same state
     * again changes nothing, so the stored time keeps marking when that state began.
     */
    private void updateAndLogAppHealth(String currentState) {
        String lastState = mLanbeBexFactory.getPreferences().getString("last_network_state", null);
        long lastTime = mLanbeBexFactory.getPreferences().getLong("last_network_state_time", 0);
        if (lastState != null) {
            switch (lastState) {
                case "WARNING STATE":
                case "ERROR STATE":
                case "NORMAL STATE":
                    if (!lastState.equalsIgnoreCase(currentState)) {
                        mLanbeBexFactory.trackEvent("App Sync State", lastState, currentState, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastTime));
                        mLanbeBexFactory.getPreferences().edit().putLong("last_network_state_time", System.currentTimeMillis()).apply();
                        mLanbeBexFactory.getPreferences().edit().putString("last_network_state", currentState).apply();
                    }
                    break;
                // For an unrecognised stored value, only the time is refreshed, and the stored
                // state string is left as it is.
                default:
                    mLanbeBexFactory.getPreferences().edit().putLong("last_network_state_time", System.currentTimeMillis()).apply();
                    break;
            }
        } else {
            mLanbeBexFactory.getPreferences().edit().putLong("last_network_state_time", System.currentTimeMillis()).apply();
            mLanbeBexFactory.getPreferences().edit().putString("last_network_state", currentState).apply();
        }
    }

    /**
     * Queries the configuration table for the "FloatingButtonEnabled" key and returns the first
     * match, storing it in the shared field. It returns null when there is no row or the query
     * throws. The field is cleared first, so every call reads the database again.
     */
    private ApplicationConfigurations getApplicationConfiguration() {
        applicationConfigurations = null;
        LanbeBexLogger.getInstance().getLog().info("LanbebexService::getApplicationConfiguration");
        if (applicationConfigurations == null) {
            LanbeBexLogger.getInstance().getLog().info("LanbebexService::getApplicationConfiguration is null");
            try {
                QueryBuilder<ApplicationConfigurations, Integer> builder = mLanbeBexFactory.getApplicationConfigurationDao().queryBuilder();
                // "Key" must match the column name mapped for ApplicationConfigurations, otherwise
                // the query throws and the method returns null.
                builder.where().eq("Key", "FloatingButtonEnabled");
                List<ApplicationConfigurations> floatingButtonSettings = builder.query();
                if (floatingButtonSettings != null) {
                    LanbeBexLogger.getInstance().getLog().info("LanbeBexService::getLanbebexUtilityModel::Server setting is present in Db for FB");
                    if (floatingButtonSettings.size() > 0) {
                        applicationConfigurations = floatingButtonSettings.get(0);
                        return applicationConfigurations;
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("LanbeBexService::getLanbebexUtilityModel::Server setting is not present in Db for FB");
                        return null;
                    }
                } else {
                    LanbeBexLogger.getInstance().getLog().info("LanbeBexService::getLanbebexUtilityModel::Server setting is not present in Db for FB");
                    return null;
                }
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().info("LanbebexService::getApplicationConfiguration is not null");
                return null;
            }
        } else {
            LanbeBexLogger.getInstance().getLog().info("LanbebexService::getApplicationConfiguration Error");
            return applicationConfigurations;
        }
    }


    /**
     * The same lookup for the "LocationHeartbeatFrequencyInSeconds" key. It writes the same shared
     * field, so whichever lookup ran last determines what updateTime sees in
     * applicationConfigurations.
     */
    private ApplicationConfigurations getLocationHeartbeatFrequency() {
        applicationConfigurations = null;
        try {
            QueryBuilder<ApplicationConfigurations, Integer> builder = mLanbeBexFactory.getApplicationConfigurationDao().queryBuilder();
            builder.where().eq("Key", "LocationHeartbeatFrequencyInSeconds");
            List<ApplicationConfigurations> locationHeartbeatFrequencyConfigurations = builder.query();
            if (locationHeartbeatFrequencyConfigurations != null) {
                LanbeBexLogger.getInstance().getLog().info("LanbeBexService::getLanbebexUtilityModel::Server setting is present in Db for FB");
                // With several matching rows, only the first one returned by the query is used,
                // and an empty result yields null.
                if (locationHeartbeatFrequencyConfigurations.size() > 0) {
                    applicationConfigurations = locationHeartbeatFrequencyConfigurations.get(0);
                    return applicationConfigurations;
                } else {
                    return null;
                }
            } else {
                LanbeBexLogger.getInstance().getLog().info("LanbeBexService::getLanbebexUtilityModel::Server setting is not present in Db for FB");
                return null;
            }
        } catch (Exception e) {
            return null;
        }

    }


}
