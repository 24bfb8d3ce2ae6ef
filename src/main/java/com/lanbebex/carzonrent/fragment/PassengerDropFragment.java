/*
 * Shows the in-trip screen after pickup: a map with the car and pickup markers, a duty slip
 * summary, and a floating action menu for calling, pausing, reporting arrival near the drop point
 * and more options. Tapping the drop view starts the passenger-end flow. It stamps the end time,
 * reads GPS, turns the stored drive distance plus the straight-line gap to the duty start into
 * whole kilometres, then asks for an odometer value or photo through AlertDialogFactory dialogs
 * that answer via the shared onSubmitEntered listener. Offline duties are written to the offline
 * table and the screen advances at once through PassengerDropAction; online duties take a new
 * location reading, call updateDutyStatus and continue in the UpdateDutyStatusResponseModel
 * subscriber. Results travel over EventBus, which is registered only between onResume and onPause,
 * and PASSENGER_END_ALREADY_CALLED blocks a second end request until the first one settles.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.AlertDialogFactory;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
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
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.model.MoreOption;
import com.lanbebex.carzonrent.model.OfflineDuty;
import com.lanbebex.carzonrent.model.PauseResumeDutyResponse;
import com.lanbebex.carzonrent.model.ReachingResponse;
import com.lanbebex.carzonrent.model.UpdateDutyStatusResponseModel;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.useraction.PassengerDropAction;
import com.lanbebex.carzonrent.useraction.PauseDutyAction;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.CustomDialog3;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.util.RequestApiUtility;
import com.lanbebex.carzonrent.view.FloatingActionButton;
import com.lanbebex.carzonrent.view.FloatingActionsMenu;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * Implements View.OnClickListener for the drop and upcoming-duty views and OnMapReadyCallback for
 * the child SupportMapFragment with id map2. The host activity must be CorMainActivity, because
 * onAttach casts getActivity() to that type and later code calls its fragment manager and
 * getFutureDuties.
 */
public class PassengerDropFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * The ButterKnife-bound views are filled by ButterKnife.bind in onCreateView and are null
     * before that call; passengerDropView is the tap target that starts the passenger-end flow
     * handled in onClick.
     */
    @BindView(R.id.passengerDropView)
    TextView passengerDropView;
    @BindView(R.id.tvDutySlipNo)
    TextView tvDutySlipNo;
    @BindView(R.id.tvPName)
    TextView tvPName;
    @BindView(R.id.tvPJdate)
    TextView tvPJdate;
    /**
     * Holds the last PassengerEnd JSON body built inside the location callback of
     * findCurrentLocation, which turns it into the updateDutyStatus request body.
     */
    String passengerEndRequest;
    @BindView(R.id.upcomingDutyView)
    RelativeLayout upcomingDutyView;
    /**
     * Kept across onCreateView calls; a previous instance is detached from its old parent before a
     * new layout is inflated into this field.
     */
    private View rootView;
    private EventBus mEventBus;
    /**
     * Copied from the accepted duty in onCreateView; passengerEvent uses it to choose between
     * storing the drop locally and sending it to the server, and it is also passed into the
     * PassengerEnd request.
     */
    private boolean isOffline;
    /**
     * Set in onAttach from getActivity() and used as the Context for every dialog, toast,
     * permission request and location call here, as well as for the host's fragment manager.
     */
    private CorMainActivity mContext;
    /**
     * Last location from LanbeBexUtility.getLocation, refreshed on each drop tap, each reach-drop
     * request and each offline passengerEvent; onSuccess refuses an odometer entry while it is
     * null, and onActivityResult reads it before uploading the photo.
     */
    private Location mLocation;
    private FrameLayout frameLayout;
    /**
     * Running duty parsed from the "running_duty" preference by initAcceptedDuty; many methods
     * reload it through that method when it is null before reading booking id, guest and payment
     * details.
     */
    private AcceptedDuty mAcceptedDuty;
    private LanbeBexFactory mLanbeBexFactory;
    private FloatingActionButton currentDutyAction, reachedDropPointAction, btnContactUs, btnNotification, moreOption;
    private FloatingActionsMenu floatingActionMenu;
    private ProgressDialog mProgressDialog;
    /**
     * Taken from isRequestFinalDistanceFromDriver; when true, the distance sent or stored for the
     * drop is the odometer value the driver typed, otherwise it is the computed currentKms.
     */
    private boolean isOutstationDuty;
    /**
     * End time in seconds since the epoch, set on each drop tap, saved as "passenger_ended_time"
     * and sent in both the offline payload and the PassengerEnd request.
     */
    private long mPassengerEndedTimestamp;
    private LinearLayout dutySlipLayout;
    private String mAppVersion;
    private String mDeviceId;
    private Marker mMarker;
    private Marker pickMarker;
    private GoogleMap mGoogleMap;
    /**
     * True while a rotateMarker animation is running, so a new bearing that arrives during the
     * one-second animation is ignored instead of starting a second animation on the same marker.
     */
    private boolean isMarkerRotating;
    /**
     * Read from "cor_passenger_start_distance" on a drop tap for non-EasyCabs duties; the typed
     * reading is added to it, so a start value of 12000 and a reading of 35 give a total of 12035.
     */
    private long passengerStartOdometer;
    private SessionManager mSessionManager;
    /**
     * One callback shared by every AlertDialogFactory dialog on this screen; the eventActionValue
     * string tells which dialog answered, so each dialog must be opened with one of the keys
     * handled below or with an odometer string.
     */
    private DialogCallbackListener onSubmitEntered = new DialogCallbackListener() {
        @Override
        public void onCancel() {
            // Cancelling any of these dialogs clears the end-request guard, which lets the driver
            // tap the drop view again after backing out of the odometer dialog.
            PASSENGER_END_ALREADY_CALLED = false;
        }

        @Override
        public void onSuccess(String eventActionValue) {
            Log.d("DDDDDDDDDDDD", "onSuccess: " + eventActionValue);
            // The three fixed keys come from the contact, pause and reach-drop dialogs; every
            // other value falls through to the default case and is treated as odometer text.
            switch (eventActionValue) {
                case "contact_us":
                    mLanbeBexFactory.trackEvent("Passenger Drop Screen", "Action", "Calling");

                    if (isAdded()) {

                        // ACTION_CALL starts the call without showing the dialer first, which the
                        // platform only allows once the CALL_PHONE permission has been granted.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);//use ACTION_CALL class
                        SharedPreferences prefs = mLanbeBexFactory.getPreferences();
                        // An empty or absent "customer_number" preference makes the call go to the
                        // fixed support number instead of the stored one.
                        String phNumber = prefs.getString("customer_number", "");
                        if (phNumber.length() == 0)
                            callIntent.setData(Uri.fromParts("tel", "01155501234", null));
                        else
                            callIntent.setData(Uri.fromParts("tel", phNumber, null));

                        startActivity(callIntent);
                    }
                    break;
                case "pause_trip":
                    mLanbeBexFactory.trackEvent("Passenger Drop Screen", "Action", "Pause Duty");

                    if (isAdded()) {
                        // The pause path needs the network because pauseDuty only talks to the
                        // server; returning here leaves the dialog answered without any request.
                        if (!LanbeBexNetworkManager.getInstance(mContext).isNetworkAvailable()) {
                            Toast.makeText(mContext, "No internet.\nPlease check internet connection!!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        pauseDuty();
                    }
                    break;

                case "drop_pick_point":
                    mLanbeBexFactory.trackEvent("Passenger Drop Screen", "Action", "Reached Drop Point");

                    if (isAdded()) {
                        if (!LanbeBexNetworkManager.getInstance(mContext).isNetworkAvailable()) {
                            Toast.makeText(mContext, "No internet.\nPlease check internet connection!!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        reachedDropPoint();
                    }
                    break;

                // Reached by the odometer dialogs and by the retry dialogs in findCurrentLocation,
                // which pass String.valueOf(odometer) where other dialogs pass an action key, so a
                // retry comes back here with the same reading.
                default:

                    if (isAdded()) {
                        int odometerReading;
                        try {
                            // The text is trimmed before parsing, so " 45 " gives 45, while an
                            // empty entry or "45.5" throws and resets the guard so the driver can
                            // try again.
                            odometerReading = Integer.parseInt(eventActionValue.trim());
                            Log.d("DDDDDD", "onSuccess: " + String.valueOf(odometerReading));
                        } catch (NumberFormatException e) {
                            Log.d("DDDDDD", "Exception called : ");
                            PASSENGER_END_ALREADY_CALLED = false;
                            Toast.makeText(mContext, "Invalid odometer reading", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // passengerEvent reads this location's latitude and longitude on the
                        // online path, so without it the drop is refused and the guard is cleared.
                        if (mLocation == null) {
                            PASSENGER_END_ALREADY_CALLED = false;
                            Toast.makeText(mContext, "Fetching GPS Location. Please try after sometimes", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            mLanbeBexFactory.trackEvent("Passenger Drop Screen", "Action", "Dropping Passenger");

                            passengerEvent(odometerReading);
                        }
                    } else {
                        Log.d("DDDDDDDDDDD", "onSuccess: calling ");
                    }
                    break;
            }
        }

        @Override
        public void odometerReading() {
            // Called when the driver chooses to photograph the odometer instead of typing it; the
            // photo returns through onActivityResult with request code pic_id.
            openCamera();
        }
    };
    /**
     * Set true in onClick when a drop tap starts, and cleared on cancel, on invalid input, on a
     * missing location, on the camera result and when the server answers or fails, so only one
     * passenger-end flow runs at a time.
     */
    private boolean PASSENGER_END_ALREADY_CALLED = false;
    /**
     * First location accepted by getCurrentLocation; it is never replaced afterwards, so every
     * later bearing is measured from that first point to the current one.
     */
    private Location tempLocation;
    /**
     * Whole kilometres for the trip, computed on each drop tap from the stored drive distance; it
     * stays at its earlier value when "cor_distance" is missing or empty.
     */
    private int currentKms = 0;
    /**
     * Request code passed to ActivityCompat.requestPermissions when the fine location permission
     * is missing during a pause or reach-drop request.
     */
    public static final int REQUEST_LOCATION = 106;
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Reset at the start of findCurrentLocation and set by the first location callback, so a
     * second callback delivered before updates stop cannot submit a second PassengerEnd request.
     */
    private boolean isLocationFind = false;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Animates the marker from its current rotation toward the bearing over 1000 ms by reposting a
     * Runnable on a Handler about every 16 ms; each frame computes its progress from the time
     * elapsed since start.
     */
    private void rotateMarker(final Marker marker, final Float bearing) {
        if (!isMarkerRotating) {
            final Handler handler = new Handler();
            // uptimeMillis is monotonic, so the elapsed time used for progress cannot jump when
            // the wall clock changes during the animation.
            final long start = SystemClock.uptimeMillis();
            final float startRotation = marker.getRotation();
            final long duration = 1000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    isMarkerRotating = true;

                    long elapsed = SystemClock.uptimeMillis() - start;
                    // LinearInterpolator returns its input unchanged, so t is just elapsed divided
                    // by 1000, and the last frame can go slightly past 1, for example 1.008 at
                    // 1008 ms.
                    float t = interpolator.getInterpolation((float) elapsed
                            / duration);

                    // Linear blend of start and target rotation: with a start of 0, a bearing of
                    // 90 and t of 0.5, the marker is drawn at 45 degrees.
                    float rot = t * bearing + (1 - t) * startRotation;

                    marker.setRotation(-rot > 180 ? rot / 2 : rot);
                    // Frames keep being posted until t reaches 1, which is roughly 62 frames for
                    // the one-second duration.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        // Clearing the flag on the last frame lets the next location update start
                        // a new rotation.
                        isMarkerRotating = false;
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Redraws the map for a new location, but only when a location permission is held, the
     * location is present, it is not from a mock provider and the map is ready; any failed check
     * just logs and returns.
     */
    public void getCurrentLocation(Location location) {

        // Either fine or coarse permission is enough here; the call returns only when both are
        // missing.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment::onLocationChanged: Location checkSelfPermission");
            return;
        }
        LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment:: getCurrentLocation");
        if (location == null) {
            LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment::onLocationChanged: getCurrentLocation location is null");
            return;
        }

        // Mock-provider locations are dropped so the car marker and bearing come only from real
        // providers.
        if (location.isFromMockProvider()) {
            LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment::onLocationChanged: Location is from mock provider");
            return;
        }

        if (location != null && mGoogleMap != null) {

            LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment:: getCurrentLocation all good");

            // clear removes every marker on the map, including mMarker and pickMarker, before
            // moveMap adds fresh ones.
            mGoogleMap.clear();
            double lng = location.getLongitude();
            double lat = location.getLatitude();
            // On the first call tempLocation becomes the same point as location, so bearingTo
            // returns 0 and the marker starts pointing north.
            if (tempLocation == null) {
                tempLocation = location;
            }
            // bearingTo gives degrees east of true north from the first accepted point to the
            // current one, and that value drives rotateMarker.
            float bearing = tempLocation.bearingTo(location);

            moveMap(lat, lng, bearing);
        }

    }

    /**
     * Places the car marker at the current position and a second marker at the duty's pickup
     * point, rotates the car toward the bearing, then centres the camera on the car and zooms to
     * street level.
     */
    private void moveMap(double lat, double lng, float bearing) {

        LatLng latLng = new LatLng(lat, lng);
        // The pickup coordinates are stored as strings on the duty and must hold numbers, because
        // Double.parseDouble throws for null or non-numeric text.
        LatLng pickLatLng = new LatLng(Double.parseDouble(mAcceptedDuty.getPickupLat()), Double.parseDouble(mAcceptedDuty.getPickupLon()));

        Log.d("ASASASAS", "moveMap: " + mAcceptedDuty.getPickupLat() + " " + mAcceptedDuty.getPickupLon());

        MarkerOptions options = new MarkerOptions();
        MarkerOptions options2 = new MarkerOptions();

        options.position(latLng);
        options2.position(pickLatLng);
        options.draggable(true);

        // Old markers are removed and nulled before new ones are added, so the map holds at most
        // one car marker and one pickup marker after each update.
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }

        if (pickMarker != null) {
            pickMarker.remove();
            pickMarker = null;
        }

        mMarker = mGoogleMap.addMarker(options);
        pickMarker = mGoogleMap.addMarker(options2);
        // Only the car marker gets the custom icon; the pickup marker keeps the default pin.
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.car));
        rotateMarker(mMarker, bearing);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        // The camera jumps to the car position at once and then animates the zoom to level 16, so
        // the two updates do not compete.
        CameraUpdate cameraZoom = CameraUpdateFactory.zoomTo(16);
        mGoogleMap.moveCamera(cameraUpdate);
        mGoogleMap.animateCamera(cameraZoom);
    }

    /**
     * Tells the server the driver is about to reach the drop point, sending the booking id,
     * current coordinates and a timestamp, and hands the server reply to onEvent(ReachingResponse)
     * through EventBus.
     */
    private void reachedDropPoint() {

        // Constants.KEY_GPS_STATUS is global state set outside this class; only the CLAMPED and
        // CLAMPING values count as GPS being on for this request.
        if ((Constants.KEY_GPS_STATUS == RentMeterEnums.LanbeBexGPSStatus.CLAMPED || Constants.KEY_GPS_STATUS == RentMeterEnums
                .LanbeBexGPSStatus.CLAMPING)) {

            // When the fine location permission is missing, the permission prompt is shown and the
            // method returns without sending anything, so the driver has to choose the action
            // again.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(mContext,
                        PERMISSIONS_LOCATION,
                        REQUEST_LOCATION);
                return;
            }

            mLocation = LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerDropFragment");
            if (mLocation != null) {

                if (mProgressDialog == null) {
                    initializeProgressDialog();
                }

                try {
                    if (mAcceptedDuty == null) {
                        initAcceptedDuty();
                    }

                    // The timestamp here is in milliseconds, while pauseDuty and the passenger-end
                    // flow send seconds; the coordinate fallbacks to "" never apply because
                    // mLocation was checked just above.
                    String reachedPickPoint = RequestApiUtility.getJsonRequestForReaching(mDeviceId,
                            mAcceptedDuty.getBookingId(),
                            mLocation == null ? "" : String.valueOf(mLocation.getLatitude()),
                            mLocation == null ? "" : String.valueOf(mLocation.getLongitude()),
                            System.currentTimeMillis() + "");
                    // A null body from the request builder means nothing is sent and the progress
                    // dialog is not shown.
                    if (reachedPickPoint != null) {

                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reachedPickPoint);
                        // Uses the Gson-configured Retrofit client so the reply body is parsed
                        // straight into ReachingResponse.
                        Call<ReachingResponse> endCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).aboutToReachPassengerDrop(body);
                        LanbeBexLogger.getInstance().getLog().info("Duty Event: Pause");
                        try {
                            mProgressDialog.setMessage("About to reach drop point...");
                            mProgressDialog.show();
                        } catch (Exception ignored) {
                        }
                        endCall.enqueue(new Callback<ReachingResponse>() {
                            @Override
                            public void onResponse(Call<ReachingResponse> call, Response<ReachingResponse> response) {

                                Log.d("CFCFCFCFCF", "onResponse: AAYAAAAAAA");

                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                // The reply is posted only while this fragment is still
                                // registered, so a reply that arrives after onPause is dropped
                                // without a toast; a missing body is reported as a network
                                // problem.
                                if (mEventBus != null && mEventBus.isRegistered(PassengerDropFragment.this)) {
                                    if (response != null && response.body() != null) {
                                        LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment::aboutToReachPassengerDrop::" + String.valueOf(response.body()));
                                        mEventBus.post(response.body());
                                    } else {
                                        Toast.makeText(mContext, "Please check internet", Toast.LENGTH_SHORT).show();
                                        mLanbeBexFactory.trackEvent("API Error", "AboutToReachPassengerDrop", getString(R.string.no_internet));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ReachingResponse> call, Throwable t) {
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                Toast.makeText(mContext, "Please check internet", Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "AboutToReachPassengerDrop", t.getMessage());

                            }
                        });
                    }

                } catch (Exception e) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ignored) {

                    }
                }
            } else {
                Toast.makeText(mContext, "Fetching GPS Location. Please try after sometimes", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "GPS is turned off. Please turn on GPS provider", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the server's own success or failure text when present and a fixed message otherwise;
     * it has no other effect on screen or duty state.
     */
    @Subscribe
    public void onEvent(ReachingResponse reachingResponse) {
        if (reachingResponse.isSuccess()) {
            if (reachingResponse.getSuccessMessage() != null) {
                Toast.makeText(mContext, reachingResponse.getSuccessMessage(), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(mContext, "Reached drop point is acknowledged", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (reachingResponse.getFailureMessage() != null) {
                Toast.makeText(mContext, reachingResponse.getFailureMessage(), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(mContext, "Reached drop point is not acknowledged", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a pause request for the running duty with the last known location, the stored drive
     * distance and the log ids saved with the passenger-start offline row, and passes a successful
     * reply on to onEvent(PauseResumeDutyResponse).
     */
    private void pauseDuty() {
        SharedPreferences prefs = mLanbeBexFactory.getPreferences();
        // "cor_duty_slip" is written in onCreateView with the booking id, so it matches the
        // running duty once the view has been created.
        String mDutySlipNumber = prefs.getString("cor_duty_slip", null);
        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }
        LanbeBexLogger.getInstance().getLog().info("Pause::runningDuty::" + mAcceptedDuty);
        if (mAcceptedDuty != null) {
            AcceptedDuty runningDuty = mAcceptedDuty;
            String deviceId = mLanbeBexFactory.getPreferences().getString("device_id", "");
            LanbeBexLogger.getInstance().getLog().info("Pause::deviceId::" + deviceId);

            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(mContext,
                        PERMISSIONS_LOCATION,
                        REQUEST_LOCATION);
                return;
            }

            // Uses the last known GPS location and falls back to the network provider; no new
            // location is requested, so an empty cache on both providers ends in the
            // location-not-found path.
            Location location = locationManager == null ? null : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null && locationManager != null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String driveDistanceStr = mLanbeBexFactory.getPreferences().getString("cor_distance", "0");
            final AcceptedDuty finalMAcceptedDuty = runningDuty;
            if (location != null) {

                if (mProgressDialog == null) {
                    initializeProgressDialog();
                }

                String[] logId = null;

                // Scans the rows returned by getTopOfflineTableRow for a PASSENGER_START row with
                // this duty slip; if several match, the last one wins, and its payload is read as
                // a JSON array of strings.
                for (OfflineDuty offlineDuty : mLanbeBexFactory.getOfflineDBHandler()
                        .getTopOfflineTableRow()
                        ) {
                    if (offlineDuty.getDutySlipNumber().equals(mDutySlipNumber) && offlineDuty.getUserAction() == RentMeterEnums.UserAction.PASSENGER_START.getValue()) {
                        Gson gson = new GsonBuilder().create();
                        logId = gson.fromJson(offlineDuty.getPayload(), String[].class);
                        LanbeBexLogger.getInstance().getLog().info("Pause Duty : " + Arrays.toString(logId));
                    }
                }

                StringBuilder allLogIds = new StringBuilder();
                if (logId != null) {
                    // Joins the entries with "&" but stops one before the end, so a payload of
                    // ["a","b","c"] gives "a&b" and a one-entry payload gives an empty string.
                    for (int i = 0; i < logId.length - 1; i++) {
                        if ("".equals(String.valueOf(allLogIds))) {
                            allLogIds = new StringBuilder(logId[i]);
                        } else {
                            allLogIds.append("&");
                            allLogIds.append(logId[i]);
                        }
                    }
                }
                // Sends the timestamp in seconds and the app version name, or "0" when package
                // info could not be read.
                String updatePauseStop = RequestApiUtility.getJsonRequestForPauseRide(deviceId, mDutySlipNumber, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                        "", (System.currentTimeMillis() / 1000) + "", info == null ? 0 + "" : String.valueOf(info.versionName), "0" + driveDistanceStr, String.valueOf(allLogIds));

                if (updatePauseStop != null) {
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), updatePauseStop);
                    Call<PauseResumeDutyResponse> endCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).pauseRide(body);
                    LanbeBexLogger.getInstance().getLog().info("Duty Event: Pause");
                    try {
                        mProgressDialog.setMessage(getString(R.string.pausing_duty));
                        mProgressDialog.show();
                    } catch (Exception ignored) {
                    }
                    endCall.enqueue(new Callback<PauseResumeDutyResponse>() {
                        @Override
                        public void onResponse(Call<PauseResumeDutyResponse> call, Response<PauseResumeDutyResponse> response) {
                            dismissProgress();
                            if (mEventBus != null && mEventBus.isRegistered(PassengerDropFragment.this)) {
                                if (response != null && response.body() != null) {
                                    LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment::pauseRide::" + String.valueOf(response.body()));
                                    if (response.body().isSuccess()) {
                                        // A successful pause records in the session that a booking
                                        // is active, its id and the stored start odometer, before
                                        // the reply is posted for the screen update.
                                        mSessionManager.setBookingStatus(true);
                                        mSessionManager.setBookingId(mAcceptedDuty.getBookingId());
                                        int odometer = mLanbeBexFactory.getPreferences().getInt("cor_passenger_start_distance", 0);
                                        mSessionManager.setOdometer(String.valueOf(odometer));

                                        Log.d("Session", "onResponse: " + odometer);

                                        if (response.body().getSuccessMessage() != null) {
                                            Toast.makeText(mContext, response.body().getSuccessMessage(), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(mContext, "Successfully acknowledged", Toast.LENGTH_LONG).show();
                                        }
                                        // Posting the body sends it to
                                        // onEvent(PauseResumeDutyResponse) in this fragment, which
                                        // hands the screen change to PauseDutyAction.
                                        mEventBus.post(response.body());
                                    } else {
                                        if (response.body().getFailureMessage() != null) {
                                            Toast.makeText(mContext, response.body().getFailureMessage(), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(mContext, R.string.duty_pause_error, Toast.LENGTH_LONG).show();
                                            mLanbeBexFactory.trackEvent("API Error", "PauseRide", getString(R.string.duty_pause_error));
                                        }
                                    }
                                    LanbeBexLogger.getInstance().getLog().info("Pause Duty::Booking ID=" + finalMAcceptedDuty.getBookingId() + "" +
                                            "Response::" + String.valueOf(response));
                                } else {
                                    if (mContext != null && isAdded()) {
                                        // The error dialog reuses the "pause_trip" key, so
                                        // confirming it goes back through onSubmitEntered and
                                        // calls pauseDuty again.
                                        new AlertDialogFactory().showDialogForSingleOption(mContext, "Duty pause error: ", getString(R.string.server_unreachable), "pause_trip", onSubmitEntered);
                                        mLanbeBexFactory.trackEvent("API Error", "PauseRide", getString(R.string.server_unreachable));
                                    }

                                    LanbeBexLogger.getInstance().getLog().info("Pause Duty::Booking ID=" + finalMAcceptedDuty.getBookingId() + "" +
                                            "Response::NULL");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<PauseResumeDutyResponse> call, Throwable t) {

                            dismissProgress();
                            if (mEventBus != null && mEventBus.isRegistered(PassengerDropFragment.this) && mContext != null && isAdded()) {
                                new AlertDialogFactory().showDialogForSingleOption(mContext, "Duty pause error: ", getString(R.string.server_unreachable),
                                        "pause_trip", onSubmitEntered);
                                mLanbeBexFactory.trackEvent("API Error", "PauseRide", t.getMessage());
                            }

                            LanbeBexLogger.getInstance().getLog().info("Pause Duty::Booking ID=" + finalMAcceptedDuty.getBookingId() + "" +
                                    "Response::NULL");
                        }
                    });
                }
            } else {
                // Without any cached location the driver sees a toast and the same retry dialog,
                // whose "pause_trip" key repeats the whole pause attempt.
                LanbeBexLogger.getInstance().getLog().info("Pause::location is null");
                Toast.makeText(mContext, R.string.location_not_found, Toast.LENGTH_SHORT).show();

                if (mContext != null && isAdded()) {
                    new AlertDialogFactory().showDialogForSingleOption(mContext, "Duty pause error: ", getString(R.string.server_unreachable), "pause_trip",
                            onSubmitEntered);
                }
            }
        }
    }

    /**
     * Runs the pause screen change through PauseDutyAction in a fixed order: app status first,
     * then shared preferences, then the event bus is handed over before updateScreen needs it.
     */
    @Subscribe
    public void onEvent(PauseResumeDutyResponse pauseResumeDutyResponse) {
        PauseDutyAction pauseDutyAction = new PauseDutyAction(mContext, mAcceptedDuty);
        pauseDutyAction.updateAppStatus();
        pauseDutyAction.updateSharedPreferences();
        pauseDutyAction.setEventBus(mEventBus);
        pauseDutyAction.updateScreen();
    }

    /**
     * Records the passenger drop with the given odometer value: offline duties are stored locally
     * and advance the screen at once, while online duties go through findCurrentLocation and the
     * server.
     */
    private void passengerEvent(int odometer) {
        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }
        // The offline branch also requires a loaded duty; when mAcceptedDuty is still null the
        // online branch runs instead.
        if (isOffline &&
                mAcceptedDuty != null) {

            LanbeBexLogger.getInstance().getLog().info("Corporate Account Passenger State:" + RentMeterEnums.PassengerState.PASSENGER_END);
            LanbeBexLogger.getInstance().getLog().info("PASSENGER EVENT::PASSENGER START TIME : " + System.currentTimeMillis());


            // For non-EasyCabs duties the typed reading is added to the stored start value and
            // saved back, so 12000 plus 35 stores 12035 under "cor_passenger_start_distance".
            if (!mAcceptedDuty.getEasyCabsBooking()) {
                mLanbeBexFactory.getPreferences().edit().putInt("cor_passenger_start_distance",
                        ((passengerStartOdometer != 0 ? (int) passengerStartOdometer : 0) + odometer)).apply();
            }

            // The guard is cleared right away on the offline path because no server reply has to
            // be awaited.
            PASSENGER_END_ALREADY_CALLED = false;
            mLocation = LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerDropFragment");
            if (mLocation != null) {
                // Eight-string payload for the PASSENGER_END offline row: device id, booking id,
                // distance (typed reading for outstation, currentKms otherwise), latitude,
                // longitude, end time in seconds, "true", and start odometer plus reading.
                String[] passengerEndDetails = new String[]{mDeviceId,
                        mAcceptedDuty.getBookingId(),
                        String.valueOf(isOutstationDuty ? odometer : currentKms),
                        String.valueOf(mLocation.getLatitude()),
                        String.valueOf(mLocation.getLongitude()),
                        String.valueOf(mPassengerEndedTimestamp),
                        String.valueOf(true),
                        String.valueOf(passengerStartOdometer + (long) odometer)
                };
                UserAction userAction;
                if (isOutstationDuty) {
                    userAction = new PassengerDropAction(mContext, mAcceptedDuty, mDeviceId, String.valueOf(odometer));
                } else {
                    userAction = new PassengerDropAction(mContext, mAcceptedDuty, mDeviceId, String.valueOf(currentKms));
                    // "cor_distance_1" holds the computed distance in metres, so a currentKms of
                    // 13 is saved as "13000".
                    mLanbeBexFactory.getPreferences().edit().putString("cor_distance_1", String.valueOf(currentKms * 1000))
                            .apply();
                }


                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(passengerEndDetails);
                // The row is keyed by booking id with the PASSENGER_END action value and a
                // millisecond timestamp, and "cor_sync_data" marks that stored rows are waiting to
                // be sent.
                mLanbeBexFactory.getOfflineDBHandler().insertOfflineData(mAcceptedDuty.getBookingId(), RentMeterEnums.UserAction.PASSENGER_END.getValue(),
                        json, String.valueOf(System.currentTimeMillis()));
                mLanbeBexFactory.getPreferences().edit().putBoolean("cor_sync_data", true).apply();

                Toast.makeText(mContext, R.string.passenger_drop_submit_success, Toast.LENGTH_SHORT).show();

                // An absent booking id is saved as an empty string, so "cor_offline_duty_id"
                // always gets a value when this path runs.
                mLanbeBexFactory.getPreferences().edit().putString("cor_offline_duty_id",
                        mAcceptedDuty.getBookingId() == null ? "" : mAcceptedDuty.getBookingId()).apply();

                // Same order as the pause flow: app status, shared preferences, event bus, then
                // the screen change, which arrives back here through
                // onEvent(FragmentTransactionModel).
                userAction.updateAppStatus();
                userAction.updateSharedPreferences();
                userAction.setEventBus(mEventBus);
                userAction.updateScreen();
                LanbeBexUtility.playSound(mContext, R.raw.passenger_drop);

            } else {
                Toast.makeText(mContext, "Cannot find the location. Please try again in sometime", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Both online branches end in findCurrentLocation with the typed reading, which gets a
            // new location before building and sending the PassengerEnd request.
            if (isOutstationDuty) {
                Log.d("EEEEEEEEE", "passengerEvent: " + mSessionManager.getUserOdometer());
                LanbeBexUtility.getJsonRequestForUpdateDutyStatus("PassengerEnd",
                        mDeviceId, mAcceptedDuty.getBookingId(), "" + odometer, mLocation.getLatitude(), mLocation.getLongitude(),
                        mPassengerEndedTimestamp, mAppVersion, isOffline, String.valueOf(passengerStartOdometer + (long) odometer));

                findCurrentLocation(odometer);
            } else {
                Log.d("EEEEEEEEE", "passengerEvent: " + mSessionManager.getUserOdometer());
                Log.d("EEEEEEEEE", "passengerEvent: AAAYAAA");

                findCurrentLocation(odometer);
            }
        }
    }

    /**
     * Stores the host activity as CorMainActivity; any other host type throws a ClassCastException
     * here, and the Context argument itself is not used.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (CorMainActivity) getActivity();
    }

    /**
     * Runs after onAttach, so mContext is already set; the application object has to be read first
     * because the progress dialog, duty loading and session all depend on mContext and the
     * factory.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanbeBexFactory = (LanbeBexFactory) mContext.getApplication();
        initializeProgressDialog();
        initAcceptedDuty();

        mSessionManager = SessionManager.getInstance(mContext);

        // When the session already holds an odometer status, the start odometer status is switched
        // off as this screen opens.
        if(mSessionManager.getOdometerStatus()){
            Log.d("DGDGDGDGD", "onCreate: comming....");
            mSessionManager.setStartOdometerStatus(false);
        }

    }

    /**
     * Parses the running duty from preferences only when none is loaded, and always refreshes the
     * device id; a missing "running_duty" preference makes Gson return null, so mAcceptedDuty
     * stays null.
     */
    private void initAcceptedDuty() {
        if (mAcceptedDuty == null) {
            Gson gson = new Gson();
            mAcceptedDuty = gson.fromJson(mLanbeBexFactory.getPreferences().getString("running_duty", null), AcceptedDuty.class);
        }
        mDeviceId = mLanbeBexFactory.getPreferences().getString("device_id", "");
    }

    /**
     * Builds the drop screen, hides parts of the host activity's UI, starts the map load, reads
     * the duty flags and wires the floating action menu and the header views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView != null) {
            // Detaching an earlier root view from its parent prevents the "child already has a
            // parent" error if that view is added again.
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        try {
            rootView = inflater.inflate(R.layout.passenger_drop_screen, container, false);
        } catch (InflateException ignored) {

        }
        ButterKnife.bind(this, rootView);
        // Hides the host's frame_layout while this screen is shown;
        // onEvent(FragmentTransactionModel) makes it visible again when this fragment is removed.
        getActivity().findViewById(R.id.frame_layout).setVisibility(View.GONE);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map2);
        // The map loads asynchronously, and onMapReady receives it and draws the first location.
        mapFragment.getMapAsync(this);

        getActivity().findViewById(R.id.readyNotReadySwitch).setVisibility(View.GONE);
        // Marks the driver as not in the "not ready" state and changes the host's status label to
        // an on-duty text with a fixed colour and size.
        mLanbeBexFactory.getPreferences().edit().putBoolean("not_ready", false).apply();
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setText("On \nDuty");
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextColor(getResources().getColor(R.color.yellow_alert));
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextSize(15);

        frameLayout = rootView.findViewById(R.id.frameLayoutFrag);
        currentDutyAction = rootView.findViewById(R.id.currentDutyAction);
        reachedDropPointAction = rootView.findViewById(R.id.reachedDropPointAction);
        btnContactUs = rootView.findViewById(R.id.btnContactUs);
        btnNotification = rootView.findViewById(R.id.btnSystemNotification);
        FloatingActionButton btnNavigation = rootView.findViewById(R.id.btnNavigation);
        moreOption = rootView.findViewById(R.id.moreOption);
        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }
        if (mAcceptedDuty != null) {
            // The offline and outstation flags are read once here; the duty slip is saved for
            // pauseDuty, and the reached-pickpoint counter is reset to 0.
            isOffline = mAcceptedDuty.isOfflineDuty();
            isOutstationDuty = mAcceptedDuty.isRequestFinalDistanceFromDriver();
            mLanbeBexFactory.getPreferences().edit().putString("cor_duty_slip", mAcceptedDuty.getBookingId()).apply();
            mLanbeBexFactory.getPreferences().edit().putInt("Reached_pickpoint_count", 0).apply();
        }
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    mContext.getPackageName(), 0);
            // mAppVersion stays null when package info cannot be read, and it is sent as such in
            // the PassengerEnd request.
            mAppVersion = info.versionName;
        } catch (Exception ignored) {

        }
        dutySlipLayout = rootView.findViewById(R.id.dutySlipLayout);

        if (mAcceptedDuty.getSMEClientYN()) {
            dutySlipLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_solid_sme));
        }
        LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment::onCreate::Accepted Duty::" + mAcceptedDuty);


        btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLanbeBexFactory.trackEvent("Passenger Drop Screen", "FAB", "Navigation");
                try {
                    // The intent is limited to the Google Maps package, so devices without that
                    // app throw ActivityNotFoundException, which is shown as a toast.
                    Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                    actionView.setPackage("com.google.android.apps.maps");
                    startActivity(actionView);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(v.getContext(), "Google Maps not found!", Toast.LENGTH_SHORT).show();
                }
            }});

        // While the menu is collapsed the scrim is transparent and has no touch listener, so
        // touches pass through to the map.
        frameLayout.getBackground().setAlpha(0);
        frameLayout.setOnTouchListener(null);

        floatingActionMenu = rootView.findViewById(R.id.multipleActions);
        // The menu item listeners are attached each time the menu expands, so the buttons inside
        // the menu only react after it has been opened at least once.
        floatingActionMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                mLanbeBexFactory.trackEvent("Passenger Drop Screen", "FAB", "Open");
                frameLayout.getBackground().setAlpha(255);
                // While expanded, the scrim turns opaque and consumes every touch, which collapses
                // the menu instead of reaching the map.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        floatingActionMenu.collapse();
                        return true;
                    }
                });
                moreOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatingActionMenu.collapse();
                        mLanbeBexFactory.trackEvent("Passenger Drop Screen", "FAB", "More Option");
                        showMoreOption();
                    }
                });
                btnNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatingActionMenu.collapse();
                        mLanbeBexFactory.trackEvent("Passenger Drop Screen", "FAB", "Lanbebex Notification");
                        startActivity(new Intent(mContext, SystemNotificationActivity.class));
                    }
                });
                currentDutyAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatingActionMenu.collapse();
                        mLanbeBexFactory.trackEvent("Passenger Drop Screen", "FAB", "Current Duty");
                        LanbeBexLogger.getInstance().getLog().info("Show Current Duty");
                        // Shows the running duty in a title-less dialog built from the duty list
                        // card layout, filling each field from mAcceptedDuty or with an empty
                        // string when no duty is loaded.
                        final Dialog myDialog = new Dialog(mContext);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.duty_list_item_card);

                        TextView txDutySlipNo = myDialog.findViewById(R.id.tx_list_DutySlipNo);
                        TextView txDutyType = myDialog.findViewById(R.id.dutySlipNumberText);
                        TextView txPDate = myDialog.findViewById(R.id.pickUpDateTimeText);
                        TextView txDDate = myDialog.findViewById(R.id.tx_list_DDateTime);
                        TextView txPMobile = myDialog.findViewById(R.id.tx_list_PMobile);
                        TextView txPName = myDialog.findViewById(R.id.tx_list_PName);
                        TextView txPAdd = myDialog.findViewById(R.id.tx_list_PAddress);
                        TextView txPkg = myDialog.findViewById(R.id.txt_list_CustPkg);
                        TextView txPaymentMode = myDialog.findViewById(R.id.txt_list_PaymentMode);

                        // Set & Populate TextViews based on it's ID's
                        String pickUpDate = mAcceptedDuty == null ? "" : mAcceptedDuty.getPickupDate();
                        txPDate.setText(pickUpDate);
                        txDDate.setText(mAcceptedDuty == null ? "" : mAcceptedDuty.getDropOffDate());
                        txDutyType.setText(mAcceptedDuty == null ? "" : mAcceptedDuty.getDutyType());
                        txDutySlipNo.setText(mAcceptedDuty == null ? "" : mAcceptedDuty.getBookingId());
                        try {
                            // Keeps the text before the first "(", so "Guest (VIP)" shows as
                            // "Guest "; if splitting throws, the trimmed full name is shown
                            // instead.
                            txPName.setText(mAcceptedDuty == null ? "" : mAcceptedDuty.getGuestName().split("\\(")[0]);
                        } catch (Exception e) {
                            txPName.setText(mAcceptedDuty == null ? "" : mAcceptedDuty.getGuestName().trim());
                        }
                        txPMobile.setText(mAcceptedDuty == null ? "" : mAcceptedDuty.getMobileNum().trim());
                        txPAdd.setText(mAcceptedDuty == null ? "" : mAcceptedDuty.getPickupAddress().trim());
                        if (txPkg != null) {
                            txPkg.setText(mAcceptedDuty == null ? "" : mAcceptedDuty.getCustomerPackageDetails());
                        }

                        // The suffix tells the driver to collect a ride PIN at the end, or a
                        // signature when the duty allows skipping the PIN.
                        String passengerSignature = getString(R.string.enter_ride_pin_at_duty_end);
                        if (mAcceptedDuty != null && (mAcceptedDuty.canIgnoreRidePIN())) {
                            passengerSignature = getString(R.string.sign_in_end);
                        }

                        if (txPaymentMode != null) {
                            // A payment mode of "Ca", in any letter case, shows the cash label;
                            // any other value, or no duty at all, shows the no-cash label, and
                            // both carry the PIN or signature suffix.
                            String s = (mAcceptedDuty == null ? getString(R.string.no_cash) +
                                    passengerSignature : mAcceptedDuty.getPaymentMode());
                            String paymentMode = "Ca".equalsIgnoreCase(s) ? getString(R.string.cash) +
                                    passengerSignature : getString(R.string.no_cash) + passengerSignature;
                            txPaymentMode.setText(paymentMode);
                        }
                        if (isAdded()) {
                            myDialog.show();
                        }
                    }
                });

                reachedDropPointAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatingActionMenu.collapse();
                        mLanbeBexFactory.trackEvent("Passenger Drop Screen", "FAB", "Reached Drop Point");
                        if (mContext != null && isAdded()) {
                            // Confirming this dialog returns "drop_pick_point" through
                            // onSubmitEntered, which checks the network before calling
                            // reachedDropPoint.
                            new AlertDialogFactory().showDialogDoubleOption(mContext, "About to reach drop point",
                                    "Are you sure you are about reach drop point",
                                    "drop_pick_point", onSubmitEntered);
                        }
                    }
                });

                btnContactUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LanbeBexLogger.getInstance().getLog().info("Contact us Button Clicked");
                        mLanbeBexFactory.trackEvent("Passenger Drop Screen", "FAB", "Contact Us");
                        floatingActionMenu.collapse();
                        if (mContext != null && isAdded()) {
                            SharedPreferences prefs = mLanbeBexFactory.getPreferences();
                            String phNumber = prefs.getString("customer_number", "");
                            // The dialog shows the stored customer number or the fixed support
                            // number; confirming it returns "contact_us", which places the call.
                            if (phNumber.length() == 0) {
                                new AlertDialogFactory().showDialogDoubleOption(mContext, "Contact us", "To Contact us call " +
                                        "011-55501234", "Call", "contact_us", onSubmitEntered);
                            } else {
                                new AlertDialogFactory().showDialogDoubleOption(mContext, "Contact us", "To Contact us call " + phNumber, "Call",
                                        "contact_us", onSubmitEntered);
                            }
                        }
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                mLanbeBexFactory.trackEvent("Passenger Drop Screen", "FAB", "Close");
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });
        // Header texts and the drop tap handler are set only when a duty is loaded, so without a
        // duty the drop view does not react to taps.
        if (mAcceptedDuty != null) {
            tvDutySlipNo.setText(mAcceptedDuty.getBookingId());
            try {
                tvPName.setText((mAcceptedDuty.getGuestName().split("\\(")[0]));
            } catch (Exception e) {
                e.printStackTrace();
                tvPName.setText(mAcceptedDuty.getGuestName());
            }
            tvPJdate.setText(mAcceptedDuty.getPickupAddress());
            passengerDropView.setOnClickListener(this);
        }
        upcomingDutyView.setOnClickListener(this);
        return rootView;
    }

    /**
     * Turns off the map's my-location layer and removes the child map fragment before the view
     * goes; if neither location permission is held, only super is called.
     */
    @Override
    public void onDestroyView() {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                super.onDestroyView();
                return;
            }
            // Any exception here is swallowed, including the one thrown when the map never became
            // ready and mGoogleMap is still null.
            mGoogleMap.setMyLocationEnabled(false);
        } catch (Exception ignored) {
        }
        SupportMapFragment f = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map2);
        if (f != null)
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        super.onDestroyView();
    }

    /**
     * Repeats the my-location shutdown from onDestroyView with the same permission check and
     * swallowed exceptions before calling super.
     */
    @Override
    public void onDestroy() {


        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                super.onDestroy();
                return;
            }
            mGoogleMap.setMyLocationEnabled(false);
        } catch (Exception ignored) {
        }
        super.onDestroy();

    }

    /**
     * Creates the shared progress dialog once and makes it non-cancelable, so the driver cannot
     * dismiss it while a request is running; later calls keep the existing dialog.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Builds the "more options" list dialog; the option names added here must match the case
     * labels in the click switch exactly, or the choice does nothing.
     */
    private void showMoreOption() {
        final List<MoreOption> moreOptionList = new ArrayList<>();
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Upload Logs", R.drawable.ic_file_upload_black_24dp));
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Add Drop Location", R.drawable.ic_file_upload_black_24dp));
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Pause Duty", R.drawable.ic_pause_black_24dp));
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Duty History", R.drawable.ic_dashboard_black_24dp));
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Cab Information", R.drawable.ic_account_circle_black_24dp));
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Duty Report", R.drawable.ic_timeline_black_24dp));
        mLanbeBexFactory.trackEvent("Passenger Drop Screen", "FAB", "More");
        final MoreOptionArrayAdapter adapter = new MoreOptionArrayAdapter(mContext, moreOptionList);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setIcon(R.drawable.icon);
        dialog.setTitle("Select");
        dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLanbeBexFactory.trackEvent("Passenger Drop Screen", "More-Dialog", "Negative");

                dialog.dismiss();
            }
        });
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLanbeBexFactory.trackEvent("Passenger Drop Screen", "More-Dialog", "Positive");

                MoreOption item = adapter.getItem(which);
                // Empty car id or status values are sent as "0" to the cab information call, while
                // the log upload passes them unchanged.
                String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
                LanbeBexLogger.getInstance().getLog().info("Car ID::" + carId);
                LanbeBexLogger.getInstance().getLog().info("Car Status::" + carStatus);

                if (item != null) {
                    Call<String> call;
                    RestApi restApi = mLanbeBexFactory.getRetrofitClientForString().create(RestApi.class);
                    switch (item.getOptionName()) {
                        case "Duty History":
                            mLanbeBexFactory.trackEvent("Passenger Drop Screen", "More-Dialog", "Duty History");
                            if (isAdded()) {
                                startActivity(new Intent(mContext, FinishedDutyListActivity.class));
                            }
                            break;

                        case "Add Drop Location":
                            mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Add Drop Location");
                            floatingActionMenu.collapse();
                            Intent intent=new Intent(getActivity(), AutoAllocationActivity.class);
                            startActivity(intent);

                            break;
                        case "Pause Duty":
                            if (isAdded()) {
                                mLanbeBexFactory.trackEvent("Passenger Drop Screen", "More-Dialog", "Pause Duty");
                                if (mContext != null && isAdded()) {
                                    new AlertDialogFactory().showDialogDoubleOption(mContext, getString(R.string.pause_trip), getString(R.string.pause_trip_sure), "pause_trip", onSubmitEntered);
                                }
                            }
                            break;

                        case "Cab Information":
                            mLanbeBexFactory.trackEvent("Passenger Drop Screen", "More-Dialog", "Cab Information");
                            // The reply is wrapped in a TypeOfEvent with type 1 and handed
                            // straight to onEvent(TypeOfEvent), which opens UserProfileActivity
                            // with the raw response.
                            call = restApi.getCabInformation("".equals(carId) ? "0" : carId, "".equals(carStatus) ? "0" : carStatus);

                            if (mProgressDialog == null) {
                                initializeProgressDialog();
                            }

                            mProgressDialog.setMessage("Fetching Cab Info...");
                            mProgressDialog.show();

                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    dismissProgress();
                                    if (response != null && response.body() != null) {
                                        LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment::getCabInformation::" + response.body());
                                        TypeOfEvent typeOfEvent = new TypeOfEvent();
                                        typeOfEvent.setEventType(1);
                                        typeOfEvent.setResponse(response.body());
                                        onEvent(typeOfEvent);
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

                        case "Upload Logs":
                            mLanbeBexFactory.trackEvent("Passenger Drop Screen", "More-Dialog", "Upload Logs");
                            // Log upload runs only with a network connection; without one this
                            // choice closes the dialog and nothing else happens.
                            if (LanbeBexNetworkManager.getInstance(mLanbeBexFactory).isNetworkAvailable()) {

                                if (mProgressDialog == null) {
                                    initializeProgressDialog();
                                }

                                mProgressDialog.setMessage("Uploading logs to server");
                                try {
                                    mProgressDialog.show();
                                } catch (Exception ignored) {
                                }
                                try {
                                    // The task runs on the shared thread pool with car id and car
                                    // status as arguments; the listener ignores its result once
                                    // the fragment is no longer added.
                                    new UpdateLogFileDetailsAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                                        @Override
                                        public void onResponseReceived(Object result, String response) {
                                            if (isAdded()) {
                                                try {
                                                    mProgressDialog.dismiss();
                                                } catch (Exception ignored) {
                                                }
                                                if (result != null) {
                                                    JSONObject resultJsonObject = (JSONObject) result;
                                                    LanbeBexLogger.getInstance().getLog().info("UpdateLogFileDetailsAsyncTask:::Response::" + resultJsonObject);
                                                    try {
                                                        String failureStr = resultJsonObject.getString("FailureMessage");
                                                        // Android's JSONObject.getString turns a JSON null
                                                        // into the text "null", so both checks mean the
                                                        // server reported no failure; a missing key throws
                                                        // and ends with only a stack trace.
                                                        if (failureStr == null || "null".equals(failureStr)) {
                                                            Toast.makeText(mContext, "Logs successfully uploaded", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(mContext, failureStr, Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Toast.makeText(mContext, "Please check internet connection", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, carId, carStatus);
                                } catch (Exception ignored) {
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception ignored1) {
                                    }
                                }
                            }
                            break;

                        case "Duty Report":
                            mLanbeBexFactory.trackEvent("Passenger Drop Screen", "More-Dialog", "Duty Report");

                            LanbeBexLogger.getInstance().getLog().info("Fetching Duty Report");

                            // The reply is wrapped with event type 2, which onEvent(TypeOfEvent)
                            // maps to DutyReportActivity.
                            call = restApi.getCabInformation("".equals(carId) ? "0" : carId, "".equals(carStatus) ? "0" : carStatus);

                            if (mProgressDialog == null) {
                                initializeProgressDialog();
                            }

                            mProgressDialog.setMessage("Fetching Duty Report...");
                            mProgressDialog.show();

                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    dismissProgress();
                                    if (response != null && response.body() != null) {
                                        LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment::getCabInformation::" + response.body());
                                        TypeOfEvent typeOfEvent = new TypeOfEvent();
                                        typeOfEvent.setEventType(2);
                                        typeOfEvent.setResponse(response.body());
                                        onEvent(typeOfEvent);
                                    } else {
                                        Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                        mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", getString(R.string.server_unreachable));
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    dismissProgress();
                                    LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Not internet available::");
                                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                    mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", t.getMessage());
                                }
                            });
                            break;
                    }
                }
                // The list dialog is closed after any selection, including an item whose name
                // matches no case.
                dialog.dismiss();
            }
        });
        if (isAdded()) {
            dialog.show();
        }
    }

    /**
     * Swallows any exception from dismissing, such as a dialog that was never created or a window
     * that is already gone.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles taps on the drop view, which starts the passenger-end flow, and on the upcoming-duty
     * view, which opens FutureDutyActivity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.passengerDropView:
                // A tap while an end request is still running is ignored until the guard is
                // cleared.
                if (PASSENGER_END_ALREADY_CALLED)
                    return;

                // Seconds, not milliseconds, so the same value is used in the saved
                // "passenger_ended_time" and the PassengerEnd request.
                mPassengerEndedTimestamp = (System.currentTimeMillis() / 1000);
                if (mAcceptedDuty == null) {
                    initAcceptedDuty();
                }
                mLanbeBexFactory.getPreferences().edit().putFloat("distance_correction_factor", mAcceptedDuty.getDistanceCorrectionFactor()).apply();
                mLanbeBexFactory.getPreferences().edit().putLong("passenger_ended_time", mPassengerEndedTimestamp).apply();
                // The guard is set before the GPS checks, so each early failure below has to clear
                // it again.
                PASSENGER_END_ALREADY_CALLED = true;

                if ((Constants.KEY_GPS_STATUS == RentMeterEnums.LanbeBexGPSStatus.CLAMPED || Constants.KEY_GPS_STATUS == RentMeterEnums.LanbeBexGPSStatus
                        .CLAMPING)) {
                    mLocation = LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerDropFragment");
                    if (mLocation != null) {

                        LanbeBexLogger.getInstance().getLog().info("Passenger end is processing");
                        LanbeBexLogger.getInstance().getLog().info("Passenger end::Lat::Lng::" + mLocation.getLatitude() + ", " + mLocation.getLongitude());
                        double distanceCorrection=0;
                        try {
                            SharedPreferences prefs = mLanbeBexFactory.getPreferences();
                            String mDutyStartLat = prefs.getString("cor_lat", null);
                            String mDutyStartLng = prefs.getString("cor_lang", null);

                            // result[0] stays 0 when the duty start coordinates were never saved,
                            // so no straight-line distance is added in that case.
                            float[] result = new float[3];
                            if (null != mDutyStartLat && null != mDutyStartLng) {
                                Location.distanceBetween(mLocation.getLatitude(),
                                        mLocation.getLongitude(),
                                        Double.parseDouble(mDutyStartLat),
                                        Double.parseDouble(mDutyStartLng),
                                        result);
                            }
                            distanceCorrection=result[0];
                        } catch (Exception ignored) {

                        }
                        mLanbeBexFactory.trackEvent("Passenger Drop Screen", "Action", "Drop Passenger");
                        String driveDistanceStr = mLanbeBexFactory.getPreferences().getString("cor_distance", null);
                        if (driveDistanceStr != null && !driveDistanceStr.equalsIgnoreCase("")) {
                             // Stored metres plus the straight-line metres, divided by 1000 and
                             // rounded up: 12400 m plus 350 m gives 12.75 km, so currentKms
                             // becomes 13.
                             Double finalDistance = ((Double.parseDouble(driveDistanceStr) + distanceCorrection) / 1000);

                            LanbeBexLogger.getInstance().getLog().info("Final distance : "+(driveDistanceStr)+" | distance to be added as pass end: "+(distanceCorrection)+" | final distance : "+finalDistance);

                            currentKms = (int) Math.ceil(finalDistance);
                        }
                        // EasyCabs duties skip the odometer step and end with a reading of 0;
                        // other duties first load the start odometer used to compute the total.
                        if (mAcceptedDuty.getEasyCabsBooking()) {
                            LanbeBexLogger.getInstance().getLog().info("easyCabsBooking is true");
                            passengerEvent(0);
                        } else {
                            LanbeBexLogger.getInstance().getLog().info("easyCabsBooking is false");
                            passengerStartOdometer = mLanbeBexFactory.getPreferences().getInt("cor_passenger_start_distance", 0);
                            if (mContext != null && isAdded()) {
                                // When the session holds an odometer status, the driver is asked
                                // to photograph the odometer; otherwise the dialog asks for the
                                // reading as text and returns it to onSubmitEntered.
                                if (mSessionManager.getOdometerStatus()) {
                                    new AlertDialogFactory().showDialogForOpenCamera(mContext, onSubmitEntered);
                                } else {
                                    new AlertDialogFactory().showDialogForSingleOption(mContext, passengerStartOdometer, onSubmitEntered,
                                            false, String.valueOf(mAcceptedDuty.getBookingId()));
                                }
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Fetching GPS Location. Please try after sometimes", Toast.LENGTH_SHORT).show();
                        PASSENGER_END_ALREADY_CALLED = false;
                    }
                } else {
                    Toast.makeText(mContext, "Fetching GPS Location. Please try after sometimes", Toast.LENGTH_SHORT).show();
                    PASSENGER_END_ALREADY_CALLED = false;
                }
                break;
            case R.id.upcomingDutyView:
                if (isAdded()) {
                    LanbeBexLogger.getInstance().getLog().info("Show Upcoming duty option Clicked");
                    startActivity(new Intent(getActivity(), FutureDutyActivity.class));
                }
                break;
        }
    }

    /**
     * Keeps the map, turns on traffic, buildings, zoom controls and compass, then draws the
     * current location through getCurrentLocation.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setTrafficEnabled(true);
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        getCurrentLocation(LanbeBexUtility.getLocation(mLanbeBexFactory, "PassengerDropFragment"));

    }

    /**
     * Registers for EventBus events on each resume; the isRegistered check avoids registering the
     * same subscriber twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not call super.
    }

    /**
     * Unregistering here means replies that arrive while the fragment is paused fail the
     * isRegistered checks in the callbacks and are dropped.
     */
    @Override
    public void onPause() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    /**
     * Called directly by the cab information and duty report callbacks; it opens the matching
     * activity unless the reply carries a FailureMessage.
     */
    @Subscribe
    public void onEvent(TypeOfEvent typeOfEvent) {
        LanbeBexLogger.getInstance().getLog().info("JSON Response::" + typeOfEvent.getResponse());
        try {
            // The reply must be a JSON object with a FailureMessage key; invalid JSON or a missing
            // key throws JSONException and nothing is opened.
            JSONObject resultJsonObject = new JSONObject(typeOfEvent.getResponse());
            String failureStr = resultJsonObject.getString("FailureMessage");
            if (failureStr != null && !"null".equals(failureStr)) {
                Toast.makeText(mContext, "" + resultJsonObject.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
            } else {
                LanbeBexLogger.getInstance().getLog().info("Cab Info fetch success");
                Intent intent = null;
                if (typeOfEvent.getEventType() == 2) {
                    intent = new Intent(mContext, DutyReportActivity.class);
                } else if (typeOfEvent.getEventType() == 1) {
                    intent = new Intent(mContext, UserProfileActivity.class);
                }
                Bundle dataBundle = new Bundle();
                // Both target activities get the raw response under the "user_profile" key; an
                // event type other than 1 or 2 leaves the intent null and nothing starts.
                dataBundle.putString("user_profile", typeOfEvent.getResponse());
                if (intent != null) {
                    intent.putExtras(dataBundle);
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
     * Applies the screen change requested by the action objects after updateScreen, either
     * removing a fragment and restoring the host's views or replacing the container content.
     */
    @Subscribe
    public void onEvent(FragmentTransactionModel model) {
        LanbeBexLogger.getInstance().getLog().info("PassengerDropAction::updateScreen::Collecting Event");
        if (model != null && isAdded()) {
            if (model.isAddRemove()) {
                // Removing the fragment shows both host frames again, whose ids differ only in
                // letter case, and asks CorMainActivity to reload future duties.
                mContext.getSupportFragmentManager().beginTransaction().remove(model.getRemovalFragment()).commit();
                getActivity().findViewById(R.id.frame_Layout).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.frame_layout).setVisibility(View.VISIBLE);
                mContext.getFutureDuties(false, null);
            } else if (model.getFragment() != null && model.getFragmentName() != null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The new fragment replaces frame_container under the given tag and is added to
                // the back stack, so Back returns to the previous screen.
                fragmentTransaction.replace(R.id.frame_container, model.getFragment(), model.getFragmentName());
                fragmentTransaction.addToBackStack(null);
                LanbeBexLogger.getInstance().getLog().info("PassengerDropAction::updateScreen::success");
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Receives the updateDutyStatus reply posted from findCurrentLocation, whose currentKm was set
     * to the typed reading, and finishes the drop through PassengerDropAction on success.
     */
    @Subscribe
    public void onEvent(UpdateDutyStatusResponseModel updateDutyStatusResponse) {
        if (updateDutyStatusResponse != null) {
            if (updateDutyStatusResponse.isSuccess()) {
                if (!mAcceptedDuty.getEasyCabsBooking()) {
                    LanbeBexLogger.getInstance().getLog().info("Saving odometer value in preferences");

                    // Saves the typed reading plus the start value, so a reply carrying 35 with a
                    // start of 12000 stores 12035.
                    mLanbeBexFactory.getPreferences().edit().putInt("cor_passenger_start_distance", (updateDutyStatusResponse.getCurrentKm() +
                            (passengerStartOdometer != 0 ? (int) passengerStartOdometer : 0))).apply();
                }

                if (updateDutyStatusResponse.getSuccessMessage() != null) {
                    Toast.makeText(mContext, updateDutyStatusResponse.getSuccessMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.passenger_drop_submit_success, Toast.LENGTH_SHORT).show();
                }
                UserAction passengerDropAction;
                // Outstation duties pass the reading from the reply to PassengerDropAction; other
                // duties pass the computed currentKms and also save it in metres under
                // "cor_distance_1".
                if (isOutstationDuty) {
                    passengerDropAction = new PassengerDropAction(mContext, mAcceptedDuty, mDeviceId, String.valueOf(updateDutyStatusResponse.getCurrentKm()));
                } else {
                    passengerDropAction = new PassengerDropAction(mContext, mAcceptedDuty, mDeviceId, String.valueOf(currentKms));
                    mLanbeBexFactory.getPreferences().edit().putString("cor_distance_1", String.valueOf(currentKms * 1000))
                            .apply();
                }


                passengerDropAction.updateAppStatus();
                passengerDropAction.updateSharedPreferences();
                passengerDropAction.setEventBus(mEventBus);
                passengerDropAction.updateScreen();
                LanbeBexUtility.playSound(mContext, R.raw.passenger_drop);

            } else {
                if (updateDutyStatusResponse.getFailureMessage() != null) {
                    Toast.makeText(mContext, updateDutyStatusResponse.getFailureMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.passenger_drop_failure), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * ACTION_IMAGE_CAPTURE with no output location returns a small bitmap in the "data" extra,
     * which onActivityResult reads.
     */
    private void openCamera() {

        Log.d("CallingImage...", "openCamera: " + isAdded());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, pic_id);
    }

    /**
     * Request code that links the camera intent to its result in onActivityResult.
     */
    private static final int pic_id = 123;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any camera result clears the end-request guard, including a cancelled capture.
        if (requestCode == pic_id) {
            PASSENGER_END_ALREADY_CALLED = false;
            if (resultCode == Activity.RESULT_OK) {

                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Log.d("CallingImage...", "openCamera: 23232323");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value is ignored; Base64 flag 0 is DEFAULT,
                // which adds line breaks to the encoded text.
                photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                String sigString = Base64.encodeToString(byteArray, 0);
                mProgressDialog.setMessage("Uploading odometer...");
                mProgressDialog.show();

                // A longitude of exactly 0 is treated as no location, and the upload is skipped
                // with a toast.
                if (mLocation.getLongitude() != 0) {
                    new UploadOdometerAsyncTask("https://uploads.example/api/", mContext, new ResponseListener() {
                        @Override
                        public void onResponseReceived(Object result, String response) {
                            try {
                                Log.d("DDDDDDDDDDDD...", "openCamera: " + isAdded());
                                mProgressDialog.dismiss();
                                // The end odometer status records whether the upload result equals
                                // "success", and the start odometer status is switched off either
                                // way.
                                mSessionManager.setEndOdometerStatus("success".equals(String.valueOf(result)));
                                mSessionManager.setStartOdometerStatus(false);

                            } catch (Exception e) {
                                LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:onResponseReceived: exception");
                            }
                            LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:onResponseReceived");
                            if (result != null) {
                                String resultStr = String.valueOf(result);
                                LanbeBexLogger.getInstance().getLog().info("UploadOdometerAsyncTask:result!=null: " + new Gson().toJson(result) + " resultStr: " + resultStr);

                                if ("success".equals(resultStr)) {


                                    LanbeBexLogger.getInstance().getLog().info("UploadOdometerAsyncTask:success");

                                    Toast.makeText(mContext, "Odometer reading successfully uploaded", Toast.LENGTH_SHORT).show();
                                    // After a successful upload the odometer status is switched
                                    // off, so the next drop tap asks for a typed reading instead
                                    // of a photo.
                                    mSessionManager.setOdometerStatus(false);
                                    Log.d("DDDDDDDDD", "onResponseReceived: " + isAdded() + " " + mAcceptedDuty.getBookingId());


                                } else {
                                    Toast.makeText(mContext, "Unable to upload odometer reading", Toast.LENGTH_SHORT).show();

                                    LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:failure");

                                }
                            } else {
                                Toast.makeText(mContext, "Oops Something went wrong,Unable to submit signature! Try again", Toast.LENGTH_SHORT).show();
                                LanbeBexLogger.getInstance().getLog().info("FinalbillFrag:result null");
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAcceptedDuty.getBookingId(),
                            "PassengerEnd", sigString, String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()));
                } else {
                    mProgressDialog.dismiss();
                    Toast.makeText(mContext, "Unable to find your location", Toast.LENGTH_LONG).show();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void cameraPopupDialogue(Context context) {

        final CustomDialog3 builder = new CustomDialog3(context, R.layout.popup_window3);
        Button btnOpenCamera = (Button) builder.findViewById(R.id.btnOpenCamera);

        btnOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                openCamera();

            }
        });

        if (!builder.isShowing()) builder.show();
    }

    /**
     * Carries a raw server reply and a type code from the more-options calls to
     * onEvent(TypeOfEvent): 1 opens the user profile screen and 2 opens the duty report.
     */
    class TypeOfEvent {
        private final int EVENT_TYPE_USER_PROFILE = 1;
        private final int EVENT_TYPE_DUTY_REPORT = 2;

        private String response;
        private int eventType;

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }
    }

    /**
     * Shows a progress dialog, asks the fused location provider for high-accuracy updates, and
     * builds and sends the PassengerEnd request from the first reading it gets, handing the reply
     * to onEvent(UpdateDutyStatusResponseModel).
     */
    private void findCurrentLocation(int odometer) {
        isLocationFind = false;
        mProgressDialog.setMessage("Finding location...");
        mProgressDialog.show();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // The builder's 5000 ms interval is replaced by setIntervalMillis, so updates are
        // requested every 10 seconds at high accuracy.
        LocationRequest locationRequest = new LocationRequest.Builder(5000).setIntervalMillis(10000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).build();

        // Without either location permission the method returns before requesting updates.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.d("KJKJKJKJ", "onLocationResult: " + locationResult.getLocations().get(0).getLatitude());
                // Updates are removed after the first delivered result, so at most one reading is
                // used per call.
                fusedLocationClient.removeLocationUpdates(this);

                dismissProgress();

                // Only the first location fix submits the passenger end request
                if (!isLocationFind) {
                    // Setting the flag before building the request blocks a second callback,
                    // delivered before removal takes effect, from sending a duplicate request.
                    isLocationFind = true;

                    mProgressDialog.setMessage("Finding location...");
                    mProgressDialog.show();

                    // Uses the first location in the result and the typed reading; the last
                    // argument is the start odometer plus the reading, for example 12000 plus 35
                    // sends "12035".
                    passengerEndRequest = LanbeBexUtility.getJsonRequestForUpdateDutyStatus("PassengerEnd",
                            mDeviceId, mAcceptedDuty.getBookingId(), "" + odometer, locationResult.getLocations().get(0).getLatitude(), locationResult.getLocations().get(0).getLongitude(),
                            mPassengerEndedTimestamp, mAppVersion, isOffline, String.valueOf(passengerStartOdometer + (long) odometer));


                    if (passengerEndRequest != null) {

                        Log.d("EEEEEEEEE", "passengerEvent: " + mSessionManager.getUserOdometer());
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), passengerEndRequest);
                        Call<UpdateDutyStatusResponseModel> endCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).updateDutyStatus(body);
                        LanbeBexLogger.getInstance().getLog().info("Passenger Event: " + RentMeterEnums.PassengerState
                                .PASSENGER_END.name());
                        if (mProgressDialog == null) {
                            initializeProgressDialog();
                        }
                        mProgressDialog.setMessage(getString(R.string.passenger_drop_request));
                        mProgressDialog.show();
                        endCall.enqueue(new Callback<UpdateDutyStatusResponseModel>() {
                            @Override
                            public void onResponse(Call<UpdateDutyStatusResponseModel> call, Response<UpdateDutyStatusResponseModel> response) {
                                // The guard is cleared on every server reply, so the driver can
                                // tap the drop view again whatever the outcome.
                                PASSENGER_END_ALREADY_CALLED = false;
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                if (isAdded() && mEventBus != null && mEventBus.isRegistered(PassengerDropFragment.this)) {
                                    if (response != null && response.body() != null) {
                                        LanbeBexLogger.getInstance().getLog().info("PassengerDropFragment::updateDutyStatus::" + String.valueOf(response.body()));
                                        // The reply's currentKm is overwritten with the typed
                                        // reading before posting, so the subscriber saves and
                                        // reports that value.
                                        response.body().setCurrentKm(odometer);
                                        // postSticky delivers to registered subscribers and keeps
                                        // the event in EventBus; this fragment's plain @Subscribe
                                        // handler gets it only if it is registered when the event
                                        // is posted.
                                        mEventBus.postSticky(response.body());
                                    } else {
                                        Toast.makeText(mContext, R.string.no_result_from_server, Toast.LENGTH_SHORT).show();
                                        try {
                                            if (mContext != null && isAdded()) {
                                                // The retry dialog carries the reading as its key,
                                                // so confirming it goes through the default case of
                                                // onSubmitEntered and calls passengerEvent with the
                                                // same value.
                                                new AlertDialogFactory().showDialogForSingleOption(mContext, "Passenger drop submission error:",
                                                        getString(R.string.server_unreachable), String.valueOf(odometer), onSubmitEntered);
                                                mLanbeBexFactory.trackEvent("API Error", "UpdateDutyStatus", mContext.getString(R.string.server_unreachable));
                                            }
                                        } catch (Exception e) {
                                            LanbeBexLogger.getInstance().getLog().info("Passenger Drop submission error::Exception::" + e);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<UpdateDutyStatusResponseModel> call, Throwable t) {
                                PASSENGER_END_ALREADY_CALLED = false;
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                if (isAdded()) {
                                    Toast.makeText(mContext, R.string.no_result_from_server, Toast.LENGTH_SHORT).show();
                                    try {
                                        if (mContext != null && isAdded()) {
                                            // The same retry dialog as for an empty reply; it is
                                            // shown only while the fragment is added, and the
                                            // failure message is sent to analytics.
                                            new AlertDialogFactory().showDialogForSingleOption(mContext, "Passenger drop submission error:",
                                                    getString(R.string.server_unreachable), String.valueOf(odometer), onSubmitEntered);
                                            mLanbeBexFactory.trackEvent("API Error", "UpdateDutyStatus", t.getMessage());
                                        }
                                    } catch (Exception e) {
                                        LanbeBexLogger.getInstance().getLog().info("Passenger Drop submission error::Exception::" + e);
                                    }
                                }
                            }
                        });
                    }
                }
                super.onLocationResult(locationResult);
            }
        }, Looper.getMainLooper());
    }

    private void passengerEndRequest(String odometer) {

    }
}
