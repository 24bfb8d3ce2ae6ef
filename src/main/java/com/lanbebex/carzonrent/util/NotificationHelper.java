/*
 * Builds the ongoing duty notification, which shows the current application state, the booking
 * reference and the distance, and opens CorMainActivity when tapped. The constructor registers the
 * PRIMARY_CHANNEL channel through the lazily cached manager. createNotification builds a compact
 * and an expanded custom view, posts them under id 1234, and then promotes the given service to
 * the foreground with the same id. getNotification1 builds the same views but returns the builder
 * instead, so a caller can post it through notify(int, Builder). Both paths read the application
 * state from RentMeterDBHandler on every call, so the status line shows whatever state is stored
 * at that moment.
 */
package com.lanbebex.carzonrent.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.service.LanbeBexService;

public class NotificationHelper extends ContextWrapper {

    /**
     * Channel id shared by the constructor, createNotification and getNotification1, so every
     * notification from this class goes to one channel.
     */
    public static final String PRIMARY_CHANNEL = "default";
    public static final String CHANNEL_ONE_NAME = "Duty Notification";

    /**
     * Filled on first use by getManager and reused by the constructor and notify.
     */
    private NotificationManager manager;
    private Context mContext;

    public NotificationHelper(Context context) {
        super(context);
        mContext = context;
        // Creating a channel whose id already exists only updates some of its properties, such as
        // the name, so the sound, light and lockscreen settings given the first time it is created
        // are the ones that stay.
        NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLightColor(Color.RED);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // This must come after mContext is assigned on the line above, because getManager reads
        // mContext and would throw on null.
        getManager().createNotificationChannel(channel);
    }


    /**
     * distance becomes both the content title and the expanded view's distance field.
     * passengerStartDistance is only written to the log, and the service passed in is promoted to
     * the foreground at the end.
     */
    public void createNotification(String distance, String passengerStartDistance, String bookingReferenceNumber, LanbeBexService service) {
        Intent intent = new Intent(mContext, CorMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and an equal intent make every call resolve to the same PendingIntent, so
        // repeated updates do not pile up separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Read fresh on each call. For example, a stored DRIVER_STARTED gives the title "App
        // status: DRIVER_STARTED".
        final RentMeterEnums.ApplicationStates mStates = RentMeterDBHandler.getInstance(mContext).getApplicationState();

        // Any state other than PASSENGER_STARTED blanks the value, so the log line below shows an
        // empty distance.
        if (!RentMeterEnums.ApplicationStates.PASSENGER_STARTED.equals(mStates))
            passengerStartDistance = "";
        LanbeBexLogger.getInstance().getLog().info("Going to update :: Notification distance :: "
                + passengerStartDistance + " | app state: " + mStates);

        // The package is given as a literal here, while getNotification1 uses getPackageName().
        // The two views only inflate if the app's package matches this string.
        RemoteViews remoteViews = new RemoteViews("com.lanbebex.app.carzonrent", R.layout.notification);
        RemoteViews bigRemoteViews= new RemoteViews("com.lanbebex.app.carzonrent", R.layout.notification_big_view);
        remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.icon);
        bigRemoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.icon);

        // JOB_NOT_ASSIGNED gets a readable phrase. Every other state is printed through the enum's
        // default toString, which is its constant name.
        if (mStates == RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED) {
            remoteViews.setTextViewText(butterknife.R.id.title, "App status: NO DUTY RUNNING");
            bigRemoteViews.setTextViewText(butterknife.R.id.title, "App status: NO DUTY RUNNING");
        } else {
            remoteViews.setTextViewText(butterknife.R.id.title, "App status: " + mStates);
            bigRemoteViews.setTextViewText(butterknife.R.id.title, "App status: " + mStates);
        }
        // Only the expanded view carries the booking reference and the distance. The compact view
        // shows just the icon and the status.
        bigRemoteViews.setTextViewText(R.id.tvDutySlipNo, bookingReferenceNumber);
        bigRemoteViews.setTextViewText(R.id.distanceTravelled, distance);

        // Tapping the header in either view, or the duty slip area in the expanded view, fires the
        // same intent as tapping the notification body.
        remoteViews.setOnClickPendingIntent(R.id.header, pendingIntent);
        bigRemoteViews.setOnClickPendingIntent(R.id.header, pendingIntent);
        bigRemoteViews.setOnClickPendingIntent(R.id.dutySlipLayout, pendingIntent);

        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(R.drawable.icon);
        // setOngoing keeps the user from swiping the notification away. A null content text leaves
        // the body to the custom views.
        builder.setContentTitle(distance)
                .setContentText(null)
                .setAutoCancel(true)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(bigRemoteViews)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 the builder is bound to PRIMARY_CHANNEL. The channel object made here reuses
        // the constructor's id, so the call below updates that channel rather than adding a second
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = PRIMARY_CHANNEL;
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";// The user-visible name of the channel.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // notify and startForeground use the same id 1234, so the foreground notification replaces
        // the posted one instead of appearing twice. The builder is built separately for each
        // call.
        mNotificationManager.notify(1234, builder.build());

        service.startForeground(1234, builder.build());
    }

    /**
     * Lazily fetches the system NotificationManager from mContext on first call and returns the
     * cached instance afterwards.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }


    /**
     * Builds the given builder and posts it, replacing any notification already shown under the
     * same id.
     */
    public void notify(int id, Notification.Builder notification) {
        getManager().notify(id, notification.build());
    }

    /**
     * Same content as createNotification, but the builder is returned unposted and no service is
     * touched. The expanded view is attached only when a job is assigned.
     */
    public Notification.Builder getNotification1(String mileageString, String passengerStartDistance, String
            bookingReferenceNumber) {
        Intent intent = new Intent(mContext, CorMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        final RentMeterEnums.ApplicationStates mStates = RentMeterDBHandler.getInstance(mContext).getApplicationState();
        if (!RentMeterEnums.ApplicationStates.PASSENGER_STARTED.equals(mStates))
            passengerStartDistance = "";
        LanbeBexLogger.getInstance().getLog().info("Going to update :: Notification distance :: "
                + passengerStartDistance + " | app state: " + mStates);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        RemoteViews bigRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_big_view);
        remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.icon);
        bigRemoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.icon);
        if (mStates == RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED) {
            remoteViews.setTextViewText(butterknife.R.id.title, "App status: NO DUTY RUNNING");
            bigRemoteViews.setTextViewText(butterknife.R.id.title, "App status: NO DUTY RUNNING");
        } else {
            remoteViews.setTextViewText(butterknife.R.id.title, "App status: " + mStates);
            bigRemoteViews.setTextViewText(butterknife.R.id.title, "App status: " + mStates);
        }
        bigRemoteViews.setTextViewText(R.id.tvDutySlipNo, bookingReferenceNumber);
        bigRemoteViews.setTextViewText(R.id.distanceTravelled, mileageString);
        remoteViews.setOnClickPendingIntent(R.id.header, pendingIntent);
        bigRemoteViews.setOnClickPendingIntent(R.id.header, pendingIntent);
        bigRemoteViews.setOnClickPendingIntent(R.id.dutySlipLayout, pendingIntent);
        // This builder constructor takes the channel id directly, so no separate setChannelId call
        // is needed.
        Notification.Builder builder = new Notification.Builder(mContext, PRIMARY_CHANNEL);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(mileageString)
                .setContentText(null)
                .setAutoCancel(true)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setContentIntent(pendingIntent);
        // With JOB_NOT_ASSIGNED no expanded view is set, so the notification only shows the
        // compact status line and cannot be expanded into the blank duty slip fields.
        if (mStates != RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED) {
            builder.setCustomBigContentView(bigRemoteViews);
        }
        return builder;
    }

}
