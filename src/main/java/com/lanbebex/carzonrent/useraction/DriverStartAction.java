/*
 * Carries out the driver's start-duty step: it records the PASSENGER_PICKUP application state in
 * the database, marks in the app preferences that the driver has started, and asks the screen to
 * switch to the passenger pickup view. The screen change is done by posting a sticky
 * FragmentTransactionModel on an EventBus, so setEventBus has to be called before updateScreen or
 * the screen step does nothing. The duty and device ID given to the constructor are passed on to
 * the new fragment as its arguments.
 */
package com.lanbebex.carzonrent.useraction;

import android.os.Bundle;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.fragment.PassengerPickUpFragment;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import org.greenrobot.eventbus.EventBus;

public class DriverStartAction implements UserAction {

    private LanbeBexFactory mLanbeBexFactory;
    private CorMainActivity mCorMainActivity;
    private AcceptedDuty mAcceptedDuty;
    private String mDeviceId;
    private EventBus mEventBus;
    /**
     * Constructor
     *
     * @param corMainActivity {@link CorMainActivity} instance
     * @param dutyDetails     {@link AcceptedDuty} details
     * @param deviceID        Device ID
     */
    public DriverStartAction(CorMainActivity corMainActivity, AcceptedDuty dutyDetails, String deviceID) {
        // The cast requires the activity's Application to be a LanbeBexFactory; any other
        // Application type throws ClassCastException here.
        mLanbeBexFactory = (LanbeBexFactory) corMainActivity.getApplication();
        mCorMainActivity = corMainActivity;
        mAcceptedDuty = dutyDetails;
        mDeviceId = deviceID;
    }

    /**
     * Update LanbeBex application status to PASSENGER_PICKUP
     */
    @Override
    public void updateAppStatus() {
        RentMeterDBHandler rentMeterDBHandler = RentMeterDBHandler.getInstance(mLanbeBexFactory);
        rentMeterDBHandler.updateApplicationState(RentMeterEnums.ApplicationStates.PASSENGER_PICKUP);
    }

    /**
     * Just set the {@link android.content.SharedPreferences} flag indicating driver already pressed Start Duty Button
     */
    @Override
    public void updateSharedPreferences() {
        // The flag is the string "YES" rather than a boolean, so readers must compare against that
        // exact text.
        mLanbeBexFactory.getPreferences().edit().putString("DRIVER_STARTED", "YES").apply();
    }

    /**
     * Update Screen with {@link PassengerPickUpFragment}
     */
    @Override
    public void updateScreen() {
        if (mEventBus != null) {
            LanbeBexLogger.getInstance().getLog().info("DriverStartAction::updateScreen::Posting Event");
            FragmentTransactionModel fragmentTransactionModel = new FragmentTransactionModel();
            PassengerPickUpFragment fragment;
            fragment = new PassengerPickUpFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("duty", mAcceptedDuty);
            bundle.putString("device_id", mDeviceId);
            fragment.setArguments(bundle);
            fragmentTransactionModel.setFragment(fragment);
            fragmentTransactionModel.setFragmentName("PickUpFragment");
            // A sticky post is kept by the bus, so a subscriber that registers after this call
            // still receives the latest transaction model.
            mEventBus.postSticky(fragmentTransactionModel);
        }
    }

    /**
     * Set Event Bus
     *
     * @param bus {@link EventBus} instance
     */
    @Override
    public void setEventBus(EventBus bus) {
        mEventBus = bus;
    }
}
