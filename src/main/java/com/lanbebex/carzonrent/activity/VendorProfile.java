/*
 * Shows one vendor's profile, read as a VendorProfileDetail parcelable from the "profile" extra,
 * in a collapsing app bar layout over a blurred background image. onCreate binds the views, fills
 * them through populateData and then installs setAppBar's offset listener, which recolours the
 * name and contact name as the bar collapses. If the extras or the detail are missing, the layout
 * keeps its own text, but the listener and the blurred background are still set up.
 */
package com.lanbebex.carzonrent.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.model.VendorProfileDetail;
import com.lanbebex.carzonrent.util.BlurBuilder;
import com.google.android.material.appbar.AppBarLayout;

import org.apache.commons.lang3.StringUtils;

public class VendorProfile extends AppCompatActivity {

    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.rmName)
    TextView rmName;
    @BindView(R.id.rmPhone)
    TextView rmPhone;
    @BindView(R.id.language)
    TextView language;
    @BindView(R.id.bankAccountNumber)
    TextView bankAccountNumber;
    @BindView(R.id.ifscCode)
    TextView ifscCode;
    @BindView(R.id.panNumber)
    TextView panNumber;
    @BindView(R.id.emailId)
    TextView emailId;
    @BindView(R.id.contactName)
    TextView contactName;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.background)
    ImageView background;
    /**
     * Not annotated, so the binding never assigns it; onCreate looks it up by hand, and setAppBar
     * relies on that having happened.
     */
    AppBarLayout app_bar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before ButterKnife.bind, which finds the annotated views
        // inside it.
        setContentView(R.layout.activity_vendor_profile_new);
        ButterKnife.bind(this);
        app_bar = findViewById(R.id.app_bar);
        // The toolbar has to be installed as the action bar before getSupportActionBar can return
        // it; its up arrow is then handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        actionBar.setTitle("");
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            VendorProfileDetail detail = bundle.getParcelable("profile");
            if (detail != null) {
                LanbeBexLogger.getInstance().getLog().info("Vendor Profile::loaded");
                populateData(detail);
            }
        }
    // Registered only after binding, because the listener writes to name and contactName.
    setAppBar();
        // The drawable is decoded at full size, and only BlurBuilder's result reaches the image
        // view.
        Bitmap blurBitmap = BlurBuilder.blur(this, BitmapFactory.decodeResource(getResources(), R.drawable.dropassetlar));
        background.setImageBitmap(blurBitmap);

    }


    /**
     * Copies each text field of the detail into its view, with a fallback word when the value is
     * null or empty, since StringUtils.isEmpty treats both alike; for example, a null IFSC code
     * shows "Unknown".
     */
    private void populateData(VendorProfileDetail detail) {
        name.setText(StringUtils.isEmpty(detail.getCarVendorName()) ? "Unknown" : detail.getCarVendorName());
        city.setText(StringUtils.isEmpty(detail.getCarVendorCityName()) ? "Unknown" : detail.getCarVendorCityName());
        phone.setText(StringUtils.isEmpty(detail.getContactPhone()) ? "Unknown" : detail.getContactPhone());
        // Linkify runs after setText so that it scans the final text; a real number becomes a
        // tappable phone link, while the fallback word stays plain.
        Linkify.addLinks(phone, Linkify.PHONE_NUMBERS);

        rmName.setText(StringUtils.isEmpty(detail.getRelationshipManagerName()) ? "Unknown" : detail.getRelationshipManagerName());
        rmPhone.setText(StringUtils.isEmpty(detail.getRelationshipManagerPhone()) ? "Unknown" : detail.getRelationshipManagerPhone());
        Linkify.addLinks(rmPhone, Linkify.PHONE_NUMBERS);

        emailId.setText(StringUtils.isEmpty(detail.getEmailId()) ? "Unknown" : detail.getEmailId());
        panNumber.setText(StringUtils.isEmpty(detail.getPanNumber()) ? "Unknown" : detail.getPanNumber());
        ifscCode.setText(StringUtils.isEmpty(detail.getIfscCode()) ? "Unknown" : detail.getIfscCode());
        bankAccountNumber.setText(StringUtils.isEmpty(detail.getBankAccountNumber()) ? "Unknown" : detail.getBankAccountNumber());
        language.setText(StringUtils.isEmpty(detail.getPreferredLanguage()) ? "Unknnown" : detail.getPreferredLanguage());
        contactName.setText(StringUtils.isEmpty(detail.getCarVendorContactName()) ? "Unknnown" : detail.getCarVendorContactName());

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button;
        // other items go to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps the app bar's vertical offset to the text colour of name and contactName. The offset is
     * 0 when the bar is fully expanded and reaches minus the total scroll range when it is fully
     * collapsed.
     */
    public void setAppBar() {
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Full collapse is tested first, so it wins even when the scroll range is small;
                // with a range of 200, an offset of -200 gives white, not the dark band below.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    name.setTextColor(Color.parseColor("#FFFFFF"));
                    contactName.setTextColor(Color.parseColor("#FFFFFF"));

                } else if (verticalOffset < -650) {
                    name.setTextColor(Color.parseColor("#c6c6c6"));
                    contactName.setTextColor(Color.parseColor("#c6c6c6"));

                } else if (verticalOffset < -450 && verticalOffset > -650) {
                    name.setTextColor(Color.parseColor("#c6c6c6"));
                    contactName.setTextColor(Color.parseColor("#c6c6c6"));

                } else if (verticalOffset < -300 && verticalOffset > -450) {
                    name.setTextColor(Color.parseColor("#c6c6c6"));
                    contactName.setTextColor(Color.parseColor("#c6c6c6"));

                } else if (verticalOffset < 0 && verticalOffset > -300) {
                    // #88232323 carries an alpha byte of 0x88, so offsets strictly between 0 and
                    // -300 give a partly transparent dark grey.
                    name.setTextColor(Color.parseColor("#88232323"));
                    contactName.setTextColor(Color.parseColor("#88232323"));

                } else if (verticalOffset == 0) {
                    name.setTextColor(Color.parseColor("#000000"));
                    contactName.setTextColor(Color.parseColor("#000000"));

                } else {
                    // Every offset not caught above ends here in grey, including exactly -300,
                    // -450 and -650, because each fails the strict comparisons on both sides of
                    // it.
                    name.setTextColor(Color.parseColor("#c6c6c6"));
                    contactName.setTextColor(Color.parseColor("#c6c6c6"));
                }
            }
        });
    }
}
