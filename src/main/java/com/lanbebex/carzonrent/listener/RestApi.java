/*
 * Declares the Retrofit HTTP interface, with one endpoint per method. Retrofit generates the
 * implementation when a Retrofit instance's create is given this interface, and relative paths
 * resolve against that instance's base URL. Most calls take a prebuilt okhttp3 RequestBody, whose
 * own media type sets the Content-Type. A few take model objects that the configured converter
 * serializes, and GET calls pass their values as query parameters. Each method returns an
 * unexecuted Call, so nothing is sent until the caller runs execute or enqueue, and a Call runs
 * only once unless it is cloned.
 */
package com.lanbebex.carzonrent.listener;

import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.AddHomeLocationResponse;
import com.lanbebex.carzonrent.model.BookingEndDetailsResponse;
import com.lanbebex.carzonrent.model.CallingGuestResponse;
import com.lanbebex.carzonrent.model.CheckPassengerArrivedAllowedRes;
import com.lanbebex.carzonrent.model.CompletedDuties;
import com.lanbebex.carzonrent.model.DowloadPagingBoardResponse;
import com.lanbebex.carzonrent.model.DriverEndResponseModel;
import com.lanbebex.carzonrent.model.DutiesForBiddingModel;
import com.lanbebex.carzonrent.model.DutySlipActionResponseModel;
import com.lanbebex.carzonrent.model.EnvModel;
import com.lanbebex.carzonrent.model.GetCurrentOTPResponse;
import com.lanbebex.carzonrent.model.GetDutyEndOTPResponse;
import com.lanbebex.carzonrent.model.GoogleDistanceResponse;
import com.lanbebex.carzonrent.model.HandoverProcessRes;
import com.lanbebex.carzonrent.model.IMEIDetail;
import com.lanbebex.carzonrent.model.IgnoreDutyResponse;
import com.lanbebex.carzonrent.model.LoginResponse;
import com.lanbebex.carzonrent.model.MarkedWeekDateListResponse;
import com.lanbebex.carzonrent.model.PauseResumeDutyResponse;
import com.lanbebex.carzonrent.model.PendingPayment;
import com.lanbebex.carzonrent.model.PendingPaymentReq;
import com.lanbebex.carzonrent.model.PersonalDetailApiResponse;
import com.lanbebex.carzonrent.model.QrModel;
import com.lanbebex.carzonrent.model.ReachingResponse;
import com.lanbebex.carzonrent.model.RequestHandoverChauffeurListRes;
import com.lanbebex.carzonrent.model.ResendRidePinResponse;
import com.lanbebex.carzonrent.model.StaticDataForVendorOnBoarding;
import com.lanbebex.carzonrent.model.TrackLocationRequest;
import com.lanbebex.carzonrent.model.TrackLocationResponse;
import com.lanbebex.carzonrent.model.UpdateCashPendingPaymentRequest;
import com.lanbebex.carzonrent.model.UpdateCashPendingPaymentResponse;
import com.lanbebex.carzonrent.model.UpdateDutyStatusResponseModel;
import com.lanbebex.carzonrent.model.VendorProfileDetail;
import com.lanbebex.carzonrent.model.drmissues.DRMIssuesType;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RestApi {

    /**
     * Booleans are written into the query as "true" or "false", for example ?id=123&y=true.
     */
    @GET("GetIMEINumberDetails")
    Call<IMEIDetail> getImeiDetail(@Query("id") String id, @Query("y") boolean status);


    @POST("RegisterGCMKeyForVendor")
    Call<AcknowledgeMessage> registerGCMKeyForVendor(@Body RequestBody body);

    @POST("SaveGCMKey")
    Call<AcknowledgeMessage> registerGCMKeyForChauffeur(@Body RequestBody body);

    @POST("GetQRCode")
    Call<QrModel> getQr(@Body QrModel baseModel);

    /**
     * A Call<String> hands back the raw response body, so the converter must be able to produce
     * String, and the caller parses the text itself.
     */
    @POST("GetDutySlip_WithDeviceIdentification")
    Call<String> getDutySlip_WithDeviceIdentification(@Body RequestBody body);

    @Headers({"Content-Type: application/json"})
    @POST
    Call<TrackLocationResponse> sendLocationData(@Url String URL, @Body TrackLocationRequest body);


    @POST("GetDutiesForBidding_DeviceIdentification")
    Call<AcknowledgeMessage> getDutiesForBidding_DeviceIdentification(@Body RequestBody body);

    /**
     * Same endpoint as the method above, declared again to receive the body as a raw String
     * instead of an AcknowledgeMessage.
     */
    @POST("GetDutiesForBidding_DeviceIdentification")
    Call<String> getDutiesForBidding_DeviceIdentificationNew(@Body RequestBody body);

    @POST("PauseRide")
    Call<PauseResumeDutyResponse> pauseRide(@Body RequestBody body);

    @POST("ResumeRide")
    Call<PauseResumeDutyResponse> resumeRide(@Body RequestBody body);

    @GET("GetCabsUnderVendor")
    Call<String> getCabsUnderVendor(@Query("CarVendorId") String vendor_id);

    @GET("GetCabInfo")
    Call<String> getCabInformation(@Query("Carid") String carid, @Query("CarStatus") String CarStatus);

    @GET("AcknowledgeMessage")
    Call<AcknowledgeMessage> getAcknowledgeMessage(@Query("MessageId") String MessageId, @Query("CarId") String CarId, @Query("CarStatus") String CarStatus);

    @POST("DriverEndRequest")
    Call<DriverEndResponseModel> driverEndRequest(@Body RequestBody DriverEndRequest);

    /**
     * All four values travel in the query string on a GET, for example
     * ?CarID=7&FuelCost=500&FuelQuantity=10&Remarks=x, and Retrofit URL-encodes each one.
     */
    @GET("SaveFuelExpense")
    Call<UpdateDutyStatusResponseModel> SaveFuelExpense(@Query("CarID") String driver_id, @Query("FuelCost") String fuelAmount, @Query("FuelQuantity") String quantity, @Query("Remarks") String value);


    @POST("RegisterDriverMobileWithOTP")
    Call<AcknowledgeMessage> registerDriverMobile(@Body RequestBody body);

    @POST("LogoutAsChauffeur")
    Call<AcknowledgeMessage> logoutAsChauffeur(@Body RequestBody body);

    @POST("AcknowledgeMessageJSON")
    Call<AcknowledgeMessage> acknowledgeMessageJSON(@Body RequestBody body);


    @POST("SaveResponsesForCarQualityCheck")
    Call<AcknowledgeMessage> saveResponsesForCarQualityCheck(@Body RequestBody body);

    @POST("SaveResponsesForCarQualityCheck_New")
    Call<AcknowledgeMessage> saveResponsesForCarQualityCheckNew(@Body RequestBody body);


    @POST("GetDetailsForCarQualityCheck_New")
    Call<String> getDetailsForCarQualityCheck(@Body RequestBody body);

    @POST("GetDetailsForCarQualityCheckNewVersion")
    Call<String> getDetailsForCarQualityCheckNew(@Body RequestBody body);


    @POST("LoginAsChauffeur")
    Call<LoginResponse> getLoginForChauffeur(@Body RequestBody body);


    @POST("UnRegisterIMEINumber")
    Call<String> unRegisterChauffeur(@Query("regNo") String id, @Query("vendorYN") boolean isVendor, @Query("IEMIStatus") boolean status);


    /**
     * Int arguments are written as plain decimals, for example month=3&year=2024.
     */
    @GET("GetMonthlyDutySummary_Vendor")
    Call<CompletedDuties> getMonthlyDutyForVendor(@Query("CarId") int CarId, @Query("CarStatus") int CarStatus, @Query("month") int month, @Query("year") int year, @Query("CarVendorId") int CarVendorId);

    /**
     * Takes the same parameters as the vendor method above, so the path is the only difference
     * between the two calls.
     */
    @GET("GetMonthlyDutySummary")
    Call<CompletedDuties> getMonthlyDutyForChauffeur(@Query("CarId") int CarId, @Query("CarStatus") int CarStatus, @Query("month") int month, @Query("year") int year, @Query("CarVendorId") int CarVendorId);


    @GET("GetVendorInfo")
    Call<VendorProfileDetail> getProfileInformation(@Query("CarVendorId") int CarVendorId);


    @GET("GetDRMComplaintTypes")
    Call<DRMIssuesType> getDRMIssueType(@Query("CarId") int CarId, @Query("CarStatus") int CarStatus, @Query("CarVendorId") int CarVendorId);


    @POST("CreateDRMComplaint")
    Call<AcknowledgeMessage> sendRentMeter(@Body RequestBody body);

    @POST("AcknowledgeDutyReminder")
    Call<AcknowledgeMessage> sendReminderAcknowledgement(@Body RequestBody reminderAcknowledgementRequest);

    /**
     * Same endpoint as sendReminderAcknowledgement just above; either method posts to
     * AcknowledgeDutyReminder.
     */
    @POST("AcknowledgeDutyReminder")
    Call<AcknowledgeMessage> sendAcknowledgeDutyReminder(@Body RequestBody body);

    /**
     * With no relative path declared, the caller passes the whole URL, including any query string.
     */
    @GET
    Call<DutiesForBiddingModel> getDutiesForBiddingVendorWise(@Url String URL);


    @POST("SaveDutyAnalytics")
    Call<AcknowledgeMessage> saveDutyAnalytics(@Body RequestBody baseSaveAnalyticsObj);


    @POST("UpdateDutyStatus")
    Call<UpdateDutyStatusResponseModel> updateDutyStatus(@Body RequestBody body);

    @POST("AcceptDutySlip")
    Call<DutySlipActionResponseModel> acceptDutySlip(@Body RequestBody body);

    @POST("RejectDutySlip")
    Call<DutySlipActionResponseModel> rejectDutySlip(@Body RequestBody body);


    @POST("ResendRidePINToCustomer")
    Call<ResendRidePinResponse> resendRidePINToCustomer(@Body RequestBody body);

    @POST("ResendRideStartPINToCustomer")
    Call<ResendRidePinResponse> ResendRideStartPINToCustomer(@Body RequestBody body);

    /**
     * Takes no input, so the request is a bare GET to the path.
     */
    @GET("GetStaticDataForVendorOnboarding")
    Call<StaticDataForVendorOnBoarding> getStaticDataForVendorOnBoarding();


    @POST("RegisterNewVendor")
    Call<PersonalDetailApiResponse> postPersonalDetail(@Body RequestBody body);


    @POST("UpdateCarHomeLocation")
    Call<AddHomeLocationResponse> getUpdateHomeLocation(@Body RequestBody body);

    @POST("CreateDRMAlert")
    Call<AcknowledgeMessage> createDRMAlert(@Body RequestBody body);

    @POST("UpdateBookingEndDetails")
    Call<BookingEndDetailsResponse> getUpdateBookingEndDetails(@Body RequestBody body);

    @POST("RaiseConcernOnRevenueSharing")
    Call<AcknowledgeMessage> postConcernOnRevenueSharing(@Body RequestBody body);

    /**
     * Doubles go through String.valueOf, so 28.6139 is sent as "28.6139", but a tiny value such as
     * 0.00001 becomes "1.0E-5".
     */
    @GET("GetGoogleMapsDistance")
    Call<GoogleDistanceResponse> getGoogleMapsDistance(@Query("fromLat") String fromLat,
                                                       @Query("fromLng") String fromLng,
                                                       @Query("toLat") double destinationLatitude,
                                                       @Query("toLng") double destinationLongitude);


    /**
     * The body is a model object, not a RequestBody, so the converter chooses its serialized form
     * and media type.
     */
    @POST("GetQRChargingStatus")
    Call<PendingPayment> getPendingPaymentConfirmation(@Body PendingPaymentReq pendingPaymentReq);

    @POST("getDutyStartOTPOnly")
    Call<GetCurrentOTPResponse> getDutyStartOTP(@Body RequestBody body);

    @POST("getDutyEndOTPValidate")
    Call<GetDutyEndOTPResponse> getDutyEndOTP(@Body RequestBody body);

    @POST("AboutToReachPassengerDrop")
    Call<ReachingResponse> aboutToReachPassengerDrop(@Body RequestBody body);

    @POST("ReachedPassengerPickup")
    Call<ReachingResponse> reachedPassengerPickup(@Body RequestBody body);

    @POST("CheckPassengerArrivedAllowed")
    Call<CheckPassengerArrivedAllowedRes> checkPassengerArrivedAllowedRes(@Body RequestBody body);

    @POST("SubmitRideRating")
    Call<AcknowledgeMessage> submitRideRating(@Body RequestBody body);

    /**
     * Like getPendingPaymentConfirmation, the converter serializes the request model into the
     * body.
     */
    @POST("UpdatePayment")
    Call<UpdateCashPendingPaymentResponse> updateCashPendingPayment(@Body UpdateCashPendingPaymentRequest body);

    /**
     * The int QuoVendorId is sent under the query name CarVendorId.
     */
    @GET("RejectDuty_VendorInitiated")
    Call<IgnoreDutyResponse> rejectDutyVendorInitiated(@Query("dutySlipNo") String dutyNO, @Query("CarVendorId") int QuoVendorId);

    @POST("StartDialer")
    Call<CallingGuestResponse> callingGuest(@Body RequestBody body);

    @POST("AllReceiptsUploaded")
    Call<AcknowledgeMessage> submitFinishedReceiptUpload(@Body RequestBody body);

    @POST("UpdateGuestDistanceAndTime")
    Call<AcknowledgeMessage> updateGuestDistanceAndTime(@Body RequestBody body);

    @POST("GetPagingBoard")
    Call<DowloadPagingBoardResponse> downloadPagingBoard(@Body RequestBody body);

    @POST("CheckWeeklyAttandance")
    Call<MarkedWeekDateListResponse> markedWeekDateList(@Body RequestBody body);

    /**
     * Retrofit keeps the generic return type, so the converter has to turn the response, such as a
     * JSON array, into an ArrayList of RequestHandoverChauffeurListRes.
     */
    @POST("GetHandOverChaffeurList")
    Call<ArrayList<RequestHandoverChauffeurListRes>> getHandOverChaffeurList(@Body RequestBody body);

    @POST("ProcessHandOver")
    Call<HandoverProcessRes> getHandOverProcess(@Body RequestBody body);

    @POST("ChauffeurAutoLogout")
    Call<AcknowledgeMessage> chauffeurAutoLogout(@Body RequestBody body);


    /**
     * The path holds a slash but no leading one, so it is appended under the base URL's path, for
     * example base …/api/ gives …/api/ride/config_values.
     */
    @GET("ride/config_values")
    Call<EnvModel> getEnvConfig(@Query("appAuthToken") String appAuthToken,@Query("sourceSystem") String RIDER);

}
