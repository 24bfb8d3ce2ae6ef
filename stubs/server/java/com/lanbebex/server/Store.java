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
        public List<Map<String, String>> applicationConfigurations = new ArrayList<>();
    }

    public static final class Vendor {
        public int id;
        public String userId;
        public int password;
        public String name;
        public int cityId;
        public boolean registerChauffeur;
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
    }

    public static final class Chauffeur {
        public int id;
        public String name;
        public String mobile;
        public int vendorId;
        public Integer carId;
        public int status;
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
        public int hours;
        public String status;
        public int tariffId;
        public String startOtp;
        public String endPin;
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

    // Recorded by the handlers.
    public List<Session> sessions = new ArrayList<>();
    /** Vendor ids logged in through LoginAsVendor_New. */
    public List<Integer> vendorLogins = new ArrayList<>();
    /** Pending hand-over OTPs by car id (consumed by RegisterDriverMobileWithOTP). */
    public Map<Integer, String> handoverOtps = new HashMap<>();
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

    public synchronized Vendor vendorByUserId(String userId) {
        for (Vendor v : vendors) if (v.userId.equalsIgnoreCase(userId == null ? "" : userId.trim())) return v;
        return null;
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
