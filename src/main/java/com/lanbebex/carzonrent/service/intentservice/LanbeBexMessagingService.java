package com.lanbebex.carzonrent.service.intentservice;

import android.content.Intent;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.AlertActivity;
import com.lanbebex.carzonrent.broadcast.NotificationReceiver;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

import java.util.Map;

/**
 * Receives the app's push messages. A new duty (data "duty", the duty slip JSON) is stored and handed to
 * NotificationReceiver, which puts the duty slip on screen; any other message opens AlertActivity with the extras it
 * reads: message, alert_type, id and for_vendor.
 */
public class LanbeBexMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        LanbeBexLogger.getInstance().getLog().info("LanbeBexMessagingService::push received::" + data);
        LanbeBexFactory factory = (LanbeBexFactory) getApplication();
        if (data.get("duty") != null) {
            try {
                if (LanbeBexUtility.saveDutySlip(factory, data.get("duty"), factory.getDutySlipInfoDao()) == 1) {
                    sendBroadcast(new Intent(factory, NotificationReceiver.class));
                }
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().error("LanbeBexMessagingService::duty slip not stored", e);
            }
            return;
        }
        Intent intent = new Intent(this, AlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", data.get("message"));
        intent.putExtra("alert_type", data.get("alert_type"));
        intent.putExtra("id", data.get("id"));
        intent.putExtra("for_vendor", factory.getPreferences().getBoolean("vendor_login", false));
        startActivity(intent);
    }
}
