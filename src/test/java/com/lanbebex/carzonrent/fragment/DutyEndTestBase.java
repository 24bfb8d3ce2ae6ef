package com.lanbebex.carzonrent.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.service.taskservice.SocketSchedulerJobTest;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.server.Store;

import org.junit.After;
import org.junit.Before;

/**
 * The state the trip leaves for duty 900101 of car DL01AB1234 (tariff "Airport transfer": Rs 18/km, Rs 200/hr,
 * at least 40 km and 2 hr): the passenger was dropped after 52 km (odometer 45210 to 45262) and 160 minutes.
 */
public abstract class DutyEndTestBase extends ServerTestBase {

    static final String BOOKING = "900101";

    @Before
    public void tripEnded() throws Exception {
        SocketSchedulerJobTest.clearLocalStore(app);
        app.getPreferences().edit().putString("device_id", "DL01AB1234").putString("login_id", "70001")
                .putString("car_id", "3001").putString("car_status", "1").putString("cor_duty_slip", BOOKING).putString("cor_distance_1", "52000")
                .putString("running_duty", "{\"bookingId\":\"" + BOOKING + "\",\"GuestName\":\"Priya Mehta\","
                        + "\"MobileNo\":\"9899000001\",\"PickupDate\":\"2026-12-18T18:30:00\",\"PickupTime\":\"18:30\","
                        + "\"RidePin\":\"8765\"}")
                .apply();
        Store.Duty duty = server.store().duty(Long.parseLong(BOOKING));
        long end = System.currentTimeMillis();
        duty.startOdometer = 45210;
        duty.endOdometer = 45262;
        duty.passengerStartAt = end - 160 * 60_000L;
        duty.passengerEndAt = end;
    }

    @After
    public void leaveNoRows() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        SocketSchedulerJobTest.clearLocalStore(app);
    }

    /** Opens the home in the given state; CorMainActivity restores the trip screen of the running duty. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T open(RentMeterEnums.ApplicationStates state) {
        app.getOfflineDBHandler().updateApplicationState(state);
        CorMainActivity activity = launch(CorMainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
