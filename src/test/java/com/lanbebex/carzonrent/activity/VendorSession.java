/*
 * Writes the preferences a vendor login leaves behind and sets the VENDOR_USER application state,
 * so vendor screens launched afterwards find a signed-in vendor.
 */
package com.lanbebex.carzonrent.activity;

import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.util.RentMeterEnums;

/** Test helper: the preferences a vendor login leaves for vendor 2001 of the seed with its two cars. */
final class VendorSession {

    /**
     * Lists two cars, 3001 and 3002, both with car_status 1; only 3001 has is_on_cor_drive set.
     */
    static final String CARS = "[{\"device_id\":\"DL01AB1234\",\"car_id\":\"3001\",\"car_status\":1,\"is_on_cor_drive\":true},"
            + "{\"device_id\":\"DL01CD5678\",\"car_id\":\"3002\",\"car_status\":1,\"is_on_cor_drive\":false}]";

    private VendorSession() {
    }

    static void start(LanbeBexFactory app, String cars) {
        // car_id holds the vendor id here; the tests later read it back as CarVendorId and
        // carVendorId.
        app.getPreferences().edit().putBoolean("vendor_login", true).putString("car_id", "2001")
                .putString("vendor_username", "vendor1").putString("vendor_password", "1234")
                .putString("vendor_cars", cars).apply();
        // Without this state the vendor screens would not treat the app as signed in by a vendor.
        RentMeterDBHandler.getInstance(app).updateApplicationState(RentMeterEnums.ApplicationStates.VENDOR_USER);
    }
}
