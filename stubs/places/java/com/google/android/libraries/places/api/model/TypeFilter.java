/*
 * Stand-in for the Places SDK enum com.google.android.libraries.places.api.model.TypeFilter
 * (the served Places SDK no longer has the API the app calls: AutocompleteSupportFragment, TypeFilter,
 * Place.Field.ADDRESS/LAT_LNG, Place.getAddress()/getLatLng()). Written from the app's one caller,
 * autofilllocation/AddHomeLocationActivity, not from the library's source.
 */
package com.google.android.libraries.places.api.model;

/** Which kind of place the autocomplete widget looks for. */
public enum TypeFilter {
    /** Places with a precise street address. */
    ADDRESS
}
