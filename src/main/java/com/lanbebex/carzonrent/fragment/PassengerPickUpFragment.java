/*
 * Runs the driver's screen from accepting a duty to picking up the passenger. It shows a map of
 * the current fix and the pickup point, and sends the reached-pickup, passenger-start and no-show
 * actions to the server. The duty is read from the JSON stored under "running_duty" in
 * preferences, and each action refreshes the shared mLocation from LanbeBexUtility.getLocation
 * before it uses it. Reaching the pickup goes through a fused-location fix, a Volley arrival
 * check, a confirm dialog and a Retrofit call. The call's reply is posted on EventBus and handled
 * by onEvent(ReachingResponse). Passenger start goes through a pickup-time window, an optional OTP
 * fragment, an odometer dialog and updateDutyStatus, and offline duties have a stored path
 * instead. Every dialog result comes back through the one onSubmitEntered listener, keyed by a tag
 * string, and server replies are acted on only while the fragment is registered on EventBus,
 * between onResume and onPause.
 */
package com.lanbebex.carzonrent.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.AlertDialogFactory;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.RequestHandler.CustomVolley;
import com.lanbebex.carzonrent.RequestHandler.VolleyTaskListener;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.DutyReportActivity;
import com.lanbebex.carzonrent.activity.FinishedDutyListActivity;
import com.lanbebex.carzonrent.activity.FutureDutyActivity;
import com.lanbebex.carzonrent.activity.SystemNotificationActivity;
import com.lanbebex.carzonrent.activity.UserProfileActivity;
import com.lanbebex.carzonrent.adapter.MoreOptionArrayAdapter;
import com.lanbebex.carzonrent.autofilllocation.AutoAllocationActivity;
import com.lanbebex.carzonrent.aynctask.UpdateLogFileDetailsAsyncTask;
import com.lanbebex.carzonrent.aynctask.UploadOdometerAsyncTask;
import com.lanbebex.carzonrent.listener.DialogCallbackListener;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.CallingGuestResponse;
import com.lanbebex.carzonrent.model.CheckPassengerArrivedAllowedReq;
import com.lanbebex.carzonrent.model.CheckPassengerArrivedAllowedRes2;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.model.GetCurrentOTPResponse;
import com.lanbebex.carzonrent.model.MoreOption;
import com.lanbebex.carzonrent.model.ReachingResponse;
import com.lanbebex.carzonrent.model.UpdateDutyStatusResponseModel;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.useraction.PassengerNoShowAction;
import com.lanbebex.carzonrent.useraction.PassengerStartAction;
import com.lanbebex.carzonrent.util.Alert;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.CustomDialog3;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.util.RequestApiUtility;
import com.lanbebex.carzonrent.view.FloatingActionButton;
import com.lanbebex.carzonrent.view.FloatingActionsMenu;
import com.lanbebex.carzonrent.view.fonts.button.RegularButtonView;
import com.lanbebex.carzonrent.view.fonts.text.RegularTextView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the passengerPickUp and noShow taps through onClick, wired in onCreateView. It receives
 * the map through onMapReady once the child SupportMapFragment is ready.
 */
public class PassengerPickUpFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Request and parsed reply of the arrival check. Both are replaced by new objects on every
     * call of carAllocationAPIRequest and carAllocationAPIResponse.
     */
    CheckPassengerArrivedAllowedReq allowedReq;
    CheckPassengerArrivedAllowedRes2 allowedRes2;
    /**
     * Distance to the pickup as reported by the arrival check. It comes from getDistanceInMeters,
     * rounded to a whole number in postExecute.
     */
    int radiusRange;
    /**
     * Distance the server allows for marking arrival, from getPassengerArrivedInMeter. postExecute
     * compares it with radiusRange to choose between the confirm dialog and the too-far popup.
     */
    int arrivedAllowedDistance;
    /**
     * Coordinates of the last fix drawn by getCurrentLocation.
     */
    double mapCurrentLat, mapCurrentLon;
    /**
     * Host activity, set in onAttach by a cast. The fragment must therefore be attached to a
     * CorMainActivity, or onAttach throws ClassCastException.
     */
    private CorMainActivity mContext;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Running duty, parsed from the "running_duty" preference by initAcceptedDuty. Many handlers
     * call initAcceptedDuty again when this is null before they read it.
     */
    private AcceptedDuty mAcceptedDuty;
    /**
     * Default EventBus, registered in onResume and unregistered in onPause. Network callbacks test
     * isRegistered, so replies that arrive while the fragment is paused are not posted or shown.
     */
    private EventBus mEventBus;
    private ProgressDialog mProgressDialog;
    private String mAppVersion, mDeviceId;
    /**
     * Shared current fix. Most actions overwrite it from LanbeBexUtility.getLocation just before
     * use, and stop with a toast when it is null.
     */
    private Location mLocation;
    /**
     * First fix this fragment drew. The car marker's bearing is always measured from this point,
     * not from the previous fix.
     */
    private Location tempLocation;
    private Marker mMarker;
    private Marker pickMarker;
    /**
     * Passenger-start time in seconds since the epoch, set in callMethod. submitPassengerEvent and
     * the offline start record both send this value.
     */
    private long mPassengerStartTimeStamp;
    private SessionManager mSessionMananger;
    /**
     * True while rotateMarker's animation runs, so a new rotation request is ignored until the
     * current one finishes.
     */
    private boolean isMarkerRotating;
    private GoogleMap mGoogleMap;
    private View rootView;
    /**
     * Guard against starting the passenger twice. callMethod sets it; every failed check, dialog
     * cancel and server reply clears it, and onClick only proceeds while it is false.
     */
    private boolean PASSENGER_START_ALREADY_CALLED = false;
    /**
     * Request code passed when asking for fine location in passengerEvent and callMethod.
     */
    public static final int REQUEST_LOCATION = 106;
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private boolean isOffline;
    /**
     * Number of reached-pickup events recorded, mirrored in the "Reached_pickpoint_count"
     * preference. A value above zero hides the reached button and shows the pickup and no-show
     * buttons.
     */
    private int reachedPickPointCount;
    /**
     * Becomes true once this instance records a reached event. After that the arrival confirm
     * dialog uses the warning-message title instead of the normal one.
     */
    private boolean isReachedPickPointClicked = false;
    /**
     * Epoch milliseconds of the last reached event, read from "Reached_pickpoint_time".
     * reachedPickPoint uses it for its ten-minute retry wait.
     */
    private long reachedPickupPointTime;
    /**
     * Holds the most recent no-show result dialog, so its OK button can dismiss it. Each new
     * dialog replaces the reference.
     */
    private AlertDialog dialog = null;
    /**
     * Receives the results of every AlertDialogFactory dialog this fragment opens. onSuccess gets
     * either the tag string given when the dialog was built or the odometer text the driver typed,
     * and branches on it.
     */
    private DialogCallbackListener onSubmitEntered = new DialogCallbackListener() {
        @Override
        public void onCancel() {
            // Cancelling a dialog re-enables the pickup button's path through onClick.
            PASSENGER_START_ALREADY_CALLED = false;
        }

        @Override
        public void onSuccess(String text) {
            // The literal tags match those passed to showDialogDoubleOption and
            // showDialogForSingleOption elsewhere in this class. Any other text falls to the
            // default case as an odometer reading.
            switch (text) {
                case "reached_pick_point":
                    mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "Action", "Reached Pick Point");
                    if (isAdded()) {
                        reachedPickPoint();
                    }

                    break;
                case "contact_us":
                    mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "Action", "Calling");
                    // ACTION_CALL places the call at once, unlike ACTION_DIAL in callingGuest,
                    // which only opens the dialer.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    String customerNumber = mLanbeBexFactory.getPreferences().getString("customer_number", "");
                    // An empty "customer_number" preference falls back to the fixed number
                    // hard-coded here.
                    if (customerNumber.length() == 0) {
                        callIntent.setData(Uri.fromParts("tel", "01100000000", null));
                    } else {
                        callIntent.setData(Uri.fromParts("tel", customerNumber, null));
                    }
                    // The isAdded checks avoid calling startActivity or getString on a fragment
                    // that has been detached while the dialog was open.
                    if (isAdded()) {
                        startActivity(callIntent);
                    }
                    break;
                case "no show":
                    mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "Action", "No Show");
                    if (isAdded()) {
                        passengerNoShow();
                    }
                    break;
                // Default case: the dialog text is an odometer reading. For example, "45210"
                // parses and leads to passengerEvent(45210), while "45,210" throws
                // NumberFormatException and shows the invalid-reading toast.
                default:
                    mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "Action", "Picking up Passenger");
                    if (isAdded()) {
                        int km = 0;
                        try {
                            km = Integer.parseInt(text);
                            // A start needs a fix. Without one the guard is cleared so the driver
                            // can tap again once GPS has a location.
                            if (mLocation != null) {
                                passengerEvent(km);
                            } else {
                                PASSENGER_START_ALREADY_CALLED = false;
                                Toast.makeText(mContext, "Fetching GPS Location. Please try after sometimes", Toast.LENGTH_SHORT).show();
                            }

                        } catch (NumberFormatException numberFormatException) {
                            Toast.makeText(mContext, "Invalid odometer reading", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

            }
        }

        // Called by the odometer dialog to take a photo. The image is handled in onActivityResult
        // under pic_id.
        @Override
        public void odometerReading() {
            openCamera();
        }


    };
    private FrameLayout frameLayout;
    /**
     * The buttons inside the floating menu get their click listeners in onMenuExpanded, not here.
     */
    private FloatingActionButton currentDutyAction, btnContactUs, btnNotification, noShowAction, btnCallGuest, moreOption;
    private LinearLayout dutySlipLayout;
    private TextView reachedPickPointAction;
    private FloatingActionsMenu floatingActionMenu;
    private TextView passengerPickUp, noShow;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Set by findCurrentLocation's callback so that only one fix triggers the arrival check, even
     * if updates keep arriving.
     */
    private boolean isLocationFind = false;
    private LocationCallback locationCallback;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int pic_id = 123;
    /**
     * Written only by the LocationListener built in onActivityResult.
     */
    double longitude = 0.0;
    double latitude = 0.0;

    @Override
    public void onAttach(Context context) {
        // Runs before onCreate, so mContext and the session are ready for every later lifecycle
        // step.
        super.onAttach(context);
        mContext = (CorMainActivity) getActivity();
        mSessionMananger = SessionManager.getInstance(getActivity());
        // Both odometer upload statuses are reset to false each time the fragment attaches. A
        // successful upload from before this attach is therefore not reported on this screen.
        mSessionMananger.setStartOdometerStatus(false);
        mSessionMananger.setEndOdometerStatus(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initAcceptedDuty, which reads the duty and device id from this
        // application's preferences.
        mLanbeBexFactory = (LanbeBexFactory) mContext.getApplication();
        initializeProgressDialog();
        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }
        if (mAcceptedDuty != null) {
            // Copies the duty's offline flag. passengerEvent may later clear both this flag and
            // the duty's flag when it converts the duty to online.
            isOffline = mAcceptedDuty.isOfflineDuty();
        }
        try {
            // The app version name is sent with updateDutyStatus requests. If the lookup fails,
            // the exception is swallowed and the version stays null.
            mAppVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception ex) {

        }

        LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onCreate::Accepted Duty::" + mAcceptedDuty);

    }

    /**
     * Opens the dialer prefilled with the number, without placing the call.
     */
    private void callingGuest(String phoneNumber) {
        Intent guestIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        startActivity(guestIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onCreateView");
        try {
            // Detaches the earlier rootView from its old parent. A fresh layout is inflated into
            // rootView just after.
            if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null)
                    parent.removeView(rootView);
            }
            // If inflation throws InflateException, rootView keeps its previous value. When that
            // is null, the first findViewById on it throws, and the outer catch returns null.
            try {
                rootView = inflater.inflate(R.layout.passenger_pick_screen, container, false);
            } catch (InflateException e) {
            }
            // Hides the host activity's own views while this screen shows.
            // onEvent(FragmentTransactionModel) shows frame_Layout and frame_layout again when it
            // removes a fragment.
            getActivity().findViewById(R.id.frame_Layout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.frame_layout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.readyNotReadySwitch).setVisibility(View.GONE);
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map23);
            // onMapReady runs later, once the child map fragment has loaded.
            mapFragment.getMapAsync(this);
            // Marks the driver as ready and sets the host's status label to on-duty text in the
            // yellow alert colour.
            mLanbeBexFactory.getPreferences().edit().putBoolean("not_ready", false).apply();
            ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setText("On \nDuty");
            ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextColor(getResources().getColor(R.color.yellow_alert));
            ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextSize(15);

            RelativeLayout futureDuty = rootView.findViewById(R.id.upcomingDutyView);
            frameLayout = rootView.findViewById(R.id.frameLayoutFrag);
            currentDutyAction = rootView.findViewById(R.id.currentDutyAction);
            noShowAction = rootView.findViewById(R.id.noShowAction);
            reachedPickPointAction = rootView.findViewById(R.id.reachedPickPointAction);
            btnContactUs = rootView.findViewById(R.id.btnContactUs);
            btnCallGuest = rootView.findViewById(R.id.btnCallGuest);
            FloatingActionButton fabNavi = rootView.findViewById(R.id.btnNavigation);
            btnNotification = rootView.findViewById(R.id.btnSystemNotification);
            moreOption = rootView.findViewById(R.id.moreOption);
            dutySlipLayout = rootView.findViewById(R.id.dutySlipLayout);
            // SME-client duties get a distinct background on the duty slip.
            if (mAcceptedDuty.getSMEClientYN()) {
                dutySlipLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_sme));
            }
            // Fetches the start OTP each time the view is created. The stored result decides
            // whether onClick shows the OTP step.
            initCurrentOTP();

            // When the duty asks for an odometer photo at passenger start, the session stores the
            // image upload URL and the odometer flag.
            if (mAcceptedDuty.getUploadOdometerForPassenger()) {
                mSessionMananger.setSoapURL(mAcceptedDuty.getImgAppURL());
                Log.d("Odooo", "onCreateView: " + mAcceptedDuty.getUploadOdometerForPassenger());
                mSessionMananger.setOdometerStatus(mAcceptedDuty.getUploadOdometerForPassenger());
            }

            futureDuty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LanbeBexLogger.getInstance().getLog().info("Show Upcoming duty option Clicked");
                    if (isAdded()) {
                        Intent futureDutyIntent = new Intent(getActivity(), FutureDutyActivity.class);
                        startActivity(futureDutyIntent);
                    }
                }
            });
            // Opens Google Maps at the pickup coordinates, or at the plain map page when the duty
            // has none. setPackage limits the intent to the Maps app, so ActivityNotFoundException
            // is caught and shown as a toast when that app is absent.
            fabNavi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {

                        if (mLanbeBexFactory == null) {
                            mLanbeBexFactory = (LanbeBexFactory) mContext.getApplication();
                        }
                        mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Navigation");
                        LanbeBexLogger.getInstance().getLog().info("Going to launch navigation : " + mAcceptedDuty.getPickupLocationLatLon());
                        Intent intent;
                        if (mAcceptedDuty == null) {
                            initAcceptedDuty();
                        }
                        try {
                            if (mAcceptedDuty != null && mAcceptedDuty.getPickupLocationLatLon() != null) {
                                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                                        .parse("http://maps.google.com/maps?q=" + mAcceptedDuty.getPickupLocationLatLon()));
                            } else {
                                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                                        .parse("http://maps.google.com/maps"));
                            }
                            intent.setPackage("com.google.android.apps.maps");
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(v.getContext(), "Google Maps not found!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Reached-pickup flow: check the GPS status, measure the distance to the duty's city
            // point, then findCurrentLocation gets a fresh fix and asks the server whether arrival
            // is allowed. Confirming the dialog sends the event through reachedPickPoint.
            reachedPickPointAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("ERERERER", "onClick: "+ Constants.KEY_GPS_STATUS);

                    // Constants.KEY_GPS_STATUS is a shared global. Only the CLAMPED and CLAMPING
                    // states count as having a usable signal.
                    if (Constants.KEY_GPS_STATUS != RentMeterEnums.LanbeBexGPSStatus.CLAMPED && Constants.KEY_GPS_STATUS != RentMeterEnums.LanbeBexGPSStatus.CLAMPING) {
                        Toast.makeText(mContext, "GPS Signal Not Received. Please wait for sometime and go to a open area for better Signal reception.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(@NonNull LocationResult locationResult) {
                            if (locationResult == null) {
                                mLocation = new Location("gps");
                                Log.d("LocationValue", "onLocationResult: Return ");
                                return;
                            }
                            for (Location location : locationResult.getLocations()) {
                                mLocation = location;
                                Log.d("LocationValue", "onLocationResult: Return ");
                            }
                        }
                    };
                    try {
                        // With no stored fix, this tap only fetches one through
                        // LanbeBexUtility.getLocation and shows no dialog. A later tap can then
                        // proceed.
                        if (mLocation != null) {

                            if (mAcceptedDuty == null) {
                                initAcceptedDuty();
                            }

                            // The distance is measured to the duty's city coordinates
                            // (getCityLat/getCityLon), not to the pickup lat/lon fields used for
                            // the map marker.
                            double CabLatitude = Double.parseDouble(String.valueOf(mAcceptedDuty.getCityLat()));
                            double CabLongitude = Double.parseDouble(String.valueOf(mAcceptedDuty.getCityLon()));
                            Location cabLocation = new Location("Pickup Location");
                            cabLocation.setLatitude(CabLatitude);
                            cabLocation.setLongitude(CabLongitude);
                            double gpsLatitude = mLocation.getLatitude();
                            double gpsLongitude = mLocation.getLongitude();
                            // distanceTo returns metres, so the divisions by 1000 below give
                            // kilometres.
                            float distance = cabLocation.distanceTo(mLocation);
                            // Only the dialog title depends on this test. For 2,750 m, 2.75 > 1
                            // picks the more-than-one-km title and passes range 2 after truncation
                            // to int. For 800 m, 0.8 picks the plain title with range 0.
                            if ((distance / 1000) > 1) {
                                mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Reached Pick Point");
                                String msgTitle = getString(R.string.sure_reach_pickup_point_more_than_one_km);
                                if (isReachedPickPointClicked)
                                    msgTitle = getString(R.string.warning_message);
                                if (mContext != null && isAdded()) {
                                    // The distance in whole kilometres is passed on to the arrival
                                    // confirm dialog as its range argument.
                                    findCurrentLocation(msgTitle, (int)(distance / 1000));
                                }
                            } else {
                                mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Reached Pick Point");

                                String msgTitle = getString(R.string.sure_reach_pickup_point);
                                if (isReachedPickPointClicked)
                                    msgTitle = getString(R.string.warning_message);
                                if (mContext != null && isAdded()) {
                                    findCurrentLocation(msgTitle,(int)(distance / 1000));
                                }

                            }
                        } else {
                            LanbeBexLogger.getInstance().getLog().info("ReachedPassengerPickup::Location is null");
                            Log.d("LocationValue", "onLocationResult: Location Value null ");

                            mLocation = LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerPickUpFragment");
                        }
                    } catch (Exception ex) {
                        // Any exception in this path, for example from reading the city
                        // coordinates, is logged and the progress dialog is dismissed.
                        try {
                            LanbeBexLogger.getInstance().getLog().info("ReachedPassengerPickup::Exception" + ex);
                            mProgressDialog.dismiss();
                        } catch (Exception ex1) {
                        }
                    }
                }

            });

            // The background scrim is fully transparent and ignores touches while the menu is
            // collapsed. onMenuExpanded makes it opaque and onMenuCollapsed restores this state.
            frameLayout.getBackground().setAlpha(0);
            frameLayout.setOnTouchListener(null);
            floatingActionMenu = rootView.findViewById(R.id.multipleActions);

            floatingActionMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

                @Override
                public void onMenuExpanded() {
                    mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Open");
                    frameLayout.getBackground().setAlpha(255);
                    // While the menu is open, any touch on the scrim collapses it. Returning true
                    // consumes the touch, so it does not reach the map below.
                    frameLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            floatingActionMenu.collapse();
                            return true;
                        }
                    });
                    // These listeners are set again on every expand, each time replacing the one
                    // set before, and they only matter while the menu's buttons are visible.
                    moreOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            floatingActionMenu.collapse();
                            mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "More Option");
                            showMoreOption();
                        }
                    });

                    btnNotification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            floatingActionMenu.collapse();
                            mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Lanbebex Notification");
                            if (isAdded()) {
                                startActivity(new Intent(mContext, SystemNotificationActivity.class));
                            }
                        }
                    });

                    currentDutyAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            floatingActionMenu.collapse();
                            mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Current Duty");
                            LanbeBexLogger.getInstance().getLog().info("Show Current Duty");
                            // Builds a one-off dialog from the duty-list card layout to show the
                            // current duty's details. Each field falls back to an empty string
                            // when no duty is loaded.
                            final Dialog dialog = new Dialog(mContext);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.duty_list_item_card);

                            TextView dutySlipNo = dialog.findViewById(R.id.tx_list_DutySlipNo);
                            TextView dutySlipType = dialog.findViewById(R.id.dutySlipNumberText);
                            TextView pickUpDate = dialog.findViewById(R.id.pickUpDateTimeText);
                            TextView dropDate = dialog.findViewById(R.id.tx_list_DDateTime);
                            TextView mobileNo = dialog.findViewById(R.id.tx_list_PMobile);
                            TextView pUserName = dialog.findViewById(R.id.tx_list_PName);
                            TextView pAddress = dialog.findViewById(R.id.tx_list_PAddress);
                            TextView packageDetails = dialog.findViewById(R.id.txt_list_CustPkg);
                            TextView txtPayMode = dialog.findViewById(R.id.txt_list_PaymentMode);

                            pickUpDate.setText(mAcceptedDuty != null ? mAcceptedDuty.getPickupDate() : "");
                            dropDate.setText(mAcceptedDuty != null ? mAcceptedDuty.getDropOffDate() : "");
                            dutySlipType.setText(mAcceptedDuty != null ? mAcceptedDuty.getDutyType() : "");
                            dutySlipNo.setText(mAcceptedDuty != null ? mAcceptedDuty.getBookingId() : "");
                            try {
                                // Keeps the text before the first "(", so "Guest A (Corp)" shows
                                // "Guest A ". If this throws, the catch shows the whole trimmed
                                // name instead.
                                pUserName.setText(mAcceptedDuty != null ? mAcceptedDuty.getGuestName().split("\\(")[0] : "");
                            } catch (Exception ex) {
                                pUserName.setText(mAcceptedDuty != null ? mAcceptedDuty.getGuestName().trim() : "");

                            }
                            mobileNo.setText(mAcceptedDuty != null ? mAcceptedDuty.getMobileNum().trim() : "");
                            pAddress.setText(mAcceptedDuty != null ? mAcceptedDuty.getPickupAddress().trim() : "");
                            if (packageDetails != null) {
                                packageDetails.setText(mAcceptedDuty != null ? mAcceptedDuty.getCustomerPackageDetails() : "");
                            }
                            // Suffix explaining how the ride ends. Duties that may ignore the ride
                            // PIN use the sign-in text instead of the enter-PIN text.
                            String tvrRidePin = getString(R.string.enter_ride_pin_at_duty_end);
                            if (mAcceptedDuty != null && mAcceptedDuty.canIgnoreRidePIN()) {
                                tvrRidePin = getString(R.string.sign_in_end);
                            }
                            if (txtPayMode != null) {
                                // A payment mode of "Ca", in any letter case, shows the cash label
                                // plus the suffix; any other mode shows the no-cash label. With no
                                // duty loaded, the compared string never equals "Ca", so the
                                // no-cash label is used.
                                if ("Ca".equalsIgnoreCase(mAcceptedDuty != null ? mAcceptedDuty.getPaymentMode() : getString(R.string.no_cash) + tvrRidePin))
                                    txtPayMode.setText(String.format("%s%s", getString(R.string.cash), tvrRidePin));
                                else
                                    txtPayMode.setText(String.format("%s%s", getString(R.string.no_cash), tvrRidePin));
                            }


                            if (isAdded()) {
                                dialog.show();
                            }
                        }
                    });

                    btnCallGuest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the call-guest popup prefilled with the duty's chauffeur
                            // mobile number.
                            connectGuestPopup(mContext, mAcceptedDuty.getChauffeurMobileNo());
                        }
                    });
                    noShowAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This menu button only collapses the menu. The no-show action itself
                            // runs from the noShow text view through onClick.
                            floatingActionMenu.collapse();
                        }
                    });

                    btnContactUs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LanbeBexLogger.getInstance().getLog().info("Contact us Button Clicked");
                            mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Contact Us");
                            floatingActionMenu.collapse();
                            if (mContext != null && isAdded()) {
                                String customerNumber = mLanbeBexFactory.getPreferences().getString("customer_number", "");
                                // Chooses the number shown in the contact dialog. Confirming it
                                // returns the "contact_us" tag to onSubmitEntered, which places
                                // the call.
                                if (customerNumber.length() == 0) {
                                    new AlertDialogFactory().showDialogDoubleOption(mContext, "Contact us", "To Contact us call " + "011-00000000", "Call", "contact_us", onSubmitEntered);
                                } else {
                                    new AlertDialogFactory().showDialogDoubleOption(mContext, "Contact us", "To Contact us call " + customerNumber, "Call", "contact_us", onSubmitEntered);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onMenuCollapsed() {
                    mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Close");
                    frameLayout.getBackground().setAlpha(0);
                    frameLayout.setOnTouchListener(null);
                }
            });

            // The duty header and the two action buttons are set up only when a duty is loaded.
            // Otherwise passengerPickUp and noShow stay null.
            if (mAcceptedDuty != null) {
                ((TextView) rootView.findViewById(R.id.tvDutySlipNo)).setText(mAcceptedDuty.getBookingId());

                try {
                    ((TextView) rootView.findViewById(R.id.tvPName)).setText(mAcceptedDuty.getGuestName().split("\\(")[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ((TextView) rootView.findViewById(R.id.tvPName)).setText(mAcceptedDuty.getGuestName());

                }
                ((TextView) rootView.findViewById(R.id.tvPJdate)).setText(mAcceptedDuty.getPickupAddress());
                passengerPickUp = rootView.findViewById(R.id.passengerPickUp);
                passengerPickUp.setOnClickListener(this);
                noShow = rootView.findViewById(R.id.noShow);
                noShow.setOnClickListener(this);

            }
            return rootView;
        } catch (Exception ex) {
            LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onCreateView::Exception" + ex);
            return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the reached state kept in preferences, but only when the stored count is higher
        // than this instance's own count. A fragment recreated after a reached event therefore
        // opens with the pickup and no-show buttons showing.
        if (mLanbeBexFactory.getPreferences().getInt("Reached_pickpoint_count", 0) > reachedPickPointCount) {
            reachedPickPointCount = mLanbeBexFactory.getPreferences().getInt("Reached_pickpoint_count", 0);
            reachedPickupPointTime = mLanbeBexFactory.getPreferences().getLong("Reached_pickpoint_time", 0);
            if (reachedPickPointCount > 0) {
                passengerPickUp.setVisibility(View.VISIBLE);
                noShow.setVisibility(View.VISIBLE);
                reachedPickPointAction.setVisibility(View.GONE);
            } else {
                passengerPickUp.setVisibility(View.GONE);
                noShow.setVisibility(View.GONE);
                reachedPickPointAction.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onResume");
        // EventBus.getDefault returns the same instance each time. The isRegistered check avoids
        // registering twice.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }

        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }


    }

    @Override
    public void onPause() {
        // After this, replies from calls still in flight are not posted or acted on, because their
        // callbacks test isRegistered.
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }

        super.onPause();

    }

    /**
     * Sends the reached-pickup event. With a network, or for an online duty, it goes to the server
     * and the reply is handled in onEvent(ReachingResponse). An offline duty without a network is
     * stored for later sync and applied locally at once.
     */
    private void reachedPickPoint() {
        if (mProgressDialog == null)
            initializeProgressDialog();

        // Picks up a newer count and time written to preferences, for example by another instance
        // of this screen.
        if (mLanbeBexFactory.getPreferences().getInt("Reached_pickpoint_count", 0) > reachedPickPointCount) {
            reachedPickPointCount = mLanbeBexFactory.getPreferences().getInt("Reached_pickpoint_count", 0);
            reachedPickupPointTime = mLanbeBexFactory.getPreferences().getLong("Reached_pickpoint_time", 0);
        }
        // Both values are converted to whole minutes since the epoch before subtracting. With a
        // stored time of 12:00 and a current time of 12:04, minutes is 4, and the toast asks for 6
        // more minutes. A stored time of 0 gives a difference far above 10, so nothing is blocked.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(reachedPickupPointTime);
        long lastTiminsec = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
        minutes = lastTiminsec - minutes;
        if (minutes < 10 && reachedPickPointCount > 0) {
            Toast.makeText(mContext, getString(R.string.please_retry_after) + (10 - minutes) + getString(R.string.mins_to_send_again), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Constants.KEY_GPS_STATUS != RentMeterEnums.LanbeBexGPSStatus.CLAMPED && Constants.KEY_GPS_STATUS != RentMeterEnums.LanbeBexGPSStatus.CLAMPING) {
            Toast.makeText(mContext, "GPS Signal Not Received. Please wait for sometime and go to a open area for better Signal reception.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }
        boolean isOfflineDuty = mAcceptedDuty.isOfflineDuty();
        // The event is stored offline only when the duty is offline and there is no network. Every
        // other case sends it to the server.
        if (LanbeBexNetworkManager.getInstance(mContext).isNetworkAvailable() || !isOfflineDuty) {

            mLocation = LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerPickUpFragment");


            try {
                if (mLocation != null) {
                    // The request carries the device id, booking id, current coordinates and a
                    // timestamp in milliseconds.
                    String reachedPickupJson = RequestApiUtility.getJsonRequestForReaching(mDeviceId, mAcceptedDuty.getBookingId(), mLocation == null ? "" : String.valueOf(mLocation.getLatitude()), mLocation == null ? "" : String.valueOf(mLocation.getLongitude()), System.currentTimeMillis() + "");
                    if (reachedPickupJson != null) {
                        RequestBody reachedPickupBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reachedPickupJson);
                        Call<ReachingResponse> bookRide = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).reachedPassengerPickup(reachedPickupBody);
                        LanbeBexLogger.getInstance().getLog().info("Duty Event: Reaching Passenger Pickup screen");
                        try {
                            mProgressDialog.setMessage(getString(R.string.reached_pick_point_progress));
                            mProgressDialog.show();
                        } catch (Exception ex) {
                        }
                        bookRide.enqueue(new Callback<ReachingResponse>() {
                            @Override
                            public void onResponse(Call<ReachingResponse> call, Response<ReachingResponse> response) {
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception ex) {
                                }
                                // If the fragment has been paused since the call was sent, the
                                // reply is dropped after the progress dialog closes.
                                if (mEventBus != null && mEventBus.isRegistered(PassengerPickUpFragment.this)) {
                                    if (response != null && response.body() != null) {
                                        LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::reachedPassengerPickup::" + String.valueOf(response.body()));
                                        // Retrofit delivers this callback on the main thread, and
                                        // a plain @Subscribe runs on the posting thread.
                                        // onEvent(ReachingResponse) therefore runs right here, on
                                        // the main thread.
                                        mEventBus.post(response.body());
                                    } else {
                                        Toast.makeText(mContext, "Please check internet", Toast.LENGTH_SHORT).show();
                                        mLanbeBexFactory.trackEvent("API Error", "ReachedPassengerPickup", getString(R.string.no_internet));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ReachingResponse> call, Throwable t) {
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception ex) {
                                }
                                Toast.makeText(mContext, "Please check internet", Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "ReachedPassengerPickup", t.getMessage());
                            }
                        });
                    }
                } else {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    Toast.makeText(mContext, "Fetching GPS Location. Please try after sometimes", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                try {
                    LanbeBexLogger.getInstance().getLog().info("ReachedPassengerPickup::Exception" + ex);
                    mProgressDialog.dismiss();
                } catch (Exception ex1) {
                }
            }
        } else {
            // Offline duty without network: store the event for later sync
            String[] reachedData = new String[]{mDeviceId, mAcceptedDuty.getBookingId(), mLocation == null ? "" : String.valueOf(mLocation.getLatitude()), mLocation == null ? "" : String.valueOf(mLocation.getLongitude()), System.currentTimeMillis() + ""};
            // The five-string array is stored as a JSON array, with the current time, in the
            // offline database's passenger-reached table.
            Gson gson = new GsonBuilder().create();
            mLanbeBexFactory.getOfflineDBHandler().insertOfflinepassengerReached(gson.toJson(reachedData), String.valueOf(System.currentTimeMillis()));
            // Marks that offline data is waiting, in the named "com.lanbebex.carzonrent"
            // preferences file.
            getActivity().getSharedPreferences("com.lanbebex.carzonrent", Context.MODE_PRIVATE).edit().putBoolean("cor_sync_data", true).apply();
            // Same bookkeeping as a successful server reply in onEvent(ReachingResponse), but
            // without waiting for any acknowledgement.
            isReachedPickPointClicked = true;
            reachedPickPointCount++;
            long currentTime = System.currentTimeMillis();
            mLanbeBexFactory.getPreferences().edit().putInt("Reached_pickpoint_count", reachedPickPointCount).apply();
            mLanbeBexFactory.getPreferences().edit().putLong("Reached_pickpoint_time", currentTime).apply();

            // After the increment the count is at least 1, so the buttons always switch here. The
            // time written just above is then overwritten with 0.
            if (reachedPickPointCount > 0) {
                reachedPickPointAction.setVisibility(View.GONE);
                passengerPickUp.setVisibility(View.VISIBLE);
                noShow.setVisibility(View.VISIBLE);
                mLanbeBexFactory.getPreferences().edit().putLong("Reached_pickpoint_time", 0).apply();
            }
        }

    }

    /**
     * Reply to reachedPickPoint, delivered through EventBus. On success it increments the count,
     * persists the count and time, and swaps the reached button for the pickup and no-show
     * buttons.
     */
    @Subscribe
    public void onEvent(ReachingResponse response) {
        if (response.isSuccess()) {
            Object object = response.getSuccessMessage();
            isReachedPickPointClicked = true;
            reachedPickPointCount++;
            long currentTime = System.currentTimeMillis();
            mLanbeBexFactory.getPreferences().edit().putInt("Reached_pickpoint_count", reachedPickPointCount).apply();
            mLanbeBexFactory.getPreferences().edit().putLong("Reached_pickpoint_time", currentTime).apply();

            if (reachedPickPointCount > 0) {

                reachedPickPointAction.setVisibility(View.GONE);
                passengerPickUp.setVisibility(View.VISIBLE);
                noShow.setVisibility(View.VISIBLE);
                mLanbeBexFactory.getPreferences().edit().putLong("Reached_pickpoint_time", 0).apply();

            }
        } else if (response.getFailureMessage() != null) {
            Toast.makeText(mContext, response.getFailureMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, R.string.reached_pick_point_not_ack, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends a passenger no-show for the duty with the current fix. A server approval runs
     * PassengerNoShowAction. Other replies are shown in dialogs, and an unreachable server offers
     * a retry dialog tagged "no show".
     */
    private void passengerNoShow() {

        // A usable GPS state is required before the fix is refreshed. Without it the method stops
        // with a toast.
        if (Constants.KEY_GPS_STATUS == RentMeterEnums.LanbeBexGPSStatus.CLAMPED || Constants.KEY_GPS_STATUS == RentMeterEnums.LanbeBexGPSStatus.CLAMPING) {
            mLocation = LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerPickUpFragment");
        } else {
            Toast.makeText(mContext, "GPS is turned off. Please turn on GPS provider", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mLocation != null) {
            long passengerStartTimeStamp = System.currentTimeMillis();
            // The no-show timestamp is converted to seconds here, and no odometer value is sent.
            String updateDutyStatus = LanbeBexUtility.getJsonRequestForUpdateDutyStatus("PassengerNoShow", mDeviceId, mAcceptedDuty.getBookingId(), null, mLocation.getLatitude(), mLocation.getLongitude(), (passengerStartTimeStamp / 1000), mAppVersion, isOffline, null);
            if (updateDutyStatus != null) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), updateDutyStatus);
                Call<UpdateDutyStatusResponseModel> updateDutyStatusCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).updateDutyStatus(requestBody);
                LanbeBexLogger.getInstance().getLog().info("Passenger Event: " + RentMeterEnums.PassengerState.PASSENGER_START.name());
                if (mProgressDialog == null) {
                    initializeProgressDialog();
                }
                try {
                    mProgressDialog.setMessage(getString(R.string.passenger_no_show_progress));
                    mProgressDialog.show();
                } catch (Exception ex) {
                }
                updateDutyStatusCall.enqueue(new Callback<UpdateDutyStatusResponseModel>() {
                    @Override
                    public void onResponse(Call<UpdateDutyStatusResponseModel> call, Response<UpdateDutyStatusResponseModel> response) {
                        PASSENGER_START_ALREADY_CALLED = false;
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                        // The reply is acted on only while the fragment is attached and registered
                        // on the bus.
                        if (isAdded()) {
                            if (mEventBus != null && mEventBus.isRegistered(PassengerPickUpFragment.this)) {
                                if (response != null && response.body() != null) {
                                    LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::updateDutyStatus::" + String.valueOf(response.body()));
                                    if (response.body().isSuccess()) {
                                        if (response.body().getSuccessMessage() != null) {
                                            // Counts as approved when the message contains
                                            // "Approved" (case-sensitive) or equals "true" in any
                                            // letter case. Any other success message is shown in a
                                            // dialog, and the no-show is not applied.
                                            if (response.body().getSuccessMessage().contains("Approved") || response.body().getSuccessMessage().equalsIgnoreCase("true")) {
                                                try {
                                                    Alert alert = new Alert();
                                                    alert.showAlert(mContext, 1);
                                                    alert.setTitle("No Show Approved!!!");
                                                    alert.setMessage(response.body().getSuccessMessage());
                                                } catch (Exception ex) {
                                                }
                                                // Applies the no-show through PassengerNoShowAction:
                                                // app status, shared preferences, the event bus,
                                                // then the screen, in that order.
                                                UserAction passengerNoShow = new PassengerNoShowAction(mContext);
                                                passengerNoShow.updateAppStatus();
                                                passengerNoShow.updateSharedPreferences();
                                                passengerNoShow.setEventBus(mEventBus);
                                                passengerNoShow.updateScreen();
                                            } else {
                                                // The dialog cannot be cancelled by back or outside
                                                // taps. Its OK button dismisses it through the
                                                // shared dialog field.
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                alertDialogBuilder.setCancelable(false);
                                                final View dialogView = inflater.inflate(R.layout.custom_alert_dialog_two_btn, null);
                                                TextView title = (TextView) dialogView.findViewById(R.id.title);
                                                TextView message = (TextView) dialogView.findViewById(R.id.message_view);
                                                title.setText("No Show");
                                                message.setText(response.body().getSuccessMessage());
                                                TextView ok = dialogView.findViewById(R.id.ok);
                                                ok.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                alertDialogBuilder.setView(dialogView);
                                                dialog = alertDialogBuilder.create();
                                                dialog.show();
                                            }
                                        } else {
                                            Toast.makeText(mContext, R.string.passenger_no_show_ack, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (response.body().getFailureMessage() != null) {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            alertDialogBuilder.setCancelable(false);
                                            final View dialogView = inflater.inflate(R.layout.custom_alert_dialog_one_btn, null);
                                            TextView title = (TextView) dialogView.findViewById(R.id.title);
                                            TextView message = (TextView) dialogView.findViewById(R.id.message_view);
                                            title.setText("No Show");
                                            message.setText(response.body().getFailureMessage());
                                            TextView ok = dialogView.findViewById(R.id.ok);
                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialogBuilder.setView(dialogView);
                                            dialog = alertDialogBuilder.create();
                                            dialog.show();

                                        } else {
                                            if (mContext != null && isAdded()) {
                                                // The retry dialog carries the "no show" tag, so
                                                // confirming it runs passengerNoShow again through
                                                // onSubmitEntered.
                                                new AlertDialogFactory().showDialogForSingleOption(mContext, "Passenger no show error: ", getString(R.string.server_unreachable), "no show", onSubmitEntered);
                                                mLanbeBexFactory.trackEvent("API Error", "UpdateDutyStatus", mContext.getString(R.string.server_unreachable));
                                            }
                                        }
                                    }
                                } else {
                                    try {
                                        if (mContext != null) {
                                            new AlertDialogFactory().showDialogForSingleOption(mContext, "Passenger no show error: ", getString(R.string.server_unreachable), "no show", onSubmitEntered);
                                            mLanbeBexFactory.trackEvent("API Error", "UpdateDutyStatus", mContext.getString(R.string.server_unreachable));
                                        }

                                    } catch (Exception ex) {
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateDutyStatusResponseModel> call, Throwable t) {
                        // A failed call clears the guard, records the error and offers the same
                        // retry dialog as an empty reply.
                        PASSENGER_START_ALREADY_CALLED = false;
                        try {
                            mProgressDialog.dismiss();
                            mLanbeBexFactory.trackEvent("API Error", "UpdateDutyStatus", t.getMessage());
                        } catch (Exception ex) {
                        }
                        if (isAdded()) {
                            try {
                                if (mContext != null && isAdded()) {
                                    new AlertDialogFactory().showDialogForSingleOption(mContext, "Passenger no show error: ", getString(R.string.server_unreachable), "no show", onSubmitEntered);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }

        } else {
            Toast.makeText(mContext, getString(R.string.gps_trying_location_fetch), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the passenger with odometer reading km. An offline duty may be converted to online,
     * when the pickup is too late or too far, and sent to the server. Otherwise it is stored for
     * sync and applied locally. An online duty goes straight to submitPassengerEvent.
     */
    private void passengerEvent(int km) {

        // Refreshes the shared fix. Both the offline record and submitPassengerEvent read it.
        mLocation = LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerPickUpFragment");
        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }
        if (isOffline) {
            LanbeBexLogger.getInstance().getLog().info("Corporate Account Passenger State:" + RentMeterEnums.PassengerState.PASSENGER_START);
            // The local start time is saved in milliseconds. The start odometer is saved too,
            // except for EasyCabs bookings, which skip the odometer.
            mLanbeBexFactory.getPreferences().edit().putLong("cor_passenger_start", System.currentTimeMillis()).apply();
            if(!mAcceptedDuty.getEasyCabsBooking()) {
                mLanbeBexFactory.getPreferences().edit().putInt("cor_passenger_start_distance", km).apply();
            }
            LanbeBexLogger.getInstance().getLog().info("PASSENGER EVENT::PASSENGER START TIME : " + System.currentTimeMillis());
            PASSENGER_START_ALREADY_CALLED = false;
            // Without fine-location permission it asks for it and returns. The driver has to tap
            // pickup again after granting it.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mContext, PERMISSIONS_LOCATION, REQUEST_LOCATION);
                return;
            }
            float distance = 0.0f;
            try {
                SharedPreferences preferences = mLanbeBexFactory.getPreferences();
                // getradius gives the kilometres from the current fix to the duty's city point, or
                // 0 with no fix.
                distance = getradius();
                String pick_date_time = mAcceptedDuty.getPickupDate();
                // The pickup date must match this pattern with an AM/PM marker, or parse throws
                // and the outer catch ends the method silently.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
                Date date = sdf.parse(pick_date_time);
                LanbeBexLogger.getInstance().getLog().info("@@@@@@Date::minutes::" + date);
                long timeLeftMillis = System.currentTimeMillis() - date.getTime();
                long minutes = TimeUnit.MILLISECONDS.toMinutes(timeLeftMillis);
                LanbeBexLogger.getInstance().getLog().info("@@@@@@Date::minutes::" + minutes);
                SharedPreferences.Editor mEditor = mLanbeBexFactory.getPreferences().edit();
                Gson gson = new Gson();
                // minutes counts time since the scheduled pickup. With a pickup at 10:00 and a
                // current time of 11:05, minutes is 65, which is over the default limit of 60
                // (used when getMaxDelayPickup is not positive). The duty is then saved as online
                // and the start is sent to the server.
                if (minutes > 0 && minutes > (mAcceptedDuty.getMaxDelayPickup() > 0 ? mAcceptedDuty.getMaxDelayPickup() : 60)) {
                    LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::Converting Offline duty to online duty if");
                    isOffline = false;
                    mAcceptedDuty.setOfflineDuty(false);
                    mEditor.putString("running_duty", gson.toJson(mAcceptedDuty));
                    mEditor.apply();
                    // Reads the saved duty back, so the in-memory copy is exactly what was
                    // persisted under "running_duty".
                    mAcceptedDuty = new Gson().fromJson(mLanbeBexFactory.getPreferences().getString("running_duty", null), AcceptedDuty.class);
                    Log.d("isOffline", "" + mAcceptedDuty.isOfflineDuty());
                    submitPassengerEvent(km, preferences);
                } else if (distance > mAcceptedDuty.getMaxPickupGeofenceRadiusToConvertToOnlineInKm()) {
                    LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::Converting Offline duty to online duty else");
                    isOffline = false;
                    mAcceptedDuty.setOfflineDuty(false);
                    mEditor.putString("running_duty", gson.toJson(mAcceptedDuty));
                    mEditor.apply();
                    submitPassengerEvent(km, preferences);
                    mAcceptedDuty = new Gson().fromJson(mLanbeBexFactory.getPreferences().getString("running_duty", null), AcceptedDuty.class);
                    Log.d("isOffline", "" + mAcceptedDuty.isOfflineDuty());
                } else {
                    LanbeBexLogger.getInstance().getLog().info("submitPassengerEvent::offline::" + mAcceptedDuty);
                    if (mLocation != null) {
                        // The record holds device id, booking id, km, latitude, longitude, the
                        // start timestamp in seconds, the string "true" and a null.
                        String[] dataArray = new String[]{mDeviceId, mAcceptedDuty.getBookingId(), String.valueOf(km), String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()), String.valueOf(mPassengerStartTimeStamp), String.valueOf(true), null};
                        Gson gson1 = new GsonBuilder().create();
                        String inputData = gson1.toJson(dataArray);
                        mLanbeBexFactory.getOfflineDBHandler().insertOfflineData(mAcceptedDuty.getBookingId(), RentMeterEnums.UserAction.PASSENGER_START.getValue(), gson1.toJson(dataArray), String.valueOf(System.currentTimeMillis()));

                        // Marks that offline data is waiting to be synced.
                        mLanbeBexFactory.getPreferences().edit().putBoolean("cor_sync_data", true).apply();
                        Toast.makeText(mContext, R.string.passenger_submit_success, Toast.LENGTH_SHORT).show();
                        // Applies the start locally in the same order as a server success in
                        // onEvent(UpdateDutyStatusResponseModel), then plays the pickup sound.
                        UserAction passengerStart = new PassengerStartAction(mContext, mLocation, mAcceptedDuty, mDeviceId);
                        passengerStart.updateAppStatus();
                        passengerStart.updateSharedPreferences();
                        passengerStart.setEventBus(mEventBus);
                        passengerStart.updateScreen();
                        LanbeBexUtility.playSound(mContext, R.raw.passenger_pickup);
                    } else {
                        Toast.makeText(mContext, "Fetching GPS Location. Please try after sometimes", Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception ex) {

            }
        } else {
            submitPassengerEvent(km, mLanbeBexFactory.getPreferences());
        }

    }

    /**
     * Sends the passenger start through updateDutyStatus. On a reply, the body is tagged with km
     * and posted on the bus. An empty body offers a retry dialog tagged with the km string, and a
     * failure shows a toast.
     */
    private void submitPassengerEvent(int km, SharedPreferences preferences) {

        LanbeBexLogger.getInstance().getLog().info("submitPassengerEvent::" + mAcceptedDuty);
        if (mLocation != null) {
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            // Saves the local start time in milliseconds before the request is sent.
            preferences.edit().putLong("cor_passenger_start", System.currentTimeMillis()).apply();
            if (mAcceptedDuty == null) {
                initAcceptedDuty();
            }
            // Sends the start time from callMethod in seconds, the odometer as a string, and the
            // current offline flag.
            String updateDutyStatus = LanbeBexUtility.getJsonRequestForUpdateDutyStatus("PassengerStart", mDeviceId, mAcceptedDuty.getBookingId(), String.valueOf(km), mLocation.getLatitude(), mLocation.getLongitude(), mPassengerStartTimeStamp, mAppVersion, isOffline, null);
            if (updateDutyStatus != null) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), updateDutyStatus);
                Call<UpdateDutyStatusResponseModel> updateDutyStatusCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).updateDutyStatus(requestBody);
                LanbeBexLogger.getInstance().getLog().info("Passenger Event: " + RentMeterEnums.PassengerState.PASSENGER_START.name());
                mProgressDialog.setMessage(getString(R.string.passenger_pick_request));
                mProgressDialog.show();
                updateDutyStatusCall.enqueue(new Callback<UpdateDutyStatusResponseModel>() {
                    @Override
                    public void onResponse(Call<UpdateDutyStatusResponseModel> call, Response<UpdateDutyStatusResponseModel> response) {
                        PASSENGER_START_ALREADY_CALLED = false;
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                        if (isAdded()) {
                            if (mEventBus != null && mEventBus.isRegistered(PassengerPickUpFragment.this)) {
                                if (response != null && response.body() != null) {
                                    LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::updateDutyStatus::" + String.valueOf(response.body()));

                                    // The reading is attached to the reply so onEvent can save it
                                    // as "cor_passenger_start_distance".
                                    response.body().setCurrentKm(km);
                                    // postSticky also keeps this reply as the bus's sticky event
                                    // of its type. It is delivered to
                                    // onEvent(UpdateDutyStatusResponseModel) now because the
                                    // fragment is registered.
                                    mEventBus.postSticky(response.body());
                                } else {
                                    Toast.makeText(mContext, R.string.no_result_from_server, Toast.LENGTH_SHORT).show();
                                    if (mContext != null && isAdded()) {
                                        // The retry dialog's tag is the km string. Confirming it
                                        // falls to onSubmitEntered's default case and runs
                                        // passengerEvent again with the same reading.
                                        new AlertDialogFactory().showDialogForSingleOption(mContext, "Passenger start error: ", getString(R.string.server_unreachable), String.valueOf(km), onSubmitEntered);
                                        mLanbeBexFactory.trackEvent("API Error", "UpdateDutyStatus", mContext.getString(R.string.server_unreachable));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateDutyStatusResponseModel> call, Throwable t) {
                        PASSENGER_START_ALREADY_CALLED = false;
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                        if (isAdded()) {
                            LanbeBexLogger.getInstance().getLog().info("TriggerLogout::Result::NULL");
                            Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "UpdateDutyStatus", t.getMessage());
                        }
                    }
                });
            }
        } else {
            Toast.makeText(mContext, "Fetching GPS Location. Please try after sometimes", Toast.LENGTH_SHORT).show();
            PASSENGER_START_ALREADY_CALLED = false;
        }

        // The guard is cleared before returning, whether or not a request was queued.
        PASSENGER_START_ALREADY_CALLED = false;
    }

    /**
     * Turns off the map's my-location layer when a location permission is held. If the map never
     * became ready, the resulting exception is swallowed, and super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                super.onDestroy();
                return;
            }
            mGoogleMap.setMyLocationEnabled(false);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Creates the shared progress dialog once, so it can be reused. It cannot be cancelled, so it
     * stays up until a callback dismisses it.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Shows a list dialog with five extra actions: upload logs, add drop location, duty history,
     * cab information and duty report. The cab and report options both fetch cab information and
     * pass the reply to onEvent(ProfileEvent).
     */
    private void showMoreOption() {
        List<MoreOption> moreOptions = new ArrayList<>();
        // These final locals, initialised with literals, are constant variables, which is what
        // allows them to be used as switch case labels below.
        final String uploadLogFile = "Upload Logs";
        final String addDropLocation = "Add Drop Location";
        final String dutyHistory = "Duty History";
        final String cabInfo = "Cab Information";
        final String dutyReport = "Duty Report";

        moreOptions.add(LanbeBexUtility.setMoreOption(mContext, uploadLogFile, R.drawable.ic_file_upload_black_24dp));
        moreOptions.add(LanbeBexUtility.setMoreOption(mContext, addDropLocation, R.drawable.ic_file_upload_black_24dp));
        moreOptions.add(LanbeBexUtility.setMoreOption(mContext, dutyHistory, R.drawable.ic_dashboard_black_24dp));
        moreOptions.add(LanbeBexUtility.setMoreOption(mContext, cabInfo, R.drawable.ic_account_circle_black_24dp));
        moreOptions.add(LanbeBexUtility.setMoreOption(mContext, dutyReport, R.drawable.ic_timeline_black_24dp));


        mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "FAB", "More");
        final ArrayAdapter<MoreOption> adapter = new MoreOptionArrayAdapter(mContext, moreOptions);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("Select");
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Negative");
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MoreOption option = adapter.getItem(which);
                mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Positive");
                String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
                LanbeBexLogger.getInstance().getLog().info("Car ID::" + carId);
                LanbeBexLogger.getInstance().getLog().info("Car Status::" + carStatus);
                RestApi restApi = mLanbeBexFactory.getRetrofitClientForString().create(RestApi.class);
                // A missing item maps to "", which matches no case, so the dialog is just
                // dismissed.
                switch (option != null ? option.getOptionName() : "") {
                    case uploadLogFile:
                        mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Upload Logs");
                        // With no network, this option does nothing and shows no message.
                        if (LanbeBexNetworkManager.getInstance(mLanbeBexFactory).isNetworkAvailable()) {
                            if (mProgressDialog == null) {
                                initializeProgressDialog();
                            }
                            mProgressDialog.setMessage("Uploading logs to server");
                            try {
                                mProgressDialog.show();
                            } catch (Exception ex) {
                            }
                            try {
                                // executeOnExecutor with THREAD_POOL_EXECUTOR lets the upload run
                                // alongside other AsyncTasks instead of queuing behind them. Car
                                // id and status are passed as its parameters.
                                new UpdateLogFileDetailsAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                                    @Override
                                    public void onResponseReceived(Object object, String responseString) {
                                        try {
                                            mProgressDialog.dismiss();
                                        } catch (Exception ex) {
                                        }
                                        if (object != null) {
                                            LanbeBexLogger.getInstance().getLog().info("UpdateLogFileDetailsAsyncTask:::Response::" + (JSONObject) object);
                                            try {
                                                JSONObject jsonObject = (JSONObject) object;
                                                String failureMessage = jsonObject.getString("FailureMessage");
                                                // A JSON null read with getString comes back as the
                                                // text "null", so that text is treated as no
                                                // failure.
                                                if (failureMessage != null && !"null".equals(failureMessage)) {
                                                    Toast.makeText(mContext, failureMessage, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(mContext, "Logs successfully uploaded", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(mContext, "Please check internet connection", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, carId, carStatus);
                            } catch (Exception ex) {
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception exx) {
                                }
                            }
                        }
                        break;
                    case addDropLocation:
                        mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", addDropLocation);
                        floatingActionMenu.collapse();

                        Intent futureDutyIntent = new Intent(getActivity(), AutoAllocationActivity.class);
                        startActivity(futureDutyIntent);

                        break;
                    case dutyHistory:
                        mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", dutyHistory);
                        if (isAdded()) {
                            startActivity(new Intent(mContext, FinishedDutyListActivity.class));
                        }
                        break;

                    case cabInfo:
                        mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", cabInfo);
                        // Empty car id or status preferences are sent as "0".
                        Call<String> getCabResult1 = restApi.getCabInformation("".equals(carId) ? "0" : carId, "".equals(carStatus) ? "0" : carStatus);
                        if (mProgressDialog == null) {
                            initializeProgressDialog();
                        }
                        mProgressDialog.setMessage("Fetching Cab Info...");
                        mProgressDialog.show();
                        getCabResult1.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                dismissProgress();
                                if (response != null && response.body() != null) {
                                    LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::getCabInformation::" + response.body());
                                    ProfileEvent profileEvent = new ProfileEvent();
                                    profileEvent.setEventType(profileEvent.EVENT_TYPE_USER_PROFILE);
                                    profileEvent.setResponse(response.body());
                                    // The reply is handled by calling onEvent directly, not by
                                    // posting it, so it is processed even when the fragment is not
                                    // registered on the bus.
                                    onEvent(profileEvent);
                                } else {
                                    Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                    mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", getString(R.string.server_unreachable));
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                dismissProgress();
                                LanbeBexLogger.getInstance().getLog().info("UserProfile::Not internet available::");
                                Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", t.getMessage());

                            }
                        });
                        break;
                    case dutyReport:
                        mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", dutyReport);
                        LanbeBexLogger.getInstance().getLog().info("Fetching Duty Report");
                        // Uses the same cab-information call as the option above. Only the event
                        // type differs, and that decides which activity opens.
                        Call<String> getCabResult = restApi.getCabInformation("".equals(carId) ? "0" : carId, "".equals(carStatus) ? "0" : carStatus);
                        if (mProgressDialog == null) {
                            initializeProgressDialog();
                        }
                        mProgressDialog.setMessage("Fetching Duty Report...");
                        mProgressDialog.show();
                        getCabResult.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                dismissProgress();
                                if (response != null && response.body() != null) {
                                    LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::getCabInformation::" + response.body());
                                    ProfileEvent profileEvent = new ProfileEvent();
                                    profileEvent.setEventType(profileEvent.EVENT_TYPE_DUTY_REPORT);
                                    profileEvent.setResponse(response.body());
                                    onEvent(profileEvent);
                                } else {
                                    Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                    mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", getString(R.string.server_unreachable));
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                dismissProgress();
                                LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::Not internet available::");
                                Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", t.getMessage());
                            }
                        });
                        break;
                }
                // Every choice closes the list dialog once its action has been started.
                dialog.dismiss();
            }
        });
        if (isAdded()) {
            builder.show();
        }
    }

    /**
     * Swallows the exception thrown when the progress dialog is null or cannot be dismissed.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Nothing is written into outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Parses the duty from the "running_duty" preference only when none is loaded. The device id
     * is re-read from "device_id" on every call, defaulting to "".
     */
    private void initAcceptedDuty() {
        if (mAcceptedDuty == null) {
            mAcceptedDuty = new Gson().fromJson(mLanbeBexFactory.getPreferences().getString("running_duty", null), AcceptedDuty.class);
            Log.d("AAAA GYA", "initAcceptedDuty: "+ mAcceptedDuty.getPickupLat());
        }
        mDeviceId = mLanbeBexFactory.getPreferences().getString("device_id", "");
    }

    /**
     * Pickup: for non-EasyCabs bookings it checks the early-start window, then runs callMethod,
     * either directly or after the OTP fragment. No show: asks for confirmation with the "no show"
     * tag.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.passengerPickUp) {
            LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::Pick button is clicked");
            try {
                if (mAcceptedDuty == null) {
                    initAcceptedDuty();
                }
                if(!mAcceptedDuty.getEasyCabsBooking()) {
                    String pick_date_time = mAcceptedDuty.getPickupDate();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
                    Date date = sdf.parse(pick_date_time);
                    LanbeBexLogger.getInstance().getLog().info("@@@@@@Date::minutes::" + date);
                    // timeLeftMillis is how far away the pickup still is. With a pickup at 10:00
                    // and the default limit of 10 minutes (used when the duty's value is not
                    // positive), tapping at 09:40 gives 20 and is refused, while 09:52 gives 8 and
                    // is allowed. A pickup time in the past gives a negative value and is allowed.
                    long timeLeftMillis = date.getTime() - System.currentTimeMillis();
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(timeLeftMillis);
                    LanbeBexLogger.getInstance().getLog().info("@@@@@@Date::minutes::" + minutes);
                    if (minutes > 0 && minutes > (mAcceptedDuty.getPickupAllowedPriorToPickupTimeInMins() > 0 ? mAcceptedDuty.getPickupAllowedPriorToPickupTimeInMins() : 10)) {
                        Toast.makeText(getActivity(), "Cannot start duty before " + (mAcceptedDuty.getPickupAllowedPriorToPickupTimeInMins() > 0 ? mAcceptedDuty.getPickupAllowedPriorToPickupTimeInMins()  : 10) + " minutes", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // While an earlier start is still in progress, the tap is ignored.
                if (!PASSENGER_START_ALREADY_CALLED) {
                    Log.d("MMMMMM", "onClick: callMethod Called");
                    Log.d("DDDDDDDD", "onClick: "+ mSessionMananger.getCurrentOTP());
                    // An empty stored OTP, as set by initCurrentOTP when the fetch fails or has no
                    // body, skips the OTP step.
                    if (mSessionMananger.getCurrentOTP().equalsIgnoreCase("")) {
                        Log.d("MMMMMM", "onClick: callMethod Calledd");
                        callMethod();
                    } else {
                        mSessionMananger.setShowPaidAmount(true);
                        Log.d("MMMMMM", "onClick: callMethod Calleddd "+ mAcceptedDuty.getDuty_start_otp());
                        Log.d("MMMMMM", "onClick: callMethod Calleddddd "+ mSessionMananger.getCurrentOTP());
                        FragmentStartOtp fragmentStartOtp = new FragmentStartOtp();
                        Bundle bundle = new Bundle();
                        bundle.putString(FragmentStartOtp.DATA, new Gson().toJson(mAcceptedDuty));
                        fragmentStartOtp.setArguments(bundle);
                        // The OTP fragment gets the duty as JSON, and the listener it is given
                        // runs callMethod.
                        fragmentStartOtp.setListener(() -> {
                            callMethod();
                        });
                        fragmentStartOtp.show(getParentFragmentManager(), FragmentStartOtp.TAG);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (id == R.id.noShow) {
            mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "No Show");
            if (mContext != null && isAdded()) {
                new AlertDialogFactory().showDialogDoubleOption(mContext, getString(R.string.no_show), getString(R.string.sure_no_show), "no show", onSubmitEntered);
            }
        }
    }
    /**
     * Fetches the duty-start OTP for the booking and stores it in the session, or stores "" on any
     * failure. The call is asynchronous, so a pickup tap before the reply arrives sees whatever
     * OTP the session held before.
     */
    private void initCurrentOTP(){
        String currentOtpJson = LanbeBexUtility.getJsonRequestForCurrentOTP(mAcceptedDuty.getBookingId());

        RequestBody currentOtpRequest = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), currentOtpJson);
        mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).getDutyStartOTP(currentOtpRequest).enqueue(new Callback<GetCurrentOTPResponse>() {
            @Override
            public void onResponse(Call<GetCurrentOTPResponse> call, Response<GetCurrentOTPResponse> response) {
                if (response.isSuccessful() && response.body() != null){
                    Log.d("DDDDD", "onSuccess "+response.body().getOTP());
                    mSessionMananger.setCurrentOTP(response.body().getOTP());

                }else {
                    mSessionMananger.setCurrentOTP("");

                }
            }

            @Override
            public void onFailure(Call<GetCurrentOTPResponse> call, Throwable t) {
                Log.d("DDDDD", "onFailure: Unable to get current otp");
                mSessionMananger.setCurrentOTP("");

            }
        });
    }

    /**
     * Entry point of the passenger start after the time and OTP checks. It records the start time,
     * stores the distance correction factor, sets the guard, checks GPS, permission and the fix,
     * then opens the odometer confirmation.
     */
    public void callMethod() {
        // Kept in seconds, unlike the millisecond timestamps written to preferences.
        mPassengerStartTimeStamp = System.currentTimeMillis() / 1000;  // in secs
        mLanbeBexFactory.getPreferences().edit().putFloat("distance_correction_factor", mAcceptedDuty.getDistanceCorrectionFactor()).apply();
        PASSENGER_START_ALREADY_CALLED = true;
        if (Constants.KEY_GPS_STATUS != RentMeterEnums.LanbeBexGPSStatus.CLAMPED && Constants.KEY_GPS_STATUS != RentMeterEnums.LanbeBexGPSStatus.CLAMPING) {
            Toast.makeText(mContext, "GPS Signal Not Received. Please wait for sometime and go to a open area for better Signal reception.", Toast.LENGTH_SHORT).show();
            PASSENGER_START_ALREADY_CALLED = false;
            return;
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, PERMISSIONS_LOCATION, REQUEST_LOCATION);
            PASSENGER_START_ALREADY_CALLED = false;
            return;
        }
        mLocation = LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerPickUpFragment");
        if (mLocation != null) {
            LanbeBexLogger.getInstance().getLog().info("Passenger start is processing");
            mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "Action", "Passenger Pickup");
            // The start odometer saved earlier, or 0 when none has been saved yet.
            long passengerStartDistance = mLanbeBexFactory.getPreferences().getInt("cor_passenger_start_distance", 0);
            // Both branches open the same confirmation through confirmAction.
            if (mAcceptedDuty.getMaxRadiusKmForPickupAndDrop() > 0) {
                float[] distance = new float[1];
                Location.distanceBetween(mAcceptedDuty.getCityLat(), mAcceptedDuty.getCityLon(), mLocation.getLatitude(), mLocation.getLongitude(), distance);
                float getMaximumRadius = (float) mAcceptedDuty.getMaxPickupGeofenceRadiusToConvertToOnlineInKm() * 1000;
                LanbeBexLogger.getInstance().getLog().info("maxRadius::" + getMaximumRadius + "results[0]::" + distance[0]);
                confirmAction(passengerStartDistance);
            } else {
                confirmAction(passengerStartDistance);

            }
        } else {
            Toast.makeText(mContext, "Fetching GPS Location. Please try after sometimes", Toast.LENGTH_SHORT).show();
            PASSENGER_START_ALREADY_CALLED = false;
        }
    }

    /**
     * EasyCabs bookings start at once with km 0 and no odometer dialog. Other duties get the
     * odometer dialog, prefilled with the saved reading, or given -1 when none is stored. Its
     * result comes back through onSubmitEntered.
     */
    private void confirmAction(long passengerStartDistance) {
        if(mAcceptedDuty.getEasyCabsBooking()){
            passengerEvent(0);
        }else {
            if (passengerStartDistance == 0) {
                if (mContext != null && isAdded()) {
                    new AlertDialogFactory().showDialogForSingleOption(mContext, -1L, onSubmitEntered, true, mAcceptedDuty.getBookingId());
                }
            } else {
                if (mContext != null && isAdded()) {
                    new AlertDialogFactory().showDialogForSingleOption(mContext, passengerStartDistance, onSubmitEntered, true, mAcceptedDuty.getBookingId());
                }
            }
        }
    }

    /**
     * Sets up the map's display and controls, then draws the current fix once. The map is not
     * redrawn later by anything in this class.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setTrafficEnabled(true);
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        getCurrentLocation(LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerPickUpFragment"));
    }

    /**
     * Draws the car at the fix and the pickup marker. It stops without drawing when location
     * permission is missing, the fix is null, or the fix comes from a mock provider.
     */
    public void getCurrentLocation(Location location) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onLocationChanged: Location checkSelfPermission");
            return;
        }
        LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment:: getCurrentLocation");
        if (location == null) {
            LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onLocationChanged: getCurrentLocation location is null");
            return;
        }
        if (location.isFromMockProvider()) {
            LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onLocationChanged: Location is from mock provider");
            return;
        }
        if (location != null && mGoogleMap != null) {
            LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment:: getCurrentLocation all good");
            // clear removes every marker and shape, so moveMap starts from an empty map.
            mGoogleMap.clear();
            double Longitude = location.getLongitude();
            double Latitude = location.getLatitude();
            mapCurrentLat = Latitude;
            mapCurrentLon = Longitude;

            // Only the first fix is kept. On that first call the bearing is from the fix to
            // itself, which is 0.
            if (tempLocation == null) {
                tempLocation = location;
            }
            moveMap(Latitude, Longitude, tempLocation.bearingTo(location));
        }
    }

    /**
     * Places the car marker at the fix and a second marker at the duty's pickup point. It rotates
     * the car toward the bearing, centres the camera on the car and animates to zoom 16.
     */
    private void moveMap(double latitude, double longitude, float bearing) {
        LatLng latLng = new LatLng(latitude, longitude);
        // The pickup coordinates are strings. A value that does not parse as a double throws
        // NumberFormatException.
        LatLng ApplicationLatLng = new LatLng(Double.parseDouble(mAcceptedDuty.getPickupLat()), Double.parseDouble(mAcceptedDuty.getPickupLon()));
        MarkerOptions markerOptions = new MarkerOptions();
        MarkerOptions markerOptions2 = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions2.position(ApplicationLatLng);
        markerOptions.draggable(true);
        // Drops the references to markers from an earlier draw before adding new ones, so each
        // field holds only the current marker.
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        if (pickMarker != null) {
            pickMarker.remove();
            pickMarker = null;
        }
        mMarker = mGoogleMap.addMarker(markerOptions);
        pickMarker = mGoogleMap.addMarker(markerOptions2);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.car));

        rotateMarker(mMarker, bearing);
        int zoom = 16;
        CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
        CameraUpdate zoomm = CameraUpdateFactory.zoomTo(zoom);
        mGoogleMap.moveCamera(center);
        mGoogleMap.animateCamera(zoomm);
    }

    /**
     * Animates the marker from its current rotation to bearing over 1000 ms on the main thread, in
     * 16 ms frames. Calls made while an animation runs are ignored.
     */
    private void rotateMarker(final Marker marker, final Float bearing) {
        if (!isMarkerRotating) {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final float startRotation = marker.getRotation();
            final long duration = 1000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    isMarkerRotating = true;

                    long elapsed = SystemClock.uptimeMillis() - start;
                    // A linear interpolator makes t the fraction of the duration elapsed. With a
                    // start of 0, a bearing of 90 and 500 ms elapsed, t is 0.5 and rot is 45.
                    float t = interpolator.getInterpolation((float) elapsed / duration);

                    float rot = t * bearing + (1 - t) * startRotation;

                    // When rot is below -180, half of it is applied; otherwise rot is applied as
                    // is.
                    marker.setRotation(-rot > 180 ? rot / 2 : rot);
                    // Repeats roughly every 16 ms until t reaches 1, then clears the flag so the
                    // next rotation can start.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        isMarkerRotating = false;
                    }
                }
            });
        }
    }

    /**
     * Handles the cab-information reply built in showMoreOption. A FailureMessage other than
     * "null" is shown as a toast. Otherwise the raw JSON is passed under "user_profile" to the
     * duty report or user profile activity, chosen by the event type. A missing FailureMessage key
     * throws JSONException, which is only printed.
     */
    @Subscribe
    public void onEvent(ProfileEvent event) {
        LanbeBexLogger.getInstance().getLog().info("JSON Response::" + event.getResponse());
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(event.getResponse());
            if (jsonObject.getString("FailureMessage") != null && !"null".equals(jsonObject.getString("FailureMessage"))) {
                Toast.makeText(mContext, "" + jsonObject.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
            } else {
                LanbeBexLogger.getInstance().getLog().info("Cab Info fetch success");
                Intent intent = null;
                if (event.getEventType() == event.EVENT_TYPE_DUTY_REPORT) {
                    intent = new Intent(mContext, DutyReportActivity.class);
                } else if (event.getEventType() == event.EVENT_TYPE_USER_PROFILE) {
                    intent = new Intent(mContext, UserProfileActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putString("user_profile", event.getResponse());
                if (intent != null) {
                    intent.putExtras(bundle);
                    if (isAdded()) {
                        startActivity(intent);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a screen change received on the bus, only while the fragment is attached. Add/remove
     * mode removes the given fragment and shows the host frames again. Otherwise it replaces
     * frame_container with the given fragment and adds the change to the back stack.
     */
    @Subscribe
    public void onEvent(FragmentTransactionModel fragmentTransactionModel) {
        LanbeBexLogger.getInstance().getLog().info("PassengerStartAction::updateScreen::Collecting Event");
        if (fragmentTransactionModel != null && isAdded()) {
            if (fragmentTransactionModel.isAddRemove()) {
                mContext.getSupportFragmentManager().beginTransaction().remove(fragmentTransactionModel.getRemovalFragment()).commit();
                getActivity().findViewById(R.id.frame_Layout).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.frame_layout).setVisibility(View.VISIBLE);
            } else {
                if (fragmentTransactionModel.getFragment() != null && fragmentTransactionModel.getFragmentName() != null) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_container, fragmentTransactionModel.getFragment(), fragmentTransactionModel.getFragmentName());
                    ft.addToBackStack(null);
                    LanbeBexLogger.getInstance().getLog().info("PassengerStartAction::updateScreen::success");
                    ft.commit();
                }
            }
        }
    }

    /**
     * Handles the passenger-start reply posted by submitPassengerEvent. On success it saves the
     * odometer carried in getCurrentKm (not for EasyCabs), shows a message, applies
     * PassengerStartAction with the current fix and plays the pickup sound. On failure it shows
     * the server's message or a default.
     */
    @Subscribe
    public void onEvent(UpdateDutyStatusResponseModel response) {
        if (response != null) {
            if (response.isSuccess()) {
                if(!mAcceptedDuty.getEasyCabsBooking()) {
                    LanbeBexLogger.getInstance().getLog().info("Saving odometer value in preferences");
                    mLanbeBexFactory.getPreferences().edit().putInt("cor_passenger_start_distance", response.getCurrentKm()).apply();
                }
                if (response.getSuccessMessage() != null) {
                    Toast.makeText(mContext, response.getSuccessMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Passenger Start Success", Toast.LENGTH_SHORT).show();
                }
                UserAction passengerStart = new PassengerStartAction(mContext, mLocation, mAcceptedDuty, mDeviceId);
                passengerStart.updateAppStatus();
                passengerStart.updateSharedPreferences();
                passengerStart.setEventBus(mEventBus);
                passengerStart.updateScreen();
                LanbeBexUtility.playSound(mContext, R.raw.passenger_pickup);

            } else {
                if (response.getFailureMessage() != null) {
                    Toast.makeText(mContext, response.getFailureMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.passenger_pick_failure), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Refreshes the shared fix and returns its distance to the duty's city point in kilometres.
     * For example, 3,400 m gives 3.4. Without a fix, or on any exception, it returns 0, which
     * never exceeds a positive geofence radius.
     */
    private float getradius() {
        if (mLanbeBexFactory == null) {
            mLanbeBexFactory = (LanbeBexFactory) mContext.getApplication();
        }
        mLocation = LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerPickUpFragment");
        float distanceKm = 0.0f;
        try {
            if (mLocation != null) {
                Double actualLat = mAcceptedDuty.getCityLat();
                Double actualLng = mAcceptedDuty.getCityLon();
                Location startPoint = new Location("");
                startPoint.setLatitude(actualLat);
                startPoint.setLongitude(actualLng);
                distanceKm = mLocation.distanceTo(startPoint) / 1000;
            } else {
                LanbeBexLogger.getInstance().getLog().info("Location is not correct");
            }
        } catch (Exception ex) {
            try {
                LanbeBexLogger.getInstance().getLog().info("ReachedPassengerPickup::Exception" + ex);
            } catch (Exception ex1) {
            }
        }
        return distanceKm;
    }

    /**
     * Starts the system camera. The captured image comes back to onActivityResult under pic_id.
     */
    private void openCamera() {
        Log.d("CallingImage...", "openCamera: ");
        Intent camera_intent
                = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(camera_intent, pic_id);
    }

    /**
     * On a successful capture, encodes the photo and uploads it as the passenger-start odometer
     * with the booking id and current coordinates. The session's start-odometer status is set from
     * the result. A cancelled capture only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        if (requestCode == pic_id) {
            if (resultCode == Activity.RESULT_OK) {
                // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap
                // under the "data" extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Log.d("CallingImage...", "openCamera: 23232323");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // PNG is lossless, so the quality value of 100 is ignored.
                photo.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] imageBytesNew = baos.toByteArray();
                // Base64.DEFAULT inserts a line break every 76 characters of the encoded text.
                String encodedImage = Base64.encodeToString(imageBytesNew, Base64.DEFAULT);
                mProgressDialog.setMessage("Uploading odometer...");
                mProgressDialog.show();

                new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        longitude = location.getLongitude();
                        latitude  = location.getLatitude();
                        Log.d("Location Test ", "onLocationChanged: Long:-  "+longitude+" Lat:- "+latitude);
                    }
                };
                // A longitude of exactly 0.0 is treated as having no location, so the upload is
                // skipped and a toast is shown.
                if (!(mLocation.getLongitude() == 0.0)){
                    // Task parameters, in order: booking id, the "PassengerStart" stage, the
                    // encoded image, latitude and longitude.
                    new UploadOdometerAsyncTask(
                            "https://upload.example/Rentmeter_TestNew/",
                            mContext,
                            new ResponseListener() {
                                @Override
                                public void onResponseReceived(Object object, String responseString) {
                                    try {
                                        mProgressDialog.dismiss();
                                        // The start status becomes true only when the result's
                                        // text is exactly "success". The end status is reset in
                                        // either case.
                                        mSessionMananger.setStartOdometerStatus("success".equals(String.valueOf(object)));
                                        mSessionMananger.setEndOdometerStatus(false);
                                    }catch (Exception e){
                                        LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:onResponseReceived: exception");

                                    }
                                    LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:onResponseReceived");
                                    if (object != null) {
                                        String resultStr = String.valueOf(object);
                                        LanbeBexLogger.getInstance().getLog().info("UploadOdometerAsyncTask:result!=null: " + new Gson().toJson(object) + " resultStr: " + resultStr);

                                        if ("success".equals(resultStr)) {
                                            LanbeBexLogger.getInstance().getLog().info("UploadOdometerAsyncTask:success");
                                            Toast.makeText(mContext, "Odometer reading successfully uploaded", Toast.LENGTH_SHORT).show();

                                        } else {
                                            Toast.makeText(mContext, "Unable to upload odometer reading", Toast.LENGTH_SHORT).show();

                                            LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:failure");
                                        }
                                    } else {
                                        Toast.makeText(mContext, "Oops Something went wrong,Unable to submit odometer! Try again", Toast.LENGTH_SHORT).show();
                                        LanbeBexLogger.getInstance().getLog().info("FinalbillFrag:result null");
                                    }
                                }
                            }
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAcceptedDuty.getBookingId(), "PassengerStart", encodedImage, String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()));
                }else {
                    mProgressDialog.dismiss();
                    Toast.makeText(mContext, "Unable to find your location", Toast.LENGTH_LONG).show();
                }
            }else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Carries a raw cab-information JSON reply, and which screen it should open, from
     * showMoreOption to onEvent(ProfileEvent). Type 1 means the user profile and type 2 the duty
     * report.
     */
    class ProfileEvent {
        private final int EVENT_TYPE_USER_PROFILE = 1;
        private final int EVENT_TYPE_DUTY_REPORT = 2;

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        private int eventType;

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        private String response;
    }

    /**
     * Builds the arrival-check request from the fresh fix and the booking id, then sends it. s and
     * range are only carried through to the confirm dialog.
     */
    private void carAllocationAPIRequest(double lat1, double lng1, String s, int range) {
        allowedReq = new CheckPassengerArrivedAllowedReq();
        allowedReq.setLat(String.valueOf(lat1));
        allowedReq.setLon(String.valueOf(lng1));
        allowedReq.setBookingID(mAcceptedDuty.getBookingId());
        carAllocationAPIResponse(allowedReq, s, range);

    }

    /**
     * Sends the arrival check through CustomVolley. The reply decides between the reached confirm
     * dialog (tag "reached_pick_point") and the too-far popup. A reply that is not a success, or a
     * duty not marked for validation, goes straight to the confirm dialog.
     */
    private void carAllocationAPIResponse(CheckPassengerArrivedAllowedReq allowedReq, String s, int range) {
        allowedRes2 = new CheckPassengerArrivedAllowedRes2();
        VolleyTaskListener volleyTaskListener = new VolleyTaskListener() {
            @Override
            public void postExecute(JSONObject object) {
                dismissProgress();
                allowedRes2 = CheckPassengerArrivedAllowedRes2.create(object.toString());
                if (allowedRes2.isSuccess()) {
                    // The pattern "#" rounds to a whole number, so a distance of 320.6 m becomes
                    // "321" before parsing.
                    DecimalFormat df = new DecimalFormat("#");
                    String String1 = df.format(allowedRes2.getDistanceInMeters());
                    radiusRange = Integer.parseInt(String1);

                    arrivedAllowedDistance = allowedRes2.getPassengerArrivedInMeter();
                    if (allowedRes2.isPassengerEnableForValidation()) {

                        // For example, an allowed distance of 500 and a distance of 321 satisfy
                        // 500 > 321 and show the confirm dialog. A distance of 800 shows the
                        // too-far popup.
                        if (arrivedAllowedDistance > radiusRange) {
                            new AlertDialogFactory().showDialogDoubleOption(mContext, getString(R.string.reached_pickup_point), s, "reached_pick_point", onSubmitEntered, range);
                        } else {
                            locationAlertPopup(getActivity());
                        }

                    } else {
                        Log.d("WITHOUTCONDITION", "postExecute: " +range);
                        new AlertDialogFactory().showDialogDoubleOption(mContext, getString(R.string.reached_pickup_point), s, "reached_pick_point", onSubmitEntered, range);
                    }

                } else {
                    new AlertDialogFactory().showDialogDoubleOption(mContext, getString(R.string.reached_pickup_point), s, "reached_pick_point", onSubmitEntered, range);
                }
            }

            // A network error gets a second, connection-specific toast after the general one.
            // Other error types add nothing.
            @Override
            public void onError(VolleyError volleyError) {
                dismissProgress();
                Toast.makeText(mContext, "Sorry! We could not find a car for you at the moment.", Toast.LENGTH_LONG).show();
                if (volleyError instanceof NetworkError) {
                    Toast.makeText(mContext, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof ServerError) {
                } else if (volleyError instanceof AuthFailureError) {
                } else if (volleyError instanceof ParseError) {
                } else if (volleyError instanceof NoConnectionError) {
                } else if (volleyError instanceof TimeoutError) {
                }
            }
        };
        // Posts the serialized request to the arrival-check endpoint, with the activity as
        // context. The result reaches volleyTaskListener.
        CustomVolley volley = new CustomVolley(
                volleyTaskListener,
                null,
                "https://api.example/LanbeBexApplication/Rentmeterrestapi.asmx/CheckPassengerArrivedAllowed",
                allowedReq.serialize(),
                null,
                null,
                null,
                null,
                getActivity());



        volley.execute();
        Log.d("CarAllocation", "car : " + allowedReq.serialize());

    }

    /**
     * Requests high-accuracy fused location updates on the main looper. The first result starts
     * the arrival check with msgTitle and range, and the progress dialog shows until that check
     * replies.
     */
    private void findCurrentLocation(String msgTitle, int range) {
        isLocationFind = false;
        mProgressDialog.setMessage("Finding location...");
        mProgressDialog.show();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        final FusedLocationProviderClient client = fusedLocationClient;
        // The builder's 5000 ms interval is replaced by setIntervalMillis, so updates are asked
        // for every 10 seconds.
        LocationRequest request = new LocationRequest.Builder(5000)
                .setIntervalMillis(10000) // 10 seconds
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .build();
        // Returns without a location request when neither location permission is held. The
        // progress dialog shown above is not dismissed on this path.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only the first fix triggers the arrival check
        fusedLocationClient.requestLocationUpdates(request, new LocationCallback() {

            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Log.d("KJKJKJKJ", "onLocationResult: "+ locationResult.getLocations().get(0).getLatitude());
                // Stops updates after the first result. isLocationFind still guards against a
                // result already on its way.
                client.removeLocationUpdates(this);

                dismissProgress();
                if (!isLocationFind) {
                    isLocationFind = true;
                    // The progress dialog is shown again while the arrival check is in flight, and
                    // postExecute or onError dismisses it.
                    mProgressDialog.setMessage("Finding location...");
                    mProgressDialog.show();
                    carAllocationAPIRequest(locationResult.getLocations().get(0).getLatitude(), locationResult.getLocations().get(0).getLongitude(), msgTitle, range);


                }
                super.onLocationResult(locationResult);
            }
        }, Looper.getMainLooper());
    }

    /**
     * Tells the driver they are too far from the pickup. Cancel only closes the dialog.
     */
    private void locationAlertPopup(Context activity) {
        final CustomDialog3 dialog = new CustomDialog3(activity, R.layout.lat_lon_popup_layout);
        RegularTextView messageRegularTextView = (RegularTextView) dialog.findViewById(R.id.txtMsg);
        RegularButtonView btnCancel = (RegularButtonView) dialog.findViewById(R.id.btnCancel);
        messageRegularTextView.setText(
                "You are far from the pickup location, Please reach at pickup location first.");

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Shows the dialog only when it is not already on screen.
        if (!dialog.isShowing())
            dialog.show();
    }
    /**
     * Popup that asks the server to connect a call to the guest, using the number in the field,
     * which is prefilled with accesscode. On a reply the body is posted on the bus, its getD text
     * is shown and the popup closes.
     */
    private void connectGuestPopup(Context activity, String accesscode) {

        final CustomDialog3 dialog = new CustomDialog3(activity, R.layout.connect_guest_popup_layout);
        EditText etChauffeurNumber = (EditText) dialog.findViewById(R.id.etChauffeurNumber);
        RegularButtonView btnCancel = (RegularButtonView) dialog.findViewById(R.id.btnCancel);
        RegularButtonView btnCall = (RegularButtonView) dialog.findViewById(R.id.btnCall);

        etChauffeurNumber.setText(accesscode);
     btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a number of exactly ten characters is sent, such as "9876543210". Any other
                // length shows the correct-number toast, and the length > 0 test adds nothing
                // beyond this.
                if (etChauffeurNumber.getText().toString().length() > 0 && etChauffeurNumber.getText().toString().length() == 10) {
                    String reachedPickupJson = RequestApiUtility.getJsonRequestForCallGuest(mAcceptedDuty.getBookingId(), etChauffeurNumber.getText().toString().trim());
                  Log.d("Calling Guest:- ", "onClick: "+ reachedPickupJson);
                    if (reachedPickupJson != null) {
                        RequestBody reachedPickupBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reachedPickupJson);
                        Call<CallingGuestResponse> bookRide = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).callingGuest(reachedPickupBody);
                        try {
                            mProgressDialog.setMessage(getString(R.string.reached_pick_point_progress));
                            mProgressDialog.show();
                        } catch (Exception ex) {
                        }
                        bookRide.enqueue(new Callback<CallingGuestResponse>() {
                            @Override
                            public void onResponse(Call<CallingGuestResponse> call, Response<CallingGuestResponse> response) {
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception ex) {
                                }
                                // While the fragment is paused, the reply is ignored and the popup
                                // stays open.
                                if (mEventBus != null && mEventBus.isRegistered(PassengerPickUpFragment.this)) {
                                    if (response != null && response.body() != null) {
                                        LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::reachedPassengerPickup::" + String.valueOf(response.body()));
                                        mEventBus.post(response.body());
                                        Toast.makeText(mContext, response.body().getD(), Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(mContext, "Please check internet", Toast.LENGTH_SHORT).show();
                                        mLanbeBexFactory.trackEvent("API Error", "ReachedPassengerPickup", getString(R.string.no_internet));
                                    }
                                }
                            }

                            // A failed call leaves the popup open, so the driver can retry.
                            @Override
                            public void onFailure(Call<CallingGuestResponse> call, Throwable t) {
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception ex) {
                                }
                                Toast.makeText(mContext, "Please check internet", Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "ReachedPassengerPickup", t.getMessage());
                            }
                        });
                    }

                }else {
                    Toast.makeText(mContext, "Enter correct mobile number", Toast.LENGTH_LONG).show();

                }

            }
        });

        if (!dialog.isShowing())
            dialog.show();
    }

}
