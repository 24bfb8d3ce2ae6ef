/*
 * Opens the vendor profile layout but binds no views and fills nothing in; it only logs the
 * VendorProfileDetail from the "profile" extra, through its string form.
 */
package com.lanbebex.carzonrent.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.model.VendorProfileDetail;

public class VendorProfileNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_profile_new);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            VendorProfileDetail detail = bundle.getParcelable("profile");
            if (detail != null) {
                LanbeBexLogger.getInstance().getLog().info("Vendor Profile::" + detail);
            }
        }

    }
}
