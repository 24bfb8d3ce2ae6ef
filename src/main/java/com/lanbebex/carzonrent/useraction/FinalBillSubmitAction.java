/*
 * Finishes a duty after the final bill. It sets the application state to JOB_NOT_ASSIGNED and
 * appends the duty to the JSON list of finished duties kept in the app preferences. It then posts
 * a sticky FragmentTransactionModel with no fragment set to the EventBus given through
 * setEventBus, and updateScreen does nothing until that bus is set.
 */
package com.lanbebex.carzonrent.useraction;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FinalBillSubmitAction implements UserAction {

    private LanbeBexFactory mLanbeBexFactory;
    private AcceptedDuty mAcceptedDuty;
    private EventBus mEventBus;

    /**
     * Constructor
     *
     * @param corMainActivity {@link CorMainActivity} instance
     * @param dutyDetails     {@link AcceptedDuty} details
     */
    public FinalBillSubmitAction(CorMainActivity corMainActivity, AcceptedDuty dutyDetails) {
        mLanbeBexFactory = (LanbeBexFactory) corMainActivity.getApplication();
        mAcceptedDuty = dutyDetails;
    }

    /**
     * Update LanbeBex application status to JOB_NOT_ASSIGNED
     */
    @Override
    public void updateAppStatus() {
        RentMeterDBHandler rentMeterDBHandler = RentMeterDBHandler.getInstance(mLanbeBexFactory);
        rentMeterDBHandler.updateApplicationState(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED);
    }

    /**
     * Adds Accepted Duty to Finished Duty Shared Preference String
     */
    @Override
    public void updateSharedPreferences() {
        List<AcceptedDuty> agentDutyListOnFinish;
        // The finished-duty list is stored as one Gson JSON string under finished_duty; a missing
        // key starts a new empty list.
        String finishedDut = mLanbeBexFactory.getPreferences().getString("finished_duty", null);
        if (finishedDut == null) {
            agentDutyListOnFinish = new ArrayList<>();
        } else {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson rebuilds
            // AcceptedDuty objects rather than generic maps.
            agentDutyListOnFinish = new Gson().fromJson(finishedDut,
                    new TypeToken<List<AcceptedDuty>>() {
                    }.getType());
        }
        // No check for an existing entry is made, so submitting the same duty twice stores it
        // twice, and the list grows with each finished duty.
        agentDutyListOnFinish.add(mAcceptedDuty);
        if (agentDutyListOnFinish.size() > 0) {
            String finishedDuties = new Gson().toJson(agentDutyListOnFinish);
            mLanbeBexFactory.getPreferences().edit().putString("finished_duty", finishedDuties).apply();
        }
    }

    /**
     * Update Screen by posting an empty {@link FragmentTransactionModel}
     */
    @Override
    public void updateScreen() {
        if (mEventBus != null) {
            LanbeBexLogger.getInstance().getLog().info("FinalBillSubmitAction::updateScreen::Posting Event");
            FragmentTransactionModel fragmentTransactionModel = new FragmentTransactionModel();
            // The model carries no fragment or name, so what the screen shows depends on how the
            // subscriber treats an empty transaction.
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
}
