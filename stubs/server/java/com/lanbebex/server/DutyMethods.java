/*
 * Duty methods of the stand-in replacement of the app's server (FleetServer), for tests and the start
 * command: the chauffeur's duty lists, accepting / ignoring offers, rejecting or
 * re-allocating an accepted duty, duty reminders and confirmation, the duty-slip poll,
 * DRM alerts, weekly attendance, the paging board and the app language. Written from the app's
 * callers: CorMainActivity, FutureDutyActivity, DutySlipActivity, AcceptedDutyListAdapter, GetFutureDutyAsyncTask,
 * GetDetailsForDutyReallocation, UpdateLanbeBexDutyAllocation, LanbeBexUtility, RequestApiUtility and the models
 * AcceptedDuty, DutySlipInfo, DutySlipActionResponseModel, AcknowledgeMessage, MarkedWeekDateListResponse,
 * MarkWeekAttendanceReq, DowloadPagingBoardResponse (their JSON names are the keys below).
 */
package com.lanbebex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import static com.lanbebex.server.FleetServer.integer;
import static com.lanbebex.server.FleetServer.str;

final class DutyMethods {

    private static Supplier<String> baseUrl;

    private DutyMethods() {
    }

    static void register(Map<String, FleetServer.Handler> registry, Supplier<String> serverBaseUrl) {
        baseUrl = serverBaseUrl;
        registry.put("GetDutiesForBidding_DeviceIdentification", DutyMethods::dutiesForBidding);
        registry.put("AcceptDutySlip", DutyMethods::acceptDutySlip);
        registry.put("RejectDutySlip", DutyMethods::rejectDutySlip);
        registry.put("GetDetailsForDutyReallocation", DutyMethods::detailsForDutyReallocation);
        registry.put("UpdateLanbeBexDutyAllocation", DutyMethods::updateDutyAllocation);
        registry.put("AcknowledgeDutyReminder", DutyMethods::acknowledgeDutyReminder);
        registry.put("GetDutySlip_WithDeviceIdentification", DutyMethods::dutySlipWithDeviceIdentification);
        registry.put("CreateDRMAlert", DutyMethods::createDrmAlert);
        registry.put("CheckWeeklyAttandance", DutyMethods::checkWeeklyAttendance);
        registry.put("CreateWeeklyAttandance", DutyMethods::createWeeklyAttendance);
        registry.put("GetPagingBoard", DutyMethods::pagingBoard);
        registry.put("UpdateLanbeBexSettings", DutyMethods::updateSettings);
    }

    static boolean isAccepted(Store.Duty d) {
        return "Accepted".equalsIgnoreCase(d.status) || "Paused".equalsIgnoreCase(d.status);
    }

    /** An open duty of the car's vendor, or one offered to the car, that the car has not ignored. */
    static boolean isOfferFor(Store.Duty d, Store.Car car) {
        if (d.ignoredByCars.contains(car.id)) return false;
        if ("Open".equalsIgnoreCase(d.status)) return d.carId == null && d.vendorId == car.vendorId;
        return "Offered".equalsIgnoreCase(d.status) && d.carId != null && d.carId == car.id;
    }

    static Store.Duty duty(Store store, String bookingId) {
        for (Store.Duty d : store.duties) if (String.valueOf(d.bookingId).equals(bookingId == null ? "" : bookingId.trim())) return d;
        return null;
    }

    static Calendar pickup(Store.Duty d) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, d.pickupDayOffset);
        String[] hm = (d.pickupTime == null ? "00:00" : d.pickupTime).split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        return c;
    }

    static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }

    /** A duty as the app's DutySlipInfo names its fields. */
    static Map<String, Object> dutySlip(Store.Duty d, String bidTag) {
        Calendar at = pickup(d);
        int hour = at.get(Calendar.HOUR_OF_DAY);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DutySlipNo", String.valueOf(d.bookingId));
        m.put("PassengerName", d.guestName);
        m.put("PassengerContactNo", d.guestMobile);
        m.put("PickupAddress", d.pickupAddress);
        m.put("PickupDateTimeStr", format("MM/dd/yyyy HH:mm", at));
        m.put("dutyDescription", d.hours + " hr duty to " + d.dropAddress);
        m.put("displayPickupDate", format("dd MMM yyyy", at));
        m.put("displayPickupTime", format("hh:mm a", at));
        m.put("carCategory", "Sedan");
        m.put("timeOfDay", hour < 12 ? "Morning" : hour < 17 ? "Afternoon" : "Evening");
        m.put("timeToFlash", 30);
        m.put("bidTag", bidTag);
        m.put("reminderTag", null);
        return m;
    }

    /** A duty as the app's AcceptedDuty names its fields. */
    static Map<String, Object> acceptedDuty(Store store, Store.Duty d, String action) {
        Calendar at = pickup(d);
        Calendar end = (Calendar) at.clone();
        end.add(Calendar.HOUR_OF_DAY, d.hours);
        Store.Vendor vendor = null;
        for (Store.Vendor v : store.vendors) if (v.id == d.vendorId) vendor = v;
        Store.City city = null;
        for (Store.City c : store.onboardingCities) if (vendor != null && c.id == vendor.cityId) city = c;
        Store.Chauffeur chauffeur = d.carId == null ? null : store.chauffeurOfCar(d.carId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bookingId", String.valueOf(d.bookingId));
        m.put("applicableAction", action);
        m.put("PickupDate", format("MM/dd/yyyy hh:mm:ss a", at));
        m.put("PickupTime", format("HH:mm", at));
        m.put("DropoffDate", format("MM/dd/yyyy hh:mm:ss a", end));
        m.put("GuestName", d.guestName + " (" + (vendor == null ? "Retail" : vendor.name) + ")");
        m.put("OriginalGuestName", d.guestName);
        m.put("OriginalClientName", vendor == null ? "Retail" : vendor.name);
        m.put("MobileNo", d.guestMobile);
        m.put("PickUpAdd", d.pickupAddress);
        m.put("PickupLat", String.valueOf(d.pickupLat));
        m.put("PickupLon", String.valueOf(d.pickupLng));
        m.put("pickupLocationLatLon", d.pickupLat + "," + d.pickupLng);
        m.put("DutyType", d.hours + " hr");
        m.put("BookingType", "Corporate");
        m.put("paymentMode", "Cr");
        m.put("PrepaidAmount", 0);
        m.put("Remarks", d.remarks);
        m.put("OriginalPackageDetails", d.hours + " hr to " + d.dropAddress);
        m.put("CanConfirmDutyYN", !d.confirmed && "Accepted".equalsIgnoreCase(d.status));
        m.put("isDutyPaused", "Paused".equalsIgnoreCase(d.status));
        m.put("IsOfflineDuty", d.offlineDuty);
        m.put("CityLat", city == null ? 0 : city.lat);
        m.put("CityLon", city == null ? 0 : city.lon);
        m.put("MaxPickupGeofenceRadiusToConvertToOnlineInKm", store.settings.maxPickupGeofenceRadiusToConvertToOnlineInKm);
        m.put("RidePin", d.endPin);
        m.put("ChauffeurMobileNo", chauffeur == null ? null : chauffeur.mobile);
        m.put("FlightNo", null);
        return m;
    }

    /**
     * POST {Carid, CarStatus, CarVendorId, ChauffeurId, ChauffeurStatus, Version} -> the car's accepted duties
     * (the next one START, a paused one RESUME, the others REJECT) and its open offers for today and tomorrow.
     */
    static Object dutiesForBidding(JsonObject p, Store store) {
        synchronized (store) {
            Store.Car car = store.car(integer(p, "Carid", 0));
            List<Map<String, Object>> today = new ArrayList<>();
            List<Map<String, Object>> tomorrow = new ArrayList<>();
            List<Map<String, Object>> accepted = new ArrayList<>();
            boolean todayAlert = false;
            boolean tomorrowAlert = false;
            if (car != null) {
                List<Store.Duty> duties = new ArrayList<>(store.duties);
                duties.sort(Comparator.comparing(d -> pickup(d).getTimeInMillis()));
                boolean startGiven = false;
                for (Store.Duty d : duties) {
                    if (d.carId != null && d.carId == car.id && isAccepted(d)) {
                        String action = "Paused".equalsIgnoreCase(d.status) ? "RESUME" : startGiven ? "REJECT" : "START";
                        if ("START".equals(action)) startGiven = true;
                        accepted.add(acceptedDuty(store, d, action));
                    } else if (isOfferFor(d, car) && d.pickupDayOffset == 0) {
                        today.add(dutySlip(d, "Upcoming"));
                    } else if (isOfferFor(d, car) && d.pickupDayOffset == 1) {
                        tomorrow.add(dutySlip(d, "Upcoming"));
                    }
                }
                todayAlert = alertOf(store, car.id, "Today") == null;
                tomorrowAlert = alertOf(store, car.id, "Tomorrow") == null;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("is_today_enabled", car != null);
            r.put("is_tomorrow_enabled", car != null);
            r.put("today_message", today.isEmpty() ? "No duty found for today" : "");
            r.put("tomorrow_message", tomorrow.isEmpty() ? "No duty found for tomorrow" : "");
            r.put("UpcomingBlockReason", car == null ? "Car not found" : "");
            r.put("MobileNo", store.settings.driverHelpdeskNumber);
            r.put("today_duty_count", today.size());
            r.put("tomorrow_duty_count", tomorrow.size());
            r.put("today", today);
            r.put("tomorrow", tomorrow);
            r.put("acceptedDutyList", accepted);
            Map<String, Object> alert = new LinkedHashMap<>();
            alert.put("DisplayTodayAlertButton", todayAlert);
            alert.put("DisplayTomorrowAlertButton", tomorrowAlert);
            r.put("DRMAlertStatus", alert);
            return r;
        }
    }

    /** POST {BookingId, CarId, CarStatus, CarVendorId, BookingSource} -> DutySlipActionResponseModel. */
    static Object acceptDutySlip(JsonObject p, Store store) {
        // A vendor allocating an open duty to one of its cabs is VendorMethods' rule.
        if (integer(p, "CarVendorId", 0) > 0) return VendorMethods.acceptDutySlip(p, store);
        synchronized (store) {
            Store.Duty d = duty(store, str(p, "BookingId"));
            Store.Car car = store.car(integer(p, "CarId", 0));
            if (d == null || car == null) return SessionMethods.ack(false, "Duty " + str(p, "BookingId") + " not found.", null);
            if (!isOfferFor(d, car)) return SessionMethods.ack(false, "Duty " + d.bookingId + " is no longer available.", null);
            d.carId = car.id;
            d.status = "Accepted";
            return SessionMethods.ack(true, null, "Duty " + d.bookingId + " accepted for " + car.regnNo + ".");
        }
    }

    /** POST {BookingId, CarId, CarStatus, CarVendorId, BookingSource, RejectReason} -> DutySlipActionResponseModel. */
    static Object rejectDutySlip(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty d = duty(store, str(p, "BookingId"));
            Store.Car car = store.car(integer(p, "CarId", 0));
            if (d == null || car == null) return SessionMethods.ack(false, "Duty " + str(p, "BookingId") + " not found.", null);
            if (!isOfferFor(d, car)) return SessionMethods.ack(false, "Duty " + d.bookingId + " is no longer offered to " + car.regnNo + ".", null);
            if ("Offered".equalsIgnoreCase(d.status)) {
                d.carId = null;
                d.status = "Open";
            }
            d.ignoredByCars.add(car.id);
            d.remarks = str(p, "RejectReason");
            return SessionMethods.ack(true, null, "Duty " + d.bookingId + " ignored.");
        }
    }

    /** GET ?CarVendorid=&BookingId= -> {FailureMessage, Cars, Chauffeurs, PossibleReasons}. */
    static Object detailsForDutyReallocation(JsonObject p, Store store) {
        // The vendor's re-allocation form is VendorMethods' answer.
        if (integer(p, "CarVendorid", 0) > 0) return VendorMethods.detailsForReallocation(p, store);
        synchronized (store) {
            Map<String, Object> r = new LinkedHashMap<>();
            Store.Duty d = duty(store, str(p, "BookingId"));
            if (d == null || !isAccepted(d)) {
                r.put("FailureMessage", "Duty " + str(p, "BookingId") + " is not an accepted duty.");
                return r;
            }
            return VendorMethods.reallocationForm(store, d, d.vendorId);
        }
    }

    /**
     * POST {BookingId, CarId, CarStatus, UpdateType, Remarks, IsVendorModifyingDuty, CarVendorId, NewCarId?, ...}
     * -> {FailureMessage}: the chauffeur's DEALLOC releases the duty (the car no longer sees it).
     */
    static Object updateDutyAllocation(JsonObject p, Store store) {
        // A vendor moving or releasing a duty is VendorMethods' rule; this is the chauffeur's DEALLOC.
        if (integer(p, "CarVendorId", 0) > 0) return VendorMethods.updateDutyAllocation(p, store);
        synchronized (store) {
            Map<String, Object> r = new LinkedHashMap<>();
            Store.Duty d = duty(store, str(p, "BookingId"));
            int carId = integer(p, "CarId", 0);
            if (d == null || !isAccepted(d) || d.carId == null || d.carId != carId) {
                r.put("FailureMessage", "Duty " + str(p, "BookingId") + " is not allocated to this car.");
                return r;
            }
            String type = str(p, "UpdateType");
            if ("DEALLOC".equals(type)) {
                d.ignoredByCars.add(d.carId);
                d.carId = null;
                d.status = "Open";
                d.confirmed = false;
            } else {
                r.put("FailureMessage", "Invalid update type " + type + ".");
                return r;
            }
            d.remarks = str(p, "Remarks");
            r.put("FailureMessage", null);
            return r;
        }
    }

    /**
     * POST {BookingId, ReminderType, ReminderAckOption, DriverLocationLat, DriverLocationLng, DelayInMins}
     * -> AcknowledgeMessage. ReminderType CONFIRM confirms the duty to the guest.
     */
    static Object acknowledgeDutyReminder(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty d = duty(store, str(p, "BookingId"));
            if (d == null || !isAccepted(d)) return SessionMethods.ack(false, "Duty " + str(p, "BookingId") + " is not an accepted duty.", null);
            Map<String, Object> ack = new LinkedHashMap<>();
            for (String key : new String[]{"BookingId", "ReminderType", "ReminderAckOption", "DriverLocationLat", "DriverLocationLng", "DelayInMins"}) {
                ack.put(key, str(p, key));
            }
            store.reminderAcks.add(ack);
            if ("CONFIRM".equals(str(p, "ReminderType"))) {
                if (d.confirmed) return SessionMethods.ack(false, "Duty " + d.bookingId + " is already confirmed.", null);
                d.confirmed = true;
                return SessionMethods.ack(true, null, "Duty confirmed. SMS sent to " + d.guestName + ".");
            }
            return SessionMethods.ack(true, null, "Reminder acknowledged.");
        }
    }

    /** POST {DeviceId, MdmAvailable, CarLocationLat, CarLocationLng, CarLocationTimestamp, Carid, ...} -> [DutySlipInfo] not yet sent. */
    static Object dutySlipWithDeviceIdentification(JsonObject p, Store store) {
        synchronized (store) {
            JsonArray slips = new JsonArray();
            Store.Car car = store.car(integer(p, "Carid", 0));
            if (car == null) return slips;
            for (Store.Duty d : store.duties) {
                if ("Offered".equalsIgnoreCase(d.status) && isOfferFor(d, car) && !d.slipSent) {
                    d.slipSent = true;
                    slips.add(FleetServer.GSON.toJsonTree(dutySlip(d, "AUTO_ALLOCATE")));
                }
            }
            return slips;
        }
    }

    static Map<String, Object> alertOf(Store store, int carId, String day) {
        for (Map<String, Object> a : store.drmAlerts) {
            if (String.valueOf(carId).equals(a.get("CarId")) && day.equalsIgnoreCase(String.valueOf(a.get("AlertDay")))) return a;
        }
        return null;
    }

    /** POST {CarId, CarStatus, AlertDay, AlertStatus, AutoCloseStatus, DutySlipNumbers, UpcomingDutyCount, Remarks, Availability}. */
    static Object createDrmAlert(JsonObject p, Store store) {
        synchronized (store) {
            Store.Car car = store.car(integer(p, "CarId", 0));
            String day = str(p, "AlertDay");
            if (car == null) return SessionMethods.ack(false, "Car " + str(p, "CarId") + " not found.", null);
            if (day == null || day.isEmpty()) return SessionMethods.ack(false, "Please choose today or tomorrow.", null);
            if (alertOf(store, car.id, day) != null) return SessionMethods.ack(false, "An alert for " + day + " is already raised.", null);
            Map<String, Object> alert = new LinkedHashMap<>();
            alert.put("CarId", String.valueOf(car.id));
            for (String key : new String[]{"AlertDay", "AlertStatus", "AutoCloseStatus", "DutySlipNumbers", "UpcomingDutyCount", "Remarks", "Availability"}) {
                alert.put(key, str(p, key));
            }
            store.drmAlerts.add(alert);
            return SessionMethods.ack(true, null, "Alert raised for " + day + ".");
        }
    }

    /** POST {CarId, CarStatus} -> MarkedWeekDateListResponse with the dates the car is marked available on. */
    static Object checkWeeklyAttendance(JsonObject p, Store store) {
        synchronized (store) {
            Map<String, Object> r = new LinkedHashMap<>();
            Store.Car car = store.car(integer(p, "CarId", 0));
            r.put("IsSuccess", car != null);
            r.put("FailureMessage", car == null ? "Car " + str(p, "CarId") + " not found." : null);
            r.put("CarId", str(p, "CarId"));
            r.put("CarStatus", str(p, "CarStatus"));
            List<Map<String, Object>> dates = new ArrayList<>();
            if (car != null) {
                for (Map.Entry<String, Boolean> day : store.weeklyAttendance.getOrDefault(car.id, new TreeMap<>()).entrySet()) {
                    if (!day.getValue()) continue;
                    String date = day.getKey();
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("AttendanceDate", date);
                    dates.add(m);
                }
            }
            r.put("DateList", dates);
            return r;
        }
    }

    /** POST {CarId, CarStatus, DateList:[{AttendanceDate, AvailableYN}]} -> MarkWeekAttendanceRes. */
    static Object createWeeklyAttendance(JsonObject p, Store store) {
        synchronized (store) {
            Store.Car car = store.car(integer(p, "CarId", 0));
            JsonElement list = p.get("DateList");
            if (car == null) return SessionMethods.ack(false, "Car " + str(p, "CarId") + " not found.", null);
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) {
                return SessionMethods.ack(false, "Please select at least one date.", null);
            }
            Map<String, Boolean> marked = store.weeklyAttendance.computeIfAbsent(car.id, k -> new TreeMap<>());
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                marked.put(str(o, "AttendanceDate"), "true".equals(str(o, "AvailableYN")));
            }
            return SessionMethods.ack(true, null, "Attendance marked for " + list.getAsJsonArray().size() + " day(s).");
        }
    }

    /** POST {BookingID} -> DowloadPagingBoardResponse {IsSuccess, Message, URL, BookingID}. */
    static Object pagingBoard(JsonObject p, Store store) {
        synchronized (store) {
            Map<String, Object> r = new LinkedHashMap<>();
            Store.Duty d = duty(store, str(p, "BookingID"));
            r.put("IsSuccess", d != null);
            r.put("Message", d == null ? "Booking " + str(p, "BookingID") + " not found." : "Paging board for " + d.guestName);
            r.put("URL", d == null ? null : baseUrl.get() + "/PagingBoard/" + d.bookingId + ".pdf");
            r.put("BookingID", str(p, "BookingID"));
            return r;
        }
    }

    /** POST {CarId, CarStatus, Language} -> {FailureMessage}: keeps the language the car's chauffeur chose. */
    static Object updateSettings(JsonObject p, Store store) {
        synchronized (store) {
            Map<String, Object> r = new LinkedHashMap<>();
            Store.Car car = store.car(integer(p, "CarId", 0));
            String language = str(p, "Language");
            if (car == null) {
                r.put("FailureMessage", "Car " + str(p, "CarId") + " not found.");
            } else if (language == null || !language.matches("[a-z]{2}")) {
                r.put("FailureMessage", "Unknown language " + language + ".");
            } else {
                store.carLanguages.put(car.id, language);
                r.put("FailureMessage", null);
            }
            return r;
        }
    }
}
