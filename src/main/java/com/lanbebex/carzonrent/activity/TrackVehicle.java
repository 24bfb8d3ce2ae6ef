/*
 * Shows a vendor car's current position on a map together with its device details, fetched from a
 * web service. onCreate takes the car from the intent extras (finishing the screen if there is
 * none) and wires the refresh button. onResume starts a 30-second timer, asks for the map and
 * fetches the location at once. Each fetch goes through getLocation, which runs TrackAsyncTask
 * and, on a response, replaces mVendorCar, redraws the car marker turned toward the bearing from
 * the previous fix, and fills the text views. TRIGGER_FUTURE_LOCATION_UPDATE gates the timer
 * ticks. onPause and onDestroy cancel the timer.
 */
package com.lanbebex.carzonrent.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.aynctask.TrackAsyncTask;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.VendorCar;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.view.fonts.text.TextAwesome;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TrackVehicle extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Starts as the "vendor_car" extra and is replaced by every parsed response, so later fetches
     * use the carId and isOnLanbeBex values from the latest response.
     */
    private VendorCar mVendorCar;
    private Marker mMarker;
    private LanbeBexFactory mLanbeBexFactory;
    private GoogleMap mGoogleMap;
    /**
     * True while a rotation animation runs; rotateMarker ignores new rotation requests until it
     * ends.
     */
    private boolean isMarkerRotating;
    /**
     * Last location drawn, used as the origin for the next bearing.
     */
    private Location tempLocation;
    private ProgressDialog mProgressDialog;
    /**
     * Created in onResume only when null and cancelled and nulled in onPause, so at most one timer
     * runs per resumed screen.
     */
    private Timer mTimer;

    private TextAwesome lastLoginTime;
    private TextAwesome locationUpdateTime;
    private TextAwesome currentDeviceState;
    @BindView(R.id.modelName)
    TextView modelName;
    @BindView(R.id.deviceId)
    TextView deviceId;
    @BindView(R.id.loginStatus)
    TextView loginStatus;
    @BindView(R.id.isOnLanbeBex)
    TextView isOnLanbeBex;
    /**
     * False while a manual refresh is pending or when tracking is not possible, so timer ticks
     * fetch nothing; any response sets it back to true.
     */
    private boolean TRIGGER_FUTURE_LOCATION_UPDATE;

    /**
     * A fresh task is built for each new Timer, because a TimerTask that was scheduled or
     * cancelled cannot be scheduled again.
     */
    TimerTask task;

    /**
     * Periodically requests the latest location of the vehicle
     * once the previous request has finished.
     */
    private TimerTask newLocationTask() {
        // run() executes on the Timer's background thread, so the fetch is posted to the UI
        // thread, where views may be touched and the AsyncTask started.
        return new TimerTask() {

        @Override
        public void run() {
            // To trigger web service in ui thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (TRIGGER_FUTURE_LOCATION_UPDATE) {
                        getLocationByCarId(false);
                    }
                }
            });

        }
    };
    }

    @Override
    protected void onDestroy() {
        LanbeBexLogger.getInstance().getLog().info("TrackVehicle::OnDestroy");
        // Cancels the timer and task and drops the references held for the second marker and map.
        this.clearData();
        try {
            // setMyLocationEnabled needs a location permission, so it is called only when fine or
            // coarse location is granted; the catch also covers mGoogleMap still being null when
            // the map never became ready.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mGoogleMap.setMyLocationEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        task = null;
        mMarker = null;
        tempLocation = null;
        mGoogleMap = null;
        mVendorCar = null;
        mLanbeBexFactory = null;
        mProgressDialog = null;
        mTimer = null;
        mItemMarker = null;
        googleMap = null;
        super.onDestroy();
    }
    /**
     * Does nothing until onMapReady has stored the map. Clearing removes every marker before the
     * car marker is drawn again.
     */
    private void updateMapStatus(Location tempLocation) {

        if (tempLocation != null && mGoogleMap != null) {
            // Clearing the map
            mGoogleMap.clear();
            double lng =  tempLocation.getLongitude();
            double lat =  tempLocation.getLatitude();
            //getting the bearing angle
            if (this.tempLocation == null){
                this.tempLocation = tempLocation;
            }
            // Bearing in degrees east of true north; for example, a car moving due east gives
            // about 90.
            float bearingProd = this.tempLocation.bearingTo(tempLocation);
            this.tempLocation = tempLocation;
            //Now drawing the new marker and location
            moveMap(lat, lng, bearingProd);
        }


    }


    /**
     * Places the car marker at the point, centres the camera without animation, then animates the
     * zoom to level 16.
     */
    private void moveMap(double lat, double lng, float bearingProd) {
        LatLng latLng = new LatLng(lat, lng);
        //drawing car marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(true);

        // Removes the earlier car marker so only one is left on the map.
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        mMarker = mGoogleMap.addMarker(markerOptions);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.car));

        //rotating the marker icon towards the bearing
        rotateMarker(mMarker, bearingProd);


        //Now animating the camera to latlng
        CameraUpdate center =
                CameraUpdateFactory.newLatLng(latLng);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);

        mGoogleMap.moveCamera(center);
        mGoogleMap.animateCamera(zoom);


    }

    /**
     * method to set the rotation angle of the moving marker
     * @param marker marker object of the mapApi
     * @param toRotation angle of rotation in degree
     */
    private void rotateMarker(final Marker marker, final Float toRotation) {
        // A request made during a running animation is dropped, so the marker can stay at an older
        // bearing until the next update.
        if(!isMarkerRotating) {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            // The animation starts from the marker's present angle, so consecutive turns stay
            // continuous.
            final float startRotation = marker.getRotation();
            final long duration = 1000;

            final Interpolator interpolator = new LinearInterpolator();

            // The no-argument Handler uses the calling thread's looper; callers run on the UI
            // thread, so every frame updates the marker there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    isMarkerRotating = true;

                    long elapsed = SystemClock.uptimeMillis() - start;
                    // The linear interpolator returns its input, so t is elapsed time over 1000 ms
                    // and may pass 1 slightly on the last frame.
                    float t = interpolator.getInterpolation((float) elapsed / duration);

                    // Linear blend; for start 0 and target 90, at 500 ms t is 0.5 and rot is 45.
                    float rot = t * toRotation + (1 - t) * startRotation;

                    // When rot is below -180 half of it is applied; for example, -200 sets -100,
                    // while 45 is set unchanged.
                    marker.setRotation(-rot > 180 ? rot / 2 : rot);
                    // Reposts about every 16 ms, roughly 62 frames over one second, until t
                    // reaches 1.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        // The stored language is applied only when the "vendor_login" preference is false.
        if (!mLanbeBexFactory.getPreferences().getBoolean(
                "vendor_login", false)) {
            LanbeBexUtility.changeLanguage(mLanbeBexFactory, mLanbeBexFactory
                    .getPreferences().getString("language", null));
        }

        setContentView(R.layout.activity_track_vehicle);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mVendorCar = bundle.getParcelable("vendor_car");
        }

        this.lastLoginTime = (TextAwesome) findViewById(R.id.lastLoginTime);
        this.locationUpdateTime = (TextAwesome) findViewById(R.id.locationUpdateTime);
        this.currentDeviceState = (TextAwesome) findViewById(R.id.currentDeviceState);

        // The refresh button is wired only when a car was passed in; without one the screen
        // closes.
        if (mVendorCar != null) {
            TextAwesome refresh = (TextAwesome) findViewById(R.id.refresh);

            refresh.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (mVendorCar != null) {
                        LanbeBexLogger.getInstance().getLog().info("TrackVehicle::refresh::clicked");
                        // Stops timer ticks from fetching until this request has a response.
                        TRIGGER_FUTURE_LOCATION_UPDATE = false;
                        findViewById(R.id.deviceDetails).setVisibility(View.VISIBLE);
                        findViewById(R.id.currentLocationLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.map).setVisibility(View.VISIBLE);
                        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                        mLanbeBexFactory.trackEvent("Vendor Account", "Refresh button click",
                                "Track Vehicle");
                        // A manual refresh shows the progress dialog and a toast if no result
                        // comes back.
                        getLocationByCarId(true);
                    } else {
                        Toast.makeText(TrackVehicle.this,
                                "Please select a vehicle", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "No car found", Toast.LENGTH_SHORT).show();
            finish();
            Runtime.getRuntime().gc();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Response handlers null the dialog after each request, so it is rebuilt here on resume.
        initializeProgressDialog();
        if (mVendorCar != null) {
            LanbeBexLogger.getInstance().getLog().info("TrackVehicle::onResume::CabInformation::" + mVendorCar);
            // Keeps a second timer from starting if onResume runs again without a matching
            // onPause.
            if (mTimer == null) {
                task = newLocationTask();
                mTimer = new Timer();
                // First tick 30 s after resume, then every 30 s at a fixed rate.
                mTimer.scheduleAtFixedRate(task, 30 * 1000, 30 * 1000);
            }

        } else {
            LanbeBexLogger.getInstance().getLog().info("TrackVehicle::onResume::carList is empty");
        }
        if (mVendorCar == null) {
            findViewById(R.id.deviceDetails).setVisibility(View.GONE);
            findViewById(R.id.currentLocationLayout).setVisibility(View.GONE);
            findViewById(R.id.map).setVisibility(View.GONE);
            findViewById(R.id.refresh).setVisibility(View.GONE);
        } else {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            findViewById(R.id.deviceDetails).setVisibility(View.VISIBLE);
            findViewById(R.id.currentLocationLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.map).setVisibility(View.VISIBLE);
            findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            getLocationByCarId(true);
        }
    }

    /**
     * Passes the id and active flag of whichever car object is current, which may come from the
     * last response.
     */
    private void getLocationByCarId(boolean showProgressBar) {
        if (mVendorCar != null) {
            getLocation(mVendorCar.getCarId(), mVendorCar.isOnLanbeBex(), showProgressBar);
        }
    }

    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }
    private GoogleMap googleMap;
    private Marker mItemMarker;

    /**
     * A request is sent only when carId and the stored "car_id" preference (empty by default) are
     * non-empty and the device is active.
     */
    private void getLocation(final String carId, boolean isDeviceActive, final boolean showProgressBar) {
        String vendorCarId = mLanbeBexFactory.getPreferences().getString(
                "car_id", "");
        if (!"".equals(carId) && !"".equals(vendorCarId) && isDeviceActive) {
            if (showProgressBar) {
                // The dialog is nulled after every response, so it is created again before
                // showing.
                if (mProgressDialog == null) {
                    initializeProgressDialog();
                }
                mProgressDialog.show();
            }
            mLanbeBexFactory.trackEvent("Track Vehicle Screen", "Action",
                    "Tracking Vehicle");
            findViewById(R.id.map).setVisibility(View.VISIBLE);
            findViewById(R.id.currentLocationLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            findViewById(R.id.deviceDetails).setVisibility(View.VISIBLE);
            findViewById(R.id.error_message_display).setVisibility(View.GONE);
            // The task gets vendorCarId then carId as parameters and runs on the shared thread
            // pool, so the callback can arrive after the screen has changed.
            new TrackAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(),
                    new ResponseListener() {

                        public void onResponseReceived(Object result, String requestTag) {
                            // A non-null result is expected to be a JSONObject; a failed cast
                            // lands in the catch below.
                            if (result != null) {
                                LanbeBexLogger.getInstance().getLog().info("New Lcoation of CarId::" + carId + "::found" + result);
                                try {
                                    //getting device current location;
                                    JSONObject status = (JSONObject) result;

                                    Gson gson = new Gson();
                                    // If Gson throws, mVendorCar keeps its earlier value.
                                    mVendorCar = gson.fromJson(String.valueOf(status), VendorCar.class);

                                    // getDouble throws JSONException when a key is missing or not
                                    // numeric, which skips the map and text updates.
                                    double tDoubleLatitude = status.getDouble("car_current_location_lat");
                                    double tDoubleLongitude = status.getDouble("car_current_location_lng");
                                    Location loc = new Location("network");
                                    loc.setLatitude(tDoubleLatitude);
                                    loc.setLongitude(tDoubleLongitude);

                                    LatLng friendLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                                    if (mItemMarker == null && googleMap != null) {
                                        mItemMarker = googleMap.addMarker(new MarkerOptions().
                                                snippet("")
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mini_black))
                                                .position(friendLatLng));
                                    }
                                    updateMapStatus(loc);
                                    // A successful draw lets timer ticks fetch again.
                                    TRIGGER_FUTURE_LOCATION_UPDATE = true;
                                    if (mVendorCar != null) {
                                        deviceId.setText(String.format("Device Id: %s", mVendorCar.getDeviceId()));
                                        modelName.setText(String.format("Model: %s", mVendorCar.getModel()));
                                        loginStatus.setText(String.format("Login Status: %s", mVendorCar.getLoginStatus()));
                                        isOnLanbeBex.setText(String.format("On" + getString(com.zennovel.trail.R.string.app_name) + ": %s", mVendorCar.isOnLanbeBex()));
                                        lastLoginTime.setText(String.format("\uf017 Last login time: %s", mVendorCar.getLastLoginTime()));
                                        locationUpdateTime.setText(String.format("\uf017  Location update time:%s", mVendorCar.getCarCurrentLocationUpdateTime()));
                                        currentDeviceState.setText(String.format("Car current status:%s", mVendorCar.getDutyPerformingDetails()));

                                    }

                                } catch (Exception e) {
                                    // Ticks continue even after a parse failure, so the next tick
                                    // retries.
                                    TRIGGER_FUTURE_LOCATION_UPDATE = true;
                                    e.printStackTrace();
                                } finally {
                                    // The dialog is dismissed if it is showing, then nulled in
                                    // every case so that the next request builds a new one.
                                    try {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        mProgressDialog = null;
                                    }

                                }
                            } else {
                                // A null result also re-enables ticks, so background polling
                                // continues after a failed request.
                                LanbeBexLogger.getInstance().getLog().info("No New Location of CarId::" + carId + "::found" + result);
                                TRIGGER_FUTURE_LOCATION_UPDATE = true;
                                try {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    mProgressDialog = null;
                                }
                                // Only requests that showed the dialog tell the user; timer ticks
                                // fail silently.
                                if (showProgressBar) {
                                    Toast.makeText(TrackVehicle.this,
                                            "Please check your internet connection.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }


                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vendorCarId, carId);
        } else {
            // An inactive device hides the map and details and shows the error message; empty ids
            // leave the views as they are.
            if (!isDeviceActive) {
                findViewById(R.id.map).setVisibility(View.GONE);
                findViewById(R.id.currentLocationLayout).setVisibility(View.GONE);
                findViewById(R.id.refresh).setVisibility(View.GONE);
                findViewById(R.id.deviceDetails).setVisibility(View.GONE);
                findViewById(R.id.error_message_display).setVisibility(View.VISIBLE);
            }
            // Ticks then do nothing; only the refresh button or the next onResume tries again.
            TRIGGER_FUTURE_LOCATION_UPDATE = false;
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From now on updateMapStatus can draw; before this it skips drawing.
        this.mGoogleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setTrafficEnabled(true);
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
    }



    @Override
    protected void onPause() {
        // The task and timer are cancelled so no fetch runs in the background; onResume builds new
        // ones.
        if (task != null) {
            task.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onPause();
    }

    private void clearData() {
        LanbeBexLogger.getInstance().getLog().info("TrackVehicle::clearData");
        if (task != null) {
            task.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mItemMarker != null) {
            mItemMarker = null;
        }
        if (googleMap != null) {
            googleMap = null;
        }

    }
}
