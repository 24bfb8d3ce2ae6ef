/*
 * Extras, bill and receipt methods of the stand-in replacement of the app's server (FleetServer), for tests and
 * the start command: trip OTP check and ride-PIN resend, the final bill computed from the duty's tariff,
 * the recorded trip and the extras, rating and signature, receipts, trip details, their
 * distance/time correction and "all receipts uploaded". Written from the app's callers: ExtrasFragment,
 * FinalBillFragment, UploadSignatureAsyncTask, FileUploadAsyncTask, GetLanbeBexCompletionDetails, OfflineDataSync,
 * RequestApiUtility, LanbeBexUtility and the models DriverEndResponseModel, GetDutyEndOTPResponse,
 * ResendRidePinResponse, AcknowledgeMessage (their @SerializedName names are the JSON keys below).
 */
package com.lanbebex.server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.lanbebex.server.FleetServer.integer;
import static com.lanbebex.server.FleetServer.str;

final class BillMethods {

    /** What the app sends as RidePIN / GuestMobileNumber when none is asked (Constants.RIDE_PIN_NOT_REQUIRED). */
    static final String NOT_REQUIRED = "NOT_REQUIRED";

    private BillMethods() {
    }

    static void register(Map<String, FleetServer.Handler> registry) {
        registry.put("getDutyEndOTPValidate", BillMethods::dutyEndOtpValidate);
        registry.put("ResendRidePINToCustomer", BillMethods::resendRidePin);
        registry.put("DriverEndRequest", BillMethods::driverEndRequest);
        registry.put("SubmitRideRating", BillMethods::submitRideRating);
        registry.put("UploadImage", BillMethods::uploadImage);
        registry.put("UploadReceiptImage", BillMethods::uploadReceiptImage);
        registry.put("GetLanbeBexCompletionDetails", BillMethods::completionDetails);
        registry.put("AllReceiptsUploaded", BillMethods::allReceiptsUploaded);
        registry.put("UpdateGuestDistanceAndTime", BillMethods::updateDistanceAndTime);
    }

    /** POST {BookingID, OTP} -> GetDutyEndOTPResponse {BookingID, IsSuccess, Message, OTP}. */
    static Object dutyEndOtpValidate(JsonObject p, Store store) {
        String otp = str(p, "OTP");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("BookingID", str(p, "BookingID"));
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "BookingID"));
            boolean ok = duty != null && otp != null && otp.trim().equals(duty.endPin);
            r.put("IsSuccess", ok);
            r.put("Message", duty == null ? "Booking " + str(p, "BookingID") + " not found."
                    : ok ? "Trip OTP verified." : "Invalid trip OTP. Please ask the passenger for the OTP sent to them.");
            r.put("OTP", ok ? duty.endPin : null);
            return r;
        }
    }

    /** POST {DeviceId, DutySlipNo, Version} -> ResendRidePinResponse {IsSuccess, FailureMessage, HttpStatus, SuccessMessage, RidePIN}. */
    static Object resendRidePin(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "DutySlipNo"));
            String failure = checkDutyOfDevice(store, duty, p);
            Map<String, Object> r = SessionMethods.ack(failure == null, failure,
                    failure == null ? "Ride PIN sent to the passenger at " + masked(duty.guestMobile) + "." : null);
            r.put("RidePIN", failure == null ? duty.endPin : null);
            return r;
        }
    }

    /**
     * POST {DeviceId, DutySlipNo, Parking, Toll, InterstateTax, Others, Version, RidePIN, GuestMobileNumber}
     * -> DriverEndResponseModel {IsSuccess, FailureMessage, HttpStatus, DriverEndResponse {BillingDetails}}: the bill
     * from the duty's tariff, the recorded trip (odometer km, passenger start to end) and the extras, lines split by '|'.
     */
    static Object driverEndRequest(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "DutySlipNo"));
            String failure = checkDutyOfDevice(store, duty, p);
            String ridePin = str(p, "RidePIN");
            if (failure == null && duty.passengerEndAt == null) failure = "The trip of duty " + duty.bookingId + " has not ended.";
            if (failure == null && duty.signature != null) failure = "Duty " + duty.bookingId + " is already closed.";
            if (failure == null && duty.endPin != null && !duty.endPin.isEmpty() && !NOT_REQUIRED.equals(ridePin)
                    && !duty.endPin.equals(ridePin)) {
                failure = "Invalid ride PIN.";
            }
            Store.Tariff tariff = failure == null ? tariff(store, duty.tariffId) : null;
            if (failure == null && tariff == null) failure = "No tariff for duty " + duty.bookingId + ".";
            Map<String, Object> bill = new LinkedHashMap<>();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("IsSuccess", failure == null);
            r.put("FailureMessage", failure);
            r.put("HttpStatus", 200);
            r.put("DriverEndResponse", bill);
            if (failure != null) {
                bill.put("BillingDetails", null);
                return r;
            }
            duty.toll = integer(p, "Toll", 0);
            duty.parking = integer(p, "Parking", 0);
            duty.others = integer(p, "Others", 0);
            int km = tripKm(duty);
            int minutes = tripMinutes(duty);
            int billedKm = Math.max(km, tariff.minKm);
            int billedHours = Math.max((minutes + 59) / 60, tariff.minHours);
            long kmCharge = Math.round(billedKm * tariff.perKm);
            long hourCharge = Math.round(billedHours * tariff.perHour);
            long net = kmCharge + hourCharge + duty.toll + duty.parking + duty.others;
            duty.totalCost = net;
            duty.receiptsPending = duty.toll + duty.parking + duty.others > 0;
            duty.status = "Billed";
            duty.billingDetails = "COR ID: " + duty.bookingId
                    + "|Tariff: " + tariff.name
                    + "|Distance: " + km + " km, billed " + billedKm + " km x Rs " + tariff.perKm + " = Rs " + kmCharge
                    + "|Time: billed " + billedHours + " hr x Rs " + tariff.perHour + " = Rs " + hourCharge
                    + "|Toll: Rs " + duty.toll + "|Parking: Rs " + duty.parking + "|Other: Rs " + duty.others
                    + "|Net Payable: Rs " + net
                    + "|Duration: " + (minutes / 60) + " Hr " + (minutes % 60) + " min";
            bill.put("BillingDetails", duty.billingDetails);
            return r;
        }
    }

    /** POST {DutySlipNo, RatingPoints, IsSignatureDrawn, TotalTimeInSignature, FingerTouchCount, ClearTouchPadCount} -> AcknowledgeMessage with CashYN, CashAmt. */
    static Object submitRideRating(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "DutySlipNo"));
            int rating = integer(p, "RatingPoints", -1);
            String failure = duty == null ? "Duty " + str(p, "DutySlipNo") + " not found."
                    : duty.billingDetails == null ? "The bill of duty " + duty.bookingId + " is not calculated yet."
                    : rating < 0 || rating > 5 ? "Invalid rating." : null;
            if (failure == null) duty.rating = rating;
            double due = duty == null ? 0 : duty.totalCost - duty.amountPaid;
            Map<String, Object> r = SessionMethods.ack(failure == null, failure, failure == null ? "Rating saved." : null);
            r.put("CashYN", false);
            r.put("CashAmt", failure == null ? String.valueOf(Math.round(due)) : null);
            return r;
        }
    }

    /** SOAP UploadImage (dutySlipNo, image base64, type "signature") -> "true" / "false": closes the billed duty. */
    static Object uploadImage(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "dutySlipNo"));
            String image = str(p, "image");
            if (duty == null || duty.billingDetails == null || !"signature".equals(str(p, "type"))
                    || image == null || image.isBlank()) {
                return "false";
            }
            duty.signature = image;
            duty.status = "Duty Closed";
            return "true";
        }
    }

    /**
     * SOAP UploadReceiptImage (dutySlipNo, type Toll|Parking|Other, amount, fileName, image base64) -> "true" when
     * the duty's receipts are still due and the amount fits what is left of that extra, else "false".
     */
    static Object uploadReceiptImage(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "dutySlipNo"));
            String type = str(p, "type");
            int amount = integer(p, "amount", 0);
            String image = str(p, "image");
            if (duty == null || !duty.receiptsPending || amount <= 0 || image == null || image.isBlank()) return "false";
            int billed = "Toll".equals(type) ? duty.toll : "Parking".equals(type) ? duty.parking : "Other".equals(type) ? duty.others : 0;
            int uploaded = 0;
            for (Map<String, String> receipt : duty.receipts) {
                if (receipt.get("type").equals(type)) uploaded += Integer.parseInt(receipt.get("amount"));
            }
            if (uploaded + amount > billed) return "false";
            Map<String, String> receipt = new LinkedHashMap<>();
            receipt.put("type", type);
            receipt.put("amount", String.valueOf(amount));
            receipt.put("fileName", str(p, "fileName"));
            receipt.put("image", image);
            duty.receipts.add(receipt);
            return "true";
        }
    }

    /** GET ?BookingId= -> {FailureMessage, GuestDistanceInKm, GuestTimeHours, GuestTimeMinutes}. */
    static Object completionDetails(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "BookingId"));
            Map<String, Object> r = new LinkedHashMap<>();
            boolean ended = duty != null && duty.passengerEndAt != null;
            r.put("FailureMessage", duty == null ? "Duty " + str(p, "BookingId") + " not found."
                    : ended ? null : "The trip of duty " + duty.bookingId + " has not ended.");
            int minutes = !ended ? 0 : duty.correctedMinutes != null ? duty.correctedMinutes : tripMinutes(duty);
            r.put("GuestDistanceInKm", !ended ? 0 : duty.correctedKm != null ? duty.correctedKm : tripKm(duty));
            r.put("GuestTimeHours", minutes / 60);
            r.put("GuestTimeMinutes", minutes % 60);
            return r;
        }
    }

    /** POST {BookingId, GuestDistanceInKm, GuestTimeHours, GuestTimeMinutes, ReasonForUpdate} -> AcknowledgeMessage. */
    static Object updateDistanceAndTime(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "BookingId"));
            if (duty == null) return SessionMethods.ack(false, "Duty " + str(p, "BookingId") + " not found.", null);
            if (duty.passengerEndAt == null) return SessionMethods.ack(false, "The trip of duty " + duty.bookingId + " has not ended.", null);
            duty.correctedKm = integer(p, "GuestDistanceInKm", 0);
            duty.correctedMinutes = integer(p, "GuestTimeHours", 0) * 60 + integer(p, "GuestTimeMinutes", 0);
            duty.correctionReason = str(p, "ReasonForUpdate");
            return SessionMethods.ack(true, null, "Distance and time of duty " + duty.bookingId + " updated.");
        }
    }

    /** POST {DutySlipNo} -> AcknowledgeMessage: the duty leaves the pending-receipts list. */
    static Object allReceiptsUploaded(JsonObject p, Store store) {
        synchronized (store) {
            Store.Duty duty = duty(store, str(p, "DutySlipNo"));
            if (duty == null) return SessionMethods.ack(false, "Duty " + str(p, "DutySlipNo") + " not found.", null);
            if (!duty.receiptsPending) return SessionMethods.ack(false, "No receipts are pending for duty " + duty.bookingId + ".", null);
            duty.receiptsPending = false;
            return SessionMethods.ack(true, null, duty.receipts.size() + " receipts of duty " + duty.bookingId + " received.");
        }
    }

    private static Store.Duty duty(Store store, String bookingId) {
        try {
            return bookingId == null ? null : store.duty(Long.parseLong(bookingId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The app's DeviceId is the car's registration number (LoginAsChauffeur's DeviceId). */
    private static String checkDutyOfDevice(Store store, Store.Duty duty, JsonObject p) {
        if (duty == null) return "Duty " + str(p, "DutySlipNo") + " not found.";
        Store.Car car = store.carByRegnNo(str(p, "DeviceId"));
        if (car == null || duty.carId == null || duty.carId != car.id) return "Duty " + duty.bookingId + " is not allocated to this car.";
        return null;
    }

    private static Store.Tariff tariff(Store store, int id) {
        for (Store.Tariff t : store.tariffs) if (t.id == id) return t;
        return null;
    }

    private static int tripKm(Store.Duty duty) {
        return duty.startOdometer == null || duty.endOdometer == null ? 0 : Math.max(0, duty.endOdometer - duty.startOdometer);
    }

    /** Passenger start to end; the store keeps milliseconds (TripMethods), seconds are also read. */
    private static int tripMinutes(Store.Duty duty) {
        if (duty.passengerStartAt == null || duty.passengerEndAt == null) return 0;
        long span = duty.passengerEndAt - duty.passengerStartAt;
        long seconds = duty.passengerEndAt > 100_000_000_000L ? span / 1000 : span;
        return (int) Math.max(0, seconds / 60);
    }

    private static String masked(String mobile) {
        return mobile == null || mobile.length() < 4 ? "the registered number" : "XXXXXX" + mobile.substring(mobile.length() - 4);
    }
}
