/*
 * Runs the vendor's home screen, where each card tap leads to one of three kinds of action. Some
 * taps open another screen straight from the car list cached in preferences. Others send a
 * Retrofit request whose body is posted to the default EventBus, and the @Subscribe handlers at
 * the end then start the next activity. The rest start a background task whose JSON reply opens an
 * onboarding or mapping screen, with a retry dialog when no reply comes back. Bus results are
 * handled only while the activity is registered, which is between onResume and onPause. One
 * ProgressDialog is reused by every request, and one Dialog field holds whichever start-or-resume
 * dialog is open.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.aynctask.MappingDetailAsyncTask;
import com.lanbebex.carzonrent.aynctask.OnBoardAsyncTask;
import com.lanbebex.carzonrent.aynctask.VendorLogoutAsyncTask;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.event.VendorLogoutEvent;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.ChauffeurModel;
import com.lanbebex.carzonrent.model.CityInfo;
import com.lanbebex.carzonrent.model.DocumentWisePageCount;
import com.lanbebex.carzonrent.model.DutiesForBiddingModel;
import com.lanbebex.carzonrent.model.MakeModel;
import com.lanbebex.carzonrent.model.OnBoardCar;
import com.lanbebex.carzonrent.model.OnBoardChauffeur;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.model.VendorCar;
import com.lanbebex.carzonrent.model.VendorCarDetails;
import com.lanbebex.carzonrent.model.VendorProfileDetail;
import com.lanbebex.carzonrent.service.intentservice.RegistrationIntentService;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles every card's clicks itself through View.OnClickListener, switching on the clicked view
 * id.
 */
public class VendorHomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created lazily by initializeProgressDialog and reused by each request. Each flow sets its
     * own message before show, and callbacks dismiss it inside try blocks so a failed dismiss is
     * ignored.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the start/resume dialog built by checkCarEntry or checkChauffeurEntry. Its button
     * listeners read this field only when clicked, so it must be assigned before the dialog is
     * shown.
     */
    private Dialog dialog = null;
    /**
     * The Application object, cast in onCreate. It supplies preferences, the Retrofit client, the
     * DAOs, the base service URL and event tracking to every flow here.
     */
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Fetched lazily in onResume. The network callbacks check its registration to decide whether a
     * result is still delivered.
     */
    private EventBus mEventBus;
    /**
     * Raw JSON of the vendor's car list as last read in onResume. It is null when the key is
     * absent, and then the car-dependent cards show a toast instead of opening.
     */
    private String mVendorCarString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_home);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Both session flags are reset each time this screen is created.
        SessionManager.getInstance(this).setEnableDisable(false);
        SessionManager.getInstance(this).setTomorrowEnableDisable(false);
        // Stores the vendor state in the database. The logout branch in onClick reads it back and
        // offers logout only while it is still VENDOR_USER.
        RentMeterDBHandler.getInstance(getApplicationContext()).updateApplicationState(RentMeterEnums.ApplicationStates.VENDOR_USER);
        // Every card and the logout icon route to onClick, which tells them apart by view id.
        findViewById(R.id.dutyHistoryView).setOnClickListener(this);
        findViewById(R.id.vendorDetailView).setOnClickListener(this);
        findViewById(R.id.upcomingDutyView).setOnClickListener(this);
        findViewById(R.id.allocateDutyToCabView).setOnClickListener(this);
        findViewById(R.id.onBoardCarCard).setOnClickListener(this);
        findViewById(R.id.onBoardChauffeurCard).setOnClickListener(this);
        findViewById(R.id.mappingCard).setOnClickListener(this);
        findViewById(R.id.imgLogOut).setOnClickListener(this);
        findViewById(R.id.cabInformation).setOnClickListener(this);

        // Work is queued with an empty Intent on every creation of this activity.
        Intent intentService = new Intent();
        RegistrationIntentService.enqueueWork(this,intentService);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus.register throws if the subscriber is already registered, so the isRegistered
        // check lets onResume run again without a second registration.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // Reread on every resume so that card visibility and click handling follow the latest
        // stored car list.
        mVendorCarString = mLanbeBexFactory.getPreferences().getString("vendor_cars", null);
        Gson gson = new Gson();
        // When no car list is stored, nothing below changes, so every card keeps the visibility
        // the layout declares.
        if (mVendorCarString != null) {
            // The TypeToken keeps the generic List<VendorCar> type for Gson. Assigning the result
            // to ArrayList works because Gson builds an ArrayList for a List target.
            Type listType = new TypeToken<List<VendorCar>>() {
            }.getType();
            ArrayList<VendorCar> carList = gson.fromJson(String.valueOf(mVendorCarString), listType);

            // With at least one car, all car-dependent cards are shown. Otherwise only onboard-car
            // and mapping stay visible: stored text [] gives size 0 and hides duty history,
            // upcoming duty, allocation and cab information.
            if (carList != null && carList.size() > 0) {
                findViewById(R.id.dutyHistoryView).setVisibility(View.VISIBLE);
                findViewById(R.id.upcomingDutyView).setVisibility(View.VISIBLE);
                findViewById(R.id.allocateDutyToCabView).setVisibility(View.VISIBLE);
                findViewById(R.id.onBoardCarCard).setVisibility(View.VISIBLE);
                findViewById(R.id.mappingCard).setVisibility(View.VISIBLE);
                findViewById(R.id.cabInformation).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.dutyHistoryView).setVisibility(View.GONE);
                findViewById(R.id.upcomingDutyView).setVisibility(View.GONE);
                findViewById(R.id.allocateDutyToCabView).setVisibility(View.GONE);
                findViewById(R.id.onBoardCarCard).setVisibility(View.VISIBLE);
                findViewById(R.id.mappingCard).setVisibility(View.VISIBLE);
                findViewById(R.id.cabInformation).setVisibility(View.GONE);
            }
            if (!LanbeBexUtility.isSaasVarient() && !mLanbeBexFactory.getPreferences().getBoolean("Is_register_chauffeur", false)) {
                findViewById(R.id.onBoardChauffeurCard).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.onBoardChauffeurCard).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One Gson instance serves each branch below that parses the cached car list.
        Gson gson = new Gson();
        switch (view.getId()) {
            case R.id.dutyHistoryView:
                LanbeBexLogger.getInstance().getLog().info("dutyHistoryButton Clicked");
                mLanbeBexFactory.trackEvent("Vendor Home Screen", "Duty History", "Click");
                // Only an absent string shows the toast. A stored but empty list passes this
                // check, fails the size check below, and opens nothing.
                if (mVendorCarString != null) {
                    Type listType = new TypeToken<List<VendorCar>>() {
                    }.getType();
                    ArrayList<VendorCar> carList = gson.fromJson(String.valueOf(mVendorCarString), listType);
                    if (carList != null && carList.size() > 0) {
                        Intent intentDuty = new Intent(this, FinishedDutyListActivity.class);
                        // The parsed cars travel to the next screen under vendor_car_list, which
                        // requires VendorCar to be Parcelable.
                        intentDuty.putParcelableArrayListExtra("vendor_car_list", carList);
                        startActivity(intentDuty);
                    }
                } else {
                    Toast.makeText(this, "No vehicle is registered to you.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.upcomingDutyView:
                LanbeBexLogger.getInstance().getLog().info("upcomingDutiesButton Clicked");
                mLanbeBexFactory.trackEvent("Vendor Home Screen", "Upcoming Duty", "Click");
                // Same parse-and-check as duty history, but this one opens the future duties
                // screen.
                if (mVendorCarString != null) {
                    Type listType = new TypeToken<List<VendorCar>>() {
                    }.getType();
                    ArrayList<VendorCar> carList = gson.fromJson(String.valueOf(mVendorCarString), listType);
                    if (carList != null && carList.size() > 0) {
                        Intent futureDutyIntent = new Intent(this, FutureDutyActivity.class);
                        futureDutyIntent.putParcelableArrayListExtra("vendor_car_list", carList);
                        startActivity(futureDutyIntent);
                    }
                } else {
                    Toast.makeText(this, "No vehicle is registered to you.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.allocateDutyToCabView:
                LanbeBexLogger.getInstance().getLog().info("allocateDutyToCabView Clicked");
                LanbeBexLogger.getInstance().getLog().info("allocateDutyToCabView new Build");
                mLanbeBexFactory.trackEvent("Vendor Home Screen", "Allocate Duty", "Click");
                // A new service proxy is created from the Gson-configured Retrofit client on every
                // click.
                RestApi apiService = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
                // An empty car_id leaves 0. Any other text must parse as a decimal int, so "57"
                // gives 57.
                int CarVendorId = 0;
                String carVendorId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                if (!("").equals(carVendorId)) {
                    CarVendorId = Integer.parseInt(carVendorId);
                }
                // The full URL is built by hand and handed to the API method, so both the base URL
                // and the query come from here. An empty car_id yields CarVendorId=0 in the query.
                String url = mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig() + "/GetDutiesForBidding_VendorWise_New?CarVendorId=" + CarVendorId + "&Version=124";
                Call<DutiesForBiddingModel> listCall = apiService.getDutiesForBiddingVendorWise(url);
                try {
                    // The dialog is shown before the call is queued so that it covers the whole
                    // request. Errors from show are swallowed so the request still goes out.
                    if (mProgressDialog == null) {
                        initializeProgressDialog();
                    }
                    mProgressDialog.setMessage("Fetching data...");
                    mProgressDialog.show();
                } catch (Exception ex) {
                }
                // enqueue runs the request in the background, and on Android Retrofit delivers
                // onResponse and onFailure on the main thread. That is why these callbacks can
                // show toasts directly.
                listCall.enqueue(new Callback<DutiesForBiddingModel>() {
                    @Override
                    public void onResponse(Call<DutiesForBiddingModel> call, Response<DutiesForBiddingModel> response) {
                        // Dismissed first in every outcome, even when the result is then dropped.
                        dismissProgress();
                        // Results are used only while this activity is registered. A response
                        // arriving after onPause is discarded with no toast.
                        if (mEventBus != null && mEventBus.isRegistered(VendorHomeActivity.this)) {
                            if (response != null && response.body() != null) {
                                // Posting the body reaches onEvent(DutiesForBiddingModel), which
                                // opens the duty list. For a non-2xx status Retrofit leaves body
                                // null, so that case falls to the error branch.
                                mEventBus.post(response.body());
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "GetDutiesForBidding_VendorWise", getString(R.string.server_unreachable));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DutiesForBiddingModel> call, Throwable t) {
                        dismissProgress();
                        // Every transport failure is logged and reported to the user as no
                        // internet, whatever the Throwable was.
                        LanbeBexLogger.getInstance().getLog().info("onBoard::Not internet available::");
                        if (mEventBus != null && mEventBus.isRegistered(VendorHomeActivity.this)) {
                            Toast.makeText(VendorHomeActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "GetDutiesForBidding_VendorWise", t.getMessage());
                        }
                    }
                });
                break;
            case R.id.imgLogOut:
                LanbeBexLogger.getInstance().getLog().info("logout Clicked");
                mLanbeBexFactory.trackEvent("Vendor Home Screen", "Logout", "Click");
                // Logout needs two things: a network connection and the VENDOR_USER state written
                // in onCreate.
                RentMeterEnums.ApplicationStates applicationState = RentMeterDBHandler.getInstance(getApplicationContext()).getApplicationState();
                if (LanbeBexNetworkManager.getInstance(getApplicationContext()).isNetworkAvailable()) {
                    if (applicationState == RentMeterEnums.ApplicationStates.VENDOR_USER) {
                        // Logout proceeds only after the user confirms with Yes. No has a null
                        // listener and just closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.logout_message).setCancelable(true);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                triggerLogout();
                            }
                        });
                        builder.setNegativeButton(R.string.no, null);
                        AlertDialog alert = builder.create();
                        // Showing a dialog for a finishing activity can fail with a window token
                        // error, so show is skipped in that case.
                        if (!isFinishing()) {
                            alert.show();
                        }
                    } else {
                        // Any stored state other than VENDOR_USER blocks logout from this button.
                        Toast.makeText(this, R.string.logout_protected, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.vendorDetailView:
                LanbeBexLogger.getInstance().getLog().info("vendorDetail Clicked");
                mLanbeBexFactory.trackEvent("Vendor Home Screen", "Profile Details", "Click");
                // Same car_id handling as the allocation branch: empty gives 0, and any other text
                // must be a decimal int.
                int vendorId = 0;
                String mVendorId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                if (!("").equals(mVendorId)) {
                    vendorId = Integer.parseInt(mVendorId);
                }
                // Here the vendor id is passed to the API method directly instead of being put
                // into a hand-built URL.
                Call<VendorProfileDetail> call = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).getProfileInformation(vendorId);
                try {
                    if (mProgressDialog == null) {
                        initializeProgressDialog();
                    }
                    mProgressDialog.setMessage("Fetching data...");
                    mProgressDialog.show();
                } catch (Exception ex) {
                }
                call.enqueue(new Callback<VendorProfileDetail>() {
                    @Override
                    public void onResponse(Call<VendorProfileDetail> call, Response<VendorProfileDetail> response) {
                        dismissProgress();
                        if (mEventBus != null && mEventBus.isRegistered(VendorHomeActivity.this)) {
                            if (response != null && response.body() != null) {
                                // Delivered to onEvent(VendorProfileDetail), which opens the
                                // profile screen.
                                mEventBus.post(response.body());
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "GetVendorInfo", getString(R.string.server_unreachable));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VendorProfileDetail> call, Throwable t) {
                        dismissProgress();
                        LanbeBexLogger.getInstance().getLog().info("onBoard::Not internet available::");
                        if (mEventBus != null && mEventBus.isRegistered(VendorHomeActivity.this)) {
                            Toast.makeText(VendorHomeActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "GetVendorInfo", t.getMessage());
                        }
                    }
                });
                break;
            case R.id.onBoardCarCard:
                LanbeBexLogger.getInstance().getLog().info("onBoardCarCard Clicked");
                mLanbeBexFactory.trackEvent("Vendor Home Screen", "Onboard Car", "Click");
                // Checks the local onboarding rows first and may ask the user whether to resume or
                // restart.
                checkCarEntry();
                break;
            case R.id.onBoardChauffeurCard:
                LanbeBexLogger.getInstance().getLog().info("onBoardChauffeurCard Clicked");
                mLanbeBexFactory.trackEvent("Vendor Home Screen", "Onboard Chauffeur", "Click");
                checkChauffeurEntry();
                break;
            case R.id.mappingCard:
                LanbeBexLogger.getInstance().getLog().info("Mapping card Clicked");
                mLanbeBexFactory.trackEvent("Vendor Home Screen", "Map Car/Chauffeur", "Click");
                // Unlike the Retrofit branches, this one checks connectivity before starting and
                // shows no progress dialog when offline.
                if (LanbeBexNetworkManager.getInstance(getApplicationContext()).isNetworkAvailable()) {
                    if (mProgressDialog == null) {
                        initializeProgressDialog();
                    }
                    mProgressDialog.setMessage("Fetching list of Cars and Chauffeurs...");
                    mProgressDialog.show();
                    // The raw car_id text is passed without parsing, so an empty string reaches
                    // the task unchanged.
                    getCarChauffeurList(mLanbeBexFactory.getPreferences().getString("car_id", ""));
                } else {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cabInformation:
                LanbeBexLogger.getInstance().getLog().info("Cab Information Clicked");
                mLanbeBexFactory.trackEvent("Vendor Home Screen", "All Cab Information", "Click");
                // Same cached-list check as duty history, but it opens the cab list with the
                // parsed cars.
                if (mVendorCarString != null) {
                    Type listType = new TypeToken<List<VendorCar>>() {
                    }.getType();
                    ArrayList<VendorCar> carList = gson.fromJson(String.valueOf(mVendorCarString), listType);
                    if (carList != null && carList.size() > 0) {
                        Intent intentCab = new Intent(this, CabListActivity.class);
                        intentCab.putParcelableArrayListExtra("vendor_car_list", carList);
                        startActivity(intentCab);
                    }
                } else {
                    Toast.makeText(this, "No vehicle is registered to you.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /*
    method to fetch details of already mapped car/chauffeur pairs & unmapped cars & chauffeurs
    pairs.
    * */
    private void getCarChauffeurList(final String VendorId) {

        // The listener receives the task's result or null. Every path first dismisses the dialog
        // shown by the mapping branch, then either opens MappingActivity, shows the server's
        // failure text with Retry, or offers Retry when no result came back.
        MappingDetailAsyncTask mappingDetailAsyncTask = new MappingDetailAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
            @Override
            public void onResponseReceived(Object result, String errorMessage) {

                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                }
                // A null result counts as server unreachable. A non-null one is cast to
                // JSONObject, so the task must hand back that type.
                if (result != null) {
                    LanbeBexLogger.getInstance().getLog().info(result);
                    try {
                        JSONObject jsonObject = (JSONObject) result;
                        // getString throws when the key is absent, and the outer catch then only
                        // prints a stack trace. A JSON null reads back as the text "null", so both
                        // it and a Java null mean no failure.
                        String FailureMessage = jsonObject.getString("FailureMessage");
                        if (FailureMessage == null || ("null").equals(FailureMessage)) {
                            // All three arrays must be present, or getJSONArray throws into the
                            // outer catch before any screen opens.
                            JSONArray unAssignedCarList = jsonObject.getJSONArray("UnmappedCars");
                            JSONArray unAssignedChauffeurList = jsonObject.getJSONArray("UnmappedChauffeurs");
                            JSONArray mappedList = jsonObject.getJSONArray("AlreadyMappedCars");
                            // Each stays null when its JSON array is empty, so MappingActivity
                            // receives null rather than an empty array under that key.
                            VendorCar[] unAssignedcars = null;
                            ChauffeurModel[] unAssignedChauffeurModels = null;
                            VendorCarDetails[] vendorCarDetails = null;


                            Gson gson = new Gson();
                            if (unAssignedCarList != null && unAssignedCarList.length() > 0) {
                                // Parsing into arrays rather than lists lets the results go
                                // straight into putParcelableArray.
                                Type listType = new TypeToken<VendorCar[]>() {
                                }.getType();
                                unAssignedcars = gson.fromJson(String.valueOf(unAssignedCarList), listType);
                                LanbeBexLogger.getInstance().getLog().info("Car Info::" + Arrays.toString(unAssignedcars));
                            }
                            if (unAssignedChauffeurList != null && unAssignedChauffeurList.length() > 0) {
                                Type listType = new TypeToken<ChauffeurModel[]>() {
                                }.getType();
                                unAssignedChauffeurModels = gson.fromJson(String.valueOf(unAssignedChauffeurList), listType);
                                LanbeBexLogger.getInstance().getLog().info("Chauffeur Info::" + Arrays.toString(unAssignedChauffeurModels));
                            }
                            if (mappedList != null && mappedList.length() > 0) {
                                Type listType = new TypeToken<VendorCarDetails[]>() {
                                }.getType();
                                vendorCarDetails = gson.fromJson(String.valueOf(mappedList), listType);
                                LanbeBexLogger.getInstance().getLog().info("Mapping Info::" + Arrays.toString(vendorCarDetails));
                            }
                            //open mapping activity here..and pass all details
                            Intent mappingIntent = new Intent(VendorHomeActivity.this, MappingActivity.class);
                            // MappingActivity reads these three keys. With two unmapped cars, no
                            // unmapped chauffeurs and one mapped pair, vendorCars has length 2,
                            // chauffeurModels is null and vendorCarDetails has length 1.
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArray("vendorCarDetails", vendorCarDetails);
                            bundle.putParcelableArray("chauffeurModels", unAssignedChauffeurModels);
                            bundle.putParcelableArray("vendorCars", unAssignedcars);
                            mappingIntent.putExtras(bundle);
                            startActivity(mappingIntent);
                        } else {
                            try {
                                // Retry calls this method again with the same VendorId, which
                                // starts a new task. The progress dialog is not shown again for
                                // the retry because only the mapping branch shows it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(VendorHomeActivity.this);
                                builder.setMessage(FailureMessage).setCancelable(true);
                                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getCarChauffeurList(VendorId);
                                    }
                                });
                                AlertDialog alert = builder.create();
                                if (!isFinishing()) {
                                    alert.show();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // When the task returns no result, both a toast and a retry dialog appear.
                    Toast.makeText(VendorHomeActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VendorHomeActivity.this);
                        builder.setMessage(getString(R.string.server_unreachable)).setCancelable(true);
                        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getCarChauffeurList(VendorId);
                            }
                        });
                        AlertDialog alert = builder.create();
                        if (!isFinishing()) {
                            alert.show();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
        // Runs on the shared thread pool rather than the default serial executor, so this task
        // does not queue behind other AsyncTasks.
        mappingDetailAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, VendorId);
    }

    /**
     * The null check makes repeated calls harmless. The dialog ignores back presses and outside
     * taps, so it stays until a callback dismisses it. Every caller here sets its own message
     * before show, replacing this default.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Reads the onboard-car table; with no rows it starts onboarding at once. Otherwise it offers
     * Resume, which keeps the stored row, and Start, which deletes it first; both end in
     * onBoardCar. SQL errors while reading are printed and nothing is shown.
     */
    void checkCarEntry() {

        try {
            //getting object for Onboard car Table
            final Dao<OnBoardCar, Integer> onBoardCar = mLanbeBexFactory.getOnBoardCarDao();
            // A raw List, so each access below casts to OnBoardCar. Only the first row is
            // examined.
            List onBoardCars = onBoardCar.queryForAll();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = null;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            builder.setCancelable(true);
            // If the inflater service is null, view stays null and the whole block is skipped,
            // including the no-row path, so nothing happens.
            if (inflater != null) {
                view = inflater.inflate(R.layout.on_board_profile, null);
            }

            if (view != null) {
                final TextView resumeView = view.findViewById(R.id.resume);
                final TextView startView = view.findViewById(R.id.start);
                final TextView message = view.findViewById(R.id.message_view);
                //heading for dialog
                TextView title = view.findViewById(R.id.title);
                title.setText("On Board Car Alert");
                // Each of the five document states must equal Completed exactly, including case.
                // Four Completed and a fitness state still pending keeps Resume visible.
                if (onBoardCars != null && onBoardCars.size() > 0) {
                    //record already present in onboard table
                    if (((OnBoardCar) onBoardCars.get(0)).getCarPhotoState() != null &&
                            "Completed".equals(((OnBoardCar) onBoardCars.get(0)).getCarPhotoState()) &&
                            ((OnBoardCar) onBoardCars.get(0)).getVehicleRCState() != null &&
                            "Completed".equals(((OnBoardCar) onBoardCars.get(0)).getVehicleRCState()) &&
                            ((OnBoardCar) onBoardCars.get(0)).getVehicleInsuranceState() != null &&
                            "Completed".equals(((OnBoardCar) onBoardCars.get(0)).getVehicleInsuranceState()) &&
                            ((OnBoardCar) onBoardCars.get(0)).getVehiclePermitState() != null &&
                            "Completed".equals(((OnBoardCar) onBoardCars.get(0)).getVehiclePermitState()) &&
                            ((OnBoardCar) onBoardCars.get(0)).getFitnessState() != null &&
                            "Completed".equals(((OnBoardCar) onBoardCars.get(0)).getFitnessState())) {
                        //car onboarding instance has been completed for a particular car
                        view.findViewById(R.id.resume).setVisibility(View.GONE);
                        // When every document is complete, only Start remains because the resume
                        // view is hidden.
                        message.setText("Already one car is uploaded for vendor.\nPress START to start new onboard new car");
                    } else {
                        //previous car instance is not complete
                        view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                        message.setText("Press RESUME to continue the onboard process of car.\n\nPress START to start fresh onboarding of car");
                    }
                    // Resume leaves the stored row untouched and goes straight to fetching
                    // onboarding data.
                    resumeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog field is read at click time, after the assignment below
                            // has run.
                            dialog.dismiss();
                            onBoardCar();

                        }
                    });
                    startView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed before the delete. If the delete throws, the
                            // catch dismisses again, prints the error and does not start
                            // onboarding.
                            dialog.dismiss();
                            try {
                                // queryForAll runs twice: once to count and once to fetch the
                                // first row for deletion.
                                if (onBoardCar.queryForAll().size() > 0) {
                                    onBoardCar.delete(onBoardCar.queryForAll().get(0));
                                }
                                dialog.dismiss();
                                onBoardCar();
                            } catch (Exception ex) {
                                dialog.dismiss();
                                ex.printStackTrace();
                            }
                        }
                    });
                    //show the dialog with Start or Resume Option
                    builder.setView(view);
                    // The button listeners above dismiss whatever this shared field holds.
                    dialog = builder.create();
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } else {
                    //no record is present..start fresh..no dialog box needed
                    onBoardCar();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*
    checking if Chauffeur has been on boarded or not !!
    and checking if there is any previous state available for this account or not
    and showing message accordingly !!
    */
    void checkChauffeurEntry() {

        try {

            //getting object for OnboardChauffeur
            final Dao<OnBoardProfile, Integer> onBoard_Profile = mLanbeBexFactory.getOnBoardProfileDao();
            // Two tables are involved: the profile table decides whether the dialog appears, and
            // Start clears the first row of both tables.
            final Dao<OnBoardChauffeur, Integer> onBoard_Chauffeur = mLanbeBexFactory.getOnBoardChauffeurDao();
            // Only profile rows are counted, so chauffeur rows on their own never trigger the
            // dialog.
            List onBoardProfile = onBoard_Profile.queryForAll();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            builder.setCancelable(true);
            // A null inflater skips everything, including the fresh-start path.
            if (inflater != null) {
                View v = inflater.inflate(R.layout.on_board_profile, null);
                final TextView resumeView = v.findViewById(R.id.resume);
                final TextView startView = v.findViewById(R.id.start);
                final TextView message = v.findViewById(R.id.message_view);
                TextView title = v.findViewById(R.id.title);
                title.setText("On Board Chauffeur Alert");
                // Unlike the car check, no completion state is consulted here: any stored profile
                // row brings up both Resume and Start.
                if (onBoardProfile != null && onBoardProfile.size() > 0) {
                    //current chauffeur instance has not been regsitered.
                    // Start record with start or resume depending on user choice
                    message.setText("Press RESUME to continue the onboard process of chauffeur.\nPress START to start fresh onboarding of chauffeur");
                    resumeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            onBoardChauffeur();
                        }
                    });
                    startView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            try {

                                // The profile row is deleted before the chauffeur row. If the
                                // first delete throws, the second never runs and onboarding does
                                // not start.
                                if (onBoard_Profile.queryForAll().size() > 0) {
                                    onBoard_Profile.delete(onBoard_Profile.queryForAll().get(0));
                                }
                                if (onBoard_Chauffeur.queryForAll().size() > 0) {
                                    onBoard_Chauffeur.delete(onBoard_Chauffeur.queryForAll().get(0));
                                }
                                dialog.dismiss();
                                //launching new chauffeur sequence
                                onBoardChauffeur();
                            } catch (Exception ex) {
                                dialog.dismiss();
                                ex.printStackTrace();
                            }
                        }
                    });
                    builder.setView(v);
                    // Shares the same dialog field as checkCarEntry, so only the most recently
                    // built start/resume dialog is reachable from it.
                    dialog = builder.create();
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } else {
                    //if no previous record is presnet..its  a fresh start of app
                    onBoardChauffeur();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*starting with car onboarding process
    * */
    private void onBoardCar() {

        // Shows the shared progress dialog, then fetches onboarding reference data. The reply
        // supplies the make/model list and per-document page counts.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        try {
            mProgressDialog.setMessage("Fetching data for onboarding");
            mProgressDialog.show();
        } catch (Exception e){}

            // The task receives only the base URL here and runs with no parameters.
            OnBoardAsyncTask onBoardAsyncTask = new OnBoardAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                @Override
                public void onResponseReceived(Object result, String errorMessage) {

                    LanbeBexLogger.getInstance().getLog().info("onBoardForChauffeur:::" + result);
                    try{
                        // Dismissed before anything else, so the dialog is closed whichever branch
                        // follows.
                        mProgressDialog.dismiss();
                    } catch (Exception ex) {}
                    if (result != null) {
                        //api hit successfull
                        try {
                            JSONObject jsonObject = (JSONObject) result;
                            // A JSONException from an absent key is caught below and only printed,
                            // leaving the user on this screen with no message.
                            String FailureMessage = jsonObject.getString("FailureMessage");
                            if (FailureMessage == null || ("null").equals(FailureMessage)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("MakeModel");
                                // DocumentWisePageCount must be a JSON object. Gson parses it
                                // whole, and it is passed on under page_count.
                                JSONObject jsonObjectPage = jsonObject.getJSONObject("DocumentWisePageCount");
                                MakeModel[] modelMakes = null;
                                Gson gson = new Gson();
                                DocumentWisePageCount documentWisePageCount = gson.fromJson(String.valueOf(jsonObjectPage),DocumentWisePageCount.class);
                                // modelMakes stays null for an empty array, so the next screen
                                // receives null under modelMakeList.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Type listType = new TypeToken<MakeModel[]>() {
                                    }.getType();
                                    modelMakes = gson.fromJson(String.valueOf(jsonArray), listType);
                                    LanbeBexLogger.getInstance().getLog().info("Make Models:::" + Arrays.toString(modelMakes));
                                }
                                // Onboarding a car needs a vendor id: car_id "57" yields a profile
                                // with vendor id 57. An empty value shows the data-loss toast and
                                // opens nothing.
                                String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                                if (!("").equals(carId)) {
                                    //the vendor id is stored under the car id key
                                    OnBoardProfile onBoardProfile = new OnBoardProfile();
                                    onBoardProfile.setVendorId(Integer.parseInt(carId));

                                    Intent onBoardCarIntent = new Intent(VendorHomeActivity.this,OnBoardCarActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArray("modelMakeList",modelMakes);
                                    // OnBoardCarActivity receives four extras: the make/model
                                    // array, the user tag on_board_vendor, the profile holding the
                                    // vendor id, and the page counts.
                                    bundle.putString("user","on_board_vendor");
                                    bundle.putParcelable("person", onBoardProfile);
                                    bundle.putParcelable("page_count",documentWisePageCount);
                                    onBoardCarIntent.putExtras(bundle);
                                    startActivity(onBoardCarIntent);

                                } else {
                                    Toast.makeText(VendorHomeActivity.this, "Some data loss happened. \nPlease start the app after sometimes. \nClosing the app", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                // A non-null failure text from the server is shown as a toast,
                                // with no retry offered.
                                Toast.makeText(VendorHomeActivity.this, FailureMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                    else {
                        // A null result is treated as no network. The user gets a toast plus a
                        // retry dialog that reruns this whole method, progress dialog included.
                        Toast.makeText(VendorHomeActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VendorHomeActivity.this);
                            builder.setMessage("Try again!!!").setCancelable(true);
                            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    onBoardCar();
                                }
                            });
                            AlertDialog alert = builder.create();
                            if (!isFinishing()) {
                                alert.show();
                            }
                        } catch (Exception ex) {}
                    }
                }
            });
            // new String[0] supplies an empty varargs array, so the task gets no parameters.
            onBoardAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

    }

    /*
    starting with chauffeur onboarding process
     * */
    private void onBoardChauffeur() {

        // Same progress-and-task pattern as onBoardCar, except the reply must also carry CityList
        // and no vendor id is required.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        try {
            mProgressDialog.setMessage("Fetching data for onboarding");
            mProgressDialog.show();
        } catch (Exception e){}

            OnBoardAsyncTask onBoardAsyncTask = new OnBoardAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                @Override
                public void onResponseReceived(Object result, String errorMessage) {
                    LanbeBexLogger.getInstance().getLog().info("onBoardForChauffeur:::" + result);
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e){}
                    //api successfully received

                    if (result != null) {
                        try {
                            JSONObject jsonObject = (JSONObject) result;
                            // A failure text other than null or "null" skips parsing and is shown
                            // as a toast.
                            String FailureMessage = jsonObject.getString("FailureMessage");
                            if (FailureMessage == null || ("null").equals(FailureMessage)) {
                                //getting data from server
                                JSONArray cityList = jsonObject.getJSONArray("CityList");
                                JSONArray modelMakes = jsonObject.getJSONArray("MakeModel");
                                JSONObject documentWiseCount = jsonObject.getJSONObject("DocumentWisePageCount");

                                MakeModel[] makeModel = null;
                                CityInfo[] cityInfo = null;
                                Gson gson = new Gson();
                                DocumentWisePageCount documentWisePageCount = gson.fromJson(String.valueOf(documentWiseCount),DocumentWisePageCount.class);
                                // Empty arrays leave cityInfo or makeModel null, and that null is
                                // what the next screen receives.
                                if (cityList != null && cityList.length() > 0) {
                                    Type listType = new TypeToken<CityInfo[]>() {
                                    }.getType();
                                    cityInfo = gson.fromJson(String.valueOf(cityList), listType);
                                    LanbeBexLogger.getInstance().getLog().info("City Infos:::"  + Arrays.toString(cityInfo));
                                }
                                if (modelMakes != null && modelMakes.length() > 0) {
                                    Type listType = new TypeToken<MakeModel[]>() {
                                    }.getType();
                                    makeModel = gson.fromJson(String.valueOf(modelMakes), listType);
                                    LanbeBexLogger.getInstance().getLog().info("Make Models:::" + Arrays.toString(makeModel));
                                }

                                //send details for Account registration
                                Intent onBoardChauffeurIntent = new Intent(VendorHomeActivity.this, OnBoardPersonActivity.class);
                                // The extras mark this as the chauffeur flow started from a vendor
                                // account. Three cities and no make models give cityList of length
                                // 3 and modelMakeList null.
                                Bundle extras = new Bundle();
                                extras.putParcelableArray("cityList",cityInfo);
                                extras.putParcelableArray("modelMakeList",makeModel);
                                extras.putString("user", "on_board_chauffeur");
                                extras.putParcelable("page_count",documentWisePageCount);
                                extras.putBoolean("isVendorAccount",true);
                                onBoardChauffeurIntent.putExtras(extras);
                                startActivity(onBoardChauffeurIntent);

                            }
                            else {
                                Toast.makeText(VendorHomeActivity.this, FailureMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                    else {
                        // Retry reruns onBoardChauffeur from the start, showing the progress
                        // dialog again.
                        Toast.makeText(VendorHomeActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VendorHomeActivity.this);
                            builder.setMessage("Try again!!!").setCancelable(true);
                            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    onBoardChauffeur();
                                }
                            });
                            AlertDialog alert = builder.create();
                            if (!isFinishing()) {
                                alert.show();
                            }
                        }
                        catch (Exception ex) {}
                    }
                }
            });
            onBoardAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

    }

    /**
     * Sends the logout request for the stored vendor id. On success it clears local login data and
     * returns to LoginActivity; an empty id only closes the progress dialog.
     */
    private void triggerLogout() {
        String vendorId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        try {
            mProgressDialog.setMessage(getString(R.string.logout_progress));
            mProgressDialog.show();
        } catch (Exception ex) {}
        // With an empty id no request is sent, so the dialog just shown is dismissed and the
        // method ends.
        if (vendorId.length() > 0) {
            VendorLogoutAsyncTask vendorLogoutAsyncTask = new VendorLogoutAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                @Override
                public void onResponseReceived(Object result, String errorMessage) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    if (result != null) {
                        try {
                            JSONObject jsonObject = (JSONObject) result;
                            // Both keys are required. If either is absent, the JSONException lands
                            // in the catch below, which only dismisses the dialog again.
                            String message = jsonObject.getString("error_message");
                            String status = jsonObject.getString("status");
                            // Because && binds tighter than ||, a toast appears when there is a
                            // real error text or when status is not success. Error text "null"
                            // with status success is the only combination that goes on to log out.
                            if (message != null && !("null").equals(message) || !"success".equals(status)) {
                                Toast.makeText(VendorHomeActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                //updating on board details
                                mLanbeBexFactory.getPreferences().edit().putString("car_id", "").apply();
                                // Each key is cleared with its own editor and apply. apply writes
                                // to disk in the background, but the new values are visible in
                                // memory at once.
                                mLanbeBexFactory.getPreferences().edit().putBoolean("vendor_login", false).apply();
                                mLanbeBexFactory.getPreferences().edit().putString("vendor_username", "").apply();
                                mLanbeBexFactory.getPreferences().edit().putString("vendor_password", "").apply();

                                mLanbeBexFactory.getPreferences().edit().putBoolean("deallocationYN", false).apply();

                                // Only the first row of each onboarding table is removed, and each
                                // DAO is null-checked before use.
                                Dao<OnBoardProfile, Integer> onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();
                                Dao<OnBoardCar, Integer> onBoardCarDao = mLanbeBexFactory.getOnBoardCarDao();
                                Dao<OnBoardChauffeur, Integer> onBoardChauffeurDao = mLanbeBexFactory.getOnBoardChauffeurDao();

                                if (onBoardProfileDao != null && onBoardProfileDao.queryForAll().size() > 0)
                                    onBoardProfileDao.delete(onBoardProfileDao.queryForAll().get(0));

                                if (onBoardCarDao != null && onBoardCarDao.queryForAll().size() > 0) {
                                    onBoardCarDao.delete(onBoardCarDao.queryForAll().get(0));
                                }
                                if (onBoardChauffeurDao != null && onBoardChauffeurDao.queryForAll().size() > 0) {
                                    onBoardChauffeurDao.delete(onBoardChauffeurDao.queryForAll().get(0));
                                }
                                // Moves the stored state away from VENDOR_USER, which the logout
                                // button in onClick requires.
                                RentMeterDBHandler.getInstance(getApplicationContext()).updateApplicationState(RentMeterEnums.ApplicationStates.INITIALISATION);
                                // Wipes the default shared preferences entirely, after the named
                                // keys above were cleared through the factory's preferences.
                                PreferenceManager.getDefaultSharedPreferences(VendorHomeActivity.this).edit().clear().apply();
                                // LoginActivity is started before this activity finishes, so the
                                // login screen is already opening when this one closes.
                                startActivity(new Intent(VendorHomeActivity.this, LoginActivity.class));
                                VendorHomeActivity.this.finish();
                                Runtime.getRuntime().gc();
                            }
                        } catch (Exception ex) {
                            // Anything thrown after the preference edits leaves those edits in
                            // place, since this catch only closes the progress dialog.
                            try {
                                mProgressDialog.dismiss();
                            } catch (Exception exc) {
                            }
                        }
                    } else {
                        // A null result offers the retry dialog, whose Retry reruns triggerLogout
                        // and so rereads car_id.
                        Toast.makeText(VendorHomeActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        showDialogForRetry();
                    }
                }

            });
            // The vendor id is the task's single parameter.
            vendorLogoutAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vendorId);
        } else {
            dismissProgress();
        }
    }

    /**
     * Retry dialog used only by logout; Retry calls triggerLogout again, which shows the progress
     * dialog anew.
     */
    private void showDialogForRetry() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.server_unreachable)).setCancelable(true);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    triggerLogout();
                }
            });
            AlertDialog alert = builder.create();
            if (!isFinishing()) {
                alert.show();
            }
        } catch (Exception ex) {}
    }

    /**
     * Back works as quitting the app. It opens the home screen, finishes this activity and then
     * ends the whole process with System.exit(0), so any request still in flight is dropped.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        Runtime.getRuntime().gc();
        System.exit(0);
    }

    /**
     * Swallows any exception, so callbacks can call it even when the field is still null or the
     * dialog is already gone.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception exc) {
        }

    }

    /**
     * Unregistering before super.onPause stops bus results from being handled while the screen is
     * not in front. onResume registers the activity again.
     */
    @Override
    protected void onPause() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    /**
     * A posted VendorLogoutEvent starts logout through this handler. This path skips the
     * confirmation dialog and the network and state checks of the logout button.
     */
    @Subscribe
    public void onEvent(VendorLogoutEvent vendorLogoutEvent) {
        LanbeBexLogger.getInstance().getLog().info("Inside VendorLogoutEvent vendor trigger logout");
        triggerLogout();
    }

    /**
     * Receives the body posted by the allocation branch's onResponse. EventBus chooses this
     * handler by the argument type.
     */
    @Subscribe
    public void onEvent(DutiesForBiddingModel dutiesForBiddingList) {
        if (dutiesForBiddingList != null) {
            Intent intent = new Intent(this, VendorDutyList.class);
            intent.putExtra("duty_list", dutiesForBiddingList);
            startActivity(intent);
        }
    }

    /**
     * Receives the profile body posted by the vendor-detail branch. Under EventBus's default
     * thread mode it runs on the posting thread, which here is the Retrofit callback thread.
     */
    @Subscribe
    public void onEvent(VendorProfileDetail vendorProfile) {
        LanbeBexLogger.getInstance().getLog().info("VendorHomeActivity::apiSuccess::getProfileInformation");
        if (vendorProfile != null) {
            Intent intent = new Intent(this, VendorProfile.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("profile", vendorProfile);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
