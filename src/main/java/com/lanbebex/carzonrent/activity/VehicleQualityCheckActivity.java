/*
 * Runs the vehicle quality check for the logged-in car. onCreate asks the server for the check
 * (GetDetailsForCarQualityCheck_New) and keeps the raw JSON response; Screens[0] is shown by
 * QualityCheckQueFragment. When its answers are saved (or queued offline) the fragment calls
 * onSubmitDetailsClicked, which moves on to QualityCheckImageFragment if Screens[1] holds image
 * questions, or closes the screen otherwise. QualityCheckImagesAdapter starts the camera from this
 * activity with the question index as request code, so onActivityResult hands the result on to
 * the image fragment, which reads the captured file and uploads or stores it.
 */
package com.lanbebex.carzonrent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.fragment.QualityCheckImageFragment;
import com.lanbebex.carzonrent.fragment.QualityCheckQueFragment;
import com.lanbebex.carzonrent.listener.RestApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the questions fragment's listener, so the fragment reports a finished submit here
 * instead of switching screens itself.
 */
public class VehicleQualityCheckActivity extends AppCompatActivity implements QualityCheckQueFragment.OnQueListFragmentInteractionListener {

    /**
     * The two tags let the screens be found again by findFragmentByTag, which onActivityResult
     * needs for the image screen.
     */
    private static final String TAG_QUESTIONS = "quality_check_questions";
    private static final String TAG_IMAGES = "quality_check_images";
    /**
     * Bundle key under which the raw server JSON outlives recreation, so a rotation does not
     * refetch.
     */
    private static final String STATE_RESPONSE = "vehicle_quality_check_response";

    private LanbeBexFactory mLanbeBexFactory;
    private ProgressDialog mProgressDialog;

    /**
     * The raw GetDetailsForCarQualityCheck_New response; both fragments parse their own screen
     * out of it.
     */
    private String vehicleQualityCheckResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_quality_check);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Vehicle Quality Check");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // On recreation the saved response is taken back; it is null when the first fetch had not
        // succeeded before the state was saved.
        if (savedInstanceState != null) {
            // The fragment manager restores the shown screen itself.
            vehicleQualityCheckResponse = savedInstanceState.getString(STATE_RESPONSE);
        }
        // The server is asked only when no usable response is held, so a fetch that never finished
        // is simply repeated.
        if (vehicleQualityCheckResponse == null) {
            fetchVehicleQualityChecks();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null, which makes the next onCreate fetch again.
        outState.putString(STATE_RESPONSE, vehicleQualityCheckResponse);
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    private void fetchVehicleQualityChecks() {
        // Missing preferences come back as empty strings and are sent as "0" below.
        String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        String language = mLanbeBexFactory.getPreferences().getString("language", "en");
        JSONObject checksObject = new JSONObject();
        try {
            checksObject.put("Carid", "".equals(carId) ? "0" : carId);
            checksObject.put("CarStatus", "".equals(carStatus) ? "0" : carStatus);
            // CarVendorId is filled from the same car_id preference as Carid.
            checksObject.put("CarVendorId", "".equals(carId) ? "0" : carId);
            checksObject.put("selectedLanguage", language);
        } catch (JSONException e) {
            LanbeBexLogger.getInstance().getLog().error("VehicleQualityCheckActivity::request", e);
        }
        // String.valueOf turns the JSONObject into its JSON text for the request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(checksObject));
        // The dialog is built once and reused by later fetches, with its message overwritten here.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        mProgressDialog.setMessage("Fetching Vehicle Quality Checks...");
        mProgressDialog.show();
        mLanbeBexFactory.getRetrofitClientForString().create(RestApi.class).getDetailsForCarQualityCheck(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is dismissed before the finishing check, so it never stays up over a
                // closing screen.
                dismissProgress();
                // A screen already closing ignores the answer, avoiding toasts and fragment work
                // on it.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    LanbeBexLogger.getInstance().getLog().info("GetDetailsForCarQualityCheck::Response::" + response.body());
                    try {
                        JSONObject responseObject = new JSONObject(response.body());
                        // With a null fallback, a missing key gives null; the text "null" and the
                        // empty string are also treated as no failure on the next line.
                        String failureMessage = responseObject.optString("FailureMessage", null);
                        JSONArray screens = responseObject.optJSONArray("Screens");
                        // Example: FailureMessage "" with a two-entry Screens array passes both
                        // checks and shows the questions; a non-empty FailureMessage is toasted
                        // and closes the screen even when Screens is present.
                        if (failureMessage != null && !"null".equals(failureMessage) && !"".equals(failureMessage)) {
                            Toast.makeText(VehicleQualityCheckActivity.this, failureMessage, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (screens == null || screens.length() == 0) {
                            Toast.makeText(VehicleQualityCheckActivity.this, "No vehicle quality checks for this car", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Only a response with at least one screen is kept, so later parsing
                            // can rely on Screens[0] existing.
                            vehicleQualityCheckResponse = response.body();
                            showQuestionsScreen();
                        }
                    } catch (JSONException e) {
                        LanbeBexLogger.getInstance().getLog().error("GetDetailsForCarQualityCheck::unreadable response", e);
                        Toast.makeText(VehicleQualityCheckActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(VehicleQualityCheckActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                    mLanbeBexFactory.trackEvent("API Error", "GetDetailsForCarQualityCheck", getString(R.string.server_unreachable));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                dismissProgress();
                LanbeBexLogger.getInstance().getLog().info("GetDetailsForCarQualityCheck::Not internet available::");
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(VehicleQualityCheckActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                mLanbeBexFactory.trackEvent("API Error", "GetDetailsForCarQualityCheck", t.getMessage());
                finish();
            }
        });
    }

    private void showQuestionsScreen() {
        // Allows state loss because the network answer can arrive after onSaveInstanceState, when
        // a plain commit would throw. Not added to the back stack, so going back from questions
        // closes the screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.vehicle_quality_check_container, QualityCheckQueFragment.newInstance(vehicleQualityCheckResponse), TAG_QUESTIONS)
                .commitAllowingStateLoss();
    }

    @Override
    public void onSubmitDetailsClicked() {
        // Tracked before branching, so the event fires whether or not an image screen follows.
        mLanbeBexFactory.trackEvent("Vehicle Quality Check Screen", "Questions", "Submitted");
        if (hasImageQuestions()) {
            // Added to the back stack, so the toolbar's up arrow returns to the questions instead
            // of closing the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.vehicle_quality_check_container, QualityCheckImageFragment.newInstance(vehicleQualityCheckResponse), TAG_IMAGES)
                    .addToBackStack(TAG_IMAGES)
                    .commitAllowingStateLoss();
        } else {
            Toast.makeText(this, "Vehicle quality check submitted", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * True when the response has a second screen with at least one question; the image fragment
     * cannot be shown without one.
     */
    private boolean hasImageQuestions() {
        // getJSONArray throws when Screens is absent, which is logged and answers false.
        try {
            JSONArray screens = new JSONObject(vehicleQualityCheckResponse).getJSONArray("Screens");
            // Example: one screen gives false; two screens with Screens[1].Questions holding three
            // items gives true; an empty or missing Questions array gives false.
            if (screens.length() > 1) {
                JSONObject imageScreen = screens.optJSONObject(1);
                JSONArray questions = imageScreen != null ? imageScreen.optJSONArray("Questions") : null;
                return questions != null && questions.length() > 0;
            }
        } catch (JSONException e) {
            LanbeBexLogger.getInstance().getLog().error("VehicleQualityCheckActivity::screens", e);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LanbeBexLogger.getInstance().getLog().info("VehicleQualityCheckActivity:::onActivityResult::requestCode::" + requestCode + "::resultCode::" + resultCode);
        // The camera is started by QualityCheckImagesAdapter through this activity, so the image
        // fragment only sees the result when it is passed on here.
        Fragment imageFragment = getSupportFragmentManager().findFragmentByTag(TAG_IMAGES);
        // The result is passed on only while the image fragment is attached; a result arriving
        // with no image screen shown is dropped.
        if (imageFragment != null && imageFragment.isAdded()) {
            imageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void goBack() {
        // The back stack holds an entry only while the image screen is shown, so this undoes that
        // step; otherwise the activity closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    private void initializeProgressDialog() {
        // Guarded again because callers may reach it without checking first.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Called from both network callbacks and onDestroy; the isShowing check keeps a second call
     * from doing anything.
     */
    private void dismissProgress() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
