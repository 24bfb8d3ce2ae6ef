/*
 * Handles pausing a duty. It sets the application state to job-not-assigned, clears the stored
 * duty slip preference, deletes the booking's slip and accepted-duty rows, and posts a sticky
 * event that removes the fragment currently in the main frame container. The database cleanup runs
 * inside updateSharedPreferences, so the rows survive until that method is called.
 */
package com.lanbebex.carzonrent.useraction;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PauseDutyAction implements UserAction {
	private EventBus mEventBus;
	private CorMainActivity mCorMainActivity;
    private AcceptedDuty mAcceptedDuty;
    private LanbeBexFactory mLanbeBexFactory;


	public PauseDutyAction(CorMainActivity corMainActivity, AcceptedDuty acceptedDuty) {
		mLanbeBexFactory = (LanbeBexFactory) corMainActivity.getApplication();
		mCorMainActivity = corMainActivity;
        mAcceptedDuty = acceptedDuty;
	}

	@Override
	public void updateAppStatus() {
		RentMeterDBHandler.getInstance(mLanbeBexFactory).updateApplicationState(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED);
	}

	@Override
	public void updateSharedPreferences() {
		// The duty slip preference is set to null before the matching database rows are deleted.
		mLanbeBexFactory.getPreferences().edit().putString("cor_duty_slip", null).apply();
        updateDatabase();
    }

	@Override
	public void updateScreen() {
		if (mEventBus != null) {
				FragmentTransactionModel fragmentTransactionModel = new FragmentTransactionModel();
				fragmentTransactionModel.setRemove(true);
				// The fragment is looked up when updateScreen runs, so it is whatever fragment the
				// container holds at that moment.
				fragmentTransactionModel.setRemovalFragment(mCorMainActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container));
				mEventBus.postSticky(fragmentTransactionModel);
		}
	}

	@Override
	public void setEventBus(EventBus eventBus) {
		mEventBus = eventBus;
	}

    /**
     * Deletes every DutySlipInfo row whose dutySlipNumber equals the booking id, then every
     * AcceptedDuty row with that bookingId. An exception stops the remaining deletes and is only
     * logged, and the rest of the pause flow continues.
     */
    private void updateDatabase() {
        try {
            Dao<DutySlipInfo, Integer> dutySlipInfoDao = mLanbeBexFactory.getDutySlipInfoDao();
            Dao<AcceptedDuty, Integer> acceptedDutyDao = mLanbeBexFactory.getAcceptedDutyDao();

            List<DutySlipInfo> slipInfoList = dutySlipInfoDao.queryForEq("dutySlipNumber", mAcceptedDuty.getBookingId());
            if (slipInfoList != null && slipInfoList.size() > 0) {
                for (DutySlipInfo slipInfo : slipInfoList) {
                    dutySlipInfoDao.delete(slipInfo);
                }
            }
            List<AcceptedDuty> acceptedDuties = acceptedDutyDao.queryForEq("bookingId", mAcceptedDuty.getBookingId());
            if (acceptedDuties != null && acceptedDuties.size() > 0) {
                for (AcceptedDuty acceptedDuty : acceptedDuties) {
                    acceptedDutyDao.delete(acceptedDuty);
                }
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Exception::PauseDutyAction::updateDatabase::" + e);
        }
    }
}
