/*
 * Shows a chauffeur's profile header from a JSON string passed in the launching intent under
 * "user_profile". It fills the registration, name, group, rating, availability, car model and a
 * login-status colour dot, and hosts a tabbed pager built from the same JSON. Tapping the header
 * opens the profile editor with a shared-element image transition, and the monthly target button
 * opens a duty report; both are started for result with REQUESTCODE. refreshList fetches fresh cab
 * information and posts the reply as a String on the default EventBus, and onEvent, registered
 * from onResume until onDestroy, redraws the header and pager from it. CircleTransform crops the
 * photo Glide loads into a circle.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.ChauffeurProfilePagerAdapter;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChaufferProfileActivityNew extends AppCompatActivity {
    @BindView(R.id.loggedImage)
    View loggedImage;
    @BindView(R.id.chauffeurImage)
    ImageView chauffeurImage;
    @BindView(R.id.group)
    TextView group;
    @BindView(R.id.carModel)
    TextView carModel;
    @BindView(R.id.registrationNumber)
    TextView registrationNumber;
    @BindView(R.id.chauffeurname)
    TextView chauffeurname;
    @BindView(R.id.rating)
    TextView rating;
    @BindView(R.id.availabilityStatus)
    TextView availabilityStatus;
    @BindView(R.id.layout1)
    RelativeLayout layout1;
    /**
     * Not bound by ButterKnife; looked up in onCreate.
     */
    CollapsingToolbarLayout collapsingToolbarLayout;
    TabLayout tabLayout;
    /**
     * Set lazily in onResume; the network callbacks check its registration to skip work once
     * onDestroy has unregistered.
     */
    private EventBus mEventBus;
    private LanbeBexFactory mLanbeBexFactory;
    private AlertDialog dialog = null;
    private Button monthlyTarget;
    ViewPager viewPager;
    /**
     * Used for both the duty report and the profile editor launches.
     */
    public static final int REQUESTCODE = 121;
    /**
     * Written by each populateData call and read by the header click listener when it fires, so a
     * refresh changes what the editor receives.
     */
    private String mCarId;
    private String mCarStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chauffer_profile_new);
        // Must follow setContentView so the @BindView ids already exist in the layout.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        // Disabling the collapsing title lets the action bar title "Chauffeur Profile" show
        // instead.
        collapsingToolbarLayout.setTitleEnabled(false);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Chauffeur Profile");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mLanbeBexFactory = ((LanbeBexFactory) getApplication());
        monthlyTarget = findViewById(R.id.monthlyTargetBtn);
        monthlyTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads "user_profile" at click time and forwards it unchanged to
                // DutyReportActivity.
                if (getIntent().getExtras() != null) {
                    String mBundleData = getIntent().getExtras().getString("user_profile");
                    Intent dutyReportActivityIntent = new Intent(ChaufferProfileActivityNew.this, DutyReportActivity.class);
                    Bundle dutyReportBundle = new Bundle();
                    dutyReportBundle.putString("user_profile", mBundleData);
                    dutyReportActivityIntent.putExtras(dutyReportBundle);
                    startActivityForResult(dutyReportActivityIntent, REQUESTCODE);
                }
            }
        });
        boolean isvendor = mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);
        if (getIntent().getExtras() != null) {
            String mBundelData = getIntent().getExtras().getString("user_profile");
            populateData(mBundelData);
        }
        // The pager always gets the JSON from the launching intent, after the header has been
        // filled.
        viewPager.setAdapter(new ChauffeurProfilePagerAdapter(getSupportFragmentManager(), ChaufferProfileActivityNew.this, getIntent().getExtras().getString("user_profile")));
        // Called after setAdapter so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isRegistered check keeps later resumes from registering again, which EventBus
        // rejects with an exception.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        LanbeBexUtility.sendBroadCastToService(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering only here keeps the activity subscribed while paused or stopped, so
        // refresh results still arrive then.
        if (mEventBus != null && mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the Up arrow enabled in onCreate, closes the screen; returning
        // true marks it handled.
        finish();
        Runtime.getRuntime().gc();
        return true;
    }

    private void populateData(String mBundelData) {
        if (mBundelData != null) {
            try {
                // getString throws JSONException for a missing key, which stops population at that
                // key and leaves the fields set before it unchanged.
                JSONObject jsonObject = new JSONObject(mBundelData);
                registrationNumber.setText(jsonObject.getString("RegnNo"));
                chauffeurname.setText(jsonObject.getString("ChauffeurName"));
                // A JSON null comes back from getString as the text "null", which is shown as
                // "NA"; for example "CarGroup": null shows NA and "CarGroup": "B" shows B.
                String mCarGroup = (jsonObject.getString("CarGroup") != null && !"null".equals(jsonObject.getString("CarGroup"))) ? jsonObject.getString("CarGroup") : "NA";
                group.setText(mCarGroup);
                String mRatingPoints = (jsonObject.getString("RatingPoints") != null && !"null".equals(jsonObject.getString("RatingPoints"))) ? jsonObject.getString("RatingPoints") : "NA";
                rating.setText(mRatingPoints);
                availabilityStatus.setText(jsonObject.getString("CarAvailabilityStatusDesc"));
                // Expected as hex digits without '#'; "00FF00" becomes "#00FF00" and tints the dot
                // green, while null falls back to black. Color.parseColor throws
                // IllegalArgumentException on text it cannot parse, which is not a JSONException
                // and so leaves this method.
                String logInStatusDisplayColor = (jsonObject.getString("LoginStatusDisplayColor") != null && !"null".equals(jsonObject.getString("LoginStatusDisplayColor"))) ? jsonObject.getString("LoginStatusDisplayColor") : "000000";
                String displayColor = "#" + logInStatusDisplayColor;
                Drawable background = loggedImage.getBackground();
                // Only a GradientDrawable background, such as a shape drawable, is recoloured; any
                // other background keeps its colour.
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(Color.parseColor(displayColor));
                }
                String carCategoryOriginal = " (" + jsonObject.getString("CarCategoryOriginal") + ")";
                String carModelStr = jsonObject.getString("CarModel") + carCategoryOriginal;
                mCarId = jsonObject.getString("CarId");
                mCarStatus = jsonObject.getString("CarStatus");
                // Highlight the "(category)" suffix of the car model text
                int indexOfCarCategory = carModelStr.indexOf(carCategoryOriginal);
                // For CarModel "Dzire" and CarCategoryOriginal "Sedan" the text is "Dzire
                // (Sedan)", the suffix " (Sedan)" starts at 5 and the span ends at 13.
                int indexEndCarCategory = indexOfCarCategory + carCategoryOriginal.length();
                Spannable carModelSpan = new SpannableString(carModelStr);
                carModelSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.semi_title)), indexOfCarCategory, indexEndCarCategory, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A NORMAL StyleSpan adds no style, so the ITALIC span below decides how the
                // suffix looks.
                carModelSpan.setSpan(new StyleSpan(Typeface.NORMAL), indexOfCarCategory, indexEndCarCategory, 0);
                carModelSpan.setSpan(new StyleSpan(Typeface.ITALIC), indexOfCarCategory, indexEndCarCategory, 0);
                carModel.setText(carModelSpan);
                String loadImageUrl = "";
                // A missing image URL is caught here so the click listener is still set; the URL
                // stays empty, no image is loaded and the editor receives the empty value.
                try {
                    loadImageUrl = jsonObject.getString("ChauffeurImageUrl");
                    Glide.with(this).load(loadImageUrl).transform(new CircleTransform(this)).into(chauffeurImage);
                } catch (JSONException e) {
                }
                // Final copy so the anonymous listener can capture the URL.
                final String mLoadImageUrl = loadImageUrl;
                layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The editor's image must carry the same transition name for the
                        // shared-element animation to connect.
                        Pair p1 = Pair.create((View) chauffeurImage, getApplicationContext().getString(R.string.image_transition));
                        Intent editprofileIntent = new Intent(getApplicationContext(), EditProfileAcctivit.class);
                        editprofileIntent.putExtra("ImageUrl", mLoadImageUrl);
                        editprofileIntent.putExtra("CarId", mCarId);
                        editprofileIntent.putExtra("CarStatus", mCarStatus);
                        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(ChaufferProfileActivityNew.this, p1);
                        // The options bundle carries the scene transition into the editor launch.
                        startActivityForResult(editprofileIntent, REQUESTCODE, activityOptionsCompat.toBundle());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Results from either launch go only to the superclass; nothing on this screen is refreshed by
     * them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refetches cab information using CarId and CarStatus from the launching intent's JSON, not
     * from any earlier refresh.
     */
    public void refreshList() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String profileData = bundle.getString("user_profile");
            if (profileData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(profileData);
                    String carId = jsonObject.getString("CarId");
                    String carStatus = jsonObject.getString("CarStatus");
                    // Retrofit runs the request off the main thread and delivers the callbacks on
                    // Android's main thread, so the Toasts and view updates below run directly.
                    Call<String> call = mLanbeBexFactory.getRetrofitClientForString().create(RestApi.class).getCabInformation(carId == null ? "0" : carId, "" + carStatus);
                    mLanbeBexFactory.trackEvent("Cab Summary Screen", "Action", "Refresh");
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Drops the reply once onDestroy has unregistered the activity.
                            if (mEventBus != null && mEventBus.isRegistered(ChaufferProfileActivityNew.this)) {
                                if (response != null && response.body() != null) {
                                    // Hands the body to onEvent(String) on this thread; any other
                                    // registered String subscriber receives it too.
                                    mEventBus.post(response.body());
                                } else {
                                    // A null body, as Retrofit gives for a non-2xx reply, is
                                    // reported as server unreachable.
                                    Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                    mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", getString(R.string.server_unreachable));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (mEventBus != null && mEventBus.isRegistered(ChaufferProfileActivityNew.this)) {
                                LanbeBexLogger.getInstance().getLog().info("UserProfile::Not internet available::");
                                Toast.makeText(ChaufferProfileActivityNew.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", t.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe
    public void onEvent(String mCabInfo) {
        try {
            // The reply must be a JSON object with a FailureMessage key; without that key
            // JSONException is caught below and nothing changes.
            JSONObject object = new JSONObject(mCabInfo);
            String failureMessage = (object.getString("FailureMessage") != null && !"null".equals(object.getString("FailureMessage"))) ? object.getString("FailureMessage") : null;
            // "FailureMessage": "No cab" shows that text; a JSON null leads to the refresh branch.
            if (failureMessage != null) {
                Toast.makeText(this, "" + object.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
            } else {
                // String.valueOf turns the parsed object back into JSON text for populateData to
                // parse again.
                populateData(String.valueOf(object));
                // The rebuilt pager again uses the intent's JSON, while the header now shows the
                // reply.
                viewPager.setAdapter(new ChauffeurProfilePagerAdapter(getSupportFragmentManager(), ChaufferProfileActivityNew.this, getIntent().getExtras().getString("user_profile")));
                tabLayout.setupWithViewPager(viewPager);
                LanbeBexLogger.getInstance().getLog().info("Cab Info fetch success");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide transformation that turns any loaded bitmap into a circular one.
     */
    public static class CircleTransform extends BitmapTransformation {
        public CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are ignored; the output side is the shorter side of the
            // source.
            return circleCrop(pool, toTransform);
        }

        // Crops the centred square of the source and draws it as a circle
        private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // A 200x300 source gives size 200, x 0 and y 50, so the middle 200x200 square is used.
            final int size = Math.min(source.getWidth(), source.getHeight());
            final int x = (source.getWidth() - size) / 2;
            final int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // Reuses a pooled bitmap when one matches; Glide's pool returns null when none does,
            // hence the new bitmap.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // With the circle centred at (r, r) and radius r, each pixel inside it takes the same
            // position's pixel from the square; pixels outside are not drawn.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so every CircleTransform instance counts as the
            // same transformation.
            return getClass().getName();
        }

    }


}
