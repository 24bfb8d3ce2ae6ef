/*
 * Trip methods of the stand-in replacement of the app's server (FleetServer), for tests and the start command:
 * arrival at the pick-up (allowed only near the duty's pick-up point), guest call bridge, start OTP, passenger
 * start / no-show / end with odometer readings (UpdateDutyStatus), pause and resume, "about to reach drop",
 * odometer photos (SOAP UploadOdometerForPassenger), the drop location and the duty analytics.
 * Not the real server: computed from the request and the store. Written from the app's callers.
 */
package com.lanbebex.server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import static com.lanbebex.server.FleetServer.str;

/**
 * Serves the trip handlers by name through register, which keeps any UpdateDutyStatus handler
 * registered earlier for statuses other than PassengerStart, PassengerNoShow and PassengerEnd.
 * Each handler locks the store, finds the duty from a parsed booking id, or from DutySlipNo only
 * when the duty is allocated to the car whose registration number matches DeviceId, and answers
 * through SessionMethods.ack. A duty's status has to follow this order: arrival or passenger start
 * needs Started or Arrived, no-show needs Arrived, and pause, end and about-to-reach-drop need
 * PassengerStarted. Timestamps sent in seconds are turned into milliseconds, and a missing
 * timestamp becomes the current time.
 */
final class TripMethods {

    /** Arrival is accepted within this distance of the duty's pick-up point. */
    static final int ARRIVAL_RADIUS_METERS = 500;

    static final String DRIVER_STARTED = "Started";
    static final String ARRIVED = "Arrived";
    static final String PASSENGER_STARTED = "PassengerStarted";
    static final String PAUSED = "Paused";
    static final String NO_SHOW = "NoShow";
    static final String PASSENGER_ENDED = "PassengerEnded";

    private static final Random RANDOM = new Random();

    private TripMethods() {
    }

    static void register(Map<String, FleetServer.Handler> registry) {
        registry.put("CheckPassengerArrivedAllowed", TripMethods::checkPassengerArrivedAllowed);
        registry.put("ReachedPassengerPickup", TripMethods::reachedPassengerPickup);
        registry.put("StartDialer", TripMethods::startDialer);
        registry.put("getDutyStartOTPOnly", TripMethods::getDutyStartOtp);
        registry.put("ResendRideStartPINToCustomer", TripMethods::resendRideStartPin);
        registry.put("UploadOdometerForPassenger", TripMethods::uploadOdometerForPassenger);
        // Other statuses (DriverStart...) go to the handler registered before, if any.
        FleetServer.Handler other = registry.get("UpdateDutyStatus");
        registry.put("UpdateDutyStatus", (p, store) -> {
            String status = str(p, "DutyStatus");
            if ("PassengerStart".equals(status) || "PassengerNoShow".equals(status) || "PassengerEnd".equals(status)) {
                return updateDutyStatus(p, store);
            }
            return other != null ? other.handle(p, store) : SessionMethods.ack(false, "Unknown duty status " + status, null);
        });
        registry.put("PauseRide", TripMethods::pauseRide);
        registry.put("ResumeRide", TripMethods::resumeRide);
        registry.put("AboutToReachPassengerDrop", TripMethods::aboutToReachPassengerDrop);
        registry.put("SaveDutyAnalytics", TripMethods::saveDutyAnalytics);
        registry.put("UpdateBookingEndDetails", TripMethods::updateBookingEndDetails);
    }

    /** {Lat, Lon, BookingID} -> CheckPassengerArrivedAllowedRes2: distance to the pick-up and the allowed radius. */
    static Object checkPassengerArrivedAllowed(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>(SessionMethods.ack(false, null, null));
        r.put("CashYN", false);
        r.put("CashAmt", 0);
        r.put("deallocationYN", false);
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "BookingID"));
            Double lat = number(str(p, "Lat")), lon = number(str(p, "Lon"));
            if (duty == null || lat == null || lon == null) {
                r.put("FailureMessage", duty == null ? "Booking " + str(p, "BookingID") + " not found." : "Location is missing.");
                return r;
            }
            r.put("IsSuccess", true);
            r.put("DistanceInMeters", Math.round(distanceMeters(lat, lon, duty.pickupLat, duty.pickupLng) * 100) / 100.0);
            r.put("PassengerArrivedInMeter", ARRIVAL_RADIUS_METERS);
            r.put("PassengerEnableForValidation", true);
            return r;
        }
    }

    /** {DeviceId, DutySlipNo, Latitude, Longitude, Timestamp} -> ReachingResponse. */
    static Object reachedPassengerPickup(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = dutyOfDevice(store, p);
            if (duty == null) return SessionMethods.ack(false, "Booking " + str(p, "DutySlipNo") + " is not running on this car.", null);
            if (!DRIVER_STARTED.equals(duty.status) && !ARRIVED.equals(duty.status)) {
                return SessionMethods.ack(false, "Booking " + duty.bookingId + " is " + duty.status + ".", null);
            }
            duty.status = ARRIVED;
            duty.arrivedAt = time(p, "Timestamp");
            return SessionMethods.ack(true, null, "Guest " + duty.guestName + " informed of your arrival.");
        }
    }

    /** {BookingID, ChaufMobile} -> {d}: bridges the chauffeur's phone to the guest's. */
    static Object startDialer(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "BookingID"));
            String mobile = str(p, "ChaufMobile");
            if (duty == null) r.put("d", "Booking " + str(p, "BookingID") + " not found.");
            else if (mobile == null || !mobile.matches("\\d{10}")) r.put("d", "Invalid mobile number.");
            else r.put("d", "Connecting " + mobile + " to " + duty.guestName + ". You will receive a call shortly.");
        }
        return r;
    }

    /** {BookingID} -> GetCurrentOTPResponse {BookingID, IsSuccess, Message, OTP}; an empty OTP means no OTP step. */
    static Object getDutyStartOtp(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "BookingID"));
            r.put("BookingID", str(p, "BookingID"));
            r.put("IsSuccess", duty != null);
            r.put("Message", duty == null ? "Booking not found." : null);
            if (duty != null && duty.startOtp == null) duty.startOtp = String.format("%04d", RANDOM.nextInt(10000));
            r.put("OTP", duty == null ? "" : duty.startOtp);
        }
        return r;
    }

    /** {DeviceId, DutySlipNo, Version} -> ResendRidePinResponse: the guest gets the same start OTP again. */
    static Object resendRideStartPin(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = dutyOfDevice(store, p);
            if (duty == null || duty.startOtp == null || duty.startOtp.isEmpty()) {
                return SessionMethods.ack(false, "No start OTP for booking " + str(p, "DutySlipNo") + ".", null);
            }
            Map<String, Object> r = new LinkedHashMap<>(SessionMethods.ack(true, null, "Start OTP sent to " + duty.guestMobile + "."));
            r.put("RidePIN", null);
            return r;
        }
    }

    /** SOAP (BookingID, DutyStatus, image, Lat, Lon) -> "success" once the photo is kept against the status. */
    static Object uploadOdometerForPassenger(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "BookingID"));
            String image = str(p, "image");
            if (duty == null || image == null || image.isBlank()) return "failure";
            duty.odometerPhotos.put(String.valueOf(str(p, "DutyStatus")), image);
            return "success";
        }
    }

    /** PassengerStart / PassengerNoShow / PassengerEnd -> UpdateDutyStatusResponseModel. */
    static Object updateDutyStatus(JsonObject p, Store store) {
        String status = str(p, "DutyStatus");
        synchronized (store) {
            Store.Duty duty = dutyOfDevice(store, p);
            if (duty == null) return SessionMethods.ack(false, "Booking " + str(p, "DutySlipNo") + " is not running on this car.", null);
            Store.Car car = store.car(duty.carId);
            long at = time(p, "Timestamp");
            if ("PassengerNoShow".equals(status)) {
                if (duty.arrivedAt == null || !ARRIVED.equals(duty.status)) {
                    return SessionMethods.ack(false, "Please reach the pick-up point before marking a no show.", null);
                }
                duty.status = NO_SHOW;
                duty.noShowAt = at;
                return SessionMethods.ack(true, null, "No Show Approved for booking " + duty.bookingId + ".");
            }
            Integer reading = integer(str(p, "OdometerReading"));
            if ("PassengerStart".equals(status)) {
                if (!DRIVER_STARTED.equals(duty.status) && !ARRIVED.equals(duty.status)) {
                    return SessionMethods.ack(false, "Booking " + duty.bookingId + " is " + duty.status + ".", null);
                }
                if (reading == null || (car != null && reading < car.odometer)) {
                    return SessionMethods.ack(false, "Odometer reading " + str(p, "OdometerReading")
                            + " is below the car's last reading " + (car == null ? "" : car.odometer) + ".", null);
                }
                duty.status = PASSENGER_STARTED;
                duty.startOdometer = reading;
                duty.passengerStartAt = at;
                return SessionMethods.ack(true, null, null);
            }
            // PassengerEnd: OdometerReading is the distance, Location the end reading.
            if (!PASSENGER_STARTED.equals(duty.status)) {
                return SessionMethods.ack(false, "Booking " + duty.bookingId + " is " + duty.status + ".", null);
            }
            Integer end = integer(str(p, "Location"));
            if (end == null && reading != null && duty.startOdometer != null) end = duty.startOdometer + reading;
            if (end == null || duty.startOdometer == null || end < duty.startOdometer) {
                return SessionMethods.ack(false, "End odometer reading is below the start reading " + duty.startOdometer + ".", null);
            }
            duty.status = PASSENGER_ENDED;
            duty.endOdometer = end;
            duty.passengerEndAt = at;
            if (car != null) car.odometer = end;
            return SessionMethods.ack(true, null, null);
        }
    }

    /** {DeviceId, DutySlipNo, Latitude, Longitude, Location, Timestamp, ...} -> PauseResumeDutyResponse. */
    static Object pauseRide(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = dutyOfDevice(store, p);
            if (duty == null) return SessionMethods.ack(false, "Booking " + str(p, "DutySlipNo") + " is not running on this car.", null);
            if (!PASSENGER_STARTED.equals(duty.status)) {
                return SessionMethods.ack(false, "Only a running trip can be paused; booking " + duty.bookingId + " is " + duty.status + ".", null);
            }
            duty.status = PAUSED;
            duty.pausedAt.add(time(p, "Timestamp"));
            return SessionMethods.ack(true, null, "Duty " + duty.bookingId + " paused.");
        }
    }

    /** {DeviceId, DutySlipNo, Latitude, Longitude, Timestamp, Version} -> PauseResumeDutyResponse. */
    static Object resumeRide(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = dutyOfDevice(store, p);
            if (duty == null) return SessionMethods.ack(false, "Booking " + str(p, "DutySlipNo") + " is not running on this car.", null);
            if (!PAUSED.equals(duty.status)) {
                return SessionMethods.ack(false, "Booking " + duty.bookingId + " is not paused.", null);
            }
            duty.status = DRIVER_STARTED;
            duty.resumedAt.add(time(p, "Timestamp"));
            return SessionMethods.ack(true, null, "Duty " + duty.bookingId + " resumed.");
        }
    }

    /** {DeviceId, DutySlipNo, Latitude, Longitude, Timestamp} -> ReachingResponse. */
    static Object aboutToReachPassengerDrop(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = dutyOfDevice(store, p);
            if (duty == null || !PASSENGER_STARTED.equals(duty.status)) {
                return SessionMethods.ack(false, "No running trip for booking " + str(p, "DutySlipNo") + ".", null);
            }
            duty.aboutToReachDropAt = time(p, "Timestamp");
            return SessionMethods.ack(true, null, "Guest " + duty.guestName + " informed that the drop is near.");
        }
    }

    /** 13-field analytics of the duty -> AcknowledgeMessage. */
    static Object saveDutyAnalytics(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "BookingId"));
            if (duty == null) return SessionMethods.ack(false, "Booking " + str(p, "BookingId") + " not found.", null);
            duty.analytics = new LinkedHashMap<>();
            p.entrySet().forEach(e -> duty.analytics.put(e.getKey(), str(p, e.getKey())));
            return SessionMethods.ack(true, null, "Saved");
        }
    }

    /** {BookingId, CarId, DropLat, DropLon, DropAddress} -> BookingEndDetailsResponse {IsSuccess, Message, CarId}. */
    static Object updateBookingEndDetails(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "BookingId"));
            Double lat = number(str(p, "DropLat")), lon = number(str(p, "DropLon"));
            boolean ok = duty != null && duty.carId != null && String.valueOf(duty.carId).equals(str(p, "CarId"))
                    && lat != null && lon != null;
            r.put("IsSuccess", ok);
            r.put("CarId", str(p, "CarId"));
            if (!ok) {
                r.put("Message", duty == null ? "Booking " + str(p, "BookingId") + " not found." : "Drop location not accepted for this car.");
                return r;
            }
            duty.dropLat = lat;
            duty.dropLng = lon;
            duty.dropAddress = str(p, "DropAddress");
            r.put("Message", "Drop location added: " + duty.dropAddress);
            return r;
        }
    }

    /** The duty named by DutySlipNo when it is allocated to the car whose number is DeviceId. */
    private static Store.Duty dutyOfDevice(Store store, JsonObject p) {
        Store.Duty duty = duty(store, str(p, "DutySlipNo"));
        Store.Car car = store.carByRegnNo(str(p, "DeviceId"));
        return duty != null && car != null && duty.carId != null && duty.carId == car.id ? duty : null;
    }

    private static Store.Duty duty(Store store, String bookingId) {
        try {
            return bookingId == null ? null : store.duty(Long.parseLong(bookingId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The request's time in ms (the app sends seconds or ms); now when absent. */
    private static long time(JsonObject p, String key) {
        Double t = number(str(p, key));
        if (t == null || t <= 0) return System.currentTimeMillis();
        return t < 1e11 ? (long) (t * 1000) : t.longValue();
    }

    private static Double number(String s) {
        try {
            return s == null || s.isBlank() ? null : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer integer(String s) {
        Double d = number(s);
        return d == null ? null : (int) Math.round(d);
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
