/*
 * Supplies the WebSocket endpoint, the destination paths with the car id filled in, and the
 * connection headers built from stored preferences and the app version. DEST_LOCATION_SAVE and
 * DEST_SERVER_MESSAGE are formatted once, when this class is first loaded, from whatever
 * HelperFunctions.CarId holds at that moment. A later change to CarId does not reach them.
 * getSocketHeaders returns null whenever the stored car id or status is missing or the package
 * lookup fails, and callers must treat that as "do not connect".
 */
package com.lanbebex.carzonrent.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class SocketUtility {

    public static final String SOCKET_URL = "ws://socket.rideservice.example/offramp-websocket-0.1.9/stomp-socket";


    /**
     * These templates are public and non-final, but the formatted constants below read them only
     * at class load, so changing them later has no effect.
     */
    public static String DEST_LOCATION_SAVE_RAW = "/driver-comm/driver/{0}/location.save";
    public static String DEST_SERVER_MESSAGE_RAW = "/user/{0}/driver/messages";

    /**
     * MessageFormat replaces {0} with the car id. For example, "42" gives
     * "/driver-comm/driver/42/location.save". If CarId is numeric, MessageFormat applies locale
     * grouping, so 1234 would become "1,234".
     */
    public static final String DEST_LOCATION_SAVE =
            MessageFormat.format(DEST_LOCATION_SAVE_RAW, HelperFunctions.CarId);

    public static final String DEST_SERVER_MESSAGE =
            MessageFormat.format(DEST_SERVER_MESSAGE_RAW, HelperFunctions.CarId);


    public static Map<String, String> getSocketHeaders(Context context) {

        // Both values come from the same private preferences file. The empty default means a
        // missing key is treated the same as an empty value.
        String loginId = context.getSharedPreferences("com.lanbebex.carzonrent", Context.MODE_PRIVATE).getString("car_id", "");
        String carStatus = context.getSharedPreferences("com.lanbebex.carzonrent", Context.MODE_PRIVATE).getString("car_status", "");
        if ("".equals(loginId) || "".equals(carStatus)) {
            return null;
        }

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            Map<String, String> socketHeaders = new HashMap<>();
            // Joins the id and the status with an underscore. For example, "77" and "ON" give
            // "77_ON".
            socketHeaders.put("login", loginId + "_" + carStatus);
            socketHeaders.put("client-secret", "clientSecret");
            // The passcode and app-version headers both carry the same versionName.
            socketHeaders.put("passcode", pInfo.versionName);
            socketHeaders.put("app-version", pInfo.versionName);
            return socketHeaders;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * types of messages to be sent to socket
     */
    public enum MESSAGE_TYPE {
        LOCATION_ACK("LOCATION_ACK"),
        NEW_DUTY("NEW_DUTY");

        private final String name;

        MESSAGE_TYPE(String s) {
            name = s;
        }

        /**
         * Returns the label given to the constructor, which matches name() for both constants, so
         * either form gives the same text.
         */
        @Override
        public String toString() {
            return name;
        }
    }

}
