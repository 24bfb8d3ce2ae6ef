/*
 * Handles the passenger-drop step of a duty through the UserAction callbacks. Constructing it
 * immediately deletes the stored slip and accepted-duty rows for the booking. The other calls then
 * set the application state to billing, store the driver-entered final distance, reset
 * preferences, and post a sticky event that opens ExtrasFragment with the distance, elapsed time
 * and duty. updateScreen reads the distance written by updateSharedPreferences and does nothing
 * until setEventBus has supplied a bus. It also sends the duty report's activity times to the
 * server and to event tracking.
 */
package com.lanbebex.carzonrent.useraction;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.fragment.ExtrasFragment;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.DutyReport;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.util.RequestApiUtility;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Every field except the event bus is fixed in the constructor.
 */
public class PassengerDropAction implements UserAction {
	private EventBus mEventBus;
	private AcceptedDuty mAcceptedDuty;
	private String mOdometerValue;
	private String mDeviceId;
	private CorMainActivity mCorMainActivity;
	private LanbeBexFactory mLanbeBexFactory;

	/**
	 * Rows for the booking are removed here rather than in a callback, so merely creating the
	 * action clears them.
	 */
	public PassengerDropAction(CorMainActivity corMainActivity, AcceptedDuty acceptedDuty, String deviceId, String odometerValue) {
		mLanbeBexFactory = (LanbeBexFactory) corMainActivity.getApplication();
		mCorMainActivity = corMainActivity;
		mAcceptedDuty = acceptedDuty;
		mDeviceId = deviceId;
		mOdometerValue = odometerValue;
		clearTables();
	}

	@Override
	public void updateAppStatus() {
		RentMeterDBHandler.getInstance(mLanbeBexFactory).updateApplicationState(RentMeterEnums.ApplicationStates.BILLING_CALCULATING);
	}

	@Override
	public void updateSharedPreferences() {
		// The distance is only overwritten when the duty asks the driver for a final reading;
		// otherwise any value already stored under "cor_distance_1" is left for updateScreen.
		if (mLanbeBexFactory.getPreferences() != null && mAcceptedDuty.isRequestFinalDistanceFromDriver()) {
			// Integer.parseInt throws NumberFormatException if the odometer text is empty or not a
			// whole number.
			int distanceInMeters = Integer.parseInt(mOdometerValue);
			// The parsed value is stored multiplied by 1000, so an entry of "12" is saved as
			// "12000"; updateScreen divides by 1000 again.
			mLanbeBexFactory.getPreferences().edit().putString("cor_distance_1", String.valueOf(distanceInMeters * 1000)).apply();
		}
		// The passenger start distance is read before the default preferences are cleared and
		// written back afterward, so it is carried across the clear.
		int mStartDistance = mLanbeBexFactory.getPreferences().getInt("cor_passenger_start_distance", 0);
		PreferenceManager.getDefaultSharedPreferences(mCorMainActivity).edit().clear().apply();
		mLanbeBexFactory.getPreferences().edit().putInt("cor_passenger_start_distance", mStartDistance).apply();
	}

	@Override
	public void updateScreen() {
		if (mEventBus != null) {
			LanbeBexLogger.getInstance().getLog().info("PassengerDropAction::updateScreen::Posting Event");

			int distance = 0;
			// When no distance is stored, the distance shown stays 0.
			if (mLanbeBexFactory.getPreferences().getString("cor_distance_1", null) != null) {
				// Divides the stored value by 1000 and rounds up. "12000" gives 12, and "12500"
				// gives 13.
				distance = (int) Math.ceil(Double.valueOf(Double.parseDouble(mLanbeBexFactory.getPreferences().getString("cor_distance_1", null)) / 1000));
			}

			long endTime = mLanbeBexFactory.getPreferences().getLong("passenger_ended_time", 0);
			Log.i("fdasjkfdklasj","distance traveeled: "+distance);
			int time = 0;
			long startTime = 0;
			startTime = mLanbeBexFactory.getPreferences().getLong("cor_passenger_start", 0);
			LanbeBexLogger.getInstance().getLog().debug("Passenger Start time : " + startTime + " | diff : " + (System.currentTimeMillis() - startTime));
			// The elapsed time is the absolute difference between the start time and the stored
			// end time multiplied by 1000, divided by 1000 with integer truncation. It defaults to
			// 0 when neither preference is set.
			time = (int) (Math.abs(startTime - endTime * 1000) / 1000);
			try {
				// Looks up duty reports whose dutySlipNumber equals the booking id. Only the first
				// match is used.
				List<DutyReport> dutyReports = mLanbeBexFactory.getDutyReportDao().queryForEq("dutySlipNumber", mAcceptedDuty.getBookingId());
				if (dutyReports != null && dutyReports.size() > 0) {
					DutyReport dutyReport = dutyReports.get(0);
					LanbeBexLogger.getInstance().getLog().info("PassengerDropAction::DutyReport::" + dutyReport);
					if (dutyReport != null) {
						// Failures while building or sending the server request are swallowed, so
						// the tracking events below still fire.
						try {
							updateGAToServer(dutyReport);
						} catch (Exception ex) {

						}
						// Each report time is multiplied by 60 before it is compared with the
						// elapsed time, then reduced to a percentage bucket by getPercentage.
						mLanbeBexFactory.trackEvent("Duty Report", "App Active", "" + getPercentage(dutyReport.getApplicationActiveTime() * 60, time), 1);
						mLanbeBexFactory.trackEvent("Duty Report", "App Inactive", "" + getPercentage(dutyReport.getApplicationInactiveTime() * 60, time), 1);
						mLanbeBexFactory.trackEvent("Duty Report", "Device Internet Active", "" + getPercentage(dutyReport.getDeviceInternetActiveTime() * 60, time), 1);
						mLanbeBexFactory.trackEvent("Duty Report", "Device Internet Inactive", "" + getPercentage(dutyReport.getDeviceInternetInactiveTime() * 60, time), 1);
						mLanbeBexFactory.trackEvent("Duty Report", "App Internet Active", "" + getPercentage(dutyReport.getAppInternetActiveTime() * 60, time), 1);
						mLanbeBexFactory.trackEvent("Duty Report", "App Internet Inactive", "" + getPercentage(dutyReport.getAppInternetInactiveTime() * 60, time), 1);
						mLanbeBexFactory.trackEvent("Duty Report", "CDS Active", "" + getPercentage(dutyReport.getLanbeBexServiceActiveTime() * 60, time), 1);
						mLanbeBexFactory.trackEvent("Duty Report", "CDS Inactive", "" + getPercentage(dutyReport.getLanbeBexServiceInactiveTime() * 60, time), 1);
						mLanbeBexFactory.trackEvent("Duty Report", "CDLS Active", "" + getPercentage(dutyReport.getLanbeBexLocationServiceActiveTime() * 60, time), 1);
						mLanbeBexFactory.trackEvent("Duty Report", "CDLS Inactive", "" + getPercentage(dutyReport.getLanbeBexLocationServiceInactiveTime() * 60, time), 1);
						LanbeBexLogger.getInstance().getLog().info("PassengerDropAction::DutyReport::GA Success");
					} else {
						LanbeBexLogger.getInstance().getLog().info("PassengerDropAction::DutyReport::GA Report not found");
					}
				} else {
					LanbeBexLogger.getInstance().getLog().info("PassengerDropAction::DutyReport::GA Report not found");
				}
			} catch (Exception ex) {
				LanbeBexLogger.getInstance().getLog().info("PassengerDropAction::DutyReport::GA Failure");
			}

			// The receiving fragment reads these keys. The distance is passed as a string and the
			// time as an int.
			Bundle bundle = new Bundle();
			bundle.putParcelable("duty", mAcceptedDuty);
			bundle.putString("device_id", mDeviceId);
			bundle.putString("distance_travelled", String.valueOf(distance));
			bundle.putInt("time_travelled", time);
			ExtrasFragment extrasFragment = new ExtrasFragment();
			extrasFragment.setArguments(bundle);
			extrasFragment.setAllowEnterTransitionOverlap(true);
			extrasFragment.setAllowReturnTransitionOverlap(true);

			FragmentTransactionModel fragmentTransactionModel = new FragmentTransactionModel();
			fragmentTransactionModel.setFragment(extrasFragment);
			fragmentTransactionModel.setFragmentName("PassengerDropFragment");

			// A sticky post keeps the event in EventBus, so a subscriber that registers later
			// still receives it.
			mEventBus.postSticky(fragmentTransactionModel);
		}
	}

	@Override
	public void setEventBus(EventBus eventBus) {
		mEventBus = eventBus;
	}

	/**
	 * Deletes every DutySlipInfo row whose dutySlipNumber matches the booking id, then every
	 * AcceptedDuty row with that bookingId. A SQLException stops the remaining deletes and is only
	 * printed.
	 */
	private void clearTables() {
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
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sends the duty report's ten active and inactive times, with the booking, car id and car
	 * status, to the duty-analytics endpoint.
	 */
	private void updateGAToServer(DutyReport dutyReport) {
		String carID = mLanbeBexFactory.getPreferences().getString("car_id", "");
		String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");

		// An empty or missing car status is sent as "0".
		String requestString = RequestApiUtility.getJsonRequestForSaveDutyAnalytics(
				mAcceptedDuty.getBookingId(),
				carID,
				carStatus.equals("") ? "0" : carStatus,
				dutyReport.getApplicationActiveTime(),
				dutyReport.getApplicationInactiveTime(),
                dutyReport.getAppInternetActiveTime(),
				dutyReport.getAppInternetInactiveTime(),
				dutyReport.getDeviceInternetActiveTime(),
				dutyReport.getDeviceInternetInactiveTime(),
				dutyReport.getLanbeBexServiceActiveTime(),
				dutyReport.getLanbeBexServiceInactiveTime(),
				dutyReport.getLanbeBexLocationServiceActiveTime(),
				dutyReport.getLanbeBexLocationServiceInactiveTime()
		);

		// Nothing is sent when the request builder returns null.
		if (requestString != null) {
			MediaType JSON
					= MediaType.parse("application/json; charset=utf-8");

			RequestBody body = RequestBody.create(JSON, requestString);
			Retrofit retrofit = mLanbeBexFactory.getRetrofitClientForGson();
			// The call is queued asynchronously and both callbacks are empty, so success and
			// failure have no effect on the caller.
			retrofit.create(RestApi.class)
					.saveDutyAnalytics(body)
					.enqueue(new Callback<AcknowledgeMessage>() {
						@Override
						public void onFailure(Call<AcknowledgeMessage> call, Throwable throwable) {
						}

						@Override
						public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
						}
					});
		}
	}

	/**
	 * Turns a share of the elapsed time into a coarse bucket using integer division. For example,
	 * 1800 out of 2000 gives 90, which is not above 90 but is above 80, so the result is 80.
	 * Values of 96 and 97 give 95, anything above 97 gives 100, and 10 or below gives 0. A zero
	 * actualTime throws ArithmeticException, which the catch turns into 100.
	 */
	private int getPercentage(int fractionTime, int actualTime) {
		try {
			int percentage = (fractionTime * 100) / actualTime;
			if (percentage > 97) {
				return 100;
			} else if (percentage > 95) {
				return 95;
			} else if (percentage > 90) {
				return 90;
			} else if (percentage > 80) {
				return 80;
			} else if (percentage > 70) {
				return 70;
			} else if (percentage > 60) {
				return 60;
			} else if (percentage > 50) {
				return 50;
			} else if (percentage > 40) {
				return 40;
			} else if (percentage > 30) {
				return 30;
			} else if (percentage > 20) {
				return 20;
			} else if (percentage > 10) {
				return 10;
			}

			return 0;
		} catch (Exception e) {
			return 100;
		}
	}

}
