/*
 * Turns call arguments into JSON request body strings for the server calls. Each builder creates a
 * JSONObject, puts the values under fixed keys that form the wire format, and returns its text
 * through String.valueOf. If a JSONException occurs, the builder returns null, so callers must
 * check for null before sending. With org.json, putting a null value removes the key, so a null
 * argument leaves that field out of the body instead of sending it as null. getAnswersJSONArray
 * produces the array that getJsonRequestForSaveResponsesForCarQualityCheck embeds under "Answers".
 */
package com.lanbebex.carzonrent.util;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestApiUtility {
    /**
     * Puts carId under "CarNo" and chauffeurId under "LoginId". Example: ("12","34","ON") gives
     * {"CarNo":"12","LoginId":"34","CarStatus":"ON"}, although org.json does not guarantee key
     * order.
     */
    public static String getJsonRequestForChauffeurLogout(String carId, String chauffeurId, String carStatus) {
        try {
            JSONObject logout = new JSONObject();
            logout.put("CarNo", carId);                  // CarId
            logout.put("LoginId", chauffeurId);
            logout.put("CarStatus", carStatus);
            return String.valueOf(logout);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The rating is sent as a string, exactly as passed, under "RatingPoints".
     */
    public static String getJsonRequestForSubmitRideRating(String dutySlipNo, String ratingPoints) {
        try {
            JSONObject rating = new JSONObject();
            rating.put("DutySlipNo", dutySlipNo);
            rating.put("RatingPoints", ratingPoints);
            return String.valueOf(rating);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Takes the duty slip number as a String, unlike getJsonRequestForResendRidePin, which sends
     * an int under the same keys.
     */
    public static String getJsonRequestForResendRidePINToCustomer(String deviceId, String dutySlipNo, String version) {
        try {
            JSONObject ridePIn = new JSONObject();
            ridePIn.put("DeviceId", deviceId);
            ridePIn.put("DutySlipNo", dutySlipNo);
            ridePIn.put("Version", version);
            return String.valueOf(ridePIn);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The button tag is sent under "DutyStatus". The coordinates are boxed Doubles, so a null
     * coordinate drops its key, and a NaN or infinite one makes put throw, in which case the
     * method returns null. The timestamp is sent as a JSON number.
     */
    public static String getJsonRequestForUpdateDutyStatus(String button_tag, String deviceId, String dutySlipNo, String odometerReading, Double latitude, Double longitude, long timeStamp, String version, boolean isOfflineMode, String location) {
        try {
            JSONObject dutyStatus = new JSONObject();
            dutyStatus.put("DutyStatus", button_tag);
            dutyStatus.put("DeviceId", deviceId);
            dutyStatus.put("DutySlipNo", dutySlipNo);
            dutyStatus.put("OdometerReading", odometerReading);
            dutyStatus.put("Latitude", latitude);
            dutyStatus.put("Longitude", longitude);
            dutyStatus.put("Timestamp", timeStamp);
            dutyStatus.put("Version", version);
            dutyStatus.put("IsOfflineMode", isOfflineMode);
            dutyStatus.put("Location", location);
            return String.valueOf(dutyStatus);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The four charge amounts are sent as JSON integers, while the ride PIN and the guest mobile
     * number are sent as strings.
     */
    public static String getJsonRequestForDriverEndRequest(String deviceId, String dutySlipNo, int parking, int toll, int interstateTax, int others, String version, String ridePin, String guestMobileNumber) {
        try {
            JSONObject driverEnd = new JSONObject();
            driverEnd.put("DeviceId", deviceId);
            driverEnd.put("DutySlipNo", dutySlipNo);
            driverEnd.put("Parking", parking);
            driverEnd.put("Toll", toll);
            driverEnd.put("InterstateTax", interstateTax);
            driverEnd.put("Others", others);
            driverEnd.put("Version", version);
            driverEnd.put("RidePIN", ridePin);
            driverEnd.put("GuestMobileNumber", guestMobileNumber);

            return String.valueOf(driverEnd);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * carVendorID is sent as a number. Every other field is sent as the string it was given.
     */
    public static String getJsonRequestForAcceptDutySlip(String bookingID, String carId, String carStatus, int carVendorID, String bookingSource) {
        try {
            JSONObject acceptDutySlip = new JSONObject();
            acceptDutySlip.put("BookingId", bookingID);
            acceptDutySlip.put("CarId", carId);
            acceptDutySlip.put("CarStatus", carStatus);
            acceptDutySlip.put("CarVendorId", carVendorID);
            acceptDutySlip.put("BookingSource", bookingSource);
            return String.valueOf(acceptDutySlip);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Sends the same fields as getJsonRequestForAcceptDutySlip plus "RejectReason", so changes to
     * the shared keys should be made in both methods.
     */
    public static String getJsonRequestForRejectDutySlip(String bookingID, String carId, String carStatus, int carVendorID, String bookingSource, String rejectReason) {
        try {
            JSONObject acceptDutySlip = new JSONObject();
            acceptDutySlip.put("BookingId", bookingID);
            acceptDutySlip.put("CarId", carId);
            acceptDutySlip.put("CarStatus", carStatus);
            acceptDutySlip.put("CarVendorId", carVendorID);
            acceptDutySlip.put("BookingSource", bookingSource);
            acceptDutySlip.put("RejectReason", rejectReason);
            return String.valueOf(acceptDutySlip);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Unlike the duty status builder, the coordinates and the timestamp arrive here as strings and
     * are sent as JSON strings. gpsTimestamp goes under "Timestamp".
     */
    public static String getJsonRequestForPauseRide(String deviceId, String dutySlipNo, String latitude, String longitude, String location, String gpsTimestamp, String version, String appDistanceMeters, String passengerStartRequest) {
        try {
            JSONObject pauseRide = new JSONObject();
            pauseRide.put("DeviceId", deviceId);
            pauseRide.put("DutySlipNo", dutySlipNo);
            pauseRide.put("Latitude", latitude);
            pauseRide.put("Longitude", longitude);
            pauseRide.put("Location", location);
            pauseRide.put("Timestamp", gpsTimestamp);
            pauseRide.put("Version", version);
            pauseRide.put("AppDistanceMeters", appDistanceMeters);
            pauseRide.put("PassengerStartRequest", passengerStartRequest);
            return String.valueOf(pauseRide);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Sends the same identifying fields as getJsonRequestForPauseRide, without the location name,
     * the distance or the passenger start request.
     */
    public static String getJsonRequestForResumeRide(String deviceId, String dutySlipNo, String latitude, String longitude, String timestamp, String version) {
        try {
            JSONObject resumeRide = new JSONObject();
            resumeRide.put("DeviceId", deviceId);
            resumeRide.put("DutySlipNo", dutySlipNo);
            resumeRide.put("Latitude", latitude);
            resumeRide.put("Longitude", longitude);
            resumeRide.put("Timestamp", timestamp);
            resumeRide.put("Version", version);
            return String.valueOf(resumeRide);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Carries no version field, unlike the pause and resume bodies.
     */
    public static String getJsonRequestForReaching(String deviceId, String dutySlipNo, String latitude, String longitude, String timestamp) {
        try {
            JSONObject acceptDutySlip = new JSONObject();
            acceptDutySlip.put("DeviceId", deviceId);
            acceptDutySlip.put("DutySlipNo", dutySlipNo);
            acceptDutySlip.put("Latitude", latitude);
            acceptDutySlip.put("Longitude", longitude);
            acceptDutySlip.put("Timestamp", timestamp);
            return String.valueOf(acceptDutySlip);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * carId is sent under "CarRegnNo", and the other three values go under the keys for the device
     * number, the SIM number and the one-time password.
     */
    public static String getJsonRequestForRegisterDriverMobile(String carId, String imei, String simSerialNumber, String oneTimePassword) {
        try {
            JSONObject registerDriverMobile = new JSONObject();
            registerDriverMobile.put("CarRegnNo", carId);
            registerDriverMobile.put("IMEINo", imei);
            registerDriverMobile.put("SIMSrNo", simSerialNumber);
            registerDriverMobile.put("OTP", oneTimePassword);
            return String.valueOf(registerDriverMobile);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * dutySlipNo is an int here, so it goes out as a JSON number rather than a string.
     */
    public static String getJsonRequestForResendRidePin(String deviceId, int dutySlipNo, String appVersion) {
        try {
            JSONObject resendRidePin = new JSONObject();
            resendRidePin.put("DeviceId", deviceId);
            resendRidePin.put("DutySlipNo", dutySlipNo);
            resendRidePin.put("Version", appVersion);
            return String.valueOf(resendRidePin);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Maps by position: carNo goes to "CarId", empCode to "CarStatus" and carRegnNo to
     * "CarVendorId".
     */
    public static String getJsonRequestForGetDetailsForCarQualityCheck(String carNo, String empCode,String carRegnNo) {
        try {
            JSONObject getDetailsForCarQualityCheck = new JSONObject();
            getDetailsForCarQualityCheck.put("CarId", carNo);
            getDetailsForCarQualityCheck.put("CarStatus", empCode);
            getDetailsForCarQualityCheck.put("CarVendorId", carRegnNo);
            return String.valueOf(getDetailsForCarQualityCheck);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Uses the same positional mapping as getJsonRequestForGetDetailsForCarQualityCheck, plus the
     * given array under "Answers". A null array leaves that key out.
     */
    public static String getJsonRequestForSaveResponsesForCarQualityCheck(String carId, String empCode, String carRegnNo, JSONArray answersJSONArray) {
        try {
            JSONObject answersToCarQualityCheck = new JSONObject();
            answersToCarQualityCheck.put("CarId", carId);
            answersToCarQualityCheck.put("CarStatus", empCode);
            answersToCarQualityCheck.put("CarVendorId", carRegnNo);
            answersToCarQualityCheck.put("Answers", answersJSONArray);

            return String.valueOf(answersToCarQualityCheck);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Each map entry becomes its own one-key object. For example, {"q1":"yes","q2":"no"} gives
     * [{"q1":"yes"},{"q2":"no"}], in the map's iteration order. A null map throws
     * NullPointerException, which is not caught. If a put fails, the loop stops and the entries
     * gathered so far are returned.
     */
    public static JSONArray getAnswersJSONArray(Map<String, String> answers) {
        JSONArray array = new JSONArray();
        try {
            Iterator it = answers.entrySet().iterator();
            while (it.hasNext()) {
                JSONObject object = new JSONObject();
                Map.Entry pair = (Map.Entry) it.next();
                object.put((String) pair.getKey(), pair.getValue());
                array.put(object);
            }
        } catch (JSONException e) {
        }
        return array;
    }

    /**
     * ScreenName is sent under "CarStatus". The ten counters go out as JSON integers under keys
     * ending in "Mins".
     */
    public static String getJsonRequestForSaveDutyAnalytics(String id, String carId, String ScreenName, int appActiveTime, int appInactiveTime, int appInternetActiveTime, int appInternetInactiveTime, int deviceInternetActiveTime, int deviceInternetInactiveTime, int lanbeBexServiceActiveTime, int lanbeBexServiceInactiveTime, int lanbeBexLocationServiceActiveTime, int lanbeBexLocationServiceInactiveTime) {
        try {
            JSONObject json = new JSONObject();
            json.put("BookingId", id);
            json.put("CarId", carId);
            json.put("CarStatus", ScreenName);
            json.put("AppActiveTimeMins", appActiveTime);
            json.put("AppInactiveTimeMins", appInactiveTime);
            json.put("AppInternetActiveTimeMins", appInternetActiveTime);
            json.put("AppInternetInactiveTimeMins", appInternetInactiveTime);
            json.put("DeviceInternetActiveTimeMins", deviceInternetActiveTime);
            json.put("DeviceInternetInactiveTimeMins", deviceInternetInactiveTime);
            json.put("LanbeBexServiceActiveTimeMins", lanbeBexServiceActiveTime);
            json.put("LanbeBexServiceInactiveTimeMins", lanbeBexServiceInactiveTime);
            json.put("LanbeBexLocationServiceActiveTimeMins", lanbeBexLocationServiceActiveTime);
            json.put("LanbeBexLocationServiceInactiveTimeMins", lanbeBexLocationServiceInactiveTime);
            return String.valueOf(json);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Maps by position: carNo to "Carid", empCode to "CarStatus", phoneNumber to "ChauffeurStatus"
     * and vendorCode to "ChauffeurId". Values are placed by argument position, not by parameter
     * name.
     */
    public static String getJsonRequestForDutySlipForChauffeurLogin(String deviceId, String mdmAvailbitily, String latitude, String longitude, String timestamp, String carNo, String empCode, String vendorCode, String phoneNumber) {
        try {

            JSONObject loginRequest = new JSONObject();
            loginRequest.put("DeviceId", deviceId);
            loginRequest.put("MdmAvailable", mdmAvailbitily);
            loginRequest.put("CarLocationLat", latitude);
            loginRequest.put("CarLocationLng", longitude);
            loginRequest.put("CarLocationTimestamp", timestamp);
            loginRequest.put("Carid", carNo);
            loginRequest.put("CarStatus", empCode);
            loginRequest.put("ChauffeurStatus", phoneNumber);
            loginRequest.put("ChauffeurId", vendorCode);

            return String.valueOf(loginRequest);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * The five ints fill "Carid", "CarStatus", "CarVendorId", "ChauffeurId" and "ChauffeurStatus"
     * in argument order. "Version" is always the constant 124, whatever is passed.
     */
    public static String getJsonRequestForGetDutiesForBidding(int deviceId, int latitude, int longitude, int timestamp, int carNo) {
        try {
            JSONObject getDutiesRequest = new JSONObject();
            getDutiesRequest.put("Carid", deviceId);
            getDutiesRequest.put("CarStatus", latitude);
            getDutiesRequest.put("CarVendorId", longitude);
            getDutiesRequest.put("ChauffeurId", timestamp);
            getDutiesRequest.put("ChauffeurStatus", carNo);
            getDutiesRequest.put("Version", 124);
            return String.valueOf(getDutiesRequest);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * The first argument goes under "BookingID" and the second under "ChaufMobile".
     */
    public static String getJsonRequestForCallGuest(String carNo, String bookingReferance) {
        try {

            JSONObject callGuestRequest = new JSONObject();
            callGuestRequest.put("BookingID", carNo);
            callGuestRequest.put("ChaufMobile", bookingReferance);
            return String.valueOf(callGuestRequest);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Fills the keys in argument order: the Boolean third argument becomes "CarVendorId", the int
     * becomes "ChauffeurStatus" and the last string becomes "Version". A null Boolean drops its
     * key.
     */
    public static String getJsonRequestFutureDuty(String deviceId,String latitude,Boolean longitude,int timestamp,String carNo) {
        try {
            JSONObject getDutiesRequest = new JSONObject();
            getDutiesRequest.put("Carid", deviceId);
            getDutiesRequest.put("CarStatus", latitude);
            getDutiesRequest.put("CarVendorId", longitude);
            getDutiesRequest.put("ChauffeurStatus", timestamp);
            getDutiesRequest.put("Version", carNo);
            return String.valueOf(getDutiesRequest);
        } catch (JSONException e) {
        }
        return null;
    }


}
