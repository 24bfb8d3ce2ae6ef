/*
 * Lets the user choose a home location on a map and sends it to the server for the car id stored
 * in preferences. Once the map is ready, the camera is centred on the application's last known
 * location and this activity is registered for camera events. The camera target is copied into
 * home_location_lat and home_location_lon when a move starts and when the camera goes idle, while
 * an asynchronous reverse-geocode lookup fills pickupAddress. The add button builds a JSON body
 * from these fields, posts it through Retrofit behind a progress dialog, and closes the screen on
 * a successful response.
 */
package com.lanbebex.carzonrent.autofilllocation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.zennovel.trail.RouteOverlayView;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AddHomeLocationResponse;
import com.lanbebex.carzonrent.util.GetAddressFromLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The four camera listener interfaces take effect only after onMapReady registers them, which
 * happens only when a location permission is granted.
 */
public class AddHomeLocationWithMap extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener {

    /**
     * Kept aligned with the camera in onCameraMove and cleared of routes in setPickupMapView.
     */
    private RouteOverlayView mapOverlayView;
    private ImageView img_pin, img_location;
    private Button btnAddDropLocation;
    private GoogleMap mGoogleMap;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Set only in onMapReady from the last known location; while it is null the locate button
     * shows a toast instead of moving the camera.
     */
    private LatLng currentLatLng = null;
    private LatLng selectedLatLng = null;
    private String pickupAddress;
    /**
     * Set only by mapUserGesture and cleared by the next onCameraIdle, which then starts a
     * reverse-geocode lookup.
     */
    private boolean isMapScrolledByUser;
    /**
     * progressDialog serves showLoader and dismissLoader, while mProgressDialog serves the
     * add-home-location request; the two are created and shown separately.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog mProgressDialog;
    /**
     * The coordinates are held as strings and stay null until a camera target with non-zero
     * latitude or a last known location is seen. The add button checks this before sending.
     */
    private String home_location_lat,home_location_lon,full_adress,car_id;
    /**
     * Receives the lookup result on completion. Empty and null results both set pickupAddress to
     * null, so no earlier address is kept; org.json then leaves full_adress out of the request
     * body.
     */
    private GetAddressFromLocation.LatLongAddress latLongAddressListener = new GetAddressFromLocation.LatLongAddress() {
        @Override
        public void latLongToAddress(String address) {
            if (!TextUtils.isEmpty(address)) {
                pickupAddress = address;
                Log.d("Pick Address", "latLongToAddress: "+pickupAddress);
            } else {
                pickupAddress = null;
                Log.d("Pick Address", "latLongToAddress: "+pickupAddress);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home_location_with_map);

        // The map arrives later through onMapReady, so mGoogleMap is null until then, and every
        // handler that uses it depends on that callback having run.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map23);
        mapFragment.getMapAsync(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();
        initViewEvents();
    }

    private void initView() {
        mapOverlayView = findViewById(R.id.mapOverlayView);
        img_pin = findViewById(R.id.img_pin);
        img_location = findViewById(R.id.img_location);
        btnAddDropLocation = findViewById(R.id.btnAddDropLocation);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
    }

    private void initViewEvents() {
        img_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards both the map not being ready yet and there being no last known location.
                if (mGoogleMap == null || currentLatLng == null) {
                    Toast.makeText(AddHomeLocationWithMap.this, "Unable to fetch location", Toast.LENGTH_LONG).show();
                    return;
                }
                // The flag must be raised before animating so that the onCameraIdle at the end of
                // the animation runs a new address lookup.
                mapUserGesture();
                animateCamera(currentLatLng);
            }
        });

        btnAddDropLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the latitude is checked, because every assignment shown sets the latitude
                // and longitude together.
                if (home_location_lat == null) {
                    Toast.makeText(AddHomeLocationWithMap.this, "Enter Location", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("LLLLLLL", "onMapReady: moving " + home_location_lat+"   "+home_location_lon);
                    addHomeLocation();
                }
            }
        });
    }

    @Override
    public void onCameraIdle() {
        Log.i("Map", "onCameraIdle: " + isMapScrolledByUser);

        // A target with latitude exactly 0, as at the point 0,0, is skipped, so the previously
        // stored coordinates stay in place.
        LatLng target = mGoogleMap.getCameraPosition().target;
        if (target.latitude != 0) {
            home_location_lat = String.valueOf(target.latitude);
            home_location_lon = String.valueOf(target.longitude);
        }

        // Only a move begun through mapUserGesture triggers a lookup here. The flag is cleared
        // first, so idles after a manual pan do not refresh pickupAddress.
        if (isMapScrolledByUser) {
            isMapScrolledByUser = false;
            selectedLatLng = new LatLng(mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude);
            reverseGeocode(selectedLatLng);
            Log.d("LLLLLLL", "onMapReady: moving " + selectedLatLng.latitude + "   " + selectedLatLng.longitude);
        }
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.i("Map canceled", "onCameraMoveCanceled");
    }

    @Override
    public void onCameraMove() {
        // Passes the current projection and camera so the overlay can redraw its routes in screen
        // coordinates as the camera moves.
        mapOverlayView.onCameraMove(mGoogleMap.getProjection(), mGoogleMap.getCameraPosition());
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        Double latitude;
        // This is the target when the move begins, before the camera has left it; onCameraIdle
        // overwrites the coordinates with the final target.
        selectedLatLng = new LatLng(mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude);

        // Take the camera target as the home location unless its latitude is zero
        latitude = Double.valueOf(selectedLatLng.latitude);
        if (latitude != 0) {
            home_location_lat = String.valueOf(selectedLatLng.latitude);
            home_location_lon =String.valueOf(selectedLatLng.longitude);
            Log.d("LLLLLLL", "onMapReady: moving " + selectedLatLng.latitude+"   "+selectedLatLng.longitude);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        // With neither fine nor coarse permission the method returns early. No listeners are
        // registered and no coordinates are stored, so the add button keeps showing "Enter
        // Location".
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mGoogleMap.setMyLocationEnabled(true);
        this.mGoogleMap.getUiSettings().setCompassEnabled(false);
        this.mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        this.mGoogleMap.setOnCameraIdleListener(this);
        this.mGoogleMap.setOnCameraMoveStartedListener(this);
        this.mGoogleMap.setOnCameraMoveListener(this);
        this.mGoogleMap.setOnCameraMoveCanceledListener(this);
        // Stops the user from zooming out below level 3.
        this.mGoogleMap.setMinZoomPreference(3);

        // Without a last known location, currentLatLng stays null and the coordinates are left to
        // the camera callbacks.
        if (((LanbeBexFactory) getApplication()).GetLastKnownLocation() != null) {
            Location currentLocation = ((LanbeBexFactory) getApplication()).GetLastKnownLocation();
            currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            selectedLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            reverseGeocode(selectedLatLng);
            Log.d("LLLLLLL", "onMapReady: " + currentLatLng.latitude+"   "+currentLatLng.longitude);
            Log.d("LLLLLLL", "onMapReady: " + selectedLatLng.latitude+"   "+selectedLatLng.longitude);
            home_location_lat =String.valueOf(currentLatLng.latitude);
            home_location_lon =String.valueOf(currentLatLng.longitude);
            // The camera jumps straight to zoom 17 without an animation.
            moveCamera(currentLatLng);
        } else {
            Toast.makeText(this, "Unable to fetch location", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The lookup runs asynchronously through execute(). Until latLongAddressListener is called,
     * pickupAddress keeps its earlier value, or null after mapUserGesture.
     */
    private void reverseGeocode(LatLng latLng) {
        new GetAddressFromLocation(this, latLng.latitude, latLng.longitude, latLongAddressListener).execute();
    }


    private void moveCamera(LatLng latLng) {
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    /**
     * requestType is only logged. Any exception thrown while dismissing is caught and printed so
     * the caller carries on.
     */
    private void dismissLoader(int requestType) {
        Log.i("adlsfjldas", "in the dismissLoader: " + requestType);
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the dialog on first use and does not show it again while it is already visible.
     */
    private void showLoader(int requestType) {
        Log.i("adlsfjldas", "in the showLoader: " + requestType);

        if (progressDialog == null)
            initProgressDialog();

        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void initProgressDialog() {
        Log.i("adlsfjldas", "in the initProgressDialog");
        progressDialog = new ProgressDialog(this, R.style.Dialog_Theme);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
    }

    private void mapUserGesture() {
        isMapScrolledByUser = true;
        // Clearing the address means a request sent before the new lookup finishes carries no
        // address rather than one for the old spot.
        pickupAddress = null;
        Log.d("Map", "mapUserGesture: Fetching location...");
    }

    /**
     * Shows the pin and locate icons again, removes map markers and overlay routes, then animates
     * to selectedLatLng at zoom 17.
     */
    private void setPickupMapView() {
        img_pin.setVisibility(View.VISIBLE);
        img_location.setVisibility(View.VISIBLE);
        mGoogleMap.clear();
        mapOverlayView.removeRoutes();
        animateCamera(selectedLatLng);
    }

    private void animateCamera(LatLng latLng) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    private void addHomeLocation() {
        // Falls back to an empty string when no car id has been saved.
        car_id=mLanbeBexFactory.getPreferences().getString("car_id","");
        Log.d("CarID", "addDropLocation: "+car_id);
        String jsonString = getJsonRequestForUpdateLocation(car_id,home_location_lat,home_location_lon,pickupAddress);
        Log.d("Add Home Location", "addHomeLocation: "+jsonString);
        // Sends the JSON as the raw request body with a UTF-8 JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        RestApi api = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        Call<AddHomeLocationResponse> call = api.getUpdateHomeLocation(body);
        // The dialog is reused across requests, and its "getting result" message is replaced just
        // below.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        // A failure to show the dialog is ignored, and the request is still queued.
        try {
            mProgressDialog.setMessage("Adding Home Location");
            mProgressDialog.show();
        } catch (Exception ignored) {

        }
        call.enqueue(new Callback<AddHomeLocationResponse>() {
            @Override
            public void onResponse(Call<AddHomeLocationResponse> call, Response<AddHomeLocationResponse> response) {
                AddHomeLocationResponse detailResponse = response.body();
                // A null body covers empty or unsuccessful HTTP responses; these show "Server
                // Error" and leave the screen open.
                if (detailResponse == null) {
                    mProgressDialog.dismiss();
                    Toast.makeText(AddHomeLocationWithMap.this, "Server Error", Toast.LENGTH_LONG).show();
                    return;
                }
                if (detailResponse.isSuccess()) {
                    mProgressDialog.dismiss();
                    Toast.makeText(AddHomeLocationWithMap.this, detailResponse.getMessageString(), Toast.LENGTH_LONG).show();
                    // The activity closes only when the server reports success. Otherwise its
                    // message is shown, and the user can adjust the pin and retry.
                    finish();
                } else {
                    mProgressDialog.dismiss();
                    Toast.makeText(AddHomeLocationWithMap.this, detailResponse.getMessageString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AddHomeLocationResponse> call, Throwable t) {
                // Network or conversion failures close the dialog and keep the screen open for
                // another attempt.
                mProgressDialog.dismiss();
                Toast.makeText(AddHomeLocationWithMap.this, "Server Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a body such as
     * {"car_id":"12","home_location_lat":"28.6","home_location_lon":"77.2","full_adress":"..."},
     * with every value as a string. Returns null if org.json reports an error.
     */
    private String getJsonRequestForUpdateLocation(String carId, String homeLocationLat, String homeLocationLon, String fullAdress) {
        String jsonRequest;
        try {
            JSONObject mJRequest = new JSONObject();
            mJRequest.put("car_id", carId);
            mJRequest.put("home_location_lat",homeLocationLat);
            mJRequest.put("home_location_lon", homeLocationLon);
            mJRequest.put("full_adress", fullAdress);

            jsonRequest = String.valueOf(mJRequest);
        } catch (JSONException ex) {
            return null;
        }
        return jsonRequest;
    }

    /**
     * The null check makes repeated calls reuse the first dialog instead of creating another.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }
}
