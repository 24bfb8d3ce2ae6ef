/*
 * Runs the end-of-duty screen where the driver enters toll, parking and other charges, plus a ride
 * PIN and either a passenger phone number or a trip OTP when the duty asks for them, and then
 * submits them for the final bill. onCreate reads the running duty from preferences and the
 * distance and time from the arguments, and onCreateView shows or hides each input according to
 * the duty's flags. Submitting verifies the OTP with the server first if the PIN row is shown,
 * then asks for confirmation, then calls submitExtraOnline. submitExtraOnline validates the inputs
 * and either queues an offline record or posts the driver-end request. The bill comes back over
 * EventBus to onEvent(DriverEndResponseModel), which stores the invoice text and hands control to
 * the ExtrasSubmitAction. A guard flag blocks duplicate submissions, and a response that arrives
 * while the fragment is off the bus is parked in pendingDriverEndResponse until onResume.
 */
package com.lanbebex.carzonrent.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.AlertDialogFactory;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.listener.DialogCallbackListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.DriverEndResponseModel;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.model.GetDutyEndOTPResponse;
import com.lanbebex.carzonrent.model.ResendRidePinResponse;
import com.lanbebex.carzonrent.service.LocationServiceNew;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.useraction.ExtrasSubmitAction;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.fonts.button.BoldButtonView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that subscribes to EventBus only between onResume and onPause, so every network result
 * that reaches it through the bus is handled while the fragment is in the foreground.
 */
public class ExtrasFragment extends Fragment {
    /**
     * Host activity, taken from getActivity() in onAttach; every toast, dialog and system service
     * lookup here goes through it.
     */
    private CorMainActivity mContext;
    /**
     * Running duty parsed from the "running_duty" preference; its flags decide which inputs appear
     * and which validation rules submitExtraOnline applies.
     */
    private AcceptedDuty mAcceptedDuty;
    /**
     * Single slot shared by every dialog in this class; each Yes/No/Ok handler dismisses whatever
     * dialog was created last through this field, not the dialog that fired the click.
     */
    private AlertDialog alertConfirm;
    @BindView(R.id.tollText)
    EditText tollText;
    @BindView(R.id.parkingText)
    EditText parkingText;
    @BindView(R.id.otherText)
    EditText otherText;
    @BindView(R.id.otherLayout)
    LinearLayout otherLayout;
    @BindView(R.id.pinText)
    EditText pinText;
    @BindView(R.id.distanceTravelled)
    TextView distanceTravelled;
    @BindView(R.id.timeTaken)
    TextView timeTaken;
    @BindView(R.id.ridePINRequest)
    LinearLayout ridePINRequest;
    @BindView(R.id.ridePinView)
    Button ridePinView;
    @BindView(R.id.distanceDetailCard)
    CardView distanceDetailCard;
    @BindView(R.id.contactNumberText)
    EditText contactNumberText;
    @BindView(R.id.passengerDetail)
    LinearLayout passengerDetail;
    @BindView(R.id.submitView)
    BoldButtonView submitView;
    @BindView(R.id.extraTitle)
    TextView extraTitle;
    /**
     * Built in submitExtraOnline just before the bill is requested;
     * onEvent(DriverEndResponseModel) calls it, so a bill response can only be processed after a
     * submission in this instance.
     */
    private UserAction userAction;
    /**
     * Copied from the duty in onCreateView; true sends the extras to the offline database instead
     * of the network.
     */
    private boolean isOffline;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Device id defaults to an empty string when absent from preferences; app version stays null
     * if the package lookup in onCreate fails, and both go into every request body.
     */
    private String mDeviceId, mAppVersion;
    /**
     * Created lazily by initializeProgressDialog and reused for OTP verification and bill
     * calculation; callers must create it before any callback dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Assigned in onResume; null until the first resume, which is why the network callbacks check
     * it before posting.
     */
    private EventBus mEventBus;
    /**
     * Human-readable trip time built in onCreateView, for example "2Hr5" plus the minute suffix;
     * it stays null when no time was supplied, and it is passed on to ExtrasSubmitAction.
     */
    private String durations;
    private String mDistanceTravelled;
    /**
     * Trip time in seconds; Bundle.getInt returns 0 for a missing key, so after onCreate the value
     * is -1 only if the caller stored -1 under "time_travelled".
     */
    private int mTimeTravelled = -1;
    /**
     * Retrofit interface created on first use in getExtraCharges and kept for later calls.
     */
    RestApi restApi;
    /**
     * Latest ride PIN returned by a resend; initAcceptedDuty copies it onto the duty so a duty
     * reloaded from preferences does not fall back to the old PIN.
     */
    private String otpPin;
    /**
     * Bill response that arrived while the fragment was detached or off the bus; onResume replays
     * it once and clears it.
     */
    private DriverEndResponseModel pendingDriverEndResponse;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean CALCULATE_FINAL_BILL_ALREADY_CALLED = false;
    /**
     * Passed to the single-option error dialog shown after a failed bill request; both answers
     * clear the guard, so the next submission can go through.
     */
    private DialogCallbackListener onSubmitEntered = new DialogCallbackListener() {
        @Override
        public void onCancel() {
            // Cancelling only clears the guard, so the driver has to tap submit again to retry.
            CALCULATE_FINAL_BILL_ALREADY_CALLED = false;
        }

        @Override
        public void onSuccess(String enteredValue) {
            // Guard is cleared before retrying; otherwise submitExtraOnline would see it still
            // true and skip the request.
            CALCULATE_FINAL_BILL_ALREADY_CALLED = false;
            submitExtraOnline();
        }

        @Override
        public void odometerReading() {

        }
    };

    /**
     * Public no-argument constructor so the framework can re-create the fragment.
     */
    public ExtrasFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is taken from getActivity() rather than from the context argument; the cast
        // throws if the host is not CorMainActivity.
        mContext = (CorMainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on onAttach having already set mContext; the application object supplies
        // preferences, Retrofit clients, the offline database and event tracking.
        mLanbeBexFactory = (LanbeBexFactory) mContext.getApplication();
        // The fragment must be created with arguments holding "distance_travelled" and
        // "time_travelled"; without a bundle the reads below throw.
        Bundle mBundle = getArguments();
        initAcceptedDuty();
        mDistanceTravelled = mBundle.getString("distance_travelled");
        mTimeTravelled = mBundle.getInt("time_travelled");
        try {
            // Only the version name is used, and it is sent with every request; a lookup failure
            // is swallowed and leaves mAppVersion null.
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mAppVersion = pInfo.versionName;
        } catch (Exception e) {
            // Do Nothing
        }
        LanbeBexLogger.getInstance().getLog().info("ExtrasFragment::onCreate::Accepted Duty::" + mAcceptedDuty);
    }

    /**
     * Loads the duty only when it is not already in memory, but re-reads the device id on every
     * call; a PIN received from a resend is reapplied last, so it wins over the PIN stored in
     * preferences.
     */
    private void initAcceptedDuty() {
        if (mAcceptedDuty == null) {
            mAcceptedDuty = new Gson().fromJson(mLanbeBexFactory.getPreferences().getString("running_duty", null), AcceptedDuty.class);
        }
        mDeviceId = mLanbeBexFactory.getPreferences().getString("device_id", "");
        if (otpPin != null) {
            mAcceptedDuty.setRidePin(otpPin);
        }
    }

    /**
     * Saves nothing into outState, so a re-created instance rebuilds its state only from
     * preferences and the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.duty_extras, container, false);
        ButterKnife.bind(this, view);
        // Hides the activity's frame_layout while this screen is showing.
        getActivity().findViewById(R.id.frame_layout).setVisibility(View.GONE);
        SessionManager sessionManager = SessionManager.getInstance(getActivity());
        // Clears any OTP held by the session before the end-of-duty flow starts.
        sessionManager.setCurrentOTP(null);
        getActivity().findViewById(R.id.readyNotReadySwitch).setVisibility(View.GONE);
        // The driver is forced to ready while this screen shows; the switch is hidden and the
        // label is fixed at "On Duty".
        mLanbeBexFactory.getPreferences().edit().putBoolean("not_ready", false).apply();
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setText("On \nDuty");
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextColor(getResources().getColor(R.color.yellow_alert));
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextSize(15);
        // Each of the three charges can be disabled per duty; the flags are read here but applied
        // only after resetFields, which would otherwise wipe the placeholder text.
        boolean isTollExtraDisabled = mAcceptedDuty.getIsTollExtraDisabled();
        boolean isParkingExtraDisabled = mAcceptedDuty.getIsParkingExtraDisabled();
        boolean isOtherExtraDisabled = mAcceptedDuty.getIsOtherExtraDisabled();

        // For VIP users a blocking popup with the session's message is shown before the view is
        // returned.
        if (sessionManager.getIsVipUser()) {
            vipUserPopup(sessionManager.getVipUserMessage());
        }

        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }
        if (mAcceptedDuty != null) {
            isOffline = mAcceptedDuty.isOfflineDuty();
            // The distance and time card is shown only for offline duties.
            if (!isOffline) {
                distanceDetailCard.setVisibility(View.GONE);
            } else {
                distanceDetailCard.setVisibility(View.VISIBLE);
            }
            // When the duty does not need a PIN, the PIN row and the resend button are hidden;
            // submitExtras uses the row's visibility to decide whether the server checks the OTP
            // first.
            if (mAcceptedDuty.canIgnoreRidePIN()) {
                ridePINRequest.setVisibility(View.GONE);
                ridePinView.setVisibility(View.GONE);
            }

            // One input field serves two purposes: the passenger phone request takes precedence
            // over the trip OTP request, so when both flags are set the field asks for a phone
            // number.
            if (mAcceptedDuty.isAskPassengerDetailsAtDutyEnd()) {
                passengerDetail.setVisibility(View.VISIBLE);
                extraTitle.setText("Passenger Contact Number");
                contactNumberText.setInputType(InputType.TYPE_CLASS_PHONE);
                contactNumberText.setHint("Passenger Contact Number");
            } else {
                if (mAcceptedDuty.isAskClientOTPAtDutyEnd()) {
                    passengerDetail.setVisibility(View.VISIBLE);
                    extraTitle.setText("Trip OTP");
                    contactNumberText.setInputType(InputType.TYPE_CLASS_TEXT);
                    contactNumberText.setHint("Trip OTP");
                } else {
                    passengerDetail.setVisibility(View.GONE);
                }
            }

        }
        // Example of the time text: 7500 seconds gives 125 minutes, then 2 hours and 5 minutes, so
        // "2Hr5" followed by the minute label; 2700 seconds gives 45 minutes and "0Hr45".
        if (mDistanceTravelled != null && mTimeTravelled != -1) {
            // The label shows whether the distance came from the odometer entry or from GPS.
            String tmp = ((mAcceptedDuty.isRequestFinalDistanceFromDriver())? "Odometer Distance: " : "GPS Distance: ");
            tmp = tmp + mDistanceTravelled + getString(R.string.km);
            distanceTravelled.setText(tmp);
            int min = mTimeTravelled / 60;
            int hour = 0;
            //if min>=60 then convert to hours and minutes
            if (min >= 60) {
                hour = min / 60;
                min = min % 60;
            }
            durations = hour + "Hr" + min + getString(R.string.min);
            tmp = getString(R.string.time_taken) + durations;
            timeTaken.setText(tmp);
        }
        // Clears all inputs first, so that only the disabled placeholders set below remain.
        resetFields();
        // A disabled field gets placeholder text; submitExtraOnline counts it as 0 whatever its
        // text, but because the text is not empty, submitExtras shows the "entered charges"
        // confirmation instead of the "no charges" one.
        if (isTollExtraDisabled) {
            tollText.setEnabled(false);
            tollText.setText("input disabled", TextView.BufferType.EDITABLE);
        }
        if (isParkingExtraDisabled) {
            parkingText.setEnabled(false);
            parkingText.setText("input disabled", TextView.BufferType.EDITABLE);
        }
        if (isOtherExtraDisabled) {
            otherText.setEnabled(false);
            otherText.setText("input disabled", TextView.BufferType.EDITABLE);
        }
        // The "other" charge is hidden for bookings with getEasyCabsBooking(); submitExtraOnline
        // then takes that value from the duty instead of the input.
        if (mAcceptedDuty.getEasyCabsBooking()) {
            otherLayout.setVisibility(View.GONE);
        } else {
            otherLayout.setVisibility(View.VISIBLE);
        }

        // The location service is stopped here, because the trip figures are already fixed when
        // this screen opens.
        Intent serviceIntent = new Intent(getActivity(), LocationServiceNew.class);
        getActivity().stopService(serviceIntent);
        return view;
    }

    /**
     * Empties every input field, including the PIN and contact fields.
     */
    private void resetFields() {
        tollText.setText("");
        parkingText.setText("");
        otherText.setText("");
        pinText.setText("");
        contactNumberText.setText("");
    }

    @OnClick(R.id.ridePinView)
    public void sendRidePin() {
        // Needs connectivity up front; offline it only shows a toast and tracks the event, and no
        // request is made.
        if (LanbeBexNetworkManager.getInstance(mContext).isNetworkAvailable()) {
            LanbeBexLogger.getInstance().getLog().info("Send Ride Pin Clicked");
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Resend ride pin...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The request carries the device id, booking id and app version; the response is
            // handled asynchronously on the Retrofit callback.
            String requestParam = LanbeBexUtility.getJsonRequestForResendRidePINToCustomer(mDeviceId, mAcceptedDuty.getBookingId(), mAppVersion);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParam);
            Call<ResendRidePinResponse> call = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).resendRidePINToCustomer(body);
            call.enqueue(new Callback<ResendRidePinResponse>() {
                @Override
                public void onResponse(Call<ResendRidePinResponse> call, Response<ResendRidePinResponse> response) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {/**/}
                    // The body reaches onEvent(ResendRidePinResponse) only while the fragment is
                    // registered on the bus; when it is not, the driver sees the same unreachable
                    // toast as for an empty response.
                    if (mEventBus != null && mEventBus.isRegistered(ExtrasFragment.this)) {
                        if (response != null && response.body() != null) {
                            LanbeBexLogger.getInstance().getLog().info("ExtraFragment::resendRidePINToCustomer::" + response.body());
                            mEventBus.post(response.body());
                        } else {
                            Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "ResendRidePINToCustomer", getString(R.string.server_unreachable));
                        }
                    } else {
                        Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        // The application object is fetched again in case the field is null by the
                        // time the callback runs.
                        if (mLanbeBexFactory == null) {
                            mLanbeBexFactory = (LanbeBexFactory) mContext.getApplication();
                        }
                        mLanbeBexFactory.trackEvent("API Error", "ResendRidePINToCustomer", mContext.getString(R.string.server_unreachable));
                    }
                }

                @Override
                public void onFailure(Call<ResendRidePinResponse> call, Throwable t) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {/**/}
                    Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                    // The throwable's message is recorded with the tracked API error.
                    mLanbeBexFactory.trackEvent("API Error", "ResendRidePINToCustomer", t.getMessage());
                }
            });
        } else {
            Toast.makeText(mContext, "No internet.\nPlease check internet connection!!!", Toast.LENGTH_SHORT).show();
            mLanbeBexFactory.trackEvent("API Error", "ResendRidePINToCustomer", getString(R.string.no_internet));
        }
    }

    /**
     * Handles a resend result; on success the returned PIN replaces the duty's PIN both in memory
     * and in otpPin, so a later reload of the duty keeps it.
     */
    @Subscribe
    public void onEvent(ResendRidePinResponse response) {
        if (response.isSuccess()) {
            // Server-supplied messages are preferred, with built-in strings as fallback in both
            // branches.
            if (response.getSuccessMessage() != null) {
                Toast.makeText(mContext, response.getSuccessMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, R.string.pin_send_to_passenger, Toast.LENGTH_LONG).show();
            }
            //Overwriting Ride Pin to current
            otpPin = response.getRidePIN();
            mAcceptedDuty.setRidePin(response.getRidePIN());
        } else {
            if (response.getFailureMessage() != null) {
                Toast.makeText(mContext, response.getFailureMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, R.string.pin_send_failure, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When the PIN row is visible, an empty PIN only raises a toast; otherwise the PIN is sent for
     * server verification, and the confirmation dialog appears only after verifyDutyEndOTP
     * succeeds. When the row is hidden, the confirmation dialog appears at once.
     */
    @OnClick(R.id.submitView)
    public void submitExtras() {
        if (ridePINRequest.getVisibility() == View.VISIBLE) {
            if (pinText.getText().length() == 0) {
                Toast.makeText(mContext, "Please enter ride pin", Toast.LENGTH_SHORT).show();
            } else if (pinText.getText().length() > 0) {
                // The shared progress dialog must exist before verifyDutyEndOTP, because both of
                // its callbacks dismiss it.
                initializeProgressDialog();
                verifyDutyEndOTP(pinText.getText().toString().trim());
            } else {

                //Check if every extra field is empty
                LanbeBexLogger.getInstance().getLog().info("Submit Extras Clicked");
                mLanbeBexFactory.trackEvent("Extras Screen", "Action", "Submit Extras");

                // The "all empty" test uses raw text length, so a disabled field with its
                // placeholder counts as filled in.
                if (tollText.getText().length() == 0 && parkingText.getText().length() == 0 && otherText.getText().length() == 0) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Alert");
                        builder.setMessage("Are you sure that there are no additional charges for this duty?");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LanbeBexLogger.getInstance().getLog().info("Submit Extras OKK is also clicked");

                                        mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Positive");
                                        // The shared dialog is dismissed before submitting so it
                                        // does not remain on screen under the progress dialog.
                                        alertConfirm.dismiss();
                                        submitExtraOnline();
                                    }
                                });
                        builder.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Negative");
                                        alertConfirm.dismiss();
                                    }
                                });
                        alertConfirm = builder.create();
                        // The dialog is shown only while the fragment is attached; it is still
                        // created and kept in alertConfirm otherwise.
                        if (isAdded()) {
                            alertConfirm.show();
                        }
                    } catch (Exception ignored) {}
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Alert");
                    builder.setMessage("Are you sure you have entered the additional charges?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LanbeBexLogger.getInstance().getLog().info("Submit Extras Double OKK is also clicked");

                                    mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Positive");
                                    alertConfirm.dismiss();
                                    submitExtraOnline();
                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Negative");
                                    alertConfirm.dismiss();
                                }
                            });
                    alertConfirm = builder.create();
                    if (isAdded()) {
                        alertConfirm.show();
                    }
                }
            }
        } else {

            //Check if every extra field is empty
            LanbeBexLogger.getInstance().getLog().info("Submit Extras Clicked");
            // Path for duties without a visible PIN row: same confirmation dialogs, then
            // submitExtraOnline.
            mLanbeBexFactory.trackEvent("Extras Screen", "Action", "Submit Extras");

            // Chooses between the "no additional charges" and "entered additional charges" wording
            // from the same emptiness test.
            if (tollText.getText().length() == 0 && parkingText.getText().length() == 0 && otherText.getText().length() == 0) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Alert");
                    builder.setMessage("Are you sure that there are no additional charges for this duty?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LanbeBexLogger.getInstance().getLog().info("Submit Extras OKK is also clicked");

                                    mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Positive");
                                    alertConfirm.dismiss();
                                    submitExtraOnline();
                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Negative");
                                    alertConfirm.dismiss();
                                }
                            });
                    alertConfirm = builder.create();
                    if (isAdded()) {
                        alertConfirm.show();
                    }
                } catch (Exception ignored) {}
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Alert");
                builder.setMessage("Are you sure you have entered the additional charges?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LanbeBexLogger.getInstance().getLog().info("Submit Extras Double OKK is also clicked");

                                mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Positive");
                                alertConfirm.dismiss();
                                submitExtraOnline();
                            }
                        });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Negative");
                                alertConfirm.dismiss();
                            }
                        });
                alertConfirm = builder.create();
                if (isAdded()) {
                    alertConfirm.show();
                }
            }
        }
    }

    /**
     * Validates the inputs in a fixed order: PIN, OTP or phone, empty amounts, PIN presence,
     * amounts as integers, then limits of 9999. Any failure shows a toast, dismisses the progress
     * dialog and returns without touching the guard.
     */
    private void submitExtraOnline() {
        // The progress dialog may not exist yet when this is reached from a dialog button without
        // going through OTP verification.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        try {
            mProgressDialog.setMessage(getString(R.string.calculating_bill));
            mProgressDialog.show();
        } catch (Exception ignored) {/**/}
        // The keyboard is hidden so the progress dialog is not obscured; if this throws, the
        // progress dialog is dismissed but submission carries on.
        try {
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = mContext.getCurrentFocus();
            if(v!=null && inputManager!=null){
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception getClass) {
                getClass.printStackTrace();
            }
        }
        // A pending request blocks a second submission; the progress dialog shown above is still
        // displayed in that case.
        if (!CALCULATE_FINAL_BILL_ALREADY_CALLED) {
            String parkingAmount, tollAmount, otherAmount, ridePin, contactNo;
            parkingAmount = String.valueOf(parkingText.getText());
            tollAmount = String.valueOf(tollText.getText());
            otherAmount = String.valueOf(otherText.getText());
            ridePin = String.valueOf(pinText.getText());
            contactNo = String.valueOf(contactNumberText.getText());

            int otherValue, parkingTotal, tollTotal;

            // The duty may be gone after re-creation, so it is reloaded from preferences before
            // its flags are read.
            if (mAcceptedDuty == null) {
                initAcceptedDuty();
            }
            // Numeric PIN used only in the offline record; it stays 0 when no PIN is required.
            int ridePinEntered=0;

            // A PIN is needed unless the duty ignores it or its stored PIN is "NOPIN". Empty input
            // becomes "0", and non-numeric input such as "12a" stops here. The online request
            // sends the typed text: "0042" goes out as "0042", while the offline record stores 42.
            if (!mAcceptedDuty.canIgnoreRidePIN() && !"NOPIN".equals(mAcceptedDuty.getRidePin())) {

                if (ridePin.trim().isEmpty()) {
                    ridePin = "0";
                }
                try {
                    ridePinEntered = Integer.valueOf(ridePin);
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.invalid_ride_pin, Toast.LENGTH_SHORT).show();
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception getClass) {
                        getClass.printStackTrace();
                    }
                    return;
                }

            } else {
                // When no PIN is required, a constant marker replaces the PIN text in the request.
                ridePin = Constants.RIDE_PIN_NOT_REQUIRED;
            }

            if (mAcceptedDuty.isAskClientOTPAtDutyEnd()) {
                // Any character other than an ASCII letter or digit rejects the OTP, so "AB 12"
                // fails on the space; a valid "AB12" is sent as "OTP-AB12".
                Pattern p = Pattern.compile("[^a-zA-Z0-9]");
                boolean hasSpecialChar = p.matcher(contactNo).find();
                if (hasSpecialChar) {
                    Toast.makeText(mContext, "Trip OTP cannot contain special characters", Toast.LENGTH_SHORT).show();
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception getClass) {
                        getClass.printStackTrace();
                    }
                    return;
                }
                contactNo = "OTP-" + contactNo;
            } else if (!mAcceptedDuty.isAskPassengerDetailsAtDutyEnd()) {
                // When neither an OTP nor a phone is requested, a constant marker is sent as the
                // contact value.
                contactNo = Constants.CONTACT_NOT_REQUIRED;
            } else {
                // The phone number must be exactly 10 characters and parse as a long: empty
                // becomes "0" and fails the length check, and "98765 4321" has 10 characters but
                // fails to parse.
                if (contactNo.trim().isEmpty()) {
                    contactNo = "0";
                }
                if (contactNo.length() != 10) {
                    Toast.makeText(mContext, "Please enter valid customer contact no.", Toast.LENGTH_SHORT).show();
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception getClass) {
                        getClass.printStackTrace();
                    }
                    return;
                } else {
                    try {
                        Long.valueOf(contactNo);
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "Please enter valid customer contact no.", Toast.LENGTH_SHORT).show();
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception getClass) {
                            getClass.printStackTrace();
                        }
                        return;
                    }
                }
            }

            // Empty or disabled charges count as "0", which is why a disabled field's placeholder
            // text never reaches the integer parsing.
            if (tollAmount.trim().isEmpty() || !tollText.isEnabled()) {
                tollAmount = "0";
            }
            if (parkingAmount.trim().isEmpty() || !parkingText.isEnabled()) {
                parkingAmount = "0";
            }
            if (otherAmount.trim().isEmpty() || !otherText.isEnabled()) {
                otherAmount = "0";
            }
            // With the PIN row visible, the typed PIN itself must be non-empty, checked separately
            // from the earlier "0" substitution.
            if ((ridePINRequest.getVisibility() == View.VISIBLE)) {
                if (String.valueOf(pinText.getText()).trim().isEmpty()) {
                    Toast.makeText(mContext, R.string.ride_pin_cannot_empty, Toast.LENGTH_LONG).show();
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception getClass) {
                        getClass.printStackTrace();
                    }
                    return;
                }
            } else {
                if (ridePin.trim().isEmpty()) {
                    Toast.makeText(mContext, R.string.ride_pin_cannot_empty, Toast.LENGTH_LONG).show();
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception getClass) {
                        getClass.printStackTrace();
                        return;
                    }
                }
            }
            // A contact value that is empty after the rules above stops the submission.
            if (contactNo.trim().isEmpty()) {
                Toast.makeText(mContext, "Contact Number cannot be empty", Toast.LENGTH_LONG).show();
                try {
                    mProgressDialog.dismiss();
                } catch (Exception getClass) {
                    getClass.printStackTrace();
                }
                return;
            }
            // Amounts must be whole integers: "12.5" or a value outside the int range gives the
            // invalid amount toast.
            try {
                parkingTotal = Integer.valueOf(parkingAmount);
                tollTotal = Integer.valueOf(tollAmount);
                otherValue = Integer.valueOf(otherAmount);
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
                try {
                    mProgressDialog.dismiss();
                } catch (Exception getClass) {
                    getClass.printStackTrace();
                }
                return;
            }
            // For these bookings the typed other charge is replaced by the duty's own value, with
            // anything not above zero sent as 0; the typed text still had to parse above.
            if (mAcceptedDuty.getEasyCabsBooking()) {
                otherValue = mAcceptedDuty.getOtherValue() > 0 ? mAcceptedDuty.getOtherValue() : 0;
            }
            // Each charge may be at most 9999: 9999 passes and 10000 is rejected, checked in the
            // order parking, toll, other.
            if (parkingTotal > 9999) {
                Toast.makeText(mContext, "Parking amount cannot be greater than 9999", Toast.LENGTH_SHORT).show();
                try {
                    mProgressDialog.dismiss();
                } catch (Exception getClass) {
                    getClass.printStackTrace();
                }
                return;
            }
            if (tollTotal > 9999) {
                Toast.makeText(mContext, "Toll amount cannot be greater than 9999", Toast.LENGTH_SHORT).show();
                try {
                    mProgressDialog.dismiss();
                } catch (Exception getClass) {
                    getClass.printStackTrace();
                }
                return;
            }
            if (otherValue > 9999) {
                Toast.makeText(mContext, "Other amount cannot be greater than 9999", Toast.LENGTH_SHORT).show();
                try {
                    mProgressDialog.dismiss();
                } catch (Exception getClass) {
                    getClass.printStackTrace();
                }
                return;
            }
            // The guard is set before the action is built and before either path runs; the action
            // receives the validated amounts together with the distance and time text.
            CALCULATE_FINAL_BILL_ALREADY_CALLED = true;
            userAction = new ExtrasSubmitAction(mContext, mAcceptedDuty, mDeviceId,  tollTotal, parkingTotal, otherValue, mDistanceTravelled, durations);

            // Offline submission runs only while attached; the guard is cleared because no request
            // stays in flight.
            if (isOffline) {
                if (isAdded()) {
                    CALCULATE_FINAL_BILL_ALREADY_CALLED = false;
                    LanbeBexLogger.getInstance().getLog().info("Entries: parkingTxt: " + parkingAmount + "| tollTxt: " + tollAmount + " | otherTxt: " + otherAmount);
                    LanbeBexLogger.getInstance().getLog().debug("Ride pin validation : dutySlipNo : "
                            + mAcceptedDuty.getBookingId());

                    // The offline record is a JSON array in a fixed order: device id, booking id,
                    // parking, toll, a constant 0, other, app version, numeric PIN, contact.
                    String[] values = {mDeviceId, mAcceptedDuty.getBookingId(), String.valueOf(parkingTotal), String.valueOf(tollTotal), String.valueOf(0), String.valueOf(otherValue), mAppVersion, String.valueOf(ridePinEntered), contactNo};
                    Gson gson = new GsonBuilder().create();
                    mLanbeBexFactory.getOfflineDBHandler().insertOfflineData(mAcceptedDuty.getBookingId(), RentMeterEnums.UserAction.TOLL_DETAIL.getValue(), gson.toJson(values), String.valueOf(System.currentTimeMillis()));
                    // This flag marks that queued offline data still needs syncing.
                    mLanbeBexFactory.getPreferences().edit().putBoolean("cor_sync_data", true).apply();

                    //Resetting boolean to false as no api call is going on, need to reset to click again
                    CALCULATE_FINAL_BILL_ALREADY_CALLED = false;
                    // Without a server bill, the invoice is built locally from the booking id and
                    // the distance and time labels already on screen.
                    String invoiceDetails = getString(R.string.cor_id) + mAcceptedDuty.getBookingId();
                    invoiceDetails += "\n" + distanceTravelled.getText() + "\n" + timeTaken.getText();
                    LanbeBexLogger.getInstance().getLog().info("FINAL INVOICE" + invoiceDetails);
                    mLanbeBexFactory.getPreferences().edit().putString("INVOICE_DETAILS", invoiceDetails).apply();
                    Toast.makeText(mContext, R.string.extra_details_submit_success, Toast.LENGTH_SHORT).show();
                    // The action's steps run in the same order as after an online bill: app
                    // status, preferences, event bus, then screen update.
                    userAction.updateAppStatus();
                    userAction.updateSharedPreferences();
                    userAction.setEventBus(mEventBus);
                    userAction.updateScreen();
                    try{
                    mProgressDialog.dismiss();} catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A second progress dialog is kept locally so both callbacks can dismiss it
                // together with mProgressDialog.
                final ProgressDialog progressDialog = LanbeBexUtility.initializeProgressDialog(mContext, R.string.calculating_bill);
                // The amounts go in the order parking, toll, a constant 0, other, followed by the
                // PIN text and the contact value; nothing is sent if the builder returns null.
                String requestParam = LanbeBexUtility.getJsonRequestForDriverEndRequest(mDeviceId, mAcceptedDuty.getBookingId(), parkingTotal, tollTotal, 0, otherValue, mAppVersion, ridePin, contactNo);
                if (requestParam != null) {
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParam);
                    Call<DriverEndResponseModel> call = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).driverEndRequest(body);
                    Log.d("HGHGHGHGHG", "submitExtraOnline");

                    LanbeBexLogger.getInstance().getLog().info("Passenger Event: " + RentMeterEnums.PassengerState.DRIVER_START.name());
                    call.enqueue(new Callback<DriverEndResponseModel>() {
                        @Override
                        public void onResponse(Call<DriverEndResponseModel> call, Response<DriverEndResponseModel> response) {
                            try {
                                progressDialog.dismiss();
                                mProgressDialog.dismiss();
                            } catch (Exception ignored) {/**/}

                            // While attached and registered, postSticky hands the bill straight to
                            // onEvent(DriverEndResponseModel).
                            if (isAdded() && mEventBus != null && mEventBus.isRegistered(ExtrasFragment.this)) {
                                if (response != null && response.body() != null) {
                                    LanbeBexLogger.getInstance().getLog().info("ExtraFragment::driverEndRequest::" + response.body());
                                    mEventBus.postSticky(response.body());
                                }  else {
                                    try {
                                        Toast.makeText(mContext, getString(R.string.server_unreachable), Toast.LENGTH_SHORT).show();
                                        if (mContext != null && isAdded()) {
                                            new AlertDialogFactory().showDialogForSingleOption(mContext, "Extras submission error: ", getString(R.string.server_unreachable), "", onSubmitEntered);
                                            mLanbeBexFactory.trackEvent("API Error", "DriverEndRequest", mContext.getString(R.string.server_unreachable));
                                        }
                                    } catch (Exception e) {
                                        LanbeBexLogger.getInstance().getLog().info("ExtrasFragment::CalculateFinalBillAsyncTask::Server Unreachable::Exception" + e);
                                    }
                                }
                            } else if (response != null && response.body() != null) {
                                pendingDriverEndResponse = response.body();
                            } else {
                                // An empty response while detached clears the guard so the driver
                                // can submit again later.
                                CALCULATE_FINAL_BILL_ALREADY_CALLED = false;
                            }
                        }

                        @Override
                        public void onFailure(Call<DriverEndResponseModel> call, Throwable t) {
                            try {
                                progressDialog.dismiss();
                                mProgressDialog.dismiss();
                            } catch (Exception ignored) {/**/}
                            // Transport failures show the error dialog only while the fragment is
                            // attached.
                            if (isAdded()) {
                                try {
                                    Toast.makeText(mContext, getString(R.string.server_unreachable), Toast.LENGTH_SHORT).show();
                                    if (mContext != null && isAdded()) {
                                        new AlertDialogFactory().showDialogForSingleOption(mContext, "Extras submission error: ", getString(R.string.server_unreachable), "", onSubmitEntered);
                                        mLanbeBexFactory.trackEvent("API Error", "DriverEndRequest", t.getMessage());
                                    }
                                } catch (Exception e) {
                                    LanbeBexLogger.getInstance().getLog().info("ExtrasFragment::CalculateFinalBillAsyncTask::Server Unreachable::Exception" + e);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        // The default bus is fetched lazily and registered on every resume, matching the
        // unregister in onPause.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // None of the subscribers here are sticky, so registering does not replay the earlier
        // postSticky; the parked bill is dispatched by hand instead, after being cleared so it is
        // handled only once.
        if (pendingDriverEndResponse != null) {
            DriverEndResponseModel pending = pendingDriverEndResponse;
            pendingDriverEndResponse = null;
            onEvent(pending);
        }
    }

    @Override
    public void onPause () {
        // Unregistering on pause means results that arrive while paused are either parked, for the
        // bill, or not delivered, for the PIN resend.
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onStop () {
        super.onStop();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    /**
     * Swaps in the fragment carried by the event and adds the change to the back stack; the event
     * is ignored when the fragment or its name is null or this fragment is not attached.
     */
    @Subscribe
    public void onEvent (FragmentTransactionModel transactionModel){
        LanbeBexLogger.getInstance().getLog().info("ExtrasUserAction::updateScreen::Collecting Event");
        if (transactionModel != null && transactionModel.getFragment() != null && transactionModel.getFragmentName() != null && isAdded()) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, transactionModel.getFragment(), transactionModel.getFragmentName());
            fragmentTransaction.addToBackStack(null);
            LanbeBexLogger.getInstance().getLog().info("ExtrasUserAction::updateScreen::success");
            fragmentTransaction.commit();
        }
    }

    /**
     * The bill text is split on "|" and joined by newlines, so "Base:500|Toll:50" is stored as
     * "\nBase:500\nToll:50\n". It relies on userAction having been created by submitExtraOnline in
     * this instance.
     */
    @Subscribe
    public void onEvent (DriverEndResponseModel driverEndResponseModel){
        if (driverEndResponseModel != null) {
            String rawBill = driverEndResponseModel.getBillingDetails();
            LanbeBexLogger.getInstance().getLog().info("RAW BILL" + rawBill);
            if (rawBill != null) {
                String[] rawArray = rawBill.split("\\|");
                StringBuilder builder = new StringBuilder();
                builder.append("\n");
                for (String temp : rawArray) {
                    builder.append(temp).append("\n");
                }
                LanbeBexLogger.getInstance().getLog().info("FINAL INVOICE" + builder);
                mLanbeBexFactory.getPreferences().edit().putString("INVOICE_DETAILS", String.valueOf(builder)).apply();
                // After the invoice is stored, the action updates app status and preferences,
                // receives the bus, and updates the screen.
                userAction.updateAppStatus();
                userAction.updateSharedPreferences();
                userAction.setEventBus(mEventBus);
                userAction.updateScreen();
            } else {
                // A response without billing details shows a generic error, and the action is not
                // run.
                Toast.makeText(mContext, "Unknown error found. Please contact to operations team", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a form-encoded body from the driver and order ids and sends it through
     * getExtraCharges; the dialog returned by the utility is not kept.
     */
    private void checkExtrasAplicable(String driverId, String orderDetailId) {
        LanbeBexUtility.initializeProgressDialog(mContext, R.string.loading);
        String requestParam = LanbeBexUtility.getJsonRequestForExtCharges(String.valueOf(driverId), String.valueOf(orderDetailId));
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), requestParam);
        getExtraCharges(body);
    }

    /**
     * The Retrofit interface is created once and reused; a response without a body shows the
     * unreachable toast, and onFailure does nothing.
     */
    public void getExtraCharges(RequestBody requestBody) {
        if (restApi == null) {
            restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        }
        restApi.getDutiesForBidding_DeviceIdentification(requestBody).enqueue(new Callback<AcknowledgeMessage>() {
            @Override
            public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                LanbeBexLogger.getInstance().getLog().info("Extra Charges flags::" + response.raw());
                if (response != null && response.body() != null) {
                    response.body().isSuccess();
                } else {
                    Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {

            }
        });
    }

    /**
     * Creates the shared dialog only once and does not show it; callers decide when to show it.
     */
    private void initializeProgressDialog () {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.calculating_bill));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Checks the entered OTP against the booking on the server. Success leads to the same two-way
     * confirmation as submitExtras; an unsuccessful result shows the server's message, and a
     * non-2xx status shows a fixed text. Both callbacks dismiss mProgressDialog, so it must
     * already exist.
     */
    private void verifyDutyEndOTP (final String enteredOTP){
        String requestParam = LanbeBexUtility.getJsonRequestForVerifyOTP(mAcceptedDuty.getBookingId(), enteredOTP);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParam);
        mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).getDutyEndOTP(body).enqueue(new Callback<GetDutyEndOTPResponse>() {
            @Override
            public void onResponse(Call<GetDutyEndOTPResponse> call, Response<GetDutyEndOTPResponse> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    GetDutyEndOTPResponse resp = response.body();
                    if (resp.isSuccess()) {
                        LanbeBexLogger.getInstance().getLog().info("Submit Extras Clicked");
                        mLanbeBexFactory.trackEvent("Extras Screen", "Action", "Submit Extras");

                        // The same emptiness test as submitExtras picks the dialog wording after
                        // the OTP passes.
                        if (tollText.getText().length() == 0 && parkingText.getText().length() == 0 && otherText.getText().length() == 0) {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Alert");
                                builder.setMessage("Are you sure that there are no additional charges for this duty?");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LanbeBexLogger.getInstance().getLog().info("Submit Extras OKK is also clicked");

                                                mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Positive");
                                                alertConfirm.dismiss();
                                                submitExtraOnline();
                                            }
                                        });
                                builder.setNegativeButton("No",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Negative");
                                                alertConfirm.dismiss();
                                            }
                                        });
                                alertConfirm = builder.create();
                                if (isAdded()) {
                                    alertConfirm.show();
                                }
                            } catch (Exception ignored) {}
                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("Alert");
                            builder.setMessage("Are you sure you have entered the additional charges?");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LanbeBexLogger.getInstance().getLog().info("Submit Extras Double OKK is also clicked");

                                            mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Positive");
                                            alertConfirm.dismiss();
                                            submitExtraOnline();
                                        }
                                    });
                            builder.setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mLanbeBexFactory.trackEvent("Extras Screen", "Submit Extras-Dialog", "Negative");
                                            alertConfirm.dismiss();
                                        }
                                    });
                            alertConfirm = builder.create();
                            if (isAdded()) {
                                alertConfirm.show();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, resp.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Unable to verify your otp", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetDutyEndOTPResponse> call, Throwable t) {
                // A transport failure clears the progress dialog and reports the server as
                // unreachable.
                mProgressDialog.dismiss();
                Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The popup is kept in the shared alertConfirm slot, so its Ok button dismisses whichever
     * dialog was created last; it is shown from onCreateView before any other dialog exists.
     */
    private void vipUserPopup (String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("OTP Alert");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertConfirm.dismiss();
                    }
                });
        alertConfirm = builder.create();
        alertConfirm.show();
    }
}
