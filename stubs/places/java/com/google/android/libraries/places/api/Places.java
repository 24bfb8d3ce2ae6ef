/*
 * Stand-in for the Places SDK class com.google.android.libraries.places.api.Places
 * (the served Places SDK no longer has the API the app calls: AutocompleteSupportFragment, TypeFilter,
 * Place.Field.ADDRESS/LAT_LNG, Place.getAddress()/getLatLng()). Written from the app's one caller,
 * autofilllocation/AddHomeLocationActivity, not from the library's source. Google's
 * Places service is out of reach here; the autocomplete widget finds places with the platform Geocoder.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/** Set up once per process with an API key, before the widget or a client is used. */
public final class Places {

    private static volatile String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (apiKey == null) {
            throw new NullPointerException("apiKey");
        }
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new PlacesClient() {
        };
    }
}
