/*
 * Store of the stand-in replacement of the app's server (FleetServer), for tests and the start command.
 * Not the real server: a small in-memory store of vendors, cars, chauffeurs, devices, duties and tariffs,
 * seeded from the class-path resource /fleet-seed.json, plus what the handlers record (sessions, hand-over OTPs).
 * Written from the app's callers (the request fields they send and the response fields they read).
 */
package com.lanbebex.server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    public static final class Settings {
        public int minAppVersion;
        public String driverHelpdeskNumber;
        /** How far from its city's centre an offline duty may be picked up and still run offline. */
        public int maxPickupGeofenceRadiusToConvertToOnlineInKm;
        public List<Map<String, String>> applicationConfigurations = new ArrayList<>();
    }

    public static final class Vendor {
        public int id;
        public String userId;
        public int password;
        public String name;
        public int cityId;
        public boolean registerChauffeur;
        public String cityName;
        public String phone;
        public String email;
        public String contactName;
        public String managerName;
        public String managerPhone;
        /** Onboarding (OnboardingMethods): RegisterNewVendor and UpdateVendorDetails. */
        public String firstName;
        public String lastName;
        public String preferredLanguage;
        public int relationshipManagerId;
        public String address;
        public String panNumber;
        public String accountNumber;
        public String ifscCode;
    }

    public static final class Car {
        public int id;
        public String regnNo;
        public int vendorId;
        public int status;
        public String model;
        public int odometer;
        public double lat;
        public double lng;
        public String locationName;
        /** Home location set by UpdateCarHomeLocation (null until set). */
        public Double homeLat;
        public Double homeLng;
        public String homeAddress;
        /** Onboarding (OnboardingMethods, UpdateCarDetails); dates are epoch milliseconds as sent. */
        public int carModelId;
        public int fuelTypeId;
        public String registrationDate;
        public String insuranceExpiryDate;
        public String permitDate;
        public String fitnessExpiryDate;
    }

    public static final class Chauffeur {
        public int id;
        public String name;
        public String mobile;
        public int vendorId;
        public Integer carId;
        public int status;
        /** Profile photo (base64 JPEG) set by UploadChauffeurImage. */
        public String photo;
        /** Onboarding (OnboardingMethods, UpdateChauffeurDetails); dates are epoch milliseconds as sent. */
        public String emailId;
        public String preferredLanguage;
        public String licenseNumber;
        public String licenseExpiryDate;
        public String commercialBadgeNo;
        public String policeVerificationDate;
        public String address;
        public String medicalFitnessDate;
    }

    /** A registered device (IMEI before Android Q, ANDROID_ID from Q) bound to a car. */
    public static final class Device {
        public String deviceId;
        public String simSerial;
        public int carId;
        public boolean trackAllowed = true;
    }

    public static final class Duty {
        public long bookingId;
        public Integer carId;
        public int vendorId;
        public String guestName;
        public String guestMobile;
        public String pickupAddress;
        public double pickupLat;
        public double pickupLng;
        public String dropAddress;
        /** Pick-up day relative to today (0 today, 1 tomorrow) so the seed never goes stale. */
        public int pickupDayOffset;
        public String pickupTime;
        /** A duty the chauffeur may run without network: its trip actions are stored and sent later (IsOfflineDuty). */
        public boolean offlineDuty;
        public int hours;
        public String status;
        public int tariffId;
        public String startOtp;
        public String endPin;
        // Duty answers (DutyMethods): cars that ignored the offer, the guest confirmation, the slip push.
        public List<Integer> ignoredByCars = new ArrayList<>();
        /** Vendor ids that ignored this open duty (RejectDuty_VendorInitiated). */
        public List<Integer> ignoredBy = new ArrayList<>();
        public boolean confirmed;
        public boolean slipSent;
        public String remarks;
        /** Billed amount and cash/QR collected for it (duty history, UpdatePayment, GetQRChargingStatus). */
        public double totalCost;
        public double amountPaid;
        // The trip (TripMethods): arrival, passenger start/end with odometer readings, pauses, photos, drop point.
        public Long arrivedAt;
        public Integer startOdometer;
        public Integer endOdometer;
        public Long passengerStartAt;
        public Long passengerEndAt;
        public Long noShowAt;
        public List<Long> pausedAt = new ArrayList<>();
        public List<Long> resumedAt = new ArrayList<>();
        public Long aboutToReachDropAt;
        /** Odometer photos (base64) by duty status: PassengerStart / PassengerEnd. */
        public Map<String, String> odometerPhotos = new HashMap<>();
        public Double dropLat;
        public Double dropLng;
        public Map<String, String> analytics;
        // Extras, bill and receipts (BillMethods): the extras the chauffeur entered, the bill computed from them,
        // the passenger's rating and signature (base64), the receipts uploaded and whether receipts are still due.
        public int toll;
        public int parking;
        public int others;
        public String billingDetails;
        public Integer rating;
        public String signature;
        public List<Map<String, String>> receipts = new ArrayList<>();
        public boolean receiptsPending;
        /** The chauffeur's correction of the trip's distance and time (UpdateGuestDistanceAndTime), when sent. */
        public Integer correctedKm;
        public Integer correctedMinutes;
        public String correctionReason;
        /** DriverStart (QualityCheckMethods): when the chauffeur started the duty. */
        public Long driverStartedAt;
    }

    /** A vehicle quality-check question (seed): screen 1 yes/no questions, screen 2 photo questions. */
    public static final class QualityQuestion {
        public int id;
        public int screen;
        public String text;
        public int type;
        public String hint;
        public boolean mandatory;
        public boolean selfie;
    }

    /** An answer or photo of a quality check, recorded by QualityCheckMethods (bookingId null for the car-only check). */
    public static final class QualityAnswer {
        public int carId;
        public Long bookingId;
        public int questionId;
        public String answer;
        /** The photo's base64 JPEG (photo questions). */
        public String image;
        public boolean primaryImage;
    }

    public static final class Tariff {
        public int id;
        public String name;
        public double perKm;
        public double perHour;
        public int minKm;
        public int minHours;
    }

    /** A chauffeur login (LoginAsChauffeur). */
    public static final class Session {
        public String loginId;
        public String deviceId;
        public int carId;
        public int chauffeurId;
        public int version;
        public long startedAt;
        public boolean active = true;
    }

    public Settings settings = new Settings();
    public List<Vendor> vendors = new ArrayList<>();
    public List<Car> cars = new ArrayList<>();
    public List<Chauffeur> chauffeurs = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    public List<Duty> duties = new ArrayList<>();
    public List<Tariff> tariffs = new ArrayList<>();
    /** Onboarding reference data (seed): cities with their relationship managers, car makes and models, pages per document. */
    public static final class City {
        public int id;
        public String name;
        public double lat;
        public double lon;
        public List<RelationshipManager> relationshipManagers = new ArrayList<>();
    }
    public static final class RelationshipManager {
        public int id;
        public String name;
        public String emailId;
        public String phone;
    }
    public static final class CarMake {
        public String make;
        public List<CarModel> models = new ArrayList<>();
    }
    public static final class CarModel {
        public int id;
        public String name;
    }
    public List<City> onboardingCities = new ArrayList<>();
    public List<CarMake> carMakes = new ArrayList<>();
    public Map<String, Integer> documentPageCounts = new HashMap<>();
    /** Onboarding document pages uploaded (base64 by page id) per owner id, owner kind and document type. */
    public static final class OnboardingDocument {
        public String identifier;
        public String type;
        public String documentType;
        public Map<Integer, String> pages = new java.util.TreeMap<>();
        public boolean finished;
    }
    public List<OnboardingDocument> onboardingDocuments = new ArrayList<>();
    /** Reasons a chauffeur may give for rejecting an accepted duty (GetDetailsForDutyReallocation). */
    public List<String> dutyRejectReasons = new ArrayList<>();
    /** The vehicle quality checklist (seed) and the answers and photos received (QualityCheckMethods). */
    public List<QualityQuestion> qualityQuestions = new ArrayList<>();
    public List<QualityAnswer> qualityAnswers = new ArrayList<>();

    // Recorded by the handlers.
    public List<Session> sessions = new ArrayList<>();
    /** Vendor ids logged in through LoginAsVendor_New. */
    public List<Integer> vendorLogins = new ArrayList<>();
    /** Pending hand-over OTPs by car id (consumed by RegisterDriverMobileWithOTP). */
    public Map<Integer, String> handoverOtps = new HashMap<>();
    /** DRM complaint catalogue (seed) and what the history/complaint/profile methods record. */
    public List<Map<String, Object>> complaintTypes = new ArrayList<>();
    public List<Map<String, String>> complaints = new ArrayList<>();
    public List<Map<String, String>> concerns = new ArrayList<>();
    /** QR payment requests by transaction no: BookingId, Amount, Paid ("true" once the payer's bank reports it). */
    public Map<String, Map<String, String>> qrCharges = new HashMap<>();
    /** Mobile-number change OTPs by car id: {OTP, Mobile}. */
    public Map<Integer, Map<String, String>> mobileOtps = new HashMap<>();
    /** Recorded by DutyMethods: DRM alerts, reminder answers, weekly attendance by car id and date. */
    public List<Map<String, Object>> drmAlerts = new ArrayList<>();
    public List<Map<String, Object>> reminderAcks = new ArrayList<>();
    public Map<Integer, Map<String, Boolean>> weeklyAttendance = new HashMap<>();
    /** The app language each car's chauffeur chose (UpdateLanbeBexSettings), by car id. */
    public Map<Integer, String> carLanguages = new HashMap<>();
    /** Recorded by BackgroundMethods: location points by car id, push tokens (by car regn no or "vendor:<id>"), push
     *  acknowledgements, uploaded log files (text by URL) and the log details reported for them. */
    public Map<Integer, List<Map<String, String>>> carTracks = new HashMap<>();
    public Map<String, Map<String, String>> pushTokens = new HashMap<>();
    public List<Map<String, String>> pushAcks = new ArrayList<>();
    public Map<String, String> logFiles = new HashMap<>();
    public List<Map<String, String>> logDetails = new ArrayList<>();
    private int nextLoginId = 70001;

    public static Store loadSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/fleet-seed.json")) {
            if (in == null) throw new IllegalStateException("/fleet-seed.json not on the class path");
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, Store.class);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String normaliseRegnNo(String regnNo) {
        return regnNo == null ? "" : regnNo.replaceAll("[\\s-]", "").toUpperCase();
    }

    public synchronized Duty duty(long bookingId) {
        for (Duty d : duties) if (d.bookingId == bookingId) return d;
        return null;
    }

    public synchronized Vendor vendorByUserId(String userId) {
        for (Vendor v : vendors) if (v.userId.equalsIgnoreCase(userId == null ? "" : userId.trim())) return v;
        return null;
    }

    public synchronized Vendor vendor(int id) {
        for (Vendor v : vendors) if (v.id == id) return v;
        return null;
    }

    public synchronized Chauffeur chauffeur(int id) {
        for (Chauffeur ch : chauffeurs) if (ch.id == id) return ch;
        return null;
    }

    public synchronized List<Chauffeur> chauffeursOfVendor(int vendorId) {
        List<Chauffeur> list = new ArrayList<>();
        for (Chauffeur ch : chauffeurs) if (ch.vendorId == vendorId) list.add(ch);
        return list;
    }

    /** Open duties of the vendor that no car holds and the vendor has not ignored. */
    public synchronized List<Duty> openDutiesOfVendor(int vendorId) {
        List<Duty> list = new ArrayList<>();
        for (Duty d : duties) {
            if (d.vendorId == vendorId && d.carId == null && "Open".equalsIgnoreCase(d.status) && !d.ignoredBy.contains(vendorId)) list.add(d);
        }
        return list;
    }

    public synchronized Car car(int id) {
        for (Car c : cars) if (c.id == id) return c;
        return null;
    }

    public synchronized Car carByRegnNo(String regnNo) {
        for (Car c : cars) if (normaliseRegnNo(c.regnNo).equals(normaliseRegnNo(regnNo))) return c;
        return null;
    }

    public synchronized List<Car> carsOfVendor(int vendorId) {
        List<Car> list = new ArrayList<>();
        for (Car c : cars) if (c.vendorId == vendorId) list.add(c);
        return list;
    }

    public synchronized Chauffeur chauffeurOfCar(int carId) {
        for (Chauffeur ch : chauffeurs) if (ch.carId != null && ch.carId == carId) return ch;
        return null;
    }

    public synchronized Device device(String deviceId) {
        for (Device d : devices) if (d.deviceId.equals(deviceId)) return d;
        return null;
    }

    public synchronized Device deviceOfCar(int carId) {
        for (Device d : devices) if (d.carId == carId) return d;
        return null;
    }

    /** Binds the device to the car, dropping any other binding of either. */
    public synchronized Device registerDevice(String deviceId, String simSerial, int carId) {
        devices.removeIf(d -> d.deviceId.equals(deviceId) || d.carId == carId);
        Device d = new Device();
        d.deviceId = deviceId;
        d.simSerial = simSerial;
        d.carId = carId;
        devices.add(d);
        return d;
    }

    /** Starts a chauffeur session, ending the car's earlier ones. */
    public synchronized Session startSession(Device device, Chauffeur chauffeur, int version) {
        for (Session s : sessions) if (s.carId == device.carId) s.active = false;
        Session s = new Session();
        s.loginId = String.valueOf(nextLoginId++);
        s.deviceId = device.deviceId;
        s.carId = device.carId;
        s.chauffeurId = chauffeur.id;
        s.version = version;
        s.startedAt = System.currentTimeMillis();
        sessions.add(s);
        return s;
    }

    public synchronized Session activeSessionOfCar(int carId) {
        for (Session s : sessions) if (s.active && s.carId == carId) return s;
        return null;
    }
}
