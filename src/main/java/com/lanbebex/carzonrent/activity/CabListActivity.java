/*
 * Shows the cars of one vendor in a list, starting from the list passed in the launching intent
 * and replacing it with fresh data from the server. A refresh is triggered by pull-to-refresh or
 * once by a five-minute timer started in onResume. refreshList calls the REST API and posts the
 * raw response string on the default EventBus. onEvent receives that string while the activity is
 * registered, between onResume and onPause, then parses it and updates the adapter in place. The
 * fetched array is also stored in shared preferences under "vendor_cars".
 */
package com.lanbebex.carzonrent.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.CabListAdapter;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.VendorCar;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>Lists the Cars list for the respective vendor in this activity.
 * <ul>
 * <li>After imported successfully converted the JSON to POJO's using GSON</li>
 * <li>The JSON response is received through the EventBus.</li>
 * <li>Pojo classes are modal class which will provide the actual data to the UI, after parsing the JSON. </li>
 * </ul>
 * </p>
 */
public class CabListActivity extends AppCompatActivity {

    @BindView(R.id.cabList)
    ListView cabList;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private LanbeBexFactory mLanbeBexFactory;
    private List<VendorCar> carList;
    private CabListAdapter mCabListAdapter;
    private EventBus mEventBus;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Runs for 300000 ms (5 minutes) with 60000 ms ticks that do nothing, so its only effect is
     * one refreshList call when it finishes. Only the next onResume starts it again.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(300000, 60000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            refreshList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cab_list);
        Log.d("TTTTTTTTT", "onCreate: ttt");
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        // This is null when the intent carries no such extra. The adapter below is built around
        // this same list instance.
        carList = getIntent().getParcelableArrayListExtra("vendor_car_list");
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The post runs the refresh on the UI thread. The spinner is cleared right
                        // after the request is enqueued rather than when the response arrives, so
                        // it hides before the new data is shown.
                        mSwipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                LanbeBexLogger.getInstance().getLog().info("CabListActivity::mSwipeRefreshLayout::List of Cars");
                                try {
                                    mLanbeBexFactory.trackEvent("Cab List", "Refresh", "Pull");
                                    refreshList();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                } catch (Exception ex) {
                                    LanbeBexLogger.getInstance().getLog().info("CabListActivity::mSwipeRefreshLayout::Exception::" + ex);
                                }
                            }
                        });
                    }
                }
        );
        mCabListAdapter = new CabListAdapter(this, carList);
        cabList.setAdapter(mCabListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mCountDownTimer != null) {
            // The timer is started on every resume and cancelled only in onDestroy, so it keeps
            // running while the activity is paused.
            mCountDownTimer.start();
        }
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }

        if (mEventBus != null) {
            // EventBus throws if the same subscriber registers twice, and this check guards
            // against that on repeated resumes.
            if (!mEventBus.isRegistered(this)) {
                mEventBus.register(this);
            }
        }

        LanbeBexUtility.sendBroadCastToService(this);
    }

    @Override
    protected void onPause() {
        if (mEventBus != null) {
            // After this unregistration, responses that arrive while the activity is paused are
            // dropped by the isRegistered check in refreshList.
            mEventBus.unregister(this);
        }

        LanbeBexUtility.sendBroadCastToService(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            // Cancelling here stops a pending onFinish from calling refreshList after the activity
            // is gone.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        } catch (Exception e) {
        }
        // The Retrofit callbacks can still fire after this point, which is why they fetch the
        // application again when mLanbeBexFactory is null.
        mEventBus = null;
        mSwipeRefreshLayout = null;
        carList = null;
        mCabListAdapter = null;
        mLanbeBexFactory = null;


        super.onDestroy();
    }

    /**
     * Refresh the List by ReInitializing the data
     */
    private void refreshList() {
        try {
            RestApi api = mLanbeBexFactory.getRetrofitClientForString().create(RestApi.class);
            // The vendor id comes from the "car_id" preference, and an empty string is sent when
            // it is absent.
            api.getCabsUnderVendor(mLanbeBexFactory.getPreferences().getString("car_id", ""))
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Retrofit on Android delivers this callback on the main thread.
                            // EventBus's default mode runs subscribers on the posting thread, so
                            // both the Toast and onEvent run on the UI thread.
                            if (mLanbeBexFactory == null) {
                                mLanbeBexFactory = (LanbeBexFactory) getApplication();
                            }
                            mLanbeBexFactory.trackEvent("Cab List", "Refresh:Response", "Success");
                            if (mEventBus != null) {
                                if (mEventBus.isRegistered(CabListActivity.this)) {
                                    if (response != null && response.body() != null) {
                                        // Every String subscriber registered on the default bus
                                        // receives this body, not only this activity.
                                        mEventBus.post(response.body());
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                        mLanbeBexFactory.trackEvent("API Error", "GetCabsUnderVendor", getString(R.string.server_unreachable));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            LanbeBexLogger.getInstance().getLog().info("UserProfile::Not internet available::");
                            if (mLanbeBexFactory == null) {
                                mLanbeBexFactory = (LanbeBexFactory) getApplication();
                            }
                            mLanbeBexFactory.trackEvent("API Error", "GetCabsUnderVendor", "response failure");
                        }
                    });
        } catch (Exception ex) {

        }
    }

    /**
     * <ul>
     * <li>Subscribe event will be called based on the class type passed to EventBus .post(class)</li>
     * <li> In here it is the JSON response String.</li>
     * </ul>
     *
     * @param jsonResponse Information passed from the EventBus .post (class)
     */
    @Subscribe
    public void onEvent(String jsonResponse) {
        LanbeBexLogger.getInstance().getLog().info("JSON Response::" + jsonResponse);
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            Gson gson = new Gson();
            // getString throws JSONException when the key is missing, which sends control to the
            // catch below. A JSON null reads back as the text "null", so only a real message takes
            // this branch, and that branch also needs a FailureMessage key.
            if (jsonObject.getString("error_message") != null && !"null".equals(jsonObject.getString("error_message"))) {
                Toast.makeText(CabListActivity.this, "" + jsonObject.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
            } else {
                LanbeBexLogger.getInstance().getLog().info("Cab Info fetch success");
                JSONArray jsonArray = jsonObject.getJSONArray("cars_under_vendor");
                // The array is written to preferences and then read back for Gson, so the stored
                // copy matches the list that is shown.
                mLanbeBexFactory.getPreferences().edit().putString("vendor_cars", String.valueOf(jsonArray)).apply();
                Type jsonType = new TypeToken<List<VendorCar>>() {
                }.getType();
                List<VendorCar> vendorCars = gson.fromJson(String.valueOf(mLanbeBexFactory.getPreferences().getString("vendor_cars", null)), jsonType);

                // An empty array leaves the list on screen unchanged.
                if (vendorCars != null && vendorCars.size() > 0) {
                    if (carList != null) {
                        // The list is cleared in place rather than replaced, because the adapter
                        // holds this same instance and notifyDataSetChanged redraws only what that
                        // instance contains.
                        carList.removeAll(carList);
                    } else {
                        carList = new ArrayList<>();
                    }
                    carList.addAll(vendorCars);
                    if (mCabListAdapter == null) {
                        mCabListAdapter = new CabListAdapter(CabListActivity.this, carList);
                        cabList.setAdapter(mCabListAdapter);
                    } else {
                        mCabListAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            // Any malformed or incomplete response, including one missing the error_message key,
            // ends here and shows the server-unreachable message.
            e.printStackTrace();
            Toast.makeText(CabListActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
        }
    }
}
