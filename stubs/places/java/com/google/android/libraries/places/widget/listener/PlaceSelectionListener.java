/*
 * Stand-in for the Places SDK interface com.google.android.libraries.places.widget.listener.PlaceSelectionListener
 * (the served Places SDK no longer has the API the app calls: AutocompleteSupportFragment, TypeFilter,
 * Place.Field.ADDRESS/LAT_LNG, Place.getAddress()/getLatLng()). Written from the app's one caller,
 * autofilllocation/AddHomeLocationActivity, not from the library's source.
 */
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

/** Told which place the user picked in the autocomplete widget, or why none could be found. */
public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}
