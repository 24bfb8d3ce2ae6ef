/*
 * Stand-in for the Places SDK class com.google.android.libraries.places.widget.AutocompleteSupportFragment (the
 * served Places SDK no longer has it). Written from the app's one caller, autofilllocation/AddHomeLocationActivity
 * (layout activity_add_home_location declares it as a <fragment>), not from the library's source. Google's Places
 * service is out of reach here, so there are no suggestions: the fragment shows a plain text field, and when the
 * user submits what they typed it looks the text up with the platform Geocoder. The listener gets a Place whose
 * address is the typed text and whose LatLng is the Geocoder's answer, or, when no location can be found (no
 * Geocoder, no match), onError with a Status.
 */
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutocompleteSupportFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TypeFilter typeFilter;
    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    /** Counts submissions, so that only the answer to the latest one is delivered. */
    private int lookupId;

    public AutocompleteSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditText input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setHint(typeFilter == TypeFilter.ADDRESS ? "Search address" : "Search");
        input.setOnEditorActionListener((view, actionId, event) -> {
            boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO || enterKey) {
                return submit(String.valueOf(input.getText()));
            }
            return false;
        });
        return input;
    }

    public void setTypeFilter(TypeFilter typeFilter) {
        this.typeFilter = typeFilter;
        View view = getView();
        if (view instanceof EditText) {
            ((EditText) view).setHint(typeFilter == TypeFilter.ADDRESS ? "Search address" : "Search");
        }
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields == null ? new ArrayList<>() : new ArrayList<>(placeFields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** Looks the typed text up; true when it was taken (non-blank). */
    private boolean submit(String typed) {
        final String query = typed == null ? "" : typed.trim();
        if (query.isEmpty()) {
            return false;
        }
        final int id = ++lookupId;
        if (!Places.isInitialized()) {
            deliverError(id, new Status(CommonStatusCodes.DEVELOPER_ERROR, "Places must be initialized first"));
            return true;
        }
        // When the fields leave out LAT_LNG, this stub makes no lookup and at once delivers a
        // Place whose address is the trimmed typed text. The real widget instead delivers a place
        // the user picked from the Places service's suggestions.
        if (!placeFields.contains(Place.Field.LAT_LNG)) {
            deliverPlace(id, query, null);
            return true;
        }
        if (getContext() == null || !Geocoder.isPresent()) {
            deliverError(id, new Status(CommonStatusCodes.API_NOT_CONNECTED, "No geocoder on this device to locate \"" + query + "\""));
            return true;
        }
        // The stub asks the platform Geocoder for one match, so the delivered LatLng is the
        // Geocoder's best guess for the typed text. The real widget does no geocoding of free
        // text; it takes its coordinates from the Places service.
        Geocoder geocoder = new Geocoder(requireContext().getApplicationContext(), Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    mainHandler.post(() -> deliverLocation(id, query, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    mainHandler.post(() -> deliverError(id, new Status(CommonStatusCodes.NETWORK_ERROR,
                            "Cannot locate \"" + query + "\": " + errorMessage)));
                }
            });
        } else {
            new Thread(() -> {
                try {
                    @SuppressWarnings("deprecation")
                    List<Address> addresses = geocoder.getFromLocationName(query, 1);
                    mainHandler.post(() -> deliverLocation(id, query, addresses));
                } catch (IOException | IllegalArgumentException e) {
                    mainHandler.post(() -> deliverError(id, new Status(CommonStatusCodes.NETWORK_ERROR,
                            "Cannot locate \"" + query + "\": " + e.getMessage())));
                }
            }, "place-lookup").start();
        }
        return true;
    }

    private void deliverLocation(int id, String query, List<Address> addresses) {
        Address found = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        if (found == null || !found.hasLatitude() || !found.hasLongitude()) {
            deliverError(id, new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""));
            return;
        }
        deliverPlace(id, query, new LatLng(found.getLatitude(), found.getLongitude()));
    }

    private void deliverPlace(int id, String query, LatLng latLng) {
        if (id != lookupId || listener == null || !isAdded()) {
            return;
        }
        Place.Builder place = Place.builder();
        if (placeFields.contains(Place.Field.ADDRESS)) {
            place.setAddress(query);
        }
        if (placeFields.contains(Place.Field.LAT_LNG)) {
            place.setLatLng(latLng);
        }
        listener.onPlaceSelected(place.build());
    }

    private void deliverError(int id, Status status) {
        if (id != lookupId || listener == null || !isAdded()) {
            return;
        }
        listener.onError(status);
    }
}
