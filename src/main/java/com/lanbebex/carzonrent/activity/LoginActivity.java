/*
 * Runs the sign-in screen for chauffeur login, vendor login, device registration and the start of
 * onboarding. Buttons bound through ButterKnife open dialogs or start Retrofit calls. On P and
 * earlier the device is identified by IMEI, SIM serial and hardware serial; on Q and later the
 * ANDROID_ID is sent in those places. Chauffeur and registration callbacks post their results to
 * EventBus, and the @Subscribe onEvent overloads turn them into preference writes, database
 * cleanup and navigation; vendor login handles its JSON reply directly in its listener. These
 * overloads are registered only between onResume and onPause. Fields such as loginTriggered,
 * dialog, car_no, handoverOTP and mProgressDialog carry state between dialogs, callbacks and retry
 * paths.
 */
package com.lanbebex.carzonrent.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.aynctask.VendorLoginAsyncTask;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.ApplicationConfigurations;
import com.lanbebex.carzonrent.model.CityInfo;
import com.lanbebex.carzonrent.model.LoginResponse;
import com.lanbebex.carzonrent.model.MakeModel;
import com.lanbebex.carzonrent.model.OnBoardCar;
import com.lanbebex.carzonrent.model.OnBoardChauffeur;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.model.OnBoardVendor;
import com.lanbebex.carzonrent.model.StaticDataForVendorOnBoarding;
import com.lanbebex.carzonrent.storage.SharedPreference;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.CustomDialog2;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.util.RequestApiUtility;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnItemSelectedListener so that a spinner selection position is passed straight to
 * changeLanguage. Positions 0 to 4 follow the order of languagenames.
 */
public class LoginActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult. They must stay distinct, or one permission result would be
     * routed to another branch of that switch.
     */
    public static final int REQUEST_PHONE_STATE = 101;
    private static final int BACKGROUND_PERMISSION_REQUEST = 103;
    /**
     * Shared by makeLogin and locationPopupDialogue, so both request the same background-location
     * permission under BACKGROUND_PERMISSION_REQUEST.
     */
    private static String[] BACKGROUND_PERMISSIONS = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    private static final int PERMISSION_READ_STATE = 102;

    /**
     * Selectors handed to showDialogForRetry so the Retry button re-runs the step that failed.
     * Chauffeur login uses the literal 0 instead of a field. The values must match the branches in
     * showDialogForRetry.
     */
    private int methodLoginAsVendor = 1, methodRegistration = 2, methodOnBoard = 3;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * mUserName and mPassword are filled by the vendor dialog and read again by loginForVendor,
     * including when it is repeated from the retry dialog. car_no is kept so that a registration
     * retry and the PERMISSION_READ_STATE result can reuse the number typed earlier.
     */
    private String mUserName, mPassword, car_no;
    private EventBus mEventBus;
    private ProgressDialog mProgressDialog;
    /**
     * Set only when the registration dialog's OTP field is not blank. It is cleared in the
     * registration onResponse but not in onFailure, so a retry after a network failure sends the
     * same OTP again.
     */
    private String handoverOTP;
    /**
     * Guards makeLogin against starting a second chauffeur login while one is in flight. It is set
     * just before the call is enqueued and reset first thing in both Retrofit callbacks.
     */
    private boolean loginTriggered = false;
    /**
     * One field holds whichever dialog was created last: registration, vendor login or
     * saved-profile choice. Click handlers dismiss through this field, so opening a new dialog
     * replaces the reference the earlier handlers would use.
     */
    private AlertDialog dialog = null;
    /**
     * Static, so its value is shared by every LoginActivity instance. onBoardSubmit sets it and
     * onEvent(StaticDataForVendorOnBoarding) sends it as the "user" extra. onDestroy and
     * finishActivity set it to null, and a later instance sees that until onBoardSubmit assigns it
     * again.
     */
    private static String onBoardType = "on_board_chauffeur";

    @BindView(R.id.loginPageScrollView)
    ScrollView loginPageScrollView;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.onboard_show_options)
    Button showOnboardOptions;
    @BindView(R.id.card_onboarding)
    View cardOnBoarding;
    @BindView(R.id.chauffeurRegister)
    Button chauffeurRegister;

    TextView promotext1, promotext2, promotext3;
    Locale locale;
    /**
     * Order matches the switch in changeLanguage: index 0 is English and index 4 is Telugu, so
     * reordering this array changes which locale a spinner position selects.
     */
    String[] languagenames = {"ENGLISH", "HINDI", "KANNADA", "TAMIL", "TELGU"};


    /**
     * Drops the references this activity holds before the framework tears it down. Because
     * onBoardType is static, nulling it here also affects any LoginActivity created later.
     */
    @Override
    protected void onDestroy() {
        mEventBus = null;
        dialog = null;
        mLanbeBexFactory = null;
        mProgressDialog = null;
        mUserName = null;
        mPassword = null;
        car_no = null;
        onBoardType = null;
        super.onDestroy();
    }

    /**
     * Used right after starting the next screen. It nulls fields, including the ButterKnife-bound
     * views and mLanbeBexFactory, finishes the activity and then asks the runtime for a garbage
     * collection. Code that runs on this instance after the call must not touch those nulled
     * fields.
     */
    private void finishActivity() {
        dialog = null;
        mLanbeBexFactory = null;
        mProgressDialog = null;
        mUserName = null;
        mPassword = null;
        car_no = null;
        onBoardType = null;
        radioGroup = null;
        cardOnBoarding = null;
        showOnboardOptions = null;
        loginPageScrollView = null;
        finish();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the first layout pass already uses
        // the full window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        findViewById(R.id.innerLayout).setBackgroundColor(getResources().getColor(R.color.white_pressed));

        // Binding must follow setContentView; otherwise the @BindView fields stay unset and the
        // @OnClick handlers are never attached.
        ButterKnife.bind(this);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        // Runs on every creation of the login screen. It wipes stored preferences and cancels
        // every WorkManager job before any new login writes its own values in
        // onEvent(LoginResponse) or loginForVendor.
        LanbeBexUtility.clearAllPreferences(this);
        WorkManager.getInstance(this).cancelAllWork();
        // On Q and later, registration sends the ANDROID_ID rather than IMEI and SIM data, so the
        // button is relabelled to match that flow.
        if (!isPreQ()) {
            chauffeurRegister.setText("Register Device");
        }

        // The background-location disclosure is shown while the first-launch flag is still false.
        // Its close icon sets the flag to true on Q and later, so the popup appears on each
        // creation until it has been closed that way once.
        if (!SharedPreference.getInstance(this).getIsAppLaunchFirstTime()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                locationPopupDialogue();
            }
        }
        // Writes the ANDROID_ID to the debug log under a fixed tag, the same value getAndroidID
        // returns.
        Log.d("DFGDGDF", "onCreate: "+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        askNotificationPermission();
    }


    /**
     * Registered as a field initialiser, so registration happens during construction, before the
     * activity is started, as registerForActivityResult requires. The result callback is empty, so
     * granting or denying notifications changes nothing on this screen.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    private void askNotificationPermission() {
        // This is only necessary for API Level > 32 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_DENIED) {
                // The permission is requested only when the system does not suggest showing a
                // rationale. After a denial that makes shouldShowRequestPermissionRationale return
                // true, this path asks nothing.
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }
    /**
     * Builds the registration dialog from register_dialog_layout. On Q and later it also shows the
     * ANDROID_ID so it can be read out for registration. The submit button stores the OTP and car
     * number, runs registration, then dismisses through the shared dialog field, which is assigned
     * below before any click can occur.
     */
    @OnClick(R.id.btnRegister)
    public void showRegistrationForm() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            final View view = inflater.inflate(R.layout.register_dialog_layout, null);
            builder.setView(view);
            final EditText carNumField = view.findViewById(R.id.inputCarRegNumber);
            final EditText inputHandoverOTP = view.findViewById(R.id.inputHandoverOTP);
            if (!isPreQ()){
                TextView txtId = view.findViewById(R.id.txt_android_id);
                txtId.setVisibility(View.VISIBLE);
                txtId.setText("Your Device ID is: "+getAndroidID());
            }

            final Button button = view.findViewById(R.id.btnCarRegisterSubmit);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank OTP field leaves handoverOTP unchanged. That is normally null,
                    // because every HTTP response to an earlier registration cleared it.
                    if (inputHandoverOTP.getText().toString().trim().length() > 0) {
                        handoverOTP = inputHandoverOTP.getText().toString().trim();
                    }
                    // The car number is taken untrimmed, so surrounding spaces are sent as typed.
                    // An empty value is rejected later in registerationNew, after the SIM check.
                    car_no = String.valueOf(carNumField.getText());
                    registration(car_no);
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            // Showing a dialog for an activity that is already finishing can fail because its
            // window token is no longer valid; the guard skips show in that case.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID from the application context. The result can be null, and
     * every caller either checks for null or converts it to an empty string.
     */
    private String getAndroidID(){
        return Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Sends the user to the home screen, releases fields through finishActivity, then ends the
     * whole process with System.exit(0). Nothing after that call runs, and no other activity of
     * the app stays alive.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishActivity();
        System.exit(0);
    }

    /**
     * On P and earlier, reading the IMEI needs READ_PHONE_STATE. Without it, this method requests
     * the permission and returns, and the PERMISSION_READ_STATE branch of
     * onRequestPermissionsResult repeats the remaining steps using the stored car_no. If no device
     * id can be read, the toast differs between pre-Q and Q and later.
     */
    private void registration(String car_no) {
        if (isPreQ()) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_READ_STATE
                );
                return;
            }
        }
        // Fills the imei field. Afterwards it is never null, only possibly empty, because
        // getImeiOrAndroidID converts null to "".
        getImeiOrAndroidID();
        if (imei != null && !imei.isEmpty()) {
            registerationNew(car_no);
        } else {
            if (isPreQ()) {
                Toast.makeText(this, R.string.imei_not_supported, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.unable_fetch_device_id, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared by registration, registerationNew and the permission callback. Chauffeur login reads
     * its identifiers into locals instead and does not use this field.
     */
    String imei;

    /**
     * Chooses the identifier by API level and normalises null to an empty string, so the callers'
     * isEmpty check covers both the missing and the unreadable case.
     */
    private void getImeiOrAndroidID() {
        if (isPreQ()) {
            imei = LanbeBexUtility.getDeviceId(this);
            LanbeBexLogger.getInstance().getLog().info("LoginActivity:: Pre-Q Device");
        } else {
            imei = getAndroidID();
            LanbeBexLogger.getInstance().getLog().info("LoginActivity:: Q onwards Device");
        }
        if (imei == null) {
            imei = "";
        }
    }

    /**
     * True for API 28 and below. Every IMEI, SIM and permission branch in this class depends on
     * this single check. For example, an API 29 device takes the ANDROID_ID path everywhere.
     */
    private boolean isPreQ() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    /**
     * Validates input, shows progress and sends the registration request. A successful non-null
     * body is posted to the bus and handled by onEvent(AcknowledgeMessage). An HTTP error or a
     * network failure shows server_unreachable and offers a retry with methodRegistration. Both
     * outcomes are handled only while the activity is subscribed.
     */
    public void registerationNew(String car_no) {
        String simVal = null;
        // Only pre-Q devices need a SIM serial, because it becomes the third value of the request.
        // On Q and later, simVal stays null and is not used.
        if (isPreQ()) {
            simVal = LanbeBexUtility.getSimSerial(this);
            if (simVal == null || simVal.isEmpty()) {
                Toast.makeText(this, R.string.unable_find_sim_card, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (car_no.isEmpty()) {
            Toast.makeText(this, R.string.enter_car_number, Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog is created lazily and then reused by every flow on this screen, each
        // of which replaces its message before showing it.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        // show can throw when the window is no longer valid; any exception is ignored so the
        // request still goes out.
        try {
            mProgressDialog.setMessage(getString(R.string.registration_progress));
            mProgressDialog.show();
        } catch (Exception ignored) {
        }
        mLanbeBexFactory.trackEvent("Login Screen", "Registration", "Chauffeur");
        // The third argument depends on the API level. On Q and later, the ANDROID_ID is sent
        // again. For example, an id "abc" gives car_no, "abc", "abc" and the OTP. On pre-Q
        // devices, the SIM serial is sent in that position instead.
        String jsonRequest = RequestApiUtility.getJsonRequestForRegisterDriverMobile(car_no, imei, !isPreQ() ? imei : simVal, handoverOTP);
        // When the request builder returns null, no call is made and no toast is shown.
        if (jsonRequest != null) {
            RequestBody mJsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest);
            Call<AcknowledgeMessage> acknowledgeMessageCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).registerDriverMobile(mJsonBody);
            LanbeBexLogger.getInstance().getLog().info("LoginActivity:: Duty Event: Reject");
            try {
                mProgressDialog.setMessage(getString(R.string.registration_progress));
                mProgressDialog.show();
            } catch (Exception ignored) {
            }
            acknowledgeMessageCall.enqueue(new Callback<AcknowledgeMessage>() {
                @Override
                public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                    // Cleared for any HTTP response, successful or not, so the next registration
                    // only carries an OTP if one is typed again.
                    handoverOTP = null;
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ignored) {

                    }
                    // Results are acted on only while the bus is registered, that is between
                    // onResume and onPause. A response that arrives while the activity is paused
                    // is dropped without a toast or a retry dialog.
                    if (mEventBus != null && mEventBus.isRegistered(LoginActivity.this)) {
                        if (response.isSuccessful() && response.body() != null) {
                            LanbeBexLogger.getInstance().getLog().info("LoginActivity::registerDriverMobile::" + response.body());
                            // postSticky also keeps the body as the bus's latest sticky event of
                            // its type. The @Subscribe methods here are not marked sticky, so they
                            // receive it only through this immediate delivery.
                            mEventBus.postSticky(response.body());
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                            // Wrapped so that a failure to show the retry dialog, for example
                            // while the activity is closing, does not surface from the callback.
                            try {
                                mLanbeBexFactory.trackEvent("API Error", "RegisterDriverMobile", getString(R.string.server_unreachable));
                                showDialogForRetry(methodRegistration);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ignored) {

                    }
                    if (mEventBus != null && mEventBus.isRegistered(LoginActivity.this)) {
                        Toast.makeText(LoginActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        try {
                            mLanbeBexFactory.trackEvent("API Error", "RegisterDriverMobile", t.getMessage());
                            showDialogForRetry(methodRegistration);
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Non-cancelable so the back key cannot dismiss the progress while a request is running. The
     * default message is overwritten by every caller before show.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * The checks run in order: READ_PHONE_STATE on pre-Q devices, background location on Q and
     * later, then the loginTriggered guard. A missing permission triggers a request and a return.
     * onRequestPermissionsResult only shows a toast for these codes, so the user has to tap Login
     * again after granting.
     */
    @OnClick(R.id.btnLogin)
    public void makeLogin() {
        if (isPreQ()) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_PHONE_STATE);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "All the time permission not granted", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, BACKGROUND_PERMISSIONS, BACKGROUND_PERMISSION_REQUEST);
                return;
            }
        }
        if (!loginTriggered) {
            String androidDeviceSerialNo = null;
            String imeiVal = null;
            String simVal = null;
            // Pre-Q devices gather SIM serial, IMEI and hardware serial. Q and later gather only
            // the ANDROID_ID, which fills all three identifier slots of the request.
            if (isPreQ()) {
                simVal = LanbeBexUtility.getSimSerial(this);
                imeiVal = LanbeBexUtility.getDeviceId(this);
                androidDeviceSerialNo = LanbeBexUtility.getDeviceSerialNumber();
                LanbeBexLogger.getInstance().getLog().info("LoginActivity::loginDriverMobile:: imei: " + imeiVal);
            } else {
                imeiVal = getAndroidID();
                LanbeBexLogger.getInstance().getLog().info("LoginActivity::loginDriverMobile:: androidID: " + imeiVal);
            }
            if (mLanbeBexFactory == null) {
                mLanbeBexFactory = (LanbeBexFactory) getApplication();
            }
            String jsonRequest;
            // On pre-Q devices the IMEI must be non-null, and the SIM serial and hardware serial
            // must be non-empty. Each missing value shows its own toast and stops before
            // loginTriggered is set, so the login can be tried again straight away.
            if (isPreQ()) {
                if (imeiVal != null) {
                    if (simVal != null && !simVal.isEmpty()) {
                        if (androidDeviceSerialNo != null && !androidDeviceSerialNo.isEmpty()) {
                            LanbeBexLogger.getInstance().getLog().info("LoginActivity::loginDriverMobile:: imei error: " + imeiVal + " " + simVal + " " + androidDeviceSerialNo);
                            // The version code 124 and the version name are fixed arguments here,
                            // not read from the package.
                            jsonRequest = getJsonRequestForChauffeurLogin(imeiVal, simVal, 124, "1.0.0.24", androidDeviceSerialNo);
                        } else {
                            Toast.makeText(this, R.string.unable_fetch_device_id, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(this, R.string.unable_find_sim_card, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, R.string.unable_fetch_device_id, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (imeiVal != null) {
                    LanbeBexLogger.getInstance().getLog().info("LoginActivity::loginDriverMobile:: androidID error");
                    // On Q and later the same ANDROID_ID fills IMEINumber, SimCardSerialNumber and
                    // AndroidDeviceSerialNo. For example, an id "abc" is sent three times.
                    jsonRequest = getJsonRequestForChauffeurLogin(imeiVal, imeiVal, 124, "1.0.0.24", imeiVal);
                } else {
                    Toast.makeText(this, R.string.unable_fetch_device_id, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // jsonRequest is null only when getJsonRequestForChauffeurLogin caught a
            // JSONException; that case shows unknown_error_found and leaves loginTriggered false.
            if (jsonRequest != null) {
                // Set before enqueue so that further taps while this call is in flight fall
                // through the guard and do nothing.
                loginTriggered = true;
                LanbeBexLogger.getInstance().getLog().info("Login_Chauffeur::JSON::" + jsonRequest);

                RequestBody mJsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest);
                Call<LoginResponse> loginResponseCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).getLoginForChauffeur(mJsonBody);
                if (mProgressDialog == null) {
                    initializeProgressDialog();
                }
                try {
                    mProgressDialog.setMessage(getString(R.string.login_porgress));
                    mProgressDialog.show();
                } catch (Exception ignored) {
                }
                mLanbeBexFactory.trackEvent("Login Screen", "Login Action", "Chauffeur");
                loginResponseCall.enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                        // Reset before any other check, so the login can run again even when the
                        // result is ignored because the activity is paused.
                        loginTriggered = false;
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        // A successful non-null LoginResponse goes to onEvent(LoginResponse). An
                        // HTTP error only shows a toast and logs the event, with no retry dialog,
                        // unlike the network-failure path below.
                        if (mEventBus != null && mEventBus.isRegistered(LoginActivity.this)) {
                            if (response.isSuccessful() && response.body() != null) {
                                LanbeBexLogger.getInstance().getLog().info("onResponse" + response.body().toString());
                                mEventBus.postSticky(response.body());
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "LoginAsChauffeur", getString(R.string.server_unreachable));
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                        loginTriggered = false;
                        try {
                            Log.d("HTTPError", "onFailure: "+t.getMessage()+" Res:- "+call.toString());
                            mProgressDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        if (mEventBus != null && mEventBus.isRegistered(LoginActivity.this)) {
                            // A network failure is posted as the Integer 0. onEvent(Integer) then
                            // shows server_unreachable and a retry dialog whose button calls
                            // makeLogin again.
                            mEventBus.postSticky(0);
                            mLanbeBexFactory.trackEvent("API Error", "LoginAsChauffeur", t.getMessage());
                        }
                    }
                });
            } else {
                Toast.makeText(this, R.string.unknown_error_found, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Asks the user to update. The positive button opens the app's store page through the market
     * scheme and falls back to a web URL when no activity can handle that scheme. Cancel only
     * closes the dialog.
     */
    private void showDialogForVersion() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.app_needs_update).setCancelable(true);
        builder.setPositiveButton(R.string.update_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog alert = builder.create();
        if (!LoginActivity.this.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Plays a scale animation on the vendor button and shows the username and password dialog.
     * Submit copies both fields into mUserName and mPassword, runs loginForVendor and dismisses
     * through the shared dialog field, so the retry dialog can repeat the login with the same
     * values.
     */
    @OnClick(R.id.vendorLogin)
    public void showLoginFormForVendor() {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        findViewById(R.id.vendorLogin).startAnimation(myAnim);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            final View view = inflater.inflate(R.layout.login_dialog_layout_vendor, null);
            builder.setView(view);

            final EditText userName = view.findViewById(R.id.inputUserName);
            final EditText password = view.findViewById(R.id.inputPassword);
            final CheckBox showPassword = view.findViewById(R.id.showPassword);

            final Button button = view.findViewById(R.id.btnCarRegisterSubmit);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUserName = String.valueOf(userName.getText());
                    mPassword = String.valueOf(password.getText());
                    loginForVendor();
                    dialog.dismiss();
                }
            });
            showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the password as plain text, unchecked masks it.
                    if (isChecked) {
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });

            dialog = builder.create();
            if (!LoginActivity.this.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Validates in order: username not empty, password not empty, password parseable by
     * Integer.valueOf. For example, "1234" or "-5" passes, while "12a4" or "99999999999", which
     * exceeds the int range, shows invalid_password. It then runs VendorLoginAsyncTask on the
     * thread pool with the two strings and handles the JSON reply in the listener.
     */
    private void loginForVendor() {
        if (mUserName == null || mUserName.isEmpty()) {
            Toast.makeText(this, R.string.user_name_missing, Toast.LENGTH_SHORT).show();
        } else if (mPassword == null || mPassword.isEmpty()) {
            Toast.makeText(this, R.string.password_missing, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Integer.valueOf(mPassword);
            } catch (Exception e) {
                Toast.makeText(this, R.string.invalid_password, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            try {
                mProgressDialog.setMessage(getString(R.string.login_porgress));
                mProgressDialog.show();
            } catch (Exception ignored) {
            }
            mLanbeBexFactory.trackEvent("Login Screen", "Login Action", "Vendor");
            new VendorLoginAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                @Override
                public void onResponseReceived(Object responseObj, String methodName) {
                    if (responseObj != null){
                        Log.d("Json Response", responseObj.toString());
                    }
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    // The vendor path never sets loginTriggered; resetting it here also clears the
                    // chauffeur login guard.
                    loginTriggered = false;
                    if (responseObj != null) {
                        try {
                            // A reply that is not a JSONObject throws ClassCastException, and a
                            // missing "error_message" key throws JSONException. Both reach the
                            // catch below, which shows a toast and the vendor retry dialog.
                            JSONObject response = (JSONObject) responseObj;
                            String errorMessage = response.getString("error_message");
                            // The string "null" counts as no error, which is what org.json
                            // getString returns for a JSON null value.
                            if (errorMessage != null && !"null".equals(errorMessage)) {
                                // "Invalid App Version", compared without regard to case, opens
                                // the update dialog instead of a toast. Any other message is shown
                                // as it is.
                                if (errorMessage.equalsIgnoreCase("Invalid App Version")) {
                                    showDialogForVersion();
                                } else {
                                    Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // On success, the first row of each onboarding table is deleted.
                                // Only that one row per table is removed, and a null DAO or an
                                // empty table is skipped.
                                Dao<OnBoardProfile, Integer> onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();
                                Dao<OnBoardCar, Integer> onBoardCarDao = mLanbeBexFactory.getOnBoardCarDao();
                                Dao<OnBoardVendor, Integer> onBoardVendorDao = mLanbeBexFactory.getOnBoardVendorDao();
                                Dao<OnBoardChauffeur, Integer> onBoardChauffeurDao = mLanbeBexFactory.getOnBoardChauffeurDao();
                                if (onBoardProfileDao != null && onBoardProfileDao.queryForAll().size() > 0) {
                                    onBoardProfileDao.delete(onBoardProfileDao.queryForAll().get(0));
                                }
                                if (onBoardCarDao != null && onBoardCarDao.queryForAll().size() > 0) {
                                    onBoardCarDao.delete(onBoardCarDao.queryForAll().get(0));
                                }
                                if (onBoardVendorDao != null && onBoardVendorDao.queryForAll().size() > 0) {
                                    onBoardVendorDao.delete(onBoardVendorDao.queryForAll().get(0));
                                }
                                if (onBoardChauffeurDao != null && onBoardChauffeurDao.queryForAll().size() > 0) {
                                    onBoardChauffeurDao.delete(onBoardChauffeurDao.queryForAll().get(0));
                                }
                                LanbeBexLogger.getInstance().getLog().info("Vendor login successful::Removing chauffeur/vendor onBoarding details");
                                // These reads happen after the deletions above. If car_vendor_id,
                                // cars_under_vendor or car_vendor_city_id is missing or has the
                                // wrong type, the catch shows the retry dialog with the onboarding
                                // rows already removed.
                                String carVendorID = response.getString("car_vendor_id");
                                JSONArray carVendor = response.getJSONArray("cars_under_vendor");
                                // Each preference write uses its own edit and apply, so the values
                                // are committed one by one rather than as a single batch.
                                mLanbeBexFactory.getPreferences().edit().putString("vendor_cars", String.valueOf(carVendor)).apply();
                                mLanbeBexFactory.getPreferences().edit().putString("car_id", carVendorID).apply();
                                mLanbeBexFactory.getPreferences().edit().putBoolean("vendor_login", true).apply();
                                mLanbeBexFactory.getPreferences().edit().putInt("car_vendor_city_id", response.getInt("car_vendor_city_id")).apply();
                                mLanbeBexFactory.getPreferences().edit().putString("vendor_username", mUserName).apply();
                                mLanbeBexFactory.getPreferences().edit().putString("vendor_password", mPassword).apply();

                                // optBoolean returns false when the key is absent, so the flag is
                                // written only when the server sends true. A false value leaves
                                // any stored value unchanged.
                                if(response.optBoolean("Is_register_chauffeur")){
                                    mLanbeBexFactory.getPreferences().edit().putBoolean("Is_register_chauffeur", response.getBoolean("Is_register_chauffeur")).apply();
                                }
                                // The vendor home screen is started before finishActivity nulls
                                // the fields, so no field is read after this point.
                                startActivity(new Intent(LoginActivity.this, VendorHomeActivity.class));
                                finishActivity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "Something wrong happened. Please try again!!!", Toast.LENGTH_SHORT).show();
                            showDialogForRetry(methodLoginAsVendor);
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        showDialogForRetry(methodLoginAsVendor);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUserName, mPassword);
        }
    }

    /**
     * @param methodFrom methodFrom 0 -> Login as Chauffeur,
     *                   methodFrom 1 -> Login as Vendor,
     *                   methodFrom 2 -> Registration as Chauffeur,
     *                   methodFrom 3 -> On-boarding
     */
    private void showDialogForRetry(final int methodFrom) {
        // Logs the selector and shows a cancelable "Try again" prompt with a single Retry button
        // that re-runs the matching step. A value that matches no branch makes the button do
        // nothing. Errors while building or showing the dialog are only logged.
        LanbeBexLogger.getInstance().getLog().info("showDialogForRetry::methodFrom::" + methodFrom);
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Try again!!!").setCancelable(true);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    if (methodFrom == 0) {
                        makeLogin();
                    } else if (methodFrom == 2) {
                        // Reuses the stored car_no, so on pre-Q devices the phone-state permission
                        // check runs again before anything is sent.
                        registration(car_no);
                    } else if (methodFrom == 1) {
                        loginForVendor();
                    } else if (methodFrom == 3) {
                        onBoard();
                    }
                }
            });
            final AlertDialog alert = builder.create();
            if (!LoginActivity.this.isFinishing()) {
                alert.show();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Login Retry dialog crash::" + e);
        }
    }

    /**
     * Reveals the onboarding card and hides the button that opened it. The scroll is posted so it
     * runs after the layout pass has applied the new visibility; scrolling at once would use the
     * old content height.
     */
    @OnClick(R.id.onboard_show_options)
    public void showOnboardingOptions() {
        cardOnBoarding.setVisibility(View.VISIBLE);
        showOnboardOptions.setVisibility(View.GONE);
        loginPageScrollView.post(new Runnable() {
            @Override
            public void run() {
                loginPageScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Maps the checked radio button to onBoardType and continues with checkProfileEntry.
     * getCheckedRadioButtonId returns -1 when nothing is checked, which lands in default and only
     * shows a toast.
     */
    @OnClick(R.id.onboard_submit)
    public void onBoardSubmit() {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        switch (selectedId) {
            case R.id.vendorOnBoard:
                LanbeBexLogger.getInstance().getLog().info("on_board_vendor selected");
                mLanbeBexFactory.trackEvent("Login Screen", "On-Board", "Vendor");
                onBoardType = "on_board_vendor";
                checkProfileEntry();
                break;
            case R.id.chauffeurOnBoard:
                LanbeBexLogger.getInstance().getLog().info("on_board_chauffeur selected");
                mLanbeBexFactory.trackEvent("Login Screen", "On-Board", "Chauffeur");
                onBoardType = "on_board_chauffeur";
                checkProfileEntry();
                break;
            default:
                Toast.makeText(this, "Please select either of the option", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Swallows any exception from dismiss, including one caused by mProgressDialog still being
     * null when no flow has created it yet.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the static onboarding data: cities, make and model list, and page counts. A non-null
     * body is posted without sticky to onEvent(StaticDataForVendorOnBoarding). A null body shows a
     * toast. A network failure shows a toast and a retry with methodOnBoard, and it does so
     * whether or not the bus is registered.
     */
    private void onBoard() {
        LanbeBexLogger.getInstance().getLog().info("onBoard");
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        try {
            mProgressDialog.setMessage("Fetching data for onboarding");
            mProgressDialog.show();
        } catch (Exception ignored) {
        }
        Call<StaticDataForVendorOnBoarding> call = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).getStaticDataForVendorOnBoarding();
        call.enqueue(new Callback<StaticDataForVendorOnBoarding>() {
            @Override
            public void onResponse(@NonNull Call<StaticDataForVendorOnBoarding> call, @NonNull Response<StaticDataForVendorOnBoarding> response) {
                dismissProgress();
                if (mEventBus != null && mEventBus.isRegistered(LoginActivity.this)) {
                    if (response != null && response.body() != null) {
                        mEventBus.post(response.body());
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        mLanbeBexFactory.trackEvent("API Error", "GetStaticDataForVendorOnboarding", getString(R.string.server_unreachable));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<StaticDataForVendorOnBoarding> call, @NonNull Throwable t) {
                dismissProgress();
                LanbeBexLogger.getInstance().getLog().info("onBoard::Not internet available::");
                Toast.makeText(LoginActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                mLanbeBexFactory.trackEvent("API Error", "GetStaticDataForVendorOnboarding", t.getMessage());
                showDialogForRetry(methodOnBoard);
            }
        });
    }

    /**
     * If a saved onboarding profile exists, shows a dialog offering RESUME, which keeps the saved
     * rows, or START, which deletes them first. Both continue to onBoard. With no saved profile it
     * goes straight to onBoard. Any exception from the queries is printed, and then no dialog
     * opens and onBoard is not called.
     */
    private void checkProfileEntry() {
        LanbeBexLogger.getInstance().getLog().info("checkProfileEntry");
        try {
            final Dao<OnBoardProfile, Integer> onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();
            List<OnBoardProfile> onBoardProfileList = onBoardProfileDao.queryForAll();
            if (onBoardProfileList != null && onBoardProfileList.size() > 0) {
                LanbeBexLogger.getInstance().getLog().info("checkProfileEntry::onBoardProfileList::size is greater than 0");
                final Dao<OnBoardVendor, Integer> onBoardVendorDao = mLanbeBexFactory.getOnBoardVendorDao();
                final Dao<OnBoardChauffeur, Integer> onBoardChauffeurDao = mLanbeBexFactory.getOnBoardChauffeurDao();
                final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                builder.setCancelable(true);
                View view = null;
                if (inflater != null) {
                    view = inflater.inflate(R.layout.on_board_profile, null);
                }
                if (view != null) {
                    TextView resume = view.findViewById(R.id.resume);
                    TextView start = view.findViewById(R.id.start);
                    TextView messageView = view.findViewById(R.id.message_view);
                    // A positive vendor-chauffeur id picks the chauffeur wording. The vendor check
                    // below is always followed by the chauffeur check, and every branch of that
                    // check sets resume visibility and text again, so what is shown depends only
                    // on the chauffeur row.
                    if (onBoardProfileList.get(0).getVendorChauffeurId() > 0) {
                        LanbeBexLogger.getInstance().getLog().info("checkProfileEntry::getVendorChauffeurId::size is greater than 0");
                        if (onBoardVendorDao != null) {
                            List<OnBoardVendor> onBoardVendorList = onBoardVendorDao.queryForAll();
                            if (onBoardVendorList.size() > 0) {
                                // All six vendor step states must equal "Completed" to hide
                                // RESUME. For example, five completed states and a pending
                                // agreement state keep RESUME visible.
                                if (onBoardVendorList.get(0).getPanCardState() != null && "Completed".equals(onBoardVendorList.get(0).getPanCardState())
                                        && onBoardVendorList.get(0).getAgreementState() != null && "Completed".equals(onBoardVendorList.get(0).getAgreementState())
                                        && onBoardVendorList.get(0).getRevenueSharingState() != null && "Completed".equals(onBoardVendorList.get(0).getRevenueSharingState())
                                        && onBoardVendorList.get(0).getPanCardFormState() != null && "Completed".equals(onBoardVendorList.get(0).getPanCardFormState())
                                        && onBoardVendorList.get(0).getCancelChequeState() != null && "Completed".equals(onBoardVendorList.get(0).getCancelChequeState())
                                        && onBoardVendorList.get(0).getVendorAddressState() != null && "Completed".equals(onBoardVendorList.get(0).getVendorAddressState())) {
                                    view.findViewById(R.id.resume).setVisibility(View.GONE);
                                    messageView.setText("Already one profile is uploaded for chauffeur.\n\nPress START to start new onboarding");
                                } else {
                                    view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                                    messageView.setText("Already one profile is uploaded for chauffeur.\n\nPress START to start new onboarding");
                                }
                            } else {
                                view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                                messageView.setText("Already one profile is uploaded for chauffeur.\n\nPress START to start new onboarding");
                            }
                        } else {
                            view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                            messageView.setText("Press RESUME to continue the onboarding profile of chauffeur.\n\nPress START to start new onboarding");
                        }
                        if (onBoardChauffeurDao != null) {
                            List<OnBoardChauffeur> onBoardChauffeurList = onBoardChauffeurDao.queryForAll();
                            if (onBoardChauffeurList.size() > 0) {
                                // Five chauffeur step states must all equal "Completed" before the
                                // city rule below is applied. Any other value, a missing row or a
                                // null DAO keeps RESUME visible.
                                if (onBoardChauffeurList.get(0).getDriveImageState() != null && "Completed".equals(onBoardChauffeurList.get(0).getDriveImageState())
                                        && onBoardChauffeurList.get(0).getChauffeurAddressState() != null && "Completed".equals(onBoardChauffeurList.get(0).getChauffeurAddressState())
                                        && onBoardChauffeurList.get(0).getDriverResumeState() != null && "Completed".equals(onBoardChauffeurList.get(0).getDriverResumeState())
                                        && onBoardChauffeurList.get(0).getPoliceVerificationState() != null && "Completed".equals(onBoardChauffeurList.get(0).getPoliceVerificationState())
                                        && onBoardChauffeurList.get(0).getLicenseState() != null && "Completed".equals(onBoardChauffeurList.get(0).getLicenseState())) {
                                    // When LanbeBexUtility.contains returns true for the profile's
                                    // city, the commercial badge state must also be "Completed"
                                    // before RESUME is hidden. For any other city, the five states
                                    // are enough.
                                    if (LanbeBexUtility.contains(onBoardProfileList.get(0).getCity())) {
                                        if (onBoardChauffeurList.get(0).getCommercialBadgeState() != null && "Completed".equals(onBoardChauffeurList.get(0).getCommercialBadgeState())) {
                                            view.findViewById(R.id.resume).setVisibility(View.GONE);
                                            messageView.setText("Already one profile is uploaded for chauffeur.\n\nPress START to start new onboarding");
                                        } else {
                                            view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                                            messageView.setText("Press RESUME to continue the onboarding profile of chauffeur.\n\nPress START to start new onboarding");
                                        }
                                    } else {
                                        view.findViewById(R.id.resume).setVisibility(View.GONE);
                                        messageView.setText("Already one profile is uploaded for chauffeur.\n\nPress START to start new onboarding");
                                    }
                                } else {
                                    view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                                    messageView.setText("Press RESUME to continue the onboarding profile of chauffeur.\n\nPress START to start new onboarding");
                                }
                            } else {
                                view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                                messageView.setText("Press RESUME to continue the onboarding profile of chauffeur.\n\nPress START to start new onboarding");
                            }
                        } else {
                            view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                            messageView.setText("Press RESUME to continue the onboarding profile of chauffeur.\n\nPress START to start new onboarding");
                        }
                    } else if (onBoardVendorDao != null) {
                        LanbeBexLogger.getInstance().getLog().info("checkProfileEntry::onBoardVendors::not null");
                        List<OnBoardVendor> onBoardVendorList = onBoardVendorDao.queryForAll();
                        if (onBoardVendorList.size() > 0) {
                            LanbeBexLogger.getInstance().getLog().info("checkProfileEntry::vendors::size is greater than 0");
                            if (onBoardVendorList.get(0).getPanCardState() != null && "Completed".equals(onBoardVendorList.get(0).getPanCardState())
                                    && onBoardVendorList.get(0).getAgreementState() != null && "Completed".equals(onBoardVendorList.get(0).getAgreementState())
                                    && onBoardVendorList.get(0).getRevenueSharingState() != null && "Completed".equals(onBoardVendorList.get(0).getRevenueSharingState())
                                    && onBoardVendorList.get(0).getPanCardFormState() != null && "Completed".equals(onBoardVendorList.get(0).getPanCardFormState())
                                    && onBoardVendorList.get(0).getCancelChequeState() != null && "Completed".equals(onBoardVendorList.get(0).getCancelChequeState())
                                    && onBoardVendorList.get(0).getVendorAddressState() != null && "Completed".equals(onBoardVendorList.get(0).getVendorAddressState())) {
                                view.findViewById(R.id.resume).setVisibility(View.GONE);
                                messageView.setText("Already one profile is uploaded for vendor.\n\nPress START to start new onboarding");
                            } else {
                                view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                                messageView.setText("Already one profile is uploaded for vendor.\n\nPress START to start new onboarding");
                            }
                        } else {
                            view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                            messageView.setText("Already one profile is uploaded for vendor.\n\nPress START to start new onboarding");
                        }
                    } else {
                        view.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                        messageView.setText("Press RESUME to continue the onboarding profile of vendor.\n\nPress START to start new onboarding");
                    }

                    // RESUME keeps every saved row and fetches the static data again. The
                    // onboarding type sent is the onBoardType chosen in onBoardSubmit.
                    resume.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LanbeBexLogger.getInstance().getLog().info("checkProfileEntry::resumeProfile::selected");
                            dialog.dismiss();
                            onBoard();
                        }
                    });
                    // START deletes the saved profile and the first row of the car, vendor and
                    // chauffeur tables before fetching the data again. If a deletion throws, the
                    // dialog is closed and onBoard is not called.
                    start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LanbeBexLogger.getInstance().getLog().info("checkProfileEntry::startProfileOnBoard::selected");
                            try {
                                Dao<OnBoardCar, Integer> onBoardCarDao = mLanbeBexFactory.getOnBoardCarDao();
                                // Deletes the exact profile object loaded by the outer query, so
                                // the list has to be effectively final for this listener to
                                // capture it.
                                onBoardProfileDao.delete(onBoardProfileList.get(0));
                                if (onBoardCarDao != null && onBoardCarDao.queryForAll().size() > 0) {
                                    onBoardCarDao.delete(onBoardCarDao.queryForAll().get(0));
                                }
                                if (onBoardVendorDao != null && onBoardVendorDao.queryForAll().size() > 0) {
                                    onBoardVendorDao.delete(onBoardVendorDao.queryForAll().get(0));
                                }
                                if (onBoardChauffeurDao != null && onBoardChauffeurDao.queryForAll().size() > 0) {
                                    onBoardChauffeurDao.delete(onBoardChauffeurDao.queryForAll().get(0));
                                }
                                dialog.dismiss();
                                onBoard();
                            } catch (Exception e) {
                                dialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setView(view);
                }
                // If inflation failed, the dialog is built with no view and no buttons and can
                // only be cancelled.
                dialog = builder.create();
                if (!LoginActivity.this.isFinishing()) {
                    dialog.show();
                }
            } else {
                onBoard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background-location and phone-state codes only show a toast, so login has to be tapped
     * again. PERMISSION_READ_STATE repeats registration's remaining steps with the stored car_no.
     * Codes not listed here are passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case BACKGROUND_PERMISSION_REQUEST: {
                // An empty grantResults array means the request was interrupted; no toast is shown
                // in that case.
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this,
                                "Permission Denied", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this,
                                "Permission Granted", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case REQUEST_PHONE_STATE: {
                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Received response for Location permission request.");
                // Any result other than exactly one granted entry, including an empty array, shows
                // Permission Denied.
                if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case PERMISSION_READ_STATE: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    getImeiOrAndroidID();
                    if (imei != null && !imei.isEmpty()) {
                        registerationNew(car_no);
                    } else {
                        if (isPreQ()) {
                            Toast.makeText(this, R.string.imei_not_supported, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, R.string.unable_fetch_device_id, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Gets the default bus once and registers only if not already registered, since EventBus
     * throws when the same subscriber registers twice. This pairs with the unregister in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    /**
     * Unregisters before super.onPause. From then on, the callbacks' isRegistered checks fail and
     * their results are dropped.
     */
    @Override
    protected void onPause() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    /**
     * Builds the chauffeur login body with five keys and returns its JSON text. For example, on Q
     * and later the id "abc" appears in IMEINumber, SimCardSerialNumber and AndroidDeviceSerialNo.
     * The method returns null only when JSONObject.put throws.
     */
    private String getJsonRequestForChauffeurLogin(String imei, String sim, int version, String versionName, String androidDeviceSerialNo) {
        try {
            final JSONObject requestObject = new JSONObject();
            requestObject.put("IMEINumber", imei);
            requestObject.put("SimCardSerialNumber", sim);
            requestObject.put("Version", version);
            requestObject.put("VersionNumber", versionName);
            requestObject.put("AndroidDeviceSerialNo", androidDeviceSerialNo);
            return String.valueOf(requestObject);
        } catch (JSONException ignored) {
        }
        return null;
    }

    @Subscribe
    public void onEvent(StaticDataForVendorOnBoarding staticDataForVendorOnBoarding) {
        // A missing failure message or the text "null" counts as success; anything else is shown
        // as a toast and the screen stays open.
        if (staticDataForVendorOnBoarding.getFailureMessage() == null || "null".equals(staticDataForVendorOnBoarding.getFailureMessage())) {

            // toArray with an array of the exact size fills that array and returns it. For
            // example, three cities give a CityInfo array of length 3.
            final CityInfo cityList[] = new CityInfo[staticDataForVendorOnBoarding.getCityList().size()];
            final CityInfo cityInfoList[] = staticDataForVendorOnBoarding.getCityList().toArray(cityList);

            final MakeModel makeModel[] = new MakeModel[staticDataForVendorOnBoarding.getMakeModel().size()];
            final MakeModel makeModelList[] = staticDataForVendorOnBoarding.getMakeModel().toArray(makeModel);

            Intent intent = new Intent(LoginActivity.this, OnBoardPersonActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("cityList", cityInfoList);
            bundle.putParcelableArray("modelMakeList", makeModelList);
            bundle.putParcelable("page_count", staticDataForVendorOnBoarding.getDocumentWisePageCount());
            // onBoardType is read from the static field here, so the value set by onBoardSubmit
            // decides whether the next screen runs the vendor or the chauffeur onboarding.
            bundle.putString("user", onBoardType);
            intent.putExtras(bundle);
            startActivity(intent);
            finishActivity();
        } else {
            LanbeBexLogger.getInstance().getLog().info("onBoard::errorMessage::" + staticDataForVendorOnBoarding.getFailureMessage());
            Toast.makeText(LoginActivity.this, "" + staticDataForVendorOnBoarding.getFailureMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only 0 is acted on; chauffeur login's onFailure posts that value. It re-offers makeLogin
     * through showDialogForRetry(0). Any other Integer posted on the bus is ignored.
     */
    @Subscribe()
    public void onEvent(Integer event) {
        if (event == 0) {
            Toast.makeText(this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
            showDialogForRetry(0);
        }
    }

    /**
     * Shows the registration outcome. Success opens a confirmation dialog. A failure shows the
     * server's message, or a generic support message when none is sent. A null acknowledgement
     * shows server_unreachable and the registration retry dialog.
     */
    @Subscribe
    public void onEvent(AcknowledgeMessage acknowledgeMessage) {
        if (acknowledgeMessage != null) {
            if (acknowledgeMessage.isSuccess()) {
                new AlertDialog.Builder(this)
                        .setTitle("Device Registration")
                        .setMessage("Successfully registered.")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                if (acknowledgeMessage.getFailureMessage() != null) {
                    new AlertDialog.Builder(this)
                            .setTitle("Device Registration")
                            .setMessage(acknowledgeMessage.getFailureMessage())
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("Device Registration")
                            .setMessage("Not able to register this device. Please contact support!!!")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        } else {
            Toast.makeText(this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
            showDialogForRetry(methodRegistration);
        }
    }

    /**
     * Maps spinner positions 0 to 4 to the language codes en, hi, kn, ta and te, each with its own
     * tracking event. Any other position keeps "en" and sends no event. It then updates the base
     * context's resource configuration and re-reads only the two promo strings here; other texts
     * keep their earlier strings until they are loaded again.
     */
    private void changeLanguage(int position) {
        String languageName = "en"; //english
        switch (position) {
            case 0:
                mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "More Option Dialog", "Change Language:English");
                break;
            case 1:
                mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "More Option Dialog", "Change Language:Hindi");
                languageName = "hi"; //Hindi
                break;
            case 2:
                mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "More Option Dialog", "Change Language:Kannada");
                languageName = "kn"; //Kannada
                break;
            case 3:
                mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "More Option Dialog", "Change Language:Tamil");
                languageName = "ta"; //Tamil
                break;
            case 4:
                mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "More Option Dialog", "Change Language:Telgu");
                languageName = "te"; //Telgu
                break;
        }
        Resources activityRes = getResources();
        Configuration activityConf = activityRes.getConfiguration();
        // The new locale is also kept in the locale field after being applied to the
        // configuration.
        locale = new Locale(languageName);
        activityConf.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(activityConf, getBaseContext().getResources().getDisplayMetrics());
        promotext1.setText(getApplicationContext().getResources().getString(R.string.whatsapp_seva_txt1));
        promotext3.setText(getApplicationContext().getResources().getString(R.string.whatsapp_seva_txt2));


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        changeLanguage(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Decision order: the failure message must be null or "null", ValidVersionYN must be "true",
     * and LoginStatus must be "valid". Only that path stores configurations, removes onboarding
     * rows, saves the session in preferences, sets JOB_NOT_ASSIGNED and opens CorMainActivity. An
     * invalid status shows a contact-support toast, and an invalid version opens the update
     * dialog.
     */
    @Subscribe
    public void onEvent(LoginResponse loginResponse) {
        if (loginResponse.getFailureMessage() == null || "null".equals(loginResponse.getFailureMessage())) {
            Log.d("LoginResponseevent", loginResponse.toString());
            LanbeBexLogger.getInstance().getLog().info("LoginResponseLoginResponseevent" + loginResponse.toString());
            if ("true".equalsIgnoreCase(loginResponse.getValidVersionYN())) {
                if ("invalid".equalsIgnoreCase(loginResponse.getLoginStatus())) {
                    Toast.makeText(LoginActivity.this, "Cannot login to app. Please contact to support team for further details", Toast.LENGTH_SHORT).show();
                } else if ("valid".equalsIgnoreCase(loginResponse.getLoginStatus())) {
                    LanbeBexLogger.getInstance().getLog().info("Login Response::" + loginResponse);
                    try {
                        Dao<ApplicationConfigurations, Integer> appConfigDao = mLanbeBexFactory.getApplicationConfigurationDao();
                        List<ApplicationConfigurations> list = loginResponse.getApplicationConfigurations();
                        if (list != null && list.size() > 0) {
                            // Upserts each configuration by its "Key" column. With no match, a new
                            // row is created. With a match, the existing row's id is copied into
                            // the incoming object, so update rewrites that row instead of adding a
                            // duplicate.
                            for (ApplicationConfigurations appCongig : list) {
                                QueryBuilder<ApplicationConfigurations, Integer> queryBuilder = appConfigDao.queryBuilder();
                                queryBuilder.where().eq("Key", appCongig.getKey());
                                List<ApplicationConfigurations> listApp = queryBuilder.query();
                                if (listApp == null || listApp.size() == 0) {
                                    appConfigDao.create(appCongig);
                                } else {
                                    appCongig.setValue(appCongig.getValue());
                                    appCongig.setId(listApp.get(0).getId());
                                    // update returns the number of rows changed. Only 1 is logged
                                    // as success, and either outcome lets the login continue.
                                    if (appConfigDao.update(appCongig) == 1) {
                                        LanbeBexLogger.getInstance().getLog().info("ApplicationConfigurations::updated successfully");
                                    } else {
                                        LanbeBexLogger.getInstance().getLog().info("ApplicationConfigurations::not updated successfully");
                                    }
                                }
                            }
                        }
                        try { // Removing chauffeur/vendor onboarding details if already exists in local db.
                            final Dao<OnBoardProfile, Integer> onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();
                            final Dao<OnBoardCar, Integer> onBoardCarDao = mLanbeBexFactory.getOnBoardCarDao();
                            final Dao<OnBoardVendor, Integer> onBoardVendorDao = mLanbeBexFactory.getOnBoardVendorDao();
                            final Dao<OnBoardChauffeur, Integer> onBoardChauffeurDao = mLanbeBexFactory.getOnBoardChauffeurDao();
                            if (onBoardProfileDao != null && onBoardProfileDao.queryForAll().size() > 0) {
                                onBoardProfileDao.delete(onBoardProfileDao.queryForAll().get(0));
                            }
                            if (onBoardCarDao != null && onBoardCarDao.queryForAll().size() > 0) {
                                onBoardCarDao.delete(onBoardCarDao.queryForAll().get(0));
                            }
                            if (onBoardVendorDao != null && onBoardVendorDao.queryForAll().size() > 0) {
                                onBoardVendorDao.delete(onBoardVendorDao.queryForAll().get(0));
                            }
                            if (onBoardChauffeurDao != null && onBoardChauffeurDao.queryForAll().size() > 0) {
                                onBoardChauffeurDao.delete(onBoardChauffeurDao.queryForAll().get(0));
                            }
                        } catch (SQLException s) {
                            LanbeBexLogger.getInstance().getLog().info("Chauffeur login successful::Removing chauffeur/vendor onBoarding details");
                        }
                        String loginId = loginResponse.getLoginId();
                        String deviceId = loginResponse.getDeviceId();
                        String carID = loginResponse.getCarID();
                        String customerNumber = loginResponse.getCustomerCareNumber();
                        int carStatus = loginResponse.getCarStatus();
                        int chauffeurId = loginResponse.getChauffeurId();
                        int chauffeurStatus = loginResponse.getChauffeurStatus();
                        String vendorCarYN = loginResponse.getVendorCarYN();
                        int lastOdometerReading = loginResponse.getLastOdometerReading();
                        boolean trackAllow = loginResponse.getIsTrackAllowed();

                        mLanbeBexFactory.getPreferences().edit().putString("device_id", deviceId).apply();
                        mLanbeBexFactory.getPreferences().edit().putBoolean("not_ready", false).apply();
                        mLanbeBexFactory.getPreferences().edit().putString("car_id", carID).apply();
                        mLanbeBexFactory.getPreferences().edit().putString("login_id", loginId).apply();
                        // The car status is stored as a String through concatenation, for example
                        // 2 becomes "2", while the chauffeur id and status are stored as ints.
                        // Readers must use the matching getter type for each key.
                        mLanbeBexFactory.getPreferences().edit().putString("car_status", "" + carStatus).apply();
                        mLanbeBexFactory.getPreferences().edit().putString("customer_number", customerNumber).apply();
                        mLanbeBexFactory.getPreferences().edit().putInt("chauffeur_id", chauffeurId).apply();
                        mLanbeBexFactory.getPreferences().edit().putInt("chauffeur_status", chauffeurStatus).apply();
                        mLanbeBexFactory.getPreferences().edit().putString("vendorCar_YN", vendorCarYN).apply();
                        mLanbeBexFactory.getPreferences().edit().putBoolean("isTrackAllowed", trackAllow).apply();
                        // Only a reading of zero or more is stored. A negative value leaves any
                        // earlier start distance in place.
                        if (lastOdometerReading >= 0) {
                            mLanbeBexFactory.getPreferences().edit().putInt("cor_passenger_start_distance",
                                    lastOdometerReading).apply();
                        }
                        // The application state is reset to JOB_NOT_ASSIGNED before the main
                        // screen starts, so that screen starts with no job assigned.
                        RentMeterDBHandler.getInstance(getApplicationContext()).updateApplicationState(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED);
                        startActivity(new Intent(LoginActivity.this, CorMainActivity.class));
                        finishActivity();
                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, "Something wrong happened. Please try again!!!", Toast.LENGTH_SHORT).show();
                        showDialogForRetry(0);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, loginResponse.getFailureMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                showDialogForVersion();
            }
        } else {
            // A null failure message is replaced by "Unknown error" so the toast always has text.
            Toast.makeText(LoginActivity.this, loginResponse.getFailureMessage() == null ? "Unknown error" : loginResponse.getFailureMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the background-location disclosure popup. Its close icon dismisses it and, on Q and
     * later, requests background location if it is not yet granted. It also sets the first-launch
     * flag so onCreate stops showing the popup.
     */
    private void locationPopupDialogue() {
        final CustomDialog2 dialogMessage = new CustomDialog2(this, R.layout.popup_window1);
        ImageView cancelLayout = (ImageView) dialogMessage.findViewById(R.id.cancelPopup);
        TextView message = (TextView) dialogMessage.findViewById(R.id.txtMessage);
        message.setText("LanbeBex App collects location data to create trip route during the trip for billing even when the app is closed or not in use.\n");
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(LoginActivity.this, BACKGROUND_PERMISSIONS, BACKGROUND_PERMISSION_REQUEST);
                    }
                    SharedPreference.getInstance(LoginActivity.this).setIsAppLaunchFirstTime(true);
                }
            }
        });
        // Shows the popup only if it is not already on screen.
        if (!dialogMessage.isShowing()) {
            dialogMessage.show();
        }
    }

}
