/*
 * Handles a passenger no-show. It sets the application state to job-not-assigned, blanks the
 * stored "cor_distance" preference, and posts a sticky event asking for removal of whatever
 * fragment currently sits in the main frame container.
 */
package com.lanbebex.carzonrent.useraction;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import org.greenrobot.eventbus.EventBus;

public class PassengerNoShowAction implements UserAction {
	private EventBus mEventBus;
	private CorMainActivity mCorMainActivity;
    private LanbeBexFactory mLanbeBexFactory;

	public PassengerNoShowAction(CorMainActivity corMainActivity) {
		mLanbeBexFactory = (LanbeBexFactory) corMainActivity.getApplication();
		mCorMainActivity = corMainActivity;
	}

	@Override
	public void updateAppStatus() {
		RentMeterDBHandler.getInstance(mLanbeBexFactory).updateApplicationState(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED);
	}

	@Override
	public void updateSharedPreferences() {
		// The distance is set to an empty string rather than removed.
		mLanbeBexFactory.getPreferences().edit().putString("cor_distance", "").apply();
	}

	@Override
	public void updateScreen() {
		if (mEventBus != null) {
				FragmentTransactionModel fragmentTransactionModel = new FragmentTransactionModel();
				fragmentTransactionModel.setRemove(true);
				// The fragment is looked up when updateScreen runs; if the container is empty, the
				// removal target is null.
				fragmentTransactionModel.setRemovalFragment(mCorMainActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container));
				mEventBus.postSticky(fragmentTransactionModel);
		}
	}

	@Override
	public void setEventBus(EventBus eventBus) {
		mEventBus = eventBus;
	}
}
