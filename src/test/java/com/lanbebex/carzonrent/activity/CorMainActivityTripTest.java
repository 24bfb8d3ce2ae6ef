/*
 * Drives the resume path of the accepted-duty list against the test server. tapResume rebuilds the
 * running duty from preferences, marks it RESUME, binds it into a one-row AcceptedDutyListAdapter
 * on a launched CorMainActivity, and taps its button and the confirmation. Each test then reads
 * the server's store, RentMeterDBHandler's application state and the stored slip to see whether
 * the duty was resumed or refused.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.adapter.AcceptedDutyListAdapter;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.fragment.PassengerPickUpFragment;
import com.lanbebex.carzonrent.fragment.TripTestBase;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** "Resume Duty" on a paused duty of the accepted list resumes it through CorMainActivity. */
public class CorMainActivityTripTest extends TripTestBase {

    private void tapResume() {
        // The state a pause leaves.
        app.getPreferences().edit().putString("cor_duty_slip", null).apply();
        // JOB_NOT_ASSIGNED with the cleared slip is the starting point; the refusing test expects
        // the state to stay at this value.
        RentMeterDBHandler.getInstance(app).updateApplicationState(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED);
        CorMainActivity home = launch(CorMainActivity.class);
        // The resume action is inserted after every opening brace, which gives the top-level
        // object applicableAction RESUME so the adapter offers it. A missing running_duty
        // preference would throw a NullPointerException here.
        AcceptedDuty duty = new Gson().fromJson(app.getPreferences().getString("running_duty", null)
                .replace("{", "{\"applicableAction\":\"RESUME\","), AcceptedDuty.class);
        List<AcceptedDuty> duties = new ArrayList<>();
        duties.add(duty);
        AcceptedDutyListAdapter list = new AcceptedDutyListAdapter(home, duties, true, true, EventBus.getDefault(), false, false, true, true);
        RecyclerView.ViewHolder row = list.onCreateViewHolder(new FrameLayout(home), list.getItemViewType(0));
        list.onBindViewHolder(row, 0);
        // Unregistering keeps this throwaway adapter from receiving events posted on the default
        // EventBus later in the test.
        EventBus.getDefault().unregister(list);
        // In this row the reject view carries the resume action, and the dialog's positive button
        // confirms it.
        row.itemView.findViewById(R.id.reject).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Hands the launched screen to the shared activity field, so the tests' awaits inspect its
        // fragments.
        activity = home;
    }

    @Test
    public void resumingAPausedDutyReturnsToThePickUp() throws Exception {
        server.store().duty(900101).status = "Paused";
        gpsFix(28.4950, 77.0895);
        tapResume();

        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PassengerPickUpFragment);
        assertEquals("Started", server.store().duty(900101).status);
        assertEquals(1, server.store().duty(900101).resumedAt.size());
        assertEquals(RentMeterEnums.ApplicationStates.PASSENGER_PICKUP, RentMeterDBHandler.getInstance(app).getApplicationState());
        assertEquals("900101", app.getPreferences().getString("cor_duty_slip", null));
    }

    @Test
    public void aDutyThatIsNotPausedCannotBeResumed() throws Exception {
        gpsFix(28.4950, 77.0895);
        tapResume();

        // A refusal shows only as a toast, so the wait polls the toast text instead of a fragment
        // change.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("is not paused"));
        assertEquals(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED, RentMeterDBHandler.getInstance(app).getApplicationState());
    }
}
