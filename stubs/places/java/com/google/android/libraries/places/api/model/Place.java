/*
 * Stand-in for the Places SDK class com.google.android.libraries.places.api.model.Place
 * (the served Places SDK no longer has the API the app calls: AutocompleteSupportFragment, TypeFilter,
 * Place.Field.ADDRESS/LAT_LNG, Place.getAddress()/getLatLng()). Written from the app's one caller,
 * autofilllocation/AddHomeLocationActivity, not from the library's source.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A place the user picked: only the fields that were asked for are filled, the others are null. */
public final class Place {

    /** The fields a place can carry. */
    public enum Field {
        ID,
        ADDRESS,
        LAT_LNG
    }

    private final String address;
    private final LatLng latLng;

    private Place(String address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public static final class Builder {

        private String address;
        private LatLng latLng;

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            return new Place(address, latLng);
        }
    }
}
