/*
 * Handles the passenger pickup step. It sets the application state to passenger-started and saves
 * the pickup location and time to preferences, but only when the fix is accurate enough. It then
 * posts a sticky event that opens PassengerDropFragment with the duty and device id and clears the
 * session's current OTP. updateScreen does nothing until setEventBus has been called.
 */
package com.lanbebex.carzonrent.useraction;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.fragment.PassengerDropFragment;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import org.greenrobot.eventbus.EventBus;

public class PassengerStartAction implements UserAction {
	private EventBus mEventBus;
	private Location mLocation;
	private AcceptedDuty mAcceptedDuty;
    private String mDeviceId;
    private LanbeBexFactory mLanbeBexFactory;
	/**
	 * The activity is kept as a Context only to reach SessionManager in updateScreen.
	 */
	private Context mContext;

	public PassengerStartAction(CorMainActivity corMainActivity, Location location, AcceptedDuty acceptedDuty, String deviceId) {
		mLanbeBexFactory = (LanbeBexFactory) corMainActivity.getApplication();
		mLocation = location;
		mAcceptedDuty = acceptedDuty;
        mDeviceId = deviceId;
		this.mContext = corMainActivity;
	}

	@Override
	public void updateAppStatus() {
		RentMeterDBHandler.getInstance(mLanbeBexFactory).updateApplicationState(RentMeterEnums.ApplicationStates.PASSENGER_STARTED);
	}

	@Override
	public void updateSharedPreferences() {
		// If the preferences object is null, nothing is written.
		SharedPreferences pref = mLanbeBexFactory.getPreferences();
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			try {
				// A fix is used only when Location.getAccuracy, which is in metres, is below 250.
				// A null location or an accuracy of 250 or more takes the else branch.
				if (mLocation != null && mLocation.getAccuracy() < 250) {
					LanbeBexLogger.getInstance().getLog().info("actionAfterPassengerStarted : location accuracy valid: (" + mLocation.getLatitude() + ", " + mLocation.getLongitude() + ")| accuracy: " + mLocation.getAccuracy());
					// The latitude and longitude are stored as strings, under the keys "cor_lat"
					// and "cor_lang".
					editor.putString("cor_lat", "" + mLocation.getLatitude());
					editor.putString("cor_lang", "" + mLocation.getLongitude());
					// The pickup time is stored in whole seconds, not milliseconds.
					editor.putLong("cor_time", System.currentTimeMillis() / 1000);
				} else {
					LanbeBexLogger.getInstance().getLog().info("actionAfterPassengerStarted : location invalid/inaccurate : " + ((mLocation == null) ? "NULL" : mLocation.getAccuracy()));
					// Without a usable fix, the coordinates are set to null and the time to 0, so
					// values from an earlier pickup are not reused.
					editor.putString("cor_lat", null);
					editor.putString("cor_lang", null);
					editor.putLong("cor_time", 0);
				}
			} catch (Exception ex) {
				editor.putString("cor_lat", null);
				editor.putString("cor_lang", null);
				editor.putLong("cor_time", 0);
			}

			// All three values are applied together in one asynchronous write.
			editor.apply();
		}
	}

	@Override
	public void updateScreen() {
		LanbeBexLogger.getInstance().getLog().info("PassengerStartAction::updateScreen");
		if (mEventBus != null) {
			LanbeBexLogger.getInstance().getLog().info("PassengerStartAction::updateScreen::Posting Event");
			Bundle bundle = new Bundle();
			bundle.putParcelable("duty", mAcceptedDuty);
			bundle.putString("device_id", mDeviceId);
			PassengerDropFragment passengerDropFragment = new PassengerDropFragment();
			passengerDropFragment.setArguments(bundle);

			passengerDropFragment.setAllowEnterTransitionOverlap(true);
			passengerDropFragment.setAllowReturnTransitionOverlap(true);

			FragmentTransactionModel fragmentTransactionModel = new FragmentTransactionModel();
			fragmentTransactionModel.setFragment(passengerDropFragment);
			fragmentTransactionModel.setFragmentName("PassengerStartFragment");


			mEventBus.postSticky(fragmentTransactionModel);

            // The OTP is cleared only when an event bus was set, after the drop screen event has
            // been posted.
            SessionManager.getInstance(mContext).setCurrentOTP(null);

		}
	}

	@Override
	public void setEventBus(EventBus eventBus) {
		mEventBus = eventBus;
	}
}
