/*
 * Displays an incentive report passed in as a JSON profile string. onCreate reads the
 * "user_profile" extra, takes its "IncentiveScheme" object, maps it to IncentiveScheme with Gson,
 * and fills the toolbar labels and a RecyclerView of monthly progress rows. Any exception in that
 * chain is caught and printed, which leaves the labels and the list unfilled.
 */
package com.lanbebex.carzonrent.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.adapter.DutyReportAdapter;
import com.lanbebex.carzonrent.model.IncentiveScheme;
import com.lanbebex.carzonrent.model.MonthlyProgress;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class DutyReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_report);
        // The quarter, report type and registration labels live inside the custom toolbar, so they
        // are looked up through it.
        Toolbar mToolbar = findViewById(R.id.custom_toolbar_incentive);
        TextView quarterTextView = mToolbar.findViewById(R.id.quater);
        TextView reportTypeTextView = mToolbar.findViewById(R.id.reportType);
        TextView vehicleNumberTextView = mToolbar.findViewById(R.id.registrationNumber);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            // The system title is hidden because the toolbar's own text views carry the header.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        String userProfileJsonObject = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userProfileJsonObject = extras.getString("user_profile");
        }

        try {
            // getJSONObject throws JSONException when the key is absent; the catch below then
            // skips the whole setup.
            JSONObject jsonObject = new JSONObject(userProfileJsonObject).getJSONObject("IncentiveScheme");

            Gson gson = new Gson();
            // The nested object is turned back into a string because Gson parses from JSON text,
            // not from an org.json object.
            IncentiveScheme incentiveScheme = gson.fromJson(String.valueOf(jsonObject), IncentiveScheme.class);

            if(incentiveScheme != null){
                // The quarter label shows only when the scheme reports a quarterly target;
                // otherwise it is removed from the layout.
                if(incentiveScheme.isQuartYearlyTargetPresent()){
                    quarterTextView.setVisibility(View.VISIBLE);
                    quarterTextView.setText(String.format("Quarter: %s", incentiveScheme.getQuarter()));
                }else{
                    quarterTextView.setVisibility(View.GONE);
                }

                vehicleNumberTextView.setText(String.format("Registration Number: %s", incentiveScheme.getRegistrationNumber()));

                // getMonthlyProgress returns an array; the list view of it is shared by the title
                // check and the adapter.
                List<MonthlyProgress> monthlyProgresses = Arrays.asList(incentiveScheme.getMonthlyProgress());
                // The first month with showAchievement set switches the title and ends the loop.
                // If no month has it set, the label keeps the text from the layout.
                for (MonthlyProgress monthlyProgress : monthlyProgresses) {
                    if (monthlyProgress.isShowAchievement()) {
                        reportTypeTextView.setText("Preferred Partner Incentive Report");
                        break;
                    }
                }
                RecyclerView recyclerView = findViewById(R.id.recycler_view);
                DutyReportAdapter dutyReportAdapter = new DutyReportAdapter(this, monthlyProgresses);
                LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(verticalLayoutManager);
                recyclerView.setAdapter(dutyReportAdapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Unable to load the incentive report", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Only asks the runtime for a garbage collection before going back and closing the
                // activity.
                Runtime.getRuntime().gc();
                super.onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
