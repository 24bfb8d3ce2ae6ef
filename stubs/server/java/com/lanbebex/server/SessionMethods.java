/*
 * Session methods of the stand-in replacement of the app's server (FleetServer), for tests and the start
 * command: device registration, chauffeur login, vendor login. Written from the app's
 * callers: LoginActivity, RequestApiUtility, RestApi, VendorLoginAsyncTask and the models AcknowledgeMessage,
 * LoginResponse, VendorCar (their @SerializedName names are the JSON keys below).
 */
package com.lanbebex.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.lanbebex.server.FleetServer.integer;
import static com.lanbebex.server.FleetServer.str;

final class SessionMethods {

    static final String UNREGISTERED_DEVICE = "This device is not registered. Please register it with your car number first.";

    private SessionMethods() {
    }

    static void register(Map<String, FleetServer.Handler> registry) {
        registry.put("RegisterDriverMobileWithOTP", SessionMethods::registerDriverMobileWithOtp);
        registry.put("LoginAsChauffeur", SessionMethods::loginAsChauffeur);
        registry.put("LoginAsVendor_New", SessionMethods::loginAsVendorNew);
    }

    /** POST {CarRegnNo, IMEINo, SIMSrNo, OTP} -> AcknowledgeMessage {IsSuccess, FailureMessage, SuccessMessage, HttpStatus}. */
    static Object registerDriverMobileWithOtp(JsonObject p, Store store) {
        String regnNo = str(p, "CarRegnNo");
        String deviceId = str(p, "IMEINo");
        String otp = str(p, "OTP");
        synchronized (store) {
            if (deviceId == null || deviceId.isBlank()) return ack(false, "Device id is missing.", null);
            Store.Car car = store.carByRegnNo(regnNo);
            if (car == null) return ack(false, "Car number " + regnNo + " is not registered with us.", null);
            Store.Device current = store.deviceOfCar(car.id);
            boolean hasOtp = otp != null && !otp.isBlank() && !"null".equals(otp);
            if (hasOtp && !otp.trim().equals(store.handoverOtps.get(car.id))) {
                return ack(false, "Invalid hand-over OTP.", null);
            }
            if (current != null && !current.deviceId.equals(deviceId) && !hasOtp) {
                return ack(false, "Car " + car.regnNo + " is already registered with another device. Please request a hand-over OTP.", null);
            }
            if (hasOtp) store.handoverOtps.remove(car.id);
            store.registerDevice(deviceId, str(p, "SIMSrNo"), car.id);
            return ack(true, null, "Device registered for car " + car.regnNo + ".");
        }
    }

    /** POST {IMEINumber, SimCardSerialNumber, Version, VersionNumber, AndroidDeviceSerialNo} -> LoginResponse. */
    static Object loginAsChauffeur(JsonObject p, Store store) {
        int version = integer(p, "Version", 0);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("IsSuccess", false);
        r.put("FailureMessage", null);
        r.put("HttpStatus", 200);
        r.put("ValidVersionYN", version >= store.settings.minAppVersion ? "true" : "false");
        r.put("LoginStatus", "invalid");
        r.put("LoginId", null);
        r.put("DeviceId", null);
        r.put("CarID", null);
        r.put("CarStatus", 0);
        r.put("ChauffeurId", 0);
        r.put("ChauffeurStatus", 0);
        r.put("vendorCarYN", null);
        r.put("LastOdometerReading", -1);
        r.put("isTrackAllowed", false);
        r.put("DriverHelpdeskNumber", store.settings.driverHelpdeskNumber);
        r.put("ApplicationConfigurations", new ArrayList<>());
        if (version < store.settings.minAppVersion) return r;
        synchronized (store) {
            Store.Device device = store.device(String.valueOf(str(p, "IMEINumber")));
            if (device == null) device = store.device(String.valueOf(str(p, "AndroidDeviceSerialNo")));
            if (device == null) {
                r.put("FailureMessage", UNREGISTERED_DEVICE);
                return r;
            }
            Store.Car car = store.car(device.carId);
            Store.Chauffeur chauffeur = store.chauffeurOfCar(device.carId);
            if (car == null || chauffeur == null) {
                r.put("FailureMessage", "No chauffeur is mapped to this car. Please contact your vendor.");
                return r;
            }
            Store.Session session = store.startSession(device, chauffeur, version);
            r.put("IsSuccess", true);
            r.put("LoginStatus", "valid");
            r.put("LoginId", session.loginId);
            r.put("DeviceId", car.regnNo);
            r.put("CarID", String.valueOf(car.id));
            r.put("CarStatus", car.status);
            r.put("ChauffeurId", chauffeur.id);
            r.put("ChauffeurStatus", chauffeur.status);
            r.put("vendorCarYN", car.vendorId > 0 ? "Y" : "N");
            r.put("LastOdometerReading", car.odometer);
            r.put("isTrackAllowed", device.trackAllowed);
            r.put("ApplicationConfigurations", store.settings.applicationConfigurations);
            return r;
        }
    }

    /** GET ?vendorUserId=&vendorPassword=&Version= -> {error_message, car_vendor_id, cars_under_vendor, car_vendor_city_id, Is_register_chauffeur}. */
    static Object loginAsVendorNew(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (integer(p, "Version", 0) < store.settings.minAppVersion) {
            r.put("error_message", "Invalid App Version");
            return r;
        }
        synchronized (store) {
            Store.Vendor vendor = store.vendorByUserId(str(p, "vendorUserId"));
            if (vendor == null || integer(p, "vendorPassword", Integer.MIN_VALUE) != vendor.password) {
                r.put("error_message", "Invalid user id or password");
                return r;
            }
            if (!store.vendorLogins.contains(vendor.id)) store.vendorLogins.add(vendor.id);
            r.put("error_message", null);
            r.put("car_vendor_id", String.valueOf(vendor.id));
            List<Map<String, Object>> cars = new ArrayList<>();
            for (Store.Car car : store.carsOfVendor(vendor.id)) cars.add(vendorCar(store, car));
            r.put("cars_under_vendor", cars);
            r.put("car_vendor_city_id", vendor.cityId);
            r.put("Is_register_chauffeur", vendor.registerChauffeur);
            return r;
        }
    }

    /** A car as the app's VendorCar model names its fields. */
    static Map<String, Object> vendorCar(Store store, Store.Car car) {
        Store.Session session = store.activeSessionOfCar(car.id);
        Store.Session last = null;
        for (Store.Session s : store.sessions) if (s.carId == car.id) last = s;
        String duty = null;
        for (Store.Duty d : store.duties) {
            if (d.carId != null && d.carId == car.id && "Started".equalsIgnoreCase(d.status)) duty = "On duty " + d.bookingId;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("device_id", car.regnNo);
        m.put("car_id", String.valueOf(car.id));
        m.put("model", car.model);
        m.put("is_on_cor_drive", store.deviceOfCar(car.id) != null);
        m.put("car_current_location_updated_at", null);
        m.put("car_current_location_name", car.locationName);
        m.put("last_login_time", last == null ? null
                : new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).format(new Date(last.startedAt)));
        m.put("login_status", session != null ? "Logged In" : "Logged Out");
        m.put("duty_performing_details", duty);
        m.put("remarks", null);
        m.put("IsAlreadyAllocated", false);
        m.put("login_status_display_color", session != null ? "2E7D32" : "C62828"); // the app prefixes "#"
        m.put("car_status", car.status);
        m.put("available_status", session != null ? "Available" : "Not logged in");
        m.put("car_current_location_lat", car.lat);
        m.put("car_current_location_lng", car.lng);
        m.put("EligibleYN", store.chauffeurOfCar(car.id) != null);
        return m;
    }

    static Map<String, Object> ack(boolean success, String failure, String successMessage) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSuccess", success);
        m.put("FailureMessage", failure);
        m.put("SuccessMessage", successMessage);
        m.put("HttpStatus", 200);
        return m;
    }
}
