/*
 * Looks up a street address for one latitude and longitude on an AsyncTask background thread and
 * passes it to the listener on the main thread. doInBackground asks the platform Geocoder for a
 * single result and joins its non-blank address lines with ", ". A missing geocoder, no result, no
 * usable line or any exception gives null, which onPostExecute passes on unchanged.
 */
package com.lanbebex.carzonrent.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.carzonrent.cordrivelogger.LanbeBexLogger;

import java.util.List;
import java.util.Locale;

/**
 * Turns a latitude/longitude into a one-line street address in the background and hands it to
 * the listener on the main thread. The listener gets null when no address is found or the
 * geocoder is not available.
 */
public class GetAddressFromLocation extends AsyncTask<Void, Void, String> {

    public interface LatLongAddress {
        void latLongToAddress(String address);
    }

    private final Context mContext;
    private final double mLatitude;
    private final double mLongitude;
    private final LatLongAddress mListener;

    public GetAddressFromLocation(Context context, double latitude, double longitude, LatLongAddress listener) {
        // Holds the application context, so a running lookup does not keep a screen alive.
        this.mContext = context.getApplicationContext();
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            if (!Geocoder.isPresent()) {
                LanbeBexLogger.getInstance().getLog().info("GetAddressFromLocation::geocoder not present");
                return null;
            }
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Asks for at most one result; this call can block on the network, which is why it
            // runs off the main thread.
            List<Address> addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder builder = new StringBuilder();
            // getMaxAddressLineIndex() is -1 when there are no lines, so the loop is skipped and
            // null is returned.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String line = address.getAddressLine(i);
                if (line == null || line.trim().isEmpty()) {
                    continue;
                }
                // The separator goes only between kept lines, so lines "A", blank and "B" give "A,
                // B".
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(line.trim());
            }
            return builder.length() > 0 ? builder.toString() : null;
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().error("GetAddressFromLocation::doInBackground::", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String address) {
        LanbeBexLogger.getInstance().getLog().info("GetAddressFromLocation::address::" + address);
        // With a null listener the result is just logged and dropped.
        if (mListener != null) {
            mListener.latLongToAddress(address);
        }
    }
}
