/*
 * Vendor methods of the stand-in replacement of the app's server (FleetServer), for tests and the start
 * command: vendor logout, open duties allocated to cabs, the vendor's cabs and one cab,
 * duty re-allocation, the vendor profile, car/chauffeur mapping and a car's status.
 * Written from the app's callers: VendorHomeActivity, VendorDutyList, FutureDutyActivity, CabListActivity,
 * CabListAdapter, UserProfileActivity, MappingActivity, TrackVehicle, their AsyncTasks and RestApi, and the
 * models DutiesForBiddingModel, DutyModel, CarsToAllocateModel, IgnoreDutyResponse, VendorProfileDetail,
 * ChauffeurModel, VendorCarDetails, VendorCar (their @SerializedName names are the JSON keys below).
 */
package com.lanbebex.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.lanbebex.server.FleetServer.integer;
import static com.lanbebex.server.FleetServer.str;

final class VendorMethods {

    private VendorMethods() {
    }

    static void register(Map<String, FleetServer.Handler> registry) {
        registry.put("LogoutAsVendor", VendorMethods::logoutAsVendor);
        registry.put("GetDutiesForBidding_VendorWise_New", VendorMethods::dutiesForBiddingVendorWise);
        registry.put("RejectDuty_VendorInitiated", VendorMethods::rejectDutyVendorInitiated);
        registry.put("GetCabsUnderVendor", VendorMethods::cabsUnderVendor);
        registry.put("GetVendorInfo", VendorMethods::vendorInfo);
        registry.put("GetDataForCarChauffeurMapping_New", VendorMethods::dataForMapping);
        registry.put("UpdateCarChauffeurMapping", VendorMethods::updateMapping);
        registry.put("GetCarStatus", VendorMethods::carStatus);
        // Shared with the chauffeur's profile: HistoryProfileMethods registers its own on top of cabInfo.
        // AcceptDutySlip, GetDetailsForDutyReallocation and UpdateLanbeBexDutyAllocation are registered by
        // DutyMethods, which hands a vendor's request (CarVendorId > 0) to the methods below.
        registry.putIfAbsent("GetCabInfo", VendorMethods::cabInfo);
    }

    /** GET ?carVendorId= -> {error_message, status}. */
    static Object logoutAsVendor(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            int vendorId = integer(p, "carVendorId", 0);
            if (store.vendor(vendorId) == null) {
                r.put("error_message", "Unknown vendor " + str(p, "carVendorId") + ".");
                r.put("status", "failure");
                return r;
            }
            store.vendorLogins.remove(Integer.valueOf(vendorId));
            r.put("error_message", null);
            r.put("status", "success");
            return r;
        }
    }

    /** GET ?CarVendorId=&Version= -> DutiesForBiddingModel {message, is_enabled, duties[DutyModel]}. */
    static Object dutiesForBiddingVendorWise(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            int vendorId = integer(p, "CarVendorId", 0);
            List<Map<String, Object>> cars = new ArrayList<>();
            for (Store.Car car : store.carsOfVendor(vendorId)) {
                if (store.chauffeurOfCar(car.id) == null) continue;
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("CarDesc", car.regnNo + " - " + car.model);
                c.put("CarId", car.id);
                c.put("CarStatus", car.status);
                c.put("RegnNo", car.regnNo);
                cars.add(c);
            }
            List<Map<String, Object>> duties = new ArrayList<>();
            for (Store.Duty d : store.openDutiesOfVendor(vendorId)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("DutySlipNo", String.valueOf(d.bookingId));
                m.put("carCategory", "Sedan");
                m.put("displayPickupTime", d.pickupTime);
                m.put("PickupAddress", d.pickupAddress);
                m.put("dutyDescription", d.hours + " hr duty to " + d.dropAddress);
                m.put("displayPickupDate", pickupDate(d));
                m.put("CarsToAllocate", cars);
                duties.add(m);
            }
            boolean enabled = !cars.isEmpty();
            r.put("message", duties.isEmpty() ? "No open duties right now." : enabled ? null : "Map a chauffeur to a car to take duties.");
            r.put("is_enabled", enabled);
            r.put("duties", duties);
            return r;
        }
    }

    /** GET ?dutySlipNo=&CarVendorId= -> IgnoreDutyResponse {IsSuccess, FailureMessage}. */
    static Object rejectDutyVendorInitiated(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, p, "dutySlipNo");
            int vendorId = integer(p, "CarVendorId", 0);
            if (duty == null || duty.vendorId != vendorId) {
                return SessionMethods.ack(false, "Duty " + str(p, "dutySlipNo") + " is not offered to you.", null);
            }
            if (!duty.ignoredBy.contains(vendorId)) duty.ignoredBy.add(vendorId);
            return SessionMethods.ack(true, null, null);
        }
    }

    /** POST {BookingId, CarId, CarStatus, CarVendorId, BookingSource} from a vendor -> DutySlipActionResponseModel. */
    static Object acceptDutySlip(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, p, "BookingId");
            Store.Car car = store.car(integer(p, "CarId", 0));
            int vendorId = integer(p, "CarVendorId", 0);
            if (duty == null || duty.vendorId != vendorId) {
                return SessionMethods.ack(false, "Duty " + str(p, "BookingId") + " is not offered to you.", null);
            }
            if (car == null || car.vendorId != vendorId) return SessionMethods.ack(false, "Car " + str(p, "CarId") + " is not yours.", null);
            if (duty.carId != null && duty.carId != car.id) {
                return SessionMethods.ack(false, "Duty " + duty.bookingId + " is already allocated.", null);
            }
            duty.carId = car.id;
            duty.status = "Accepted";
            return SessionMethods.ack(true, null, "Duty " + duty.bookingId + " allocated to " + car.regnNo + ".");
        }
    }

    /** GET ?CarVendorid=&BookingId= -> {FailureMessage, Cars[VendorCar], Chauffeurs[ChauffeurModel], PossibleReasons[]}. */
    static Object detailsForReallocation(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Duty duty = duty(store, p, "BookingId");
            int vendorId = integer(p, "CarVendorid", 0);
            if (duty == null || duty.vendorId != vendorId || duty.carId == null) {
                r.put("FailureMessage", "Duty " + str(p, "BookingId") + " is not allocated to your cars.");
                return r;
            }
            return reallocationForm(store, duty, vendorId);
        }
    }

    /** The GetDetailsForDutyReallocation answer for a duty: the vendor's cars and chauffeurs, each marked when it has the duty. */
    static Map<String, Object> reallocationForm(Store store, Store.Duty duty, int vendorId) {
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Store.Car car : store.carsOfVendor(vendorId)) {
            Map<String, Object> m = SessionMethods.vendorCar(store, car);
            m.put("IsAlreadyAllocated", duty.carId != null && duty.carId == car.id);
            cars.add(m);
        }
        List<Map<String, Object>> chauffeurs = new ArrayList<>();
        for (Store.Chauffeur ch : store.chauffeursOfVendor(vendorId)) {
            chauffeurs.add(chauffeurModel(ch, ch.carId != null && ch.carId.equals(duty.carId)));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("FailureMessage", null);
        r.put("Cars", cars);
        r.put("Chauffeurs", chauffeurs);
        r.put("PossibleReasons", store.dutyRejectReasons);
        return r;
    }

    /**
     * POST {BookingId, CarId, CarStatus, UpdateType REALLOC/DEALLOC, Remarks, IsVendorModifyingDuty, CarVendorId,
     * NewCarId?, NewChauffeurId?, NewChauffeurPhoneNumber?} from a vendor -> {FailureMessage}.
     */
    static Object updateDutyAllocation(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Duty duty = duty(store, p, "BookingId");
            int vendorId = integer(p, "CarVendorId", 0);
            String type = str(p, "UpdateType");
            if (duty == null || duty.vendorId != vendorId || duty.carId == null) {
                r.put("FailureMessage", "Duty " + str(p, "BookingId") + " is not allocated to your cars.");
            } else if ("DEALLOC".equals(type)) {
                duty.ignoredBy.add(vendorId);
                duty.carId = null;
                duty.status = "Open";
                duty.remarks = str(p, "Remarks");
                r.put("FailureMessage", null);
            } else if ("REALLOC".equals(type)) {
                Store.Car car = store.car(integer(p, "NewCarId", 0));
                Store.Chauffeur chauffeur = store.chauffeur(integer(p, "NewChauffeurId", 0));
                if (car == null || chauffeur == null || car.vendorId != vendorId || chauffeur.vendorId != vendorId) {
                    r.put("FailureMessage", "Choose a car and a chauffeur of yours.");
                    return r;
                }
                for (Store.Chauffeur other : store.chauffeurs) if (other.carId != null && other.carId == car.id) other.carId = null;
                chauffeur.carId = car.id;
                String phone = str(p, "NewChauffeurPhoneNumber");
                if (phone != null && !phone.isBlank()) chauffeur.mobile = phone.trim();
                duty.carId = car.id;
                duty.remarks = str(p, "Remarks");
                r.put("FailureMessage", null);
            } else {
                r.put("FailureMessage", "Unknown update type " + type + ".");
            }
            return r;
        }
    }

    /** GET ?CarVendorId= -> {error_message, FailureMessage, cars_under_vendor[VendorCar]}. */
    static Object cabsUnderVendor(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Vendor vendor = store.vendor(integer(p, "CarVendorId", 0));
            String failure = vendor == null ? "Unknown vendor " + str(p, "CarVendorId") + "." : null;
            List<Map<String, Object>> cars = new ArrayList<>();
            if (vendor != null) for (Store.Car car : store.carsOfVendor(vendor.id)) cars.add(SessionMethods.vendorCar(store, car));
            r.put("error_message", failure);
            r.put("FailureMessage", failure);
            r.put("cars_under_vendor", cars);
            return r;
        }
    }

    /** GET ?Carid=&CarStatus= -> the car and its chauffeur as UserProfileActivity reads them. */
    static Object cabInfo(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Car car = store.car(integer(p, "Carid", 0));
            if (car == null) {
                r.put("FailureMessage", "Car " + str(p, "Carid") + " does not exist.");
                return r;
            }
            Store.Vendor vendor = store.vendor(car.vendorId);
            Store.Chauffeur chauffeur = store.chauffeurOfCar(car.id);
            Map<String, Object> vc = SessionMethods.vendorCar(store, car);
            r.put("FailureMessage", null);
            r.put("CarId", String.valueOf(car.id));
            r.put("CarStatus", String.valueOf(car.status));
            r.put("RegnNo", car.regnNo);
            r.put("CarModel", car.model);
            r.put("CarCategoryOriginal", "Sedan");
            r.put("CarGroup", null);
            r.put("RatingPoints", null);
            r.put("CarVendorDetails", vendor == null ? null : vendor.name);
            r.put("CarAvailabilityStatusDesc", vc.get("available_status"));
            r.put("LastKnownLocation", car.locationName);
            r.put("LastKnownLocationRecordedAt", vc.get("last_login_time"));
            r.put("LoginStatusDisplayColor", vc.get("login_status_display_color"));
            r.put("VaccineDose1", "false");
            r.put("VaccineDoseURL1", "");
            r.put("VaccineDose2", "false");
            r.put("VaccineDoseURL2", "");
            r.put("ShowOutstandingYN", false);
            r.put("OutstandingAmount", 0);
            r.put("IsPartOfDiscountScheme", false);
            r.put("DutyRemarks", vc.get("duty_performing_details"));
            r.put("ChauffeurMobile", chauffeur == null ? null : chauffeur.mobile);
            r.put("MobileNoUpdateStatus", chauffeur == null ? null : "VERIFIED");
            r.put("ChauffeurMobileNoToUpdate", chauffeur == null ? null : chauffeur.mobile);
            List<Map<String, Object>> sections = new ArrayList<>();
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("SectionId", "Chauffeur");
            section.put("SectionLabel", "Chauffeur");
            sections.add(section);
            r.put("Sections", sections);
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(keyValue("Name", chauffeur == null ? "Not mapped" : chauffeur.name));
            rows.add(keyValue("Odometer", String.valueOf(car.odometer)));
            r.put("Chauffeur", rows);
            return r;
        }
    }

    /** GET ?CarVendorId= -> VendorProfileDetail. */
    static Object vendorInfo(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Vendor v = store.vendor(integer(p, "CarVendorId", 0));
            if (v == null) return r;
            r.put("CarVendorId", v.id);
            r.put("CarVendorCityId", v.cityId);
            r.put("CarVendorName", v.name);
            r.put("VendorLoginPassword", String.valueOf(v.password));
            r.put("VendorLoginuserName", v.userId);
            r.put("CarVendorCityName", v.cityName);
            r.put("ContactPhone1", v.phone);
            r.put("RelationshipManagerName", v.managerName);
            r.put("RelationshipManagerPhone", v.managerPhone);
            r.put("PreferredLanguage", "English");
            r.put("EmailId", v.email);
            r.put("BankAccountNumber", null);
            r.put("IFSCCode", null);
            r.put("PANNo", null);
            r.put("CarVendorContactName", v.contactName);
            return r;
        }
    }

    /** GET ?CarVendorId=&Version= -> {FailureMessage, UnmappedCars, UnmappedChauffeurs, AlreadyMappedCars}. */
    static Object dataForMapping(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Vendor vendor = store.vendor(integer(p, "CarVendorId", 0));
            if (vendor == null) {
                r.put("FailureMessage", "Unknown vendor " + str(p, "CarVendorId") + ".");
                return r;
            }
            List<Map<String, Object>> unmappedCars = new ArrayList<>();
            List<Map<String, Object>> mapped = new ArrayList<>();
            for (Store.Car car : store.carsOfVendor(vendor.id)) {
                Store.Chauffeur ch = store.chauffeurOfCar(car.id);
                if (ch == null) {
                    unmappedCars.add(SessionMethods.vendorCar(store, car));
                } else {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("device_id", car.regnNo);
                    m.put("car_id", car.id);
                    m.put("CarVendorId", vendor.id);
                    m.put("MappedChauffeur", chauffeurModel(ch, true));
                    mapped.add(m);
                }
            }
            List<Map<String, Object>> unmappedChauffeurs = new ArrayList<>();
            for (Store.Chauffeur ch : store.chauffeursOfVendor(vendor.id)) {
                if (ch.carId == null) unmappedChauffeurs.add(chauffeurModel(ch, false));
            }
            r.put("FailureMessage", null);
            r.put("UnmappedCars", unmappedCars);
            r.put("UnmappedChauffeurs", unmappedChauffeurs);
            r.put("AlreadyMappedCars", mapped);
            return r;
        }
    }

    /**
     * POST {CarVendorId, VendorCarId, VendorChauffeurId, IsClearMappingRequest, Version} -> {FailureMessage} and,
     * on success, the mapping lists as GetDataForCarChauffeurMapping_New gives them (MappingActivity and
     * CarChauffeurAdapter refresh from this answer).
     */
    static Object updateMapping(JsonObject p, Store store) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            int vendorId = integer(p, "CarVendorId", 0);
            Store.Car car = store.car(integer(p, "VendorCarId", 0));
            if (car == null || car.vendorId != vendorId) {
                r.put("FailureMessage", "Car " + str(p, "VendorCarId") + " is not yours.");
                return r;
            }
            if ("true".equals(str(p, "IsClearMappingRequest"))) {
                Store.Chauffeur current = store.chauffeurOfCar(car.id);
                if (current != null) current.carId = null;
                return dataForMapping(p, store);
            }
            Store.Chauffeur chauffeur = store.chauffeur(integer(p, "VendorChauffeurId", 0));
            if (chauffeur == null || chauffeur.vendorId != vendorId) {
                r.put("FailureMessage", "Chauffeur " + str(p, "VendorChauffeurId") + " is not yours.");
                return r;
            }
            Store.Chauffeur current = store.chauffeurOfCar(car.id);
            if (current != null && current != chauffeur) {
                r.put("FailureMessage", car.regnNo + " is already mapped to " + current.name + ".");
                return r;
            }
            chauffeur.carId = car.id;
            return dataForMapping(p, store);
        }
    }

    /** GET ?carVendorId=&carId= -> VendorCar with the car's last stored position. */
    static Object carStatus(JsonObject p, Store store) {
        synchronized (store) {
            Store.Car car = store.car(integer(p, "carId", 0));
            if (car == null || car.vendorId != integer(p, "carVendorId", 0)) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("FailureMessage", "Car " + str(p, "carId") + " is not yours.");
                return r;
            }
            return SessionMethods.vendorCar(store, car);
        }
    }

    private static Map<String, Object> chauffeurModel(Store.Chauffeur ch, boolean allocated) {
        int space = ch.name.indexOf(' ');
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("VendorChauffeurId", ch.id);
        m.put("CarVendorId", ch.vendorId);
        m.put("FirstName", space < 0 ? ch.name : ch.name.substring(0, space));
        m.put("LastName", space < 0 ? "" : ch.name.substring(space + 1));
        m.put("Phone", ch.mobile);
        m.put("IsAlreadyAllocated", allocated);
        return m;
    }

    private static Store.Duty duty(Store store, JsonObject p, String key) {
        try {
            String id = str(p, key);
            return id == null ? null : store.duty(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> keyValue(String key, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Key", key);
        m.put("Value", value);
        return m;
    }

    private static String pickupDate(Store.Duty d) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, d.pickupDayOffset);
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(c.getTime());
    }
}
