/*
 * Duty history, payments, DRM complaints, hand-over and home-location methods of the stand-in replacement of
 * the app's server (FleetServer), for tests and the start command: duty history and payments (GetMonthlyDutySummary(_Vendor),
 * GetQRCode, GetQRChargingStatus, UpdatePayment, RaiseConcernOnRevenueSharing), DRM complaints (GetDRMComplaintTypes,
 * CreateDRMComplaint), hand-over (GetHandOverChaffeurList, ProcessHandOver), home location (UpdateCarHomeLocation).
 * Written from the app's callers: FinishedDutyListActivity, DutyHistoryAdapter, DialogShowQr, DRMIssueActivity,
 * DrmIssuesDialogFragment, RequestHandoverActivity, HandoverChauffeurListAdapter, AddHomeLocationActivity and
 * the models they read (FinishedDuty, QrModel, PendingPayment, UpdateCashPendingPaymentResponse,
 * AcknowledgeMessage, DRMIssuesType, RequestHandoverChauffeurListRes, HandoverProcessRes, AddHomeLocationResponse).
 */
package com.lanbebex.server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import javax.imageio.ImageIO;

import static com.lanbebex.server.FleetServer.integer;
import static com.lanbebex.server.FleetServer.str;

final class HistoryProfileMethods {

    static final String CLOSED = "Duty Closed";
    static final String PENDING = "Pending Closing";
    static final String NO_SHOW = "No Show";

    private HistoryProfileMethods() {
    }

    static void register(Map<String, FleetServer.Handler> registry) {
        registry.put("GetMonthlyDutySummary", (p, s) -> monthlyDutySummary(p, s, false));
        registry.put("GetMonthlyDutySummary_Vendor", (p, s) -> monthlyDutySummary(p, s, true));
        registry.put("GetQRCode", HistoryProfileMethods::getQrCode);
        registry.put("GetQRChargingStatus", HistoryProfileMethods::getQrChargingStatus);
        registry.put("UpdatePayment", HistoryProfileMethods::updatePayment);
        registry.put("RaiseConcernOnRevenueSharing", HistoryProfileMethods::raiseConcern);
        registry.put("GetDRMComplaintTypes", HistoryProfileMethods::drmComplaintTypes);
        registry.put("CreateDRMComplaint", HistoryProfileMethods::createDrmComplaint);
        registry.put("GetHandOverChaffeurList", HistoryProfileMethods::handOverChauffeurList);
        registry.put("ProcessHandOver", HistoryProfileMethods::processHandOver);
        registry.put("UpdateCarHomeLocation", HistoryProfileMethods::updateCarHomeLocation);
        registry.put("GetCabInfo", HistoryProfileMethods::cabInfo);
        registry.put("SendOTPForChauffeurMobileUpdate", HistoryProfileMethods::sendMobileOtp);
        registry.put("VerifyOTPForChauffeurMobileUpdate", HistoryProfileMethods::verifyMobileOtp);
        registry.put("UploadChauffeurImage", HistoryProfileMethods::uploadChauffeurImage);
    }

    /** SOAP UploadChauffeurImage (image base64, CarId, CarStatus) -> "success", or the error text the app shows. */
    static Object uploadChauffeurImage(JsonObject p, Store store) {
        String image = str(p, "image");
        synchronized (store) {
            Store.Chauffeur ch = store.chauffeurOfCar(integer(p, "CarId", 0));
            if (ch == null) return "No chauffeur is mapped to this car.";
            try {
                if (image == null || Base64.getDecoder().decode(image.trim()).length == 0) return "The image is empty.";
            } catch (IllegalArgumentException e) {
                return "The image could not be read.";
            }
            ch.photo = image.trim();
        }
        return "success";
    }

    /** GET ?CarId&CarStatus&NewChauffeurMobileNo -> {FailureMessage, IsSuccess}; the OTP goes by SMS to the new number. */
    static Object sendMobileOtp(JsonObject p, Store store) {
        String number = str(p, "NewChauffeurMobileNo");
        synchronized (store) {
            Store.Chauffeur ch = store.chauffeurOfCar(integer(p, "CarId", 0));
            String error = null;
            if (ch == null) error = "No chauffeur is mapped to this car.";
            else if (number == null || !number.matches("\\d{10}")) error = "Please enter a valid contact number.";
            else for (Store.Chauffeur other : store.chauffeurs)
                if (other != ch && number.equals(other.mobile)) error = number + " belongs to another chauffeur.";
            if (error != null) return otpAnswer(false, error);
            Map<String, String> pending = new LinkedHashMap<>();
            pending.put("OTP", String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
            pending.put("Mobile", number);
            store.mobileOtps.put(ch.carId, pending);
        }
        return otpAnswer(true, null);
    }

    /** GET ?CarId&CarStatus&OTP -> {FailureMessage, IsSuccess, ChauffeurMobile, ChauffeurMobileNoToUpdate, MobileNoUpdateStatus}. */
    static Object verifyMobileOtp(JsonObject p, Store store) {
        int carId = integer(p, "CarId", 0);
        synchronized (store) {
            Store.Chauffeur ch = store.chauffeurOfCar(carId);
            Map<String, String> pending = store.mobileOtps.get(carId);
            if (ch == null || pending == null) return otpAnswer(false, "No mobile number change is pending.");
            if (!pending.get("OTP").equals(str(p, "OTP"))) return otpAnswer(false, "Invalid OTP. Please try again.");
            ch.mobile = pending.get("Mobile");
            store.mobileOtps.remove(carId);
            Map<String, Object> out = otpAnswer(true, null);
            out.put("ChauffeurMobile", ch.mobile);
            out.put("ChauffeurMobileNoToUpdate", ch.mobile);
            out.put("MobileNoUpdateStatus", "VERIFIED");
            return out;
        }
    }

    private static Map<String, Object> otpAnswer(boolean ok, String failure) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("FailureMessage", failure);
        m.put("IsSuccess", ok);
        return m;
    }

    /** Monthly duty target of the incentive scheme (GetCabInfo's IncentiveScheme). */
    static final int MONTHLY_TARGET = 20;

    /**
     * GET ?Carid=&CarStatus= -> VendorMethods' cab profile plus the chauffeur's name and the incentive scheme
     * (DutyReportActivity): finished duties of the car in this month and the two before against the target.
     */
    @SuppressWarnings("unchecked")
    static Object cabInfo(JsonObject p, Store store) {
        Map<String, Object> r = (Map<String, Object>) VendorMethods.cabInfo(p, store);
        synchronized (store) {
            Store.Car car = store.car(integer(p, "Carid", 0));
            if (car == null) return r;
            Store.Chauffeur chauffeur = store.chauffeurOfCar(car.id);
            r.put("ChauffeurName", chauffeur == null ? "Not mapped" : chauffeur.name);
            r.put("ChauffeurImageUrl", chauffeur == null || chauffeur.photo == null ? null : "data:image/jpeg;base64," + chauffeur.photo);
            Map<String, String> pendingMobile = store.mobileOtps.get(car.id);
            if (chauffeur != null && pendingMobile != null) {
                r.put("MobileNoUpdateStatus", "PENDING");
                r.put("ChauffeurMobileNoToUpdate", pendingMobile.get("Mobile"));
            }
            LocalDate today = LocalDate.now();
            List<Map<String, Object>> months = new ArrayList<>();
            boolean achieved = false;
            for (int back = 0; back < 3; back++) {
                LocalDate month = today.minusMonths(back);
                int done = 0;
                for (Store.Duty d : store.duties) {
                    LocalDate day = today.plusDays(d.pickupDayOffset);
                    if (d.carId != null && d.carId == car.id && (CLOSED.equals(d.status) || PENDING.equals(d.status))
                            && day.getMonthValue() == month.getMonthValue() && day.getYear() == month.getYear()) done++;
                }
                boolean met = done >= MONTHLY_TARGET;
                achieved |= met;
                Map<String, Object> goal = new LinkedHashMap<>();
                goal.put("GoalAchievement", String.valueOf(done));
                goal.put("GoalDesc", "Completed duties");
                goal.put("GoalTarget", String.valueOf(MONTHLY_TARGET));
                goal.put("GoalAchievementStatus", met ? "Achieved" : "Not Achieved");
                goal.put("IsAchieved", met);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Month", month.format(DateTimeFormatter.ofPattern("MMM-yyyy", Locale.ENGLISH)));
                m.put("ProgressDesc", done + " of " + MONTHLY_TARGET + " duties");
                m.put("IsAchieved", met);
                m.put("ShowAchievement", true);
                m.put("GoalProgress", List.of(goal));
                months.add(m);
            }
            Map<String, Object> scheme = new LinkedHashMap<>();
            scheme.put("RegnNo", car.regnNo);
            scheme.put("SchemeName", "Monthly duty target");
            scheme.put("SchemeDesc", MONTHLY_TARGET + " completed duties a month");
            scheme.put("IsQuartYearlyTargetPresent", true);
            scheme.put("Quarter", "Q" + ((today.getMonthValue() - 1) / 3 + 1) + " " + today.getYear());
            scheme.put("IsAchieved", achieved);
            scheme.put("AchievementDesc", achieved ? "Target achieved" : "Target not achieved yet");
            scheme.put("MonthlyProgress", months);
            r.put("IncentiveScheme", scheme);
        }
        return r;
    }

    /** GET ?CarId&CarStatus&month&year&CarVendorId -> CompletedDuties {completedDuties:[FinishedDuty]}. */
    static Object monthlyDutySummary(JsonObject p, Store store, boolean vendor) {
        int carId = integer(p, "CarId", 0);
        int month = integer(p, "month", 0);
        int year = integer(p, "year", 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (store) {
            Store.Car car = store.car(carId);
            if (car != null && (!vendor || car.vendorId == integer(p, "CarVendorId", 0))) {
                for (Store.Duty d : store.duties) {
                    if (d.carId == null || d.carId != carId || !isFinished(d)) continue;
                    LocalDate day = LocalDate.now().plusDays(d.pickupDayOffset);
                    if (day.getMonthValue() == month && day.getYear() == year) rows.add(finishedDuty(d, day, store));
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("completedDuties", rows);
        return out;
    }

    private static boolean isFinished(Store.Duty d) {
        return CLOSED.equals(d.status) || PENDING.equals(d.status) || NO_SHOW.equals(d.status);
    }

    private static Map<String, Object> finishedDuty(Store.Duty d, LocalDate day, Store store) {
        double balance = balance(d);
        String tariff = "";
        for (Store.Tariff t : store.tariffs) if (t.id == d.tariffId) tariff = t.name;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("BookingId", String.valueOf(d.bookingId));
        m.put("TotalCostStr", "Rs " + amount(d.totalCost));
        m.put("pickupDateTime", day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)) + " " + d.pickupTime);
        m.put("pickupAddress", d.pickupAddress);
        m.put("tollParkingAndOthers", "0");
        m.put("dutySlipStatus", d.status);
        m.put("clientDetails", d.guestName);
        m.put("guestName", d.guestName);
        m.put("bookingCategory", tariff);
        m.put("guestTravelTimeMins", d.hours * 60);
        m.put("guestTravelDistanceKm", 0);
        m.put("numberOfReceiptsUploaded", 0);
        m.put("canDisplayGarageDistanceAndTime", false);
        m.put("DisplayDutyAmount", true);
        m.put("HardCopySubmittedYN", false);
        m.put("DisplayRevenueSharingSummary", true);
        m.put("AllowDisputeInRevenueSharing", !NO_SHOW.equals(d.status));
        m.put("TotalCost", d.totalCost);
        m.put("RevenueSharingSummary", "Billed Rs " + amount(d.totalCost) + ", collected Rs " + amount(d.amountPaid));
        m.put("QRAmount", amount(balance));
        m.put("CashReceived", amount(d.amountPaid));
        m.put("RevenueShareSME", "80");
        m.put("RevenueShareAmtSME", amount(d.totalCost));
        m.put("BilledDetails", "Billed Rs " + amount(d.totalCost));
        m.put("ShowQRCodeYN", PENDING.equals(d.status) && balance > 0);
        m.put("SMEClientYN", false);
        m.put("CashYN", PENDING.equals(d.status) && balance > 0);
        return m;
    }

    private static double balance(Store.Duty d) {
        return Math.max(0, d.totalCost - d.amountPaid);
    }

    private static String amount(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    private static Store.Duty duty(Store store, String bookingId) {
        for (Store.Duty d : store.duties) if (String.valueOf(d.bookingId).equals(bookingId == null ? "" : bookingId.trim())) return d;
        return null;
    }

    /** Records a payment on the duty; a settled duty is closed. */
    private static void pay(Store.Duty d, double amount) {
        d.amountPaid += amount;
        if (balance(d) <= 0) d.status = CLOSED;
    }

    /** POST QrModel {BookingID} -> QrModel {status, RawQR (base64 PNG), TransactionNo, msg}. */
    static Object getQrCode(JsonObject p, Store store) {
        String bookingId = str(p, "BookingID");
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (store) {
            Store.Duty d = duty(store, bookingId);
            if (d == null || !PENDING.equals(d.status) || balance(d) <= 0) {
                out.put("status", false);
                out.put("msg", d == null ? "Booking " + bookingId + " not found." : "No payment is pending for booking " + bookingId + ".");
                return out;
            }
            String txn = "TXN" + d.bookingId + "-" + (store.qrCharges.size() + 1);
            Map<String, String> charge = new LinkedHashMap<>();
            charge.put("BookingId", String.valueOf(d.bookingId));
            charge.put("Amount", amount(balance(d)));
            charge.put("Paid", "false");
            store.qrCharges.put(txn, charge);
            out.put("status", true);
            out.put("RawQR", qrImage("upi://pay?pa=fleet@bank&am=" + charge.get("Amount") + "&tr=" + txn));
            out.put("TransactionNo", txn);
            out.put("msg", "Scan to pay Rs " + charge.get("Amount"));
        }
        return out;
    }

    /** The payload's bytes drawn as black/white modules, 4 px each, as a base64 PNG (what DialogShowQr decodes). */
    private static String qrImage(String payload) {
        byte[] bits = payload.getBytes(StandardCharsets.UTF_8);
        int side = (int) Math.ceil(Math.sqrt(bits.length * 8.0));
        BufferedImage img = new BufferedImage(side * 4, side * 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < side * side; i++) {
            boolean on = i < bits.length * 8 && ((bits[i / 8] >> (7 - i % 8)) & 1) == 1;
            for (int y = 0; y < 4; y++)
                for (int x = 0; x < 4; x++) img.setRGB((i % side) * 4 + x, (i / side) * 4 + y, on ? 0x000000 : 0xFFFFFF);
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POST PendingPaymentReq {TransactionNo} -> PendingPayment {IsSuccess, FailureMessage}. The charge is paid once
     * the payer's bank reports it (Paid = "true" on the charge); the app shows FailureMessage either way.
     */
    static Object getQrChargingStatus(JsonObject p, Store store) {
        String txn = str(p, "TransactionNo");
        synchronized (store) {
            Map<String, String> charge = txn == null ? null : store.qrCharges.get(txn);
            if (charge == null) return pending(false, "Unknown transaction " + txn + ".");
            if ("settled".equals(charge.get("Paid"))) return pending(true, "Payment of Rs " + charge.get("Amount") + " already received.");
            if (!"true".equals(charge.get("Paid"))) return pending(false, "Payment of Rs " + charge.get("Amount") + " not received yet.");
            Store.Duty d = duty(store, charge.get("BookingId"));
            pay(d, Double.parseDouble(charge.get("Amount")));
            charge.put("Paid", "settled");
            return pending(true, "Payment of Rs " + charge.get("Amount") + " received for booking " + d.bookingId + ".");
        }
    }

    private static Map<String, Object> pending(boolean ok, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSuccess", ok);
        m.put("FailureMessage", message);
        return m;
    }

    /** POST {BookingId, Amount} -> UpdateCashPendingPaymentResponse {BookingID, IsSuccess, Message}. */
    static Object updatePayment(JsonObject p, Store store) {
        String bookingId = str(p, "BookingId");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("BookingID", bookingId);
        synchronized (store) {
            Store.Duty d = duty(store, bookingId);
            double cash;
            try {
                cash = Double.parseDouble(str(p, "Amount").trim());
            } catch (RuntimeException e) {
                cash = 0;
            }
            String error = null;
            if (d == null) error = "Booking " + bookingId + " not found.";
            else if (cash <= 0) error = "Please enter a valid amount.";
            else if (cash > balance(d)) error = "Amount is more than the pending Rs " + amount(balance(d)) + ".";
            if (error != null) {
                out.put("IsSuccess", false);
                out.put("Message", error);
                return out;
            }
            pay(d, cash);
            out.put("IsSuccess", true);
            out.put("Message", "Cash of Rs " + amount(cash) + " recorded for booking " + bookingId + ".");
        }
        return out;
    }

    /** POST {CarVendorId, BookingId, Concern} -> AcknowledgeMessage. */
    static Object raiseConcern(JsonObject p, Store store) {
        String bookingId = str(p, "BookingId");
        synchronized (store) {
            if (duty(store, bookingId) == null) return SessionMethods.ack(false, "Booking " + bookingId + " not found.", null);
            Map<String, String> concern = new LinkedHashMap<>();
            concern.put("CarVendorId", str(p, "CarVendorId"));
            concern.put("BookingId", bookingId);
            concern.put("Concern", str(p, "Concern"));
            store.concerns.add(concern);
        }
        return SessionMethods.ack(true, null, "Concern recorded for booking " + bookingId + ".");
    }

    /** GET ?CarId&CarStatus&CarVendorId -> DRMIssuesType {IsSuccess, FailureMessage, AllComplaintTypes}. */
    static Object drmComplaintTypes(JsonObject p, Store store) {
        int carId = integer(p, "CarId", 0);
        int vendorId = integer(p, "CarVendorId", 0);
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (store) {
            boolean known = carId != 0 ? store.car(carId) != null : vendor(store, vendorId) != null;
            out.put("IsSuccess", known);
            out.put("FailureMessage", known ? null : "Car or vendor not found.");
            out.put("AllComplaintTypes", known ? store.complaintTypes : new ArrayList<>());
        }
        return out;
    }

    private static Store.Vendor vendor(Store store, int id) {
        for (Store.Vendor v : store.vendors) if (v.id == id) return v;
        return null;
    }

    /** POST {CarId, CarStatus, CarVendorId, ComplaintTypeId, ComplaintSubTypeId, Description, BookingId} -> AcknowledgeMessage. */
    @SuppressWarnings("unchecked")
    static Object createDrmComplaint(JsonObject p, Store store) {
        String typeId = str(p, "ComplaintTypeId");
        String subTypeId = str(p, "ComplaintSubTypeId");
        String bookingId = str(p, "BookingId");
        synchronized (store) {
            String subType = null;
            for (Map<String, Object> type : store.complaintTypes) {
                if (!typeId.equals(number(type.get("ComplaintTypeId")))) continue;
                for (Map<String, Object> sub : (List<Map<String, Object>>) type.get("AllComplaintSubTypes"))
                    if (subTypeId.equals(number(sub.get("ComplaintSubTypeId")))) subType = String.valueOf(sub.get("ComplaintSubType"));
            }
            if (subType == null) return SessionMethods.ack(false, "Unknown complaint type.", null);
            if (bookingId != null && duty(store, bookingId) == null) return SessionMethods.ack(false, "Booking " + bookingId + " not found.", null);
            String ticket = "DRM" + (1001 + store.complaints.size());
            Map<String, String> complaint = new LinkedHashMap<>();
            for (String key : new String[]{"CarId", "CarStatus", "CarVendorId", "ComplaintTypeId", "ComplaintSubTypeId", "Description", "BookingId"})
                complaint.put(key, str(p, key));
            complaint.put("Ticket", ticket);
            store.complaints.add(complaint);
            return SessionMethods.ack(true, null, "Complaint " + ticket + " (" + subType + ") has been registered.");
        }
    }

    private static String number(Object o) {
        return o instanceof Number ? String.valueOf(((Number) o).intValue()) : String.valueOf(o);
    }

    /** POST {CarID} -> [RequestHandoverChauffeurListRes {ChauffeurName, Phone, ChauffeurID}]: the vendor's other chauffeurs. */
    static Object handOverChauffeurList(JsonObject p, Store store) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (store) {
            Store.Car car = store.car(integer(p, "CarID", 0));
            if (car == null) return list;
            for (Store.Chauffeur ch : store.chauffeurs) {
                if (ch.vendorId != car.vendorId || (ch.carId != null && ch.carId == car.id)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ChauffeurName", ch.name);
                m.put("Phone", ch.mobile);
                m.put("ChauffeurID", ch.id);
                list.add(m);
            }
        }
        return list;
    }

    /** POST {CarID, VendorChauffeurID} -> HandoverProcessRes; the OTP goes to the new chauffeur (SMS) and is kept for the device registration. */
    static Object processHandOver(JsonObject p, Store store) {
        int chauffeurId = integer(p, "VendorChauffeurID", 0);
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (store) {
            Store.Car car = store.car(integer(p, "CarID", 0));
            Store.Chauffeur ch = null;
            for (Store.Chauffeur c : store.chauffeurs) if (c.id == chauffeurId) ch = c;
            out.put("ChauffeurID", chauffeurId);
            if (car == null || ch == null || ch.vendorId != car.vendorId) {
                out.put("OTPSent", false);
                out.put("OTPMessage", "Chauffeur cannot take over this car.");
                return out;
            }
            String otp = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
            store.handoverOtps.put(car.id, otp);
            out.put("ChauffeurName", ch.name);
            out.put("Phone", ch.mobile);
            out.put("OTPMessage", "Hand-over OTP for " + car.regnNo + " sent to " + ch.mobile + ".");
            out.put("OTPSent", true);
        }
        return out;
    }

    /** POST {car_id, home_location_lat, home_location_lon, full_adress} -> AddHomeLocationResponse {IsSuccess, MessageString}. */
    static Object updateCarHomeLocation(JsonObject p, Store store) {
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (store) {
            Store.Car car = store.car(integer(p, "car_id", 0));
            Double lat = decimal(str(p, "home_location_lat"));
            Double lng = decimal(str(p, "home_location_lon"));
            if (car == null || lat == null || lng == null) {
                out.put("IsSuccess", false);
                out.put("MessageString", car == null ? "Car not found." : "Invalid location.");
                return out;
            }
            car.homeLat = lat;
            car.homeLng = lng;
            car.homeAddress = str(p, "full_adress");
            out.put("IsSuccess", true);
            out.put("MessageString", "Home location of " + car.regnNo + " saved.");
        }
        return out;
    }

    private static Double decimal(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
