/*
 * Handles submission of the trip extras: it moves the application state to BILLING_CALCULATED,
 * clears the stored distance, saves the toll, parking and other amounts as an UploadReceipt row
 * when they apply, and asks the screen to show the final bill. The amounts are saved only for
 * bookings that are not EasyCabs or are EasyCabs of type Corporate, and only if at least one
 * amount is non-zero. The screen change is a sticky FragmentTransactionModel on the EventBus set
 * through setEventBus; without that bus, updateScreen does nothing.
 */
package com.lanbebex.carzonrent.useraction;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.fragment.FinalBillFragment;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.model.UploadReceipt;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.j256.ormlite.dao.Dao;

import org.greenrobot.eventbus.EventBus;

public class ExtrasSubmitAction implements UserAction {
    private LanbeBexFactory mLanbeBexFactory;
    private AcceptedDuty mAcceptedDuty;
    private String mDeviceId;
    private int mTollAmount;
    private int mParkingAmount;
    private int mOtherAmount;
    /**
     * Distance and time are held as strings and copied unchanged into the receipt.
     */
    private final String mDistanceTravelled;
    private final String mTimeTaken;
    private EventBus mEventBus;

    /**
     * Constructor
     *
     * @param corMainActivity {@link CorMainActivity} instance
     * @param dutyDetails     {@link AcceptedDuty} details
     * @param deviceID        Device ID
     * @param tollAmount      Toll Amount
     * @param parkingAmount   Parking Amount
     * @param otherAmount     Other Amount
     */
    public ExtrasSubmitAction(CorMainActivity corMainActivity, AcceptedDuty dutyDetails, String deviceID, int tollAmount,
                              int parkingAmount, int otherAmount, String distanceTravelled, String timeTaken) {
        mLanbeBexFactory = (LanbeBexFactory) corMainActivity.getApplication();
        mAcceptedDuty = dutyDetails;
        mDeviceId = deviceID;
        mTollAmount = tollAmount;
        mParkingAmount = parkingAmount;
        mOtherAmount = otherAmount;
        mDistanceTravelled = distanceTravelled;
        mTimeTaken = timeTaken;
    }

    /**
     * Update LanbeBex application status to BILLING_CALCULATED
     */
    @Override
    public void updateAppStatus() {
        RentMeterDBHandler rentMeterDBHandler = RentMeterDBHandler.getInstance(mLanbeBexFactory);
        rentMeterDBHandler.updateApplicationState(RentMeterEnums.ApplicationStates.BILLING_CALCULATED);
    }

    /**
     * Set null to Shared Preference Stored Distance
     * Record Toll, Parking and Other amounts if any is non-zero, unless it's an EasyCabs Booking not of Type Corporate
     */
    @Override
    public void updateSharedPreferences() {
        // Both the factory and its preferences are checked for null, so the distance reset is
        // skipped rather than failing when either is missing.
        SharedPreferences prefs = null;
        if (mLanbeBexFactory != null) {
            prefs = mLanbeBexFactory.getPreferences();
        }
        if (prefs != null) {
            // Putting null under cor_distance removes the key, and this happens for every booking
            // regardless of the amounts.
            prefs.edit().putString("cor_distance", null).apply();
        }
        // Non-EasyCabs bookings always qualify; an EasyCabs booking qualifies only when its type
        // is exactly "Corporate", compared case-sensitively and null-safe through the literal.
        if (!mAcceptedDuty.getEasyCabsBooking() || (mAcceptedDuty.getEasyCabsBooking() && "Corporate".equals(mAcceptedDuty.getBookingType()))) {
            // Any single non-zero amount is enough; for example, toll 0, parking 50 and other 0
            // writes a row, while 0, 0 and 0 writes nothing.
            if (mTollAmount != 0 || mParkingAmount != 0 || mOtherAmount != 0) {
                updateDatabase();
            }
        }
    }

    /**
     * Update Screen with {@link FinalBillFragment}
     */
    @Override
    public void updateScreen() {
        if (mEventBus != null) {
            LanbeBexLogger.getInstance().getLog().info("ExtrasSubmitAction::updateScreen::Posting Event");
            FragmentTransactionModel fragmentTransactionModel = new FragmentTransactionModel();
            FinalBillFragment fragment;
            fragment = new FinalBillFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("duty", mAcceptedDuty);
            bundle.putString("device_id", mDeviceId);
            fragment.setArguments(bundle);
            fragment.setAllowEnterTransitionOverlap(true);
            fragment.setAllowReturnTransitionOverlap(true);
            fragmentTransactionModel.setFragment(fragment);
            fragmentTransactionModel.setFragmentName("ExtrasFragment");
            mEventBus.postSticky(fragmentTransactionModel);
        }
    }

    /**
     * Set Event Bus
     *
     * @param eventBus {@link EventBus} instance
     */
    @Override
    public void setEventBus(EventBus eventBus) {
        mEventBus = eventBus;
    }

    /**
     * Update Toll and Parking details for the given Duty
     */
    private void updateDatabase() {
        // Every failure inside, including a database error, is caught and only logged, so the
        // caller cannot tell whether the row was saved.
        try {
            Dao<UploadReceipt, Integer> uploadReceiptsDao = mLanbeBexFactory.getUploadReceiptsDao();
            UploadReceipt uploadReceipt = new UploadReceipt();
            // The per-item toll, parking and others start at zero; the entered amounts go only
            // into the total fields below.
            uploadReceipt.setToll(0);
            uploadReceipt.setParking(0);
            uploadReceipt.setOthers(0);
            // The booking ID must be numeric; otherwise Integer.parseInt throws
            // NumberFormatException, which lands in the catch below, and no row is created.
            uploadReceipt.setDutySlipNo(Integer.parseInt(mAcceptedDuty.getBookingId()));
            uploadReceipt.setPassengerName(mAcceptedDuty.getGuestName());
            uploadReceipt.setPassengerMobileNumber(mAcceptedDuty.getMobileNum());
            uploadReceipt.setPickUpDate(mAcceptedDuty.getPickupDate());
            uploadReceipt.setPickUpTime(mAcceptedDuty.getPickupTime());
            uploadReceipt.setTotalToll(mTollAmount);
            uploadReceipt.setTotalParking(mParkingAmount);
            uploadReceipt.setTotalOthers(mOtherAmount);
            // Records when the receipt was made, in milliseconds since the epoch.
            uploadReceipt.setDate(System.currentTimeMillis());
            uploadReceipt.setDistanceTravelled(mDistanceTravelled);
            uploadReceipt.setTimeTaken(mTimeTaken);
            uploadReceipt.setCanUpdate(true);
            // ORMLite's create returns the number of rows inserted, so 1 means the receipt was
            // stored.
            int status = uploadReceiptsDao.create(uploadReceipt);
            if (status == 1) {
                LanbeBexLogger.getInstance().getLog().info("Receipt details are recorded in DB");
            } else {
                LanbeBexLogger.getInstance().getLog().info("Fail to record Receipt details in DB");
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Population of Upload Receipts details:" + e);
        }
    }
}
