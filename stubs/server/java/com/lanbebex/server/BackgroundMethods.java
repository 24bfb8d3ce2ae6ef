/*
 * Background-work methods of the stand-in replacement of the app's server (FleetServer), for tests and the start
 * command: the location feed (the JSON feed UpdateLocationService posts to the root of its host, and SOAP
 * LogEventData_Bulk), the idle chauffeur's auto-logout, the log upload, push tokens and push
 * acknowledgements. Written from the app's callers: UpdateLocationService, TrackingData, TrackLocationResponse,
 * LocationDistributorJob, AutoLogoutJob, LanbeBexUtility, UploadLogService, RegistrationIntentService, AlertActivity
 * and UploadNotificationAcknowledgement.
 */
package com.lanbebex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lanbebex.server.FleetServer.integer;
import static com.lanbebex.server.FleetServer.str;

final class BackgroundMethods {

    private BackgroundMethods() {
    }

    static void register(Map<String, FleetServer.Handler> registry) {
        // UpdateLocationService posts the location feed to the root of its host: the method name is empty.
        registry.put("", BackgroundMethods::sendLocationData);
        registry.put("LogEventData_Bulk", BackgroundMethods::logEventDataBulk);
        registry.put("ChauffeurAutoLogout", BackgroundMethods::chauffeurAutoLogout);
        registry.put("LogoutAsChauffeur", BackgroundMethods::logoutAsChauffeur);
        registry.put("UploadLogFile", BackgroundMethods::uploadLogFile);
        registry.put("UpdateLogFileDetails", BackgroundMethods::updateLogFileDetails);
        registry.put("SaveGCMKey", BackgroundMethods::saveGcmKey);
        registry.put("RegisterGCMKeyForVendor", BackgroundMethods::registerGcmKeyForVendor);
        registry.put("AcknowledgeMessage", BackgroundMethods::acknowledgeMessage);
        registry.put("AcknowledgeMessageJSON", BackgroundMethods::acknowledgeMessage);
    }

    /** POST {data:[TrackingData]} or {deviceId, carId, lat, lng} -> TrackLocationResponse {success, totalDistance, lastlat, lastlon}. */
    static Object sendLocationData(JsonObject p, Store store) {
        List<Map<String, String>> points = new ArrayList<>();
        JsonElement data = p.get("data");
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                Map<String, String> point = new LinkedHashMap<>();
                e.getAsJsonObject().entrySet().forEach(en -> point.put(en.getKey(), en.getValue().isJsonNull() ? null : en.getValue().getAsString()));
                points.add(point);
            }
        } else if (str(p, "lat") != null) {
            Map<String, String> point = new LinkedHashMap<>();
            point.put("deviceId", str(p, "deviceId"));
            point.put("CarId", str(p, "carId"));
            point.put("latitude", str(p, "lat"));
            point.put("longitude", str(p, "lng"));
            points.add(point);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        Map<String, String> last = store(store, points);
        r.put("success", last != null);
        r.put("totalDistance", last == null ? null : last.get("totalDistance"));
        r.put("lastlat", last == null ? null : last.get("latitude"));
        r.put("lastlon", last == null ? null : last.get("longitude"));
        return r;
    }

    /** SOAP eventDataArray: string[] of "deviceId=..&latitude=..&..&CarId=.." -> "true" once stored. */
    static Object logEventDataBulk(JsonObject p, Store store) {
        List<Map<String, String>> points = new ArrayList<>();
        JsonElement items = p.get("eventDataArray");
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) points.add(form(item.getAsString()));
        }
        return store(store, points) != null ? "true" : "false";
    }

    /** Appends the points of known cars to their tracks and moves each car to its newest point; the last point stored, or null. */
    static Map<String, String> store(Store store, List<Map<String, String>> points) {
        Map<String, String> last = null;
        synchronized (store) {
            for (Map<String, String> point : points) {
                Store.Car car = store.car(number(point.get("CarId")));
                if (car == null) continue;
                try {
                    car.lat = Double.parseDouble(point.get("latitude"));
                    car.lng = Double.parseDouble(point.get("longitude"));
                } catch (RuntimeException e) {
                    continue;
                }
                store.carTracks.computeIfAbsent(car.id, k -> new ArrayList<>()).add(point);
                last = point;
            }
        }
        return last;
    }

    /** POST {CarNo, LoginId, CarStatus, ChauffeurId, ChauffeurStatus} -> IsSuccess when the logged-in car has no running trip. */
    static Object chauffeurAutoLogout(JsonObject p, Store store) {
        synchronized (store) {
            Store.Session session = session(store, p);
            if (session == null) return SessionMethods.ack(false, "No active login " + str(p, "LoginId") + " for car " + str(p, "CarNo") + ".", null);
            for (Store.Duty d : store.duties) {
                if (d.carId != null && d.carId == session.carId && d.passengerStartAt != null && d.passengerEndAt == null) {
                    return SessionMethods.ack(false, "Duty " + d.bookingId + " is running.", null);
                }
            }
            return SessionMethods.ack(true, null, "Chauffeur is idle.");
        }
    }

    /** POST {CarNo, LoginId, CarStatus, ChauffeurId, ChauffeurStatus} -> ends the login. */
    static Object logoutAsChauffeur(JsonObject p, Store store) {
        synchronized (store) {
            Store.Session session = session(store, p);
            if (session == null) return SessionMethods.ack(false, "No active login " + str(p, "LoginId") + " for car " + str(p, "CarNo") + ".", null);
            session.active = false;
            return SessionMethods.ack(true, null, "Logged out.");
        }
    }

    private static Store.Session session(Store store, JsonObject p) {
        Store.Car car = store.carByRegnNo(str(p, "CarNo"));
        String loginId = str(p, "LoginId");
        for (Store.Session s : store.sessions) {
            if (s.active && car != null && s.carId == car.id && s.loginId.equals(loginId)) return s;
        }
        return null;
    }

    /** SOAP {fileName, file (base64)} -> the URL (path) the log is kept under. */
    static Object uploadLogFile(JsonObject p, Store store) {
        String name = str(p, "fileName");
        String file = str(p, "file");
        if (name == null || name.isBlank() || file == null) return "";
        String url = "/logs/" + name;
        synchronized (store) {
            store.logFiles.put(url, new String(java.util.Base64.getDecoder().decode(file), StandardCharsets.UTF_8));
        }
        return url;
    }

    /** POST {CarId, CarStatus, LogUrl} -> {FailureMessage}. */
    static Object updateLogFileDetails(JsonObject p, Store store) {
        synchronized (store) {
            String url = str(p, "LogUrl");
            if (url == null || !store.logFiles.containsKey(url)) return SessionMethods.ack(false, "No log file at " + url + ".", null);
            store.logDetails.add(record(p, "CarId", "CarStatus", "LogUrl"));
            return SessionMethods.ack(true, null, "Log file recorded.");
        }
    }

    /** POST {DeviceId, GCMKey, CarStatus, PhoneOSVersion, PhoneModel, PhoneManufacturer} -> AcknowledgeMessage. */
    static Object saveGcmKey(JsonObject p, Store store) {
        synchronized (store) {
            if (store.carByRegnNo(str(p, "DeviceId")) == null) return SessionMethods.ack(false, "Unknown car " + str(p, "DeviceId") + ".", null);
            store.pushTokens.put(str(p, "DeviceId"), record(p, "GCMKey", "PhoneOSVersion", "PhoneModel", "PhoneManufacturer"));
            return SessionMethods.ack(true, null, "Token saved.");
        }
    }

    /** POST {CarVendorid, GCMKey, ..., vendorUsername, vendorPassword, Version} -> {IsSuccess, FailureMessage, deallocationYN}. */
    static Object registerGcmKeyForVendor(JsonObject p, Store store) {
        synchronized (store) {
            Map<String, Object> r;
            Store.Vendor vendor = store.vendorByUserId(str(p, "vendorUsername"));
            if (integer(p, "Version", 0) < store.settings.minAppVersion) {
                r = SessionMethods.ack(false, "Invalid App Version", null);
            } else if (vendor == null || vendor.id != integer(p, "CarVendorid", 0)
                    || integer(p, "vendorPassword", Integer.MIN_VALUE) != vendor.password) {
                r = SessionMethods.ack(false, "Invalid UserName/Password. Please contact branch.", null);
            } else {
                store.pushTokens.put("vendor:" + vendor.id, record(p, "GCMKey", "OSVersion", "Model", "Manufacture"));
                r = SessionMethods.ack(true, null, "Token saved.");
            }
            r.put("deallocationYN", vendor != null && vendor.registerChauffeur);
            return r;
        }
    }

    /** GET ?MessageId=&CarId=&CarStatus= or POST {MessageId, CarId, CarStatus, AcknowledgementType, ...} -> AcknowledgeMessage. */
    static Object acknowledgeMessage(JsonObject p, Store store) {
        if (str(p, "MessageId") == null || str(p, "MessageId").isBlank()) return SessionMethods.ack(false, "Message id is missing.", null);
        Map<String, String> ack = new LinkedHashMap<>();
        p.entrySet().forEach(e -> ack.put(e.getKey(), str(p, e.getKey())));
        synchronized (store) {
            store.pushAcks.add(ack);
        }
        return SessionMethods.ack(true, null, "Acknowledged.");
    }

    private static Map<String, String> record(JsonObject p, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String key : keys) m.put(key, str(p, key));
        return m;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return m;
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
