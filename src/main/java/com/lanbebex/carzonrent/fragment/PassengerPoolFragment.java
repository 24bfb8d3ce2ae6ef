/*
 * Shows the driver's running duty on a map screen, with a floating action menu, a current-duty
 * dialog, navigation to the pickup point and a more-options dialog for logs, history, cab
 * information and duty report. onCreate restores the duty from shared preferences as JSON.
 * onCreateView inflates the layout and requests the map, and onMapReady then connects the Google
 * API client. onConnected starts fused location updates, which arrive in onLocationChanged.
 * Results of the more-options requests are posted as ProfileEvent objects on the default EventBus,
 * which this fragment subscribes to only between onResume and onPause, and onEvent turns them into
 * activity launches.
 */
package com.lanbebex.carzonrent.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.DutyReportActivity;
import com.lanbebex.carzonrent.activity.FinishedDutyListActivity;
import com.lanbebex.carzonrent.activity.FutureDutyActivity;
import com.lanbebex.carzonrent.activity.SystemNotificationActivity;
import com.lanbebex.carzonrent.activity.UserProfileActivity;
import com.lanbebex.carzonrent.adapter.MoreOptionArrayAdapter;
import com.lanbebex.carzonrent.aynctask.UpdateLogFileDetailsAsyncTask;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.MoreOption;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.view.FloatingActionButton;
import com.lanbebex.carzonrent.view.FloatingActionsMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own map-ready, Google API connection and location listener, so the client built in
 * onCreate reports back to the methods below.
 */
public class PassengerPoolFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private boolean isReachedPickPointClicked = false;
    protected static final int REQUEST_CHECK_SETTINGS = 12345;
    private FrameLayout frameLayout;
    private FloatingActionsMenu floatingActionMenu;
    private FloatingActionButton currentDutyAction;
    private FloatingActionButton noShowAction;
    private FloatingActionButton reachedPickPointAction;
    /**
     * Buttons inside the floating menu; their click listeners are attached each time the menu
     * expands rather than in onCreateView.
     */
    private FloatingActionButton btnContactUs,moreOption,btnNotification;
    /**
     * Built in onCreate and connected only after the map is ready; onStop disconnects it and
     * onStart reconnects it once mGoogleMap exists.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Application object cast in onCreate; it supplies the shared preferences, the Retrofit client
     * and the event tracking used throughout.
     */
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Running duty parsed from the running_duty preference; it stays null when that preference is
     * absent, so each read below checks it first.
     */
    private AcceptedDuty mAcceptedDuty;
    private String mAppVersion;
    private View rootView;
    private Location tempLocation;
    private GoogleMap mGoogleMap;
    /**
     * Car marker on the map; moveMap removes the old one before adding the next, so only one is
     * kept.
     */
    private Marker mMarker;
    /**
     * Set while a rotation animation is stepping, so rotateMarker ignores new requests until the
     * current one reaches its target.
     */
    private boolean isMarkerRotating;
    private LocationCallback locationCallback;
    /**
     * Shared by the log upload, cab information and duty report requests; each overwrites its
     * message before showing it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Host activity captured in onAttach; onCreate and everything after depend on it being set,
     * and the cast requires the host to be a CorMainActivity.
     */
    private CorMainActivity mContext;
    /**
     * Obtained lazily in onResume; the network callbacks use its registration state to decide
     * whether the fragment is still in the foreground.
     */
    private EventBus mEventBus;
    /**
     * Read from the device_id preference with an empty default.
     */
    private String mDeviceId;
    /**
     * Copied from the restored duty in onCreate; it stays false when no duty is stored.
     */
    private boolean isOffline;

    /**
     * Carries a raw JSON response body from a more-options request to onEvent. eventType selects
     * which screen opens: 1 for cab information, 2 for duty report, matching the two constants.
     */
    class ProfileEvent {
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
     * Builds a LocationCallback and stores it in locationCallback, replacing any earlier one. The
     * callback takes the last fix of the batch, moves the map there with a bearing toward ll, and
     * publishes that fix in Constants.FUSED_LOCATION.
     */
    private void getCurrentLocation(final Location ll) {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    // A null result falls back to the location held by LanbeBexFactory.
                    moveMap(LanbeBexFactory.mLocation.getLatitude(),LanbeBexFactory.mLocation.getLongitude(),LanbeBexFactory.mLocation.bearingTo(LanbeBexFactory.mLocation));
                    return;
                }
                Location current_location = null;
                // Only the final element survives the loop, and a batch runs from oldest to
                // newest, so the newest fix is used.
                for (Location location : locationResult.getLocations()) {
                    current_location = location;
                }
                if (current_location != null) {
                    moveMap(current_location.getLatitude(),current_location.getLongitude(),current_location.bearingTo(ll));
                }
                // Assigned even when the batch held no fix, so FUSED_LOCATION can become null
                // here.
                Constants.FUSED_LOCATION = current_location;
            }
        };
    }

    /**
     * Replaces the car marker at the given position, turns it toward bearing and recentres the
     * camera. mGoogleMap must already be set by onMapReady, or addMarker throws a
     * NullPointerException.
     */
    private void moveMap(double latitude,double longitude,float bearing) {
        LatLng currentLocation = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(currentLocation);
        markerOptions.draggable(true);
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        mMarker = mGoogleMap.addMarker(markerOptions);
        // The default pin is swapped for the car drawable before rotation starts, so the animation
        // turns the car icon.
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.car));
        rotateMarker(mMarker, bearing);
        CameraUpdate center = CameraUpdateFactory.newLatLng(currentLocation);
        // The centre is applied instantly with moveCamera, and only the change to zoom level 16 is
        // animated.
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
        mGoogleMap.moveCamera(center);
        mGoogleMap.animateCamera(zoom);
    }

    /**
     * Animates the marker from its current rotation to toRotation over one second. It reposts
     * itself on the calling thread's looper roughly every 16 ms, about one frame.
     */
    private void rotateMarker(final Marker marker, final Float toRotation) {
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
                    // t is the fraction of the one-second duration that has elapsed: 500 ms gives
                    // 0.5. On the last step it can pass 1.0, which ends the loop.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    // Blends start and target by t: starting at 0 with a target of 90, t = 0.5
                    // gives 45 degrees.
                    float rot = t * toRotation + (1 - t) * startRotation;
                    float newRot = -rot > 180 ? rot / 2 : rot;
                    marker.setRotation(newRot);
                    // Reposts until the full duration has passed; the final step clears the flag
                    // so the next request can start.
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
     * Empty public constructor, which the fragment framework needs to recreate the fragment.
     */
    public PassengerPoolFragment() {

    }

    /**
     * Runs after onAttach, so mContext is already set. It restores the duty, reads the app version
     * and builds the location client without connecting it, because onMapReady connects once the
     * map can show fixes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanbeBexFactory = (LanbeBexFactory) mContext.getApplication();
        initializeProgressDialog();

        // The duty is reloaded only when none is held, and mDeviceId is read only in that same
        // case.
        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }

        if (mAcceptedDuty != null) {
            isOffline = mAcceptedDuty.isOfflineDuty();
        }

        // A failed lookup leaves mAppVersion null.
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            mAppVersion = packageInfo.versionName;
        } catch (Exception e) {
            // Do Nothing
        }

        googleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Logs the duty through its string form, which also works when the duty is null.
        LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onCreate::Accepted Duty::" + mAcceptedDuty);
    }

    /**
     * Creates the shared non-cancelable dialog once; later calls keep the existing dialog and its
     * current message.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Gson returns null for a null JSON string, so mAcceptedDuty stays null when no duty has been
     * saved.
     */
    private void initAcceptedDuty() {
        if (mAcceptedDuty == null) {
            Gson gson = new Gson();
            String dutyObject = mLanbeBexFactory.getPreferences().getString("running_duty", null);
            mAcceptedDuty = gson.fromJson(dutyObject, AcceptedDuty.class);
        }
        mDeviceId = mLanbeBexFactory.getPreferences().getString("device_id", "");
    }

    /**
     * Builds the pickup screen and hides the activity's ready switch and two frame layouts. It
     * then wires the map, the floating menu and the upcoming-duty and navigation buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onCreateView");

        // A view kept from an earlier creation is detached from its old parent before inflating
        // again, and the new inflation then replaces it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.passenger_pool_screen, container, false);
        } catch (InflateException e) {
        }
        // These views belong to the host activity, not to rootView, so they stay hidden after this
        // screen is replaced until other code shows them.
        getActivity().findViewById(R.id.frame_Layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.frame_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.readyNotReadySwitch).setVisibility(View.GONE);

        // The map arrives later through onMapReady, which is what starts location updates.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map24);
        mapFragment.getMapAsync((OnMapReadyCallback) this);

        // Entering this screen clears the not_ready flag and relabels the activity's header as On
        // Duty in the alert colour.
        mLanbeBexFactory.getPreferences().edit().putBoolean("not_ready", false).apply();
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setText("On \nDuty");
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextColor(getResources().getColor(R.color.yellow_alert));
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextSize(15);

        // Looked up in rootView, so the layout must contain these ids, or the casts and listener
        // calls below throw.
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.upcomingDutyView);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frameLayoutFrag);
        currentDutyAction = (FloatingActionButton) rootView.findViewById(R.id.currentDutyAction);
        noShowAction = (FloatingActionButton) rootView.findViewById(R.id.noShowAction);
        reachedPickPointAction = (FloatingActionButton) rootView.findViewById(R.id.reachedPickPointAction);
        btnContactUs = (FloatingActionButton) rootView.findViewById(R.id.btnContactUs);
        final FloatingActionButton btnNavigation = (FloatingActionButton) rootView.findViewById(R.id.btnNavigation);
        btnNotification = (FloatingActionButton) rootView.findViewById(R.id.btnSystemNotification);
        moreOption = (FloatingActionButton)rootView.findViewById(R.id.moreOption);


        // The upcoming-duty strip opens FutureDutyActivity; isAdded guards against clicks that
        // arrive after the fragment is detached.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanbeBexLogger.getInstance().getLog().info("Show Upcoming duty option Clicked");
                if (isAdded()){
                    Intent intent = new Intent(getActivity(), FutureDutyActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Navigation does nothing when no duty is held.
        btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Navigation");
                    if (mAcceptedDuty == null) {
                        return;
                    }
                    LanbeBexLogger.getInstance().getLog().info("Going to launch navigation : " + mAcceptedDuty.getPickupLocationLatLon());
                    // Opens Google Maps on a query for the pickup coordinates. setPackage limits
                    // the intent to the Maps app, so startActivity throws
                    // ActivityNotFoundException when that app is absent.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?q=" + mAcceptedDuty.getPickupLocationLatLon()));
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }
            }
        });

        // The dimming overlay starts fully transparent and lets touches through; expanding the
        // menu makes it opaque and lets it catch touches.
        frameLayout.getBackground().setAlpha(0);
        frameLayout.setOnTouchListener(null);

        floatingActionMenu = (FloatingActionsMenu) rootView.findViewById(R.id.multipleActions);
        // The child button listeners are reassigned every time the menu expands. They therefore
        // exist only after the first expansion, which is also the only way the buttons become
        // reachable.
        floatingActionMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Open");
                frameLayout.getBackground().setAlpha(255);
                // Any touch on the overlay collapses the menu, and returning true consumes the
                // touch so nothing beneath reacts.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        floatingActionMenu.collapse();
                        return true;
                    }
                });

                // Each menu action collapses the menu first, so the overlay is cleared before any
                // dialog or activity appears.
                moreOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatingActionMenu.collapse();
                        mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "More Option");
                        showMoreOption();
                    }
                });

                // Opens the system notification screen, guarded by isAdded like the other
                // launches.
                btnNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatingActionMenu.collapse();
                        mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Lanbebex Notification");
                        if (isAdded()){
                            Intent intent = new Intent(
                                    mContext,
                                    SystemNotificationActivity.class);
                            startActivity(intent);
                        }

                    }
                });

                currentDutyAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        floatingActionMenu.collapse();
                        mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Current Duty");

                        LanbeBexLogger.getInstance().getLog().info("Show Current Duty");

                        // Shows the current duty in an untitled dialog that reuses the duty list
                        // card layout; each field falls back to empty text when no duty is held.
                        final Dialog dialog = new Dialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.duty_list_item_card);

                        TextView tvDutySlipNo = (TextView) dialog.findViewById(R.id.tx_list_DutySlipNo);
                        TextView tvDutySlipNumberText = (TextView) dialog.findViewById(R.id.dutySlipNumberText);
                        TextView pickUpDateTimeText = (TextView) dialog.findViewById(R.id.pickUpDateTimeText);
                        TextView tvDDateTime = (TextView) dialog.findViewById(R.id.tx_list_DDateTime);
                        TextView tvPMobile = (TextView) dialog.findViewById(R.id.tx_list_PMobile);
                        TextView tvPassengerName = (TextView) dialog.findViewById(R.id.tx_list_PName);
                        TextView tvPickUpAddress = (TextView) dialog.findViewById(R.id.tx_list_PAddress);
                        TextView txCustomerAndPackageDetails = (TextView) dialog.findViewById(R.id.txt_list_CustPkg);
                        TextView txPaymentMode = (TextView) dialog.findViewById(R.id.txt_list_PaymentMode);

                        pickUpDateTimeText.setText(mAcceptedDuty != null ? mAcceptedDuty.getPickupDate() : "");
                        tvDDateTime.setText(mAcceptedDuty != null ? mAcceptedDuty.getDropOffDate() : "");
                        tvDutySlipNumberText.setText(mAcceptedDuty != null ? mAcceptedDuty.getDutyType() : "");
                        tvDutySlipNo.setText(mAcceptedDuty != null ? mAcceptedDuty.getBookingId() : "");
                        tvPassengerName.setText(mAcceptedDuty != null ? mAcceptedDuty.getGuestName().trim() : "");
                        tvPMobile.setText(mAcceptedDuty != null ? mAcceptedDuty.getMobileNum().trim() : "");
                        tvPickUpAddress.setText(mAcceptedDuty != null ? mAcceptedDuty.getPickupAddress().trim() : "");
                        // Filled only when the card layout provides this view.
                        if (txCustomerAndPackageDetails != null) {
                            txCustomerAndPackageDetails.setText(mAcceptedDuty != null ? mAcceptedDuty.getCustomerPackageDetails() : "");
                        }

                        // The suffix tells the driver how the duty ends: signing when the duty
                        // allows skipping the ride PIN, otherwise entering the ride PIN.
                        String strToAppend = getString(R.string.enter_ride_pin_at_duty_end);
                        if (mAcceptedDuty != null && mAcceptedDuty.canIgnoreRidePIN())
                            strToAppend = getString(R.string.sign_in_end);
                        String paymentMode = getString(R.string.no_cash) + strToAppend;
                        if (txPaymentMode != null) {
                            // A payment mode of "Ca", in any letter case, shows the cash text.
                            // Anything else shows the no-cash text, including the default used
                            // when no duty is held, since that default never equals "Ca". Both are
                            // followed by the suffix.
                            paymentMode = mAcceptedDuty != null ? mAcceptedDuty.getPaymentMode() : (getString(R.string.no_cash) + strToAppend);
                            if ("Ca".equalsIgnoreCase(paymentMode)) {
                                txPaymentMode.setText(String.format("%s%s", getString(R.string.cash), strToAppend));
                            } else {
                                txPaymentMode.setText(String.format("%s%s", getString(R.string.no_cash), strToAppend));
                            }
                        }
                        // The dialog is shown only while attached, because showing it against a
                        // finished activity would fail.
                        if (isAdded()){
                            dialog.show();
                        }
                    }
                });
                noShowAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collapses the menu and records the tap.
                        floatingActionMenu.collapse();
                        mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "No Show");
                    }
                });
                reachedPickPointAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        floatingActionMenu.collapse();
                        mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Reached Pick Point");

                        String message = getString(R.string.sure_reach_pickup_point);
                        if (isReachedPickPointClicked) {
                            message = getString(R.string.warning_message);
                        }

                    }
                });

                // Contact Us logs, tracks and collapses the menu.
                btnContactUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LanbeBexLogger.getInstance().getLog().info("Contact us Button Clicked");
                        mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Contact Us");
                        floatingActionMenu.collapse();
                    }
                });


            }

            // Restores the transparent, touch-transparent overlay; the button listeners set on
            // expansion stay attached.
            @Override
            public void onMenuCollapsed() {
                mLanbeBexFactory.trackEvent("Passenger Pickup Screen", "FAB", "Close");
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        // The pickup card is filled only when a duty was restored; otherwise its layout text stays
        // as inflated.
        if (mAcceptedDuty != null) {
            TextView tvDutySlipNo = (TextView) rootView.findViewById(R.id.tvDutySlipNo);
            tvDutySlipNo.setText(mAcceptedDuty.getBookingId());
            ((TextView) rootView.findViewById(R.id.tvPName)).setText(mAcceptedDuty.getGuestName());
            ((TextView) rootView.findViewById(R.id.tvPJdate)).setText(mAcceptedDuty.getPickupAddress());
            // Clicks on the card are routed to this fragment's onClick.
            rootView.findViewById(R.id.passengerPickUp).setOnClickListener(PassengerPoolFragment.this);
        }
        return rootView;
    }

    /**
     * Requests high-accuracy fixes every 15 s, never faster than every 7.5 s, batched for at most
     * 60 s (1000 * 60 * 1 ms), and only after the device has moved at least 50 m.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(15000);
        mLocationRequest.setFastestInterval(7500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setMaxWaitTime(1000 * 60 * 1);
        mLocationRequest.setSmallestDisplacement(50);
        // Updates start only if at least one of the fine or coarse location permissions is held;
        // with neither, the method returns without asking for them.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
        // The last known fix, which can be null, becomes the bearing target of the new callback.
        getCurrentLocation(LocationServices.FusedLocationApi.getLastLocation(googleApiClient));
    }

    /**
     * Reconnects at once, whatever the suspension cause.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only the error code is logged; no retry or user message follows.
        LanbeBexLogger.getInstance().getLog().info("PassengerPoolFragment::onConnectionFailed::" + result.getErrorCode());
    }


    /**
     * Mock-provider fixes are logged and dropped; real ones rebuild the callback with that fix as
     * its bearing target.
     */
    @Override
    public void onLocationChanged(Location location) {
        Location ll = location;
        if (location.isFromMockProvider()) {
            LanbeBexLogger.getInstance().getLog().info("PassengerPoolFragment::onLocationChanged: Location is from mock provider");
            return;
        }
        getCurrentLocation(ll);
    }

    /**
     * Connecting the client here rather than in onStart ensures the map exists before any fix is
     * drawn on it.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Traffic, buildings, zoom controls and compass are enabled each time a map is delivered.
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setTrafficEnabled(true);
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);

        if (googleApiClient != null)
            googleApiClient.connect();
    }

    /**
     * On later starts the client reconnects only when the map is ready; on the first start
     * onMapReady does the connecting.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleMap != null && googleApiClient != null)
            googleApiClient.connect();
    }

    /**
     * Disconnects the client while the fragment is stopped; any exception is ignored.
     */
    @Override
    public void onStop() {
        try {
            googleApiClient.disconnect();
        } catch (Exception e) {
            // Do nothing
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Closes the shared progress dialog, ignoring any exception the dismissal raises.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Registers with the default EventBus once; the isRegistered check avoids the exception
     * EventBus raises on double registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::onResume");
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    /**
     * From here until onResume, the network callbacks see the fragment as unregistered and drop
     * their results without a toast or an event.
     */
    @Override
    public void onPause() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    // Opens the cab information or the duty report that the more options dialog fetched
    @Subscribe
    public void onEvent(ProfileEvent event) {
        // Runs on the thread that posted the event, the Retrofit callback. A FailureMessage key
        // missing from the JSON throws a JSONException, which is only printed.
        try {
            JSONObject jsonObject = new JSONObject(event.getResponse());
            // A FailureMessage equal to the text "null", which is also what getString returns for
            // a JSON null, counts as success; any other value is shown as a toast.
            if (jsonObject.getString("FailureMessage") != null && !"null".equals(jsonObject.getString("FailureMessage"))) {
                Toast.makeText(mContext, "" + jsonObject.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
            } else if (isAdded()) {
                // Type 2 opens DutyReportActivity and any other type opens UserProfileActivity;
                // both receive the raw response under the user_profile extra.
                Intent intent = new Intent(mContext, event.getEventType() == event.EVENT_TYPE_DUTY_REPORT ? DutyReportActivity.class : UserProfileActivity.class);
                intent.putExtra("user_profile", event.getResponse());
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getActivity is read instead of the context argument; it is the host by this point, and the
     * cast fails for any host other than CorMainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (CorMainActivity) getActivity();
    }

    /**
     * Turns off the my-location layer when either location permission is held; exceptions, such as
     * a null map when onMapReady never ran, are ignored.
     */
    @Override
    public void onDestroy() {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mGoogleMap.setMyLocationEnabled(false);
        } catch (Exception e) {
            // Do Nothing
        }
        super.onDestroy();
    }

    /**
     * Shows a list dialog of four options and dispatches on the chosen label. The switch matches
     * the same literal strings added to the list, so a label change must be made in both places.
     */
    private void showMoreOption() {
        List<MoreOption> moreOptionList = new ArrayList<>();
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Upload Logs", R.drawable.ic_file_upload_black_24dp));
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Duty History", R.drawable.ic_dashboard_black_24dp));
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Cab Information", R.drawable.ic_account_circle_black_24dp));
        moreOptionList.add(LanbeBexUtility.setMoreOption(mContext, "Duty Report", R.drawable.ic_timeline_black_24dp));

        mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "FAB", "More");
        final ArrayAdapter adapter = new MoreOptionArrayAdapter(mContext, moreOptionList);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("Select");
        // Cancel only records the choice and closes the dialog.
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Negative");
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The tapped position indexes the adapter built from moreOptionList, so item 0 is
                // Upload Logs and item 3 is Duty Report.
                final MoreOption option = (MoreOption) adapter.getItem(item);

                mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Positive");

                // Empty defaults are passed unchanged to the log upload and replaced by "0" for
                // the two lookups further down.
                String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");

                LanbeBexLogger.getInstance().getLog().info("Car ID::" + carId);
                LanbeBexLogger.getInstance().getLog().info("Car Status::" + carStatus);

                // The Retrofit client yields the response body as a plain String, which onEvent
                // later parses as JSON.
                RestApi api = mLanbeBexFactory.getRetrofitClientForString()
                        .create(RestApi.class);

                // An unmatched label falls through the switch, and the dialog is still dismissed
                // below.
                if (option != null) {
                    switch (option.getOptionName()) {
                        case "Upload Logs":
                            mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Upload Logs");
                            // Without a network connection the upload option does nothing and
                            // shows no message.
                            if(LanbeBexNetworkManager.getInstance(mLanbeBexFactory).isNetworkAvailable()) {
                                if (mProgressDialog == null) {
                                    initializeProgressDialog();
                                }
                                mProgressDialog.setMessage("Uploading logs to server");
                                try {
                                    mProgressDialog.show();
                                } catch (Exception e) {
                                    // Do Nothing
                                }

                                try {
                                    // Runs the upload on the thread pool with carId and carStatus
                                    // as task parameters. A null response object is reported as a
                                    // connectivity problem, and a FailureMessage other than "null"
                                    // is shown instead of the success toast.
                                    new UpdateLogFileDetailsAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                                        @Override
                                        public void onResponseReceived(Object responseObject, String msg) {
                                            try {
                                                mProgressDialog.dismiss();
                                            } catch (Exception ignored) {
                                                // Do Nothing
                                            }

                                            if (responseObject != null) {
                                                JSONObject response = ((JSONObject) responseObject);
                                                LanbeBexLogger.getInstance().getLog().info("UpdateLogFileDetailsAsyncTask:::Response::" + response);

                                                try {
                                                    String errorMessage = response.getString("FailureMessage");
                                                    if (errorMessage != null && !"null".equals(errorMessage)) {
                                                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(mContext, "Logs successfully uploaded", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else
                                                Toast.makeText(mContext, "Please check internet connection", Toast.LENGTH_SHORT).show();
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, carId, carStatus);
                                } catch (Exception e) {
                                    // If starting the task throws, the non-cancelable dialog is
                                    // closed here, since nothing else would dismiss it.
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception ignored) {
                                        // Do Nothing
                                    }
                                }
                            }
                            break;

                        case "Duty History":
                            mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Duty History");
                            if (isAdded()){
                                Intent intent = new Intent(
                                        mContext,
                                        FinishedDutyListActivity.class);
                                startActivity(intent);
                            }
                            break;

                        case "Cab Information":
                            mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Cab Information");

                            // Empty identifiers are sent as "0": an unset car_id becomes carId =
                            // "0".
                            carId = "".equals(carId) ? "0" : carId;
                            carStatus = "".equals(carStatus) ? "0" : carStatus;

                            // Enqueued below, so the response arrives asynchronously after this
                            // click handler has returned.
                            Call<String> profileDetails = api.getCabInformation(carId, carStatus);

                            if (mProgressDialog == null) {
                                initializeProgressDialog();
                            }
                            mProgressDialog.setMessage("Fetching Cab Info...");
                            // The dialog is shown before enqueueing, and both callbacks dismiss it
                            // whatever the outcome.
                            mProgressDialog.show();
                            profileDetails.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    dismissProgress();
                                    // Results are acted on only while the fragment is registered,
                                    // between onResume and onPause; otherwise they are dropped
                                    // once the dialog is closed.
                                    if (mEventBus != null && mEventBus.isRegistered(PassengerPoolFragment.this)) {
                                        if (response != null && response.body() != null) {
                                            LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::getCabInformation::" + response.body());
                                            ProfileEvent event = new ProfileEvent();
                                            // Type 1 makes onEvent open UserProfileActivity.
                                            event.setEventType(1);
                                            event.setResponse(response.body());
                                            mEventBus.post(event);
                                        } else {
                                            // A null body, as with an error status, is reported as
                                            // the server being unreachable and tracked as an API
                                            // error.
                                            Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                            mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", getString(R.string.server_unreachable));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    // A transport failure is shown as no internet, but only while
                                    // the fragment is registered.
                                    dismissProgress();
                                    LanbeBexLogger.getInstance().getLog().info("UserProfile::" + "Not internet available::");
                                    if (mEventBus != null && mEventBus.isRegistered(PassengerPoolFragment.this)) {
                                        Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                        mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", t.getMessage());
                                    }
                                }
                            });
                            break;

                        case "Duty Report":
                            mLanbeBexFactory.trackEvent("Passenger PickUp Screen", "More-Dialog", "Duty Report");
                            LanbeBexLogger.getInstance().getLog().info("Fetching Duty Report");

                            // Same "0" substitution as for cab information, applied again because
                            // each case reads the preferences independently.
                            carId = "".equals(carId) ? "0" : carId;
                            carStatus = "".equals(carStatus) ? "0" : carStatus;

                            Call<String> dutyReport = api.getCabInformation(carId, carStatus);

                            if (mProgressDialog == null) {
                                initializeProgressDialog();
                            }

                            // Message set before showing, so the shared dialog no longer shows
                            // whatever text an earlier request left.
                            mProgressDialog.setMessage("Fetching Duty Report...");
                            mProgressDialog.show();

                            dutyReport.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    dismissProgress();

                                    if (mEventBus != null && mEventBus.isRegistered(PassengerPoolFragment.this)) {
                                        if (response != null && response.body() != null) {
                                            LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::getCabInformation::" + response.body());
                                            ProfileEvent event = new ProfileEvent();
                                            // Type 2 makes onEvent open DutyReportActivity.
                                            event.setEventType(2);
                                            event.setResponse(response.body());
                                            mEventBus.post(event);
                                        } else {
                                            Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                            mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", getString(R.string.server_unreachable));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    dismissProgress();
                                    LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::" + "Not internet available::");
                                    if (mEventBus != null && mEventBus.isRegistered(PassengerPoolFragment.this)) {
                                        Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                        mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", t.getMessage());
                                    }
                                }
                            });
                            break;
                    }
                }
                // Closes the options list after dispatching; any request started above keeps
                // running with its own progress dialog.
                dialog.dismiss();
            }
        });
        // The options dialog appears only while the fragment is attached.
        if (isAdded()){
            builder.show();
        }
    }

    /**
     * Only defers to the superclass; rootView is kept so the next onCreateView can detach it from
     * its old parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
