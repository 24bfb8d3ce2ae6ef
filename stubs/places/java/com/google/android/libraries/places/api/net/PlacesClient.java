/*
 * Stand-in for the Places SDK interface com.google.android.libraries.places.api.net.PlacesClient
 * (the served Places SDK no longer has the API the app calls: AutocompleteSupportFragment, TypeFilter,
 * Place.Field.ADDRESS/LAT_LNG, Place.getAddress()/getLatLng()). Written from the app's one caller,
 * autofilllocation/AddHomeLocationActivity, not from the library's source.
 */
package com.google.android.libraries.places.api.net;

/** A client of the Places service (the app only keeps one). */
public interface PlacesClient {
}
