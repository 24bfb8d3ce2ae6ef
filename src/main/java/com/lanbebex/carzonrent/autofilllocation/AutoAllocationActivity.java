/*
 * Lets the chauffeur add the drop location of the running duty, from the trip screens' "Add Drop
 * Location" menu entry. The place comes from the Places autocomplete field or from the device's
 * last known location (reverse geocoded for the address line). The Add button sends the booking
 * (cor_duty_slip, else the running_duty's BookingId), the car and the chosen point to
 * UpdateBookingEndDetails and closes the screen when the server accepts it.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.BookingEndDetailsResponse;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.gson.Gson;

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

/**
 * Holds the chosen drop point in three string fields that stay null until a place or the current
 * location is picked. setDropLocation always sets all three together.
 */
public class AutoAllocationActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult, so getLocation is retried after the user
     * grants access.
     */
    private static final int REQUEST_LOCATION = 1;

    private Button btnAddDropLocation, btnCurrentLocation;
    private TextView txt_address;
    private LanbeBexFactory mLanbeBexFactory;
    private ProgressDialog mProgressDialog;
    /**
     * Latitude and longitude are kept as decimal strings from String.valueOf; for example, 12.9716
     * becomes "12.9716". They are sent that way as DropLat and DropLon.
     */
    private String drop_location_lat;
    private String drop_location_lon;
    private String drop_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_allocation);

        btnAddDropLocation = findViewById(R.id.btnAddDropLocation);
        btnCurrentLocation = findViewById(R.id.btnCurrentLocation);
        txt_address = findViewById(R.id.txt_address);
        // Button labels are set in code here, replacing whatever the layout gives them.
        btnAddDropLocation.setText("Add Drop Location");
        btnCurrentLocation.setText("Use Current Location");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Add Drop Location");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to the previous activity on the back stack without sending
                // anything.
                finish();
            }
        });

        mLanbeBexFactory = (LanbeBexFactory) getApplication();

        // Places must be initialized with the API key before the autocomplete fragment can search.
        // The check skips initialization when another screen has already done it.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.googleapikey));
        }

        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        if (autocompleteFragment != null) {
            // Only ID, address and coordinates are requested, so only those fields are filled on
            // the returned Place.
            autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG));
            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(@NonNull Place place) {
                    // A place without coordinates is ignored, and any earlier choice is kept.
                    if (place.getLatLng() == null) {
                        return;
                    }
                    LanbeBexLogger.getInstance().getLog().info("AutoAllocationActivity::place selected::" + place.getAddress());
                    setDropLocation(place.getLatLng().latitude, place.getLatLng().longitude, place.getAddress());
                }

                @Override
                public void onError(@NonNull Status status) {
                    LanbeBexLogger.getInstance().getLog().info("AutoAllocationActivity::place error::" + status);
                    Toast.makeText(getApplicationContext(), status.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        initEvents();
    }

    private void initEvents() {
        btnAddDropLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drop_location_lat is null until a point is picked. Because setDropLocation fills
                // all three fields at once, this one check also covers the longitude and address.
                if (drop_location_lat == null) {
                    Toast.makeText(AutoAllocationActivity.this, "Enter Location", Toast.LENGTH_LONG).show();
                } else {
                    mLanbeBexFactory.trackEvent("Add Drop Location Screen", "Add Drop Location", "Submit");
                    addDropLocation();
                }
            }
        });

        btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // A null location service falls through to getLocation. Only a GPS provider known
                // to be disabled leads to the enable-GPS prompt.
                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    onGPS();
                } else {
                    getLocation();
                }
            }
        });
    }

    /**
     * Example: a place with no address at 28.61, 77.21 stores "28.61, 77.21" as the address, so
     * the request always carries a non-empty DropAddress.
     */
    private void setDropLocation(double latitude, double longitude, String address) {
        drop_location_lat = String.valueOf(latitude);
        drop_location_lon = String.valueOf(longitude);
        drop_address = TextUtils.isEmpty(address) ? drop_location_lat + ", " + drop_location_lon : address;
        txt_address.setText(drop_address);
    }

    /** The booking of the running duty, or null when no duty is running. */
    private String getRunningBookingId() {
        // cor_duty_slip takes precedence over running_duty. An empty string counts as absent and
        // falls through to running_duty.
        String bookingId = mLanbeBexFactory.getPreferences().getString("cor_duty_slip", null);
        if (!TextUtils.isEmpty(bookingId)) {
            return bookingId;
        }
        String runningDuty = mLanbeBexFactory.getPreferences().getString("running_duty", null);
        if (runningDuty != null) {
            try {
                // running_duty holds the duty as Gson JSON. Unreadable JSON is logged and treated
                // as no running duty.
                AcceptedDuty acceptedDuty = new Gson().fromJson(runningDuty, AcceptedDuty.class);
                if (acceptedDuty != null && !TextUtils.isEmpty(acceptedDuty.getBookingId())) {
                    return acceptedDuty.getBookingId();
                }
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().error("AutoAllocationActivity::running_duty unreadable", e);
            }
        }
        return null;
    }

    private void addDropLocation() {
        String bookingId = getRunningBookingId();
        // This check runs before any request or dialog, so nothing is sent without a booking.
        if (bookingId == null) {
            Toast.makeText(this, "No running duty to add a drop location to", Toast.LENGTH_LONG).show();
            return;
        }
        // A missing car_id is sent as an empty CarId rather than stopping the request.
        String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String addDropLocationRequest = getJsonRequestForBookingEndDetails(bookingId, carId, drop_location_lat, drop_location_lon, drop_address);
        LanbeBexLogger.getInstance().getLog().info("UpdateBookingEndDetails::Request::" + addDropLocationRequest);
        // The JSON string is posted as the raw body with a UTF-8 JSON content type; Retrofit's
        // converter is used only to read the response.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), addDropLocationRequest);
        Call<BookingEndDetailsResponse> bookingEndDetailsCall =
                mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).getUpdateBookingEndDetails(requestBody);
        // The dialog is created once per activity and reused for later submits.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        try {
            // Replaces the default message set at creation. Any error while showing the dialog is
            // ignored, so the call is still enqueued.
            mProgressDialog.setMessage("Adding Drop Location");
            mProgressDialog.show();
        } catch (Exception e) {
        }
        bookingEndDetailsCall.enqueue(new Callback<BookingEndDetailsResponse>() {
            @Override
            public void onResponse(Call<BookingEndDetailsResponse> call, Response<BookingEndDetailsResponse> response) {
                // The dialog is dismissed first on every path, before any toast or finish.
                dismissProgress();
                BookingEndDetailsResponse bookingEndDetailsResponse = response.body();
                // Retrofit returns a null body for non-2xx responses and for empty bodies, and
                // both are reported as Server Error.
                if (bookingEndDetailsResponse == null) {
                    Toast.makeText(AutoAllocationActivity.this, "Server Error", Toast.LENGTH_LONG).show();
                    mLanbeBexFactory.trackEvent("API Error", "UpdateBookingEndDetails", "Server Error");
                    return;
                }
                LanbeBexLogger.getInstance().getLog().info("UpdateBookingEndDetails::Response::" + bookingEndDetailsResponse.isSuccess()
                        + "::" + bookingEndDetailsResponse.getMessage());
                String message = bookingEndDetailsResponse.getMessage();
                // Only a success flag closes the screen. On failure, the chosen point stays so the
                // user can tap Add again.
                if (bookingEndDetailsResponse.isSuccess()) {
                    Toast.makeText(AutoAllocationActivity.this, TextUtils.isEmpty(message) ? "Drop location added" : message, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(AutoAllocationActivity.this, TextUtils.isEmpty(message) ? "Server Error" : message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BookingEndDetailsResponse> call, Throwable t) {
                dismissProgress();
                LanbeBexLogger.getInstance().getLog().info("UpdateBookingEndDetails::Failure::" + t.getMessage());
                // Any failure delivered here, including a response that cannot be parsed, is
                // reported with the no-internet message.
                Toast.makeText(AutoAllocationActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                mLanbeBexFactory.trackEvent("API Error", "UpdateBookingEndDetails", t.getMessage());
            }
        });
    }

    /**
     * Builds the body for UpdateBookingEndDetails, with coordinates as strings rather than
     * numbers. If building fails with a JSONException, the empty object "{}" is returned instead.
     */
    private String getJsonRequestForBookingEndDetails(String bookingId, String carId, String dropLat, String dropLon, String dropAddress) {
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("BookingId", bookingId);
            requestObject.put("CarId", carId);
            requestObject.put("DropLat", dropLat);
            requestObject.put("DropLon", dropLon);
            requestObject.put("DropAddress", dropAddress);
            return String.valueOf(requestObject);
        } catch (JSONException e) {
            LanbeBexLogger.getInstance().getLog().error("UpdateBookingEndDetails::request", e);
        }
        return "{}";
    }

    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            // Non-cancelable, so the back key cannot dismiss the dialog while the call runs.
            mProgressDialog.setCancelable(false);
        }
    }

    private void dismissProgress() {
        // Errors from dismiss are caught so both callbacks still reach their toasts and finish.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Offers the system location settings. Nothing here reads the location again on return, so the
     * user must tap Use Current Location again.
     */
    private void onGPS() {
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
        builder.create().show();
    }

    private void getLocation() {
        // Either fine or coarse permission is enough to continue. If both are missing, only fine
        // is requested, and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // Uses the application's GetLastKnownLocation. A null result shows a toast and keeps any
        // earlier choice.
        Location location = mLanbeBexFactory.GetLastKnownLocation();
        if (location != null) {
            setDropLocation(location.getLatitude(), location.getLongitude(),
                    getCompleteAddressString(location.getLatitude(), location.getLongitude()));
            Toast.makeText(this, "We have successfully receive your location", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Unable to find location.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from an interrupted request, does nothing further.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        }
    }

    private String getCompleteAddressString(double latitude, double longitude) {
        StringBuilder address = new StringBuilder();
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                // getMaxAddressLineIndex is inclusive, hence <=. It is -1 when the address has no
                // lines, so the loop is skipped.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        address.append("\n");
                    }
                    address.append(returnedAddress.getAddressLine(i));
                }
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("AutoAllocationActivity::address not found::" + e);
        }
        return address.toString();
    }
}
