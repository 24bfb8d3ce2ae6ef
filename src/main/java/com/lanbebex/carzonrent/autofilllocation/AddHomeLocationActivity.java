/*
 * Lets the user set a car's home location and sends it to the server. The location comes either
 * from a Places autocomplete pick limited to addresses, or from the GPS provider's last known fix,
 * turned into text by reverse geocoding. Both paths write the same three fields:
 * home_location_lat, home_location_lon and full_adress. The Add button reads these fields and
 * refuses to send while the latitude is still unset. addHomeLocation packs the fields with the car
 * id from preferences into JSON, shows a progress dialog and enqueues a Retrofit call. Its
 * callbacks dismiss the dialog, show a toast, and close the screen only when the server reports
 * success.
 */
package com.lanbebex.carzonrent.autofilllocation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AddHomeLocationResponse;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddHomeLocationActivity extends AppCompatActivity {
    private Button btnAddDropLocation, btnCurrentLocation;
    private TextView txt_address;
    String latitude, longitude;
    private LanbeBexFactory mLanbeBexFactory;
    private ProgressDialog mProgressDialog;
    private String car_id;
    private String home_location_lat;
    private String home_location_lon;
    private String full_adress;
    /**
     * Request code used for both fine-location permission requests.
     */
    private static final int REQUEST_LOCATION = 1;
    LocationManager locationManager;
    PlacesClient placesClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home_location);

        btnAddDropLocation = findViewById(R.id.btnAddDropLocation);
        btnCurrentLocation = findViewById(R.id.btnCurrentLocation);
        txt_address = findViewById(R.id.txt_address);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLanbeBexFactory = (LanbeBexFactory) getApplication();

        String apiKey = getString(R.string.googleapikey);

        // Places must be initialized before createClient and before the autocomplete fragment is
        // used. The guard skips a second initialization when the activity is created again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }
        placesClient = Places.createClient(this);

        // Permission is requested on every creation, so it is usually granted before the
        // current-location button is pressed. getLocation still checks it again.
        ActivityCompat.requestPermissions(AddHomeLocationActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);

        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // The listener reads the address and coordinates. Fields not listed here come back null,
        // so ADDRESS and LAT_LNG must stay in this list.
        autocompleteFragment.setTypeFilter(TypeFilter.ADDRESS);
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                Log.d("LATLON", "onPlaceSelected: " + place.getLatLng().latitude);
                // The coordinates are kept as strings because the JSON request sends them as
                // string values.
                home_location_lat = String.valueOf(place.getLatLng().latitude);
                home_location_lon = String.valueOf(place.getLatLng().longitude);
                full_adress = place.getAddress();
                txt_address.setText(place.getAddress());
            }

            @Override
            public void onError(@NonNull Status status) {
                Toast.makeText(getApplicationContext(), status.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Test", "onError: " + status.toString());
            }
        });

        initEvents();
    }

    private void initEvents() {
        btnAddDropLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both selection paths set latitude, longitude and address together, so checking
                // the latitude alone tells whether a location was chosen.
                if (home_location_lat == null) {
                    Toast.makeText(AddHomeLocationActivity.this, "Enter Location", Toast.LENGTH_LONG).show();
                } else {
                    addHomeLocation();
                }
            }
        });

        btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // With GPS off, the user is sent toward settings and must tap again after enabling
                // it; nothing here calls getLocation afterwards.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    OnGPS();
                } else {
                    getLocation();
                }
            }
        });
    }

    private void addHomeLocation() {
        // Defaults to an empty string, which is then sent as car_id if no id was stored.
        String car_Id = mLanbeBexFactory.getPreferences().getString("car_id", "");
        Log.d("CarID", "addDropLocation: " + car_Id);
        // The request uses the key spelling full_adress, matching the field name.
        String addDropLocationRequest = getJsonRequestForUpdateLocation(car_Id, home_location_lat, home_location_lon, full_adress);
        Log.d("Add Home Location", "addHomeLocation: "+addDropLocationRequest);
        // The JSON string is sent as the raw body with a JSON content type.
        RequestBody addDropLocationRequestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), addDropLocationRequest);
        Call<AddHomeLocationResponse> updateHomeLocationResponseCall =
                mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).getUpdateHomeLocation(addDropLocationRequestBody);
        // The dialog is created once and reused for later submissions.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        // A failure to show the dialog is ignored, and the request is still sent.
        try {
            mProgressDialog.setMessage("Adding Home Location");
            mProgressDialog.show();
        } catch (Exception sp) {

        }
        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch the dialog and show toasts.
        updateHomeLocationResponseCall.enqueue(new Callback<AddHomeLocationResponse>() {
            @Override
            public void onResponse(Call<AddHomeLocationResponse> call, Response<AddHomeLocationResponse> response) {
                AddHomeLocationResponse addHomeLocationResponse = response.body();
                // Retrofit gives a null body for non-2xx responses or an empty body, and both are
                // reported as a server error.
                if (addHomeLocationResponse == null) {
                    mProgressDialog.dismiss();
                    Toast.makeText(AddHomeLocationActivity.this, "Server Error", Toast.LENGTH_LONG).show();
                    return;
                }
                // The screen closes only on success; otherwise it stays open so the user can
                // retry.
                if (addHomeLocationResponse.isSuccess()) {
                    mProgressDialog.dismiss();

                    Toast.makeText(AddHomeLocationActivity.this, addHomeLocationResponse.getMessageString(), Toast.LENGTH_LONG).show();

                    finish();
                } else {
                    mProgressDialog.dismiss();
                    Toast.makeText(AddHomeLocationActivity.this, addHomeLocationResponse.getMessageString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AddHomeLocationResponse> call, Throwable t) {
                mProgressDialog.dismiss();
                Toast.makeText(AddHomeLocationActivity.this, "Server Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a flat object such as
     * {"car_id":"42","home_location_lat":"28.6","home_location_lon":"77.2","full_adress":"..."}.
     * Android's JSONObject.put with a null value removes the key instead of writing null. Returns
     * null on a JSONException.
     */
    private String getJsonRequestForUpdateLocation(String carId, String homeLocationLat, String homeLocationLon, String full_address) {
        try {
            JSONObject subJsonObj = new JSONObject();
            subJsonObj.put("car_id", carId);
            subJsonObj.put("home_location_lat", homeLocationLat);
            subJsonObj.put("home_location_lon", homeLocationLon);
            subJsonObj.put("full_adress", full_address);
            return String.valueOf(subJsonObj);
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * This default message is replaced by addHomeLocation before the dialog is shown. The dialog
     * cannot be cancelled by the user.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * The prompt cannot be dismissed by tapping outside it. "Yes" opens the system location
     * settings, and "No" just closes the prompt.
     */
    private void OnGPS() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enable GPS").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void getLocation() {
        // getLastKnownLocation needs fine-location permission. Without it, the permission is
        // requested and no location is read on this tap.
        if (ActivityCompat.checkSelfPermission(AddHomeLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AddHomeLocationActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            // Returns the provider's cached fix without asking for a new one, so it is null if GPS
            // has never produced a fix.
            Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (locationGPS != null) {
                double lat = locationGPS.getLatitude();
                double longi = locationGPS.getLongitude();
                home_location_lat = String.valueOf(lat);
                home_location_lon = String.valueOf(longi);
                // Geocoding runs here, and an empty string comes back on any failure. The
                // coordinates can therefore be set while the address stays empty.
                full_adress = getCompleteAddressString(lat, longi);
                txt_address.setText("" + full_adress);
                Toast.makeText(this, "We have successfully receive your location", Toast.LENGTH_LONG).show();
                Log.d("Data", "getLocation: " + home_location_lat + " " + home_location_lon);
            } else {
                Toast.makeText(this, "Unable to find location.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        // Address lines are produced in the device's default locale.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // At most one result is requested.
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.w("My Current address", strReturnedAddress.toString());
            } else {
                Log.w("My Current address", "No Address returned!");
            }
        } catch (Exception e) {
            // Any exception, such as an IOException from the geocoding service, leaves strAdd as
            // the empty string.
            e.printStackTrace();
            Log.w("My Current address", "Canont get Address!");
        }
        return strAdd;
    }

}
