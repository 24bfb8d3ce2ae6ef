/*
 * Lets a user pick an unmapped car and an unmapped chauffeur, confirm, and send the pairing to a
 * web service, then redraws the screen from the lists the service returns. Three static lists
 * (unmapped cars, unmapped chauffeurs, existing mappings) are loaded first from the launching
 * Intent. They are replaced after each mapping call or pull-to-refresh from the "UnmappedCars",
 * "UnmappedChauffeurs" and "AlreadyMappedCars" arrays. Every successful response runs
 * populateCarSpinners, then populateChauffeurSpinners, then populateCarList, and that order
 * matters because the chauffeur step reads the car list the first step stored. Network failures
 * and server failure messages open dialogs whose Retry button repeats the same request.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.adapter.CarChauffeurAdapter;
import com.lanbebex.carzonrent.adapter.SpinnerAdapter;
import com.lanbebex.carzonrent.aynctask.MappingDetailAsyncTask;
import com.lanbebex.carzonrent.aynctask.UpdateCarChauffeurMappingAsyncTask;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.ChauffeurModel;
import com.lanbebex.carzonrent.model.VendorCar;
import com.lanbebex.carzonrent.model.VendorCarDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MappingActivity extends AppCompatActivity {
    @BindView(R.id.nonEmptyCardView)
    CardView nonEmptyCardView;
    @BindView(R.id.mappingList)
    ListView mappingList;
    @BindView(R.id.inputCar)
    Spinner inputCar;
    @BindView(R.id.inputChauffeur)
    Spinner inputChauffeur;
    @BindView(R.id.emptyCardView)
    CardView emptyCardView;
    @BindView(R.id.carCount)
    TextView carCount;
    @BindView(R.id.chauffeurCount)
    TextView chauffeurCount;
    @BindView(R.id.emptyCardMessage)
    TextView emptyCardMessage;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Created once by the first populateCarList call; later calls only notify it, so the list
     * objects it was built with must be updated in place rather than replaced.
     */
    private CarChauffeurAdapter mCarChauffeurAdapter = null;
    /**
     * The three lists are static, so every instance of this activity shares them; onDestroy sets
     * them back to null.
     */
    private static List<ChauffeurModel> chauffeurModels = null;
    private static List<VendorCar> vendorCars = null;
    /**
     * Must be a mutable list: the response handlers clear and refill this same object with
     * removeAll and addAll instead of assigning a new one.
     */
    private static List<VendorCarDetails> vendorCarDetails = null;
    /**
     * The Application object cast to the factory type; it supplies shared preferences, event
     * tracking and the web service URL config.
     */
    private LanbeBexFactory mLanbeBexFactory;
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onDestroy() {
        // Clearing the static lists here keeps a later instance from starting with lists left over
        // from this one when its Intent lacks an array.
        mCarChauffeurAdapter = null;
        mSwipeRefreshLayout = null;
        mLanbeBexFactory = null;
        mProgressDialog = null;
        chauffeurModels = null;
        vendorCars = null;
        vendorCarDetails = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapping);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Assumes the app's Application class is a LanbeBexFactory; otherwise this cast throws
        // ClassCastException and onCreate fails.
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        // Setup below, including the refresh listener and all three populate calls, runs only when
        // the Intent carries extras. With no extras, the screen stays as the layout defines it.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final Parcelable[] parcelableChauffeurs = bundle.getParcelableArray("chauffeurModels");
            final Parcelable[] parcelableCars = bundle.getParcelableArray("vendorCars");
            final Parcelable[] parcelableCarsMapping = bundle.getParcelableArray("vendorCarDetails");
            if (parcelableChauffeurs != null) {
                // getParcelableArray gives a Parcelable[]; Arrays.copyOf with the target array
                // class turns it into a ChauffeurModel[] and would throw ArrayStoreException if an
                // element were another type. Arrays.asList then wraps that array in a fixed-size
                // list, which is enough here because this list is only ever replaced, never
                // resized.
                chauffeurModels = Arrays.asList(Arrays.copyOf(parcelableChauffeurs, parcelableChauffeurs.length, ChauffeurModel[].class));
            } else {
                chauffeurModels = null;
            }
            if (parcelableCars != null) {
                vendorCars = Arrays.asList(Arrays.copyOf(parcelableCars, parcelableCars.length, VendorCar[].class));
            } else {
                vendorCars = null;
            }
            if (parcelableCarsMapping != null) {
                // Unlike the other two lists, this one is copied into an ArrayList because the
                // response handlers later resize it with removeAll and addAll, which a fixed-size
                // Arrays.asList list would reject.
                vendorCarDetails = new ArrayList<>(Arrays.asList(Arrays.copyOf(parcelableCarsMapping, parcelableCarsMapping.length, VendorCarDetails[].class)));
            } else {
                // An empty list instead of null keeps the later removeAll and addAll calls and the
                // adapter working when the Intent has no mapping array.
                vendorCarDetails = new ArrayList<>();
            }
            LanbeBexLogger.getInstance().getLog().info("Mapping Info::onCreate::" + vendorCarDetails);
            if (mSwipeRefreshLayout == null) {
                mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // The three colours are cycled by the refresh spinner while a pull-to-refresh is
            // shown.
            mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
            // Cars are populated before chauffeurs because populateChauffeurSpinners decides which
            // card to show by reading the static vendorCars list that this call stores.
            populateCarSpinners(vendorCars);
            populateChauffeurSpinners(chauffeurModels);
            populateCarList();
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // The refresh work is posted to the layout's message queue, so it runs on the
                    // UI thread after the current gesture handling finishes.
                    mSwipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::mSwipeRefreshLayout::getFutureDuties");
                            try {
                                // The stored "car_id" preference, or an empty string when it is
                                // not set, is passed as the only argument to the mapping detail
                                // request.
                                final String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                                getCarChauffeurList(carId);
                                LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::mSwipeRefreshLayout::setRefreshing");
                                // getCarChauffeurList only starts an async task, so the refresh
                                // indicator is turned off right away, before the server answers.
                                mSwipeRefreshLayout.setRefreshing(false);
                            } catch (Exception e) {
                                LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::mSwipeRefreshLayout::Exception::" + e);

                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow, enabled in onCreate, behaves like the system Back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the given list in the shared static field even when it is null, then lists one device
     * id per car after a fixed prompt at index 0.
     */
    public void populateCarSpinners(final List<VendorCar> vendorCars) {
        MappingActivity.vendorCars = vendorCars;
        final List<String> listCarsDeviceId = new ArrayList<>();
        // Index 0 is a prompt, not a car; submitMapping treats selected position 0 as "nothing
        // chosen".
        listCarsDeviceId.add("Select car to map");
        if (vendorCars != null) {
            for (VendorCar vc : vendorCars) {
                listCarsDeviceId.add(vc.getDeviceId());
            }
            // When the list is null no new adapter is set, so the spinner keeps whatever adapter
            // it already had.
            final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, listCarsDeviceId);
            inputCar.setAdapter(spinnerAdapter);
        }
    }

    /**
     * Stores the chauffeur list in the shared field and chooses between the mapping form and the
     * empty card. The form is shown only when there is at least one chauffeur and at least one
     * car.
     */
    public void populateChauffeurSpinners(final List<ChauffeurModel> chauffeurModels) {
        MappingActivity.chauffeurModels = chauffeurModels;
        final List<String> listChauffeurPhone = new ArrayList<>();
        listChauffeurPhone.add("Select chauffeur to map");
        if (chauffeurModels != null) {
            for (ChauffeurModel cm : chauffeurModels) {
                // Each label is "firstName/phone"; submitMapping rebuilds the same string to find
                // the chosen chauffeur, so both places must use the same format.
                listChauffeurPhone.add(cm.getFirstName() + "/" + cm.getPhone());
            }
            // The size check is greater than 1 because index 0 holds the prompt. For example, 2
            // chauffeurs and 3 cars give a size of 3, so the form is shown. With 2 chauffeurs and
            // 0 cars, the empty card is shown instead.
            if (listChauffeurPhone.size() > 1 && vendorCars != null && vendorCars.size() > 0) {
                final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, listChauffeurPhone);
                inputChauffeur.setAdapter(spinnerAdapter);
                emptyCardView.setVisibility(View.GONE);
                nonEmptyCardView.setVisibility(View.VISIBLE);
            } else {
                emptyCardView.setVisibility(View.VISIBLE);
                // Reaching this line with size greater than 1 means chauffeurs exist, so the
                // missing side is cars. For example, 3 chauffeurs and an empty car list show "No
                // Car left to map with Chauffeur", a car count of "0" and a chauffeur count of
                // "3".
                emptyCardMessage.setText(listChauffeurPhone.size() > 1 ? "No Car left to map with Chauffeur" : "No Chauffeur left to map with Car");
                carCount.setText(vendorCars == null ? "0" : vendorCars.size() + "");
                chauffeurCount.setText(chauffeurModels.size() + "");
                nonEmptyCardView.setVisibility(View.GONE);
            }
        } else {
            emptyCardView.setVisibility(View.VISIBLE);
            // With a null chauffeur list only the prompt is present, so the size is 1 and this
            // always shows the "No Chauffeur left" message with a chauffeur count of "0".
            emptyCardMessage.setText(listChauffeurPhone.size() > 1 ? "No Car left to map with Chauffeur" : "No Chauffeur left to map with Car");
            carCount.setText(vendorCars == null ? "0" : vendorCars.size() + "");
            chauffeurCount.setText("0");
            nonEmptyCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the mapping list adapter on first use from the current list objects; afterwards it
     * only calls notifyDataSetChanged. That is why vendorCarDetails is refilled in place rather
     * than reassigned.
     */
    private void populateCarList() {
        LanbeBexLogger.getInstance().getLog().info("Mapping Info::populateCarList::" + vendorCarDetails);
        if (mCarChauffeurAdapter == null) {
            mCarChauffeurAdapter = new CarChauffeurAdapter(this, vendorCarDetails, vendorCars, chauffeurModels);
            mappingList.setAdapter(mCarChauffeurAdapter);
        } else {
            mCarChauffeurAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress dialog is created here rather than in onCreate; mapCarChauffeur checks for
        // null and creates it if needed.
        initializeProgressDialog();
    }

    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Not cancelable, so the user cannot dismiss it while a mapping request is running;
            // the response handler dismisses it.
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Validates both spinner choices, turns them into ids, and opens a confirmation dialog. Only
     * the dialog's OK button starts the network request.
     */
    @OnClick(R.id.submitMapping)
    public void submitMapping() {
        String vendorCarId = "";
        // Position 0 is the prompt added by populateCarSpinners, so nothing has been chosen yet.
        if (inputCar.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select a car to map", Toast.LENGTH_SHORT).show();
            return;
        }
        final String selectedCarDeviceId = String.valueOf(inputCar.getSelectedItem());
        // Maps the chosen device id back to its car id by the first car with an equal device id.
        // If none matches, vendorCarId stays an empty string.
        for (VendorCar vendorCar : vendorCars) {
            if (selectedCarDeviceId.equals(vendorCar.getDeviceId())) {
                vendorCarId = String.valueOf(vendorCar.getCarId());
                break;
            }
        }
        String vendorChauffeurId = "";
        // The car check comes first, so when neither spinner is set the user sees only the car
        // message.
        if (inputChauffeur.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select a chauffeur to map", Toast.LENGTH_SHORT).show();
            return;
        }
        final String selectedChauffeur = String.valueOf(inputChauffeur.getSelectedItem());
        // Matches on the rebuilt "firstName/phone" label. Two chauffeurs with the same name and
        // phone would resolve to the first one in the list.
        for (ChauffeurModel chauffeurModel : chauffeurModels) {
            if (selectedChauffeur.equals(chauffeurModel.getFirstName() + "/" + chauffeurModel.getPhone())) {
                vendorChauffeurId = String.valueOf(chauffeurModel.getVendorChauffeurId());
                break;
            }
        }
        try {
            mLanbeBexFactory.trackEvent("Car/Chauffeur Mapping Screen", "Action", "Mapping");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure want to map the Car and Chauffeur")
                    .setCancelable(true);
            // Copied into final locals so the anonymous dialog listener can capture the ids chosen
            // at click time.
            final String finalCarId = vendorCarId;
            final String finalChauffeurId = vendorChauffeurId;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mLanbeBexFactory.trackEvent("Car/Chauffeur Mapping Screen", "Mapping-Dialog", "Positive");
                    // Only this button starts the request; cancelling the dialog or pressing
                    // Cancel sends nothing.
                    mapCarChauffeur(finalCarId, finalChauffeurId);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mLanbeBexFactory.trackEvent("Car/Chauffeur Mapping Screen", "Mapping-Dialog", "Negative");
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Sends one car and chauffeur pairing to the server when a network is available and refreshes
     * all three lists from the reply. With no network, or a null reply, it shows a Retry dialog
     * that calls this method again with the same ids.
     */
    private void mapCarChauffeur(final String carId, final String chauffeurId) {
        if (LanbeBexNetworkManager.getInstance(getApplicationContext()).isNetworkAvailable()) {
            // Covers a call made before onResume has created the dialog.
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Mapping Car and Chauffeur...");
            mProgressDialog.show();
            // The value named futureTrips is read from the "car_id" preference and sent as the
            // first task argument, before the chosen car and chauffeur ids.
            final String futureTrips = mLanbeBexFactory.getPreferences().getString("car_id", "");
            new UpdateCarChauffeurMappingAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(),
                    new ResponseListener() {
                        @Override
                        public void onResponseReceived(Object responseObject, String requestBodyMethod) {
                            try {
                                // Any exception from dismissing the dialog is swallowed so that
                                // processing of the response still goes ahead.
                                mProgressDialog.dismiss();
                            } catch (final Exception e) {
                            }
                            if (responseObject != null) {
                                final JSONObject responseJson = (JSONObject) responseObject;
                                LanbeBexLogger.getInstance().getLog().info("UpdateCarChauffeurMappingAsyncTask:::Response::" + responseJson);
                                try {
                                    // org.json returns the text "null" for a JSON null, so that
                                    // string is treated the same as having no failure message and
                                    // counts as success.
                                    final String FailureMessage = responseJson.getString("FailureMessage");
                                    if (FailureMessage == null || "null".equals(FailureMessage)) {
                                        // getJSONArray throws JSONException if a key is missing or
                                        // not an array; the outer catch only logs that, and the
                                        // screen keeps its previous state.
                                        final JSONArray jsonArrayCars = responseJson.getJSONArray("UnmappedCars");
                                        final JSONArray jsonArrayChauffeurs = responseJson.getJSONArray("UnmappedChauffeurs");
                                        final JSONArray jsonArrayMappings = responseJson.getJSONArray("AlreadyMappedCars");
                                        final Gson gson = new Gson();
                                        if (jsonArrayCars != null && jsonArrayCars.length() > 0) {
                                            final String carResp = String.valueOf(jsonArrayCars);
                                            final Type carResponseType = new TypeToken<List<VendorCar>>() {
                                            }.getType();
                                            // Gson builds a List<VendorCar> from the array text.
                                            // The TypeToken supplies the generic element type that
                                            // a plain Class cannot carry.
                                            vendorCars = gson.fromJson(carResp, carResponseType);
                                            LanbeBexLogger.getInstance().getLog().info("Car Info::" + String.valueOf(vendorCars));
                                        } else {
                                            // An empty array yields an empty list rather than
                                            // null, so populateChauffeurSpinners counts zero cars
                                            // and shows the empty card.
                                            vendorCars = new ArrayList<>();
                                        }
                                        if (jsonArrayChauffeurs != null && jsonArrayChauffeurs.length() > 0) {
                                            final String chauffeurResp = String.valueOf(jsonArrayChauffeurs);
                                            final Type chauffeurResponseType = new TypeToken<List<ChauffeurModel>>() {
                                            }.getType();
                                            chauffeurModels = gson.fromJson(chauffeurResp, chauffeurResponseType);
                                            LanbeBexLogger.getInstance().getLog().info("Chauffeur Info::" + String.valueOf(chauffeurModels));
                                        } else {
                                            chauffeurModels = new ArrayList<>();
                                        }
                                        if (jsonArrayMappings != null && jsonArrayMappings.length() > 0) {
                                            final String carMappingResp = String.valueOf(jsonArrayMappings);
                                            final Type carMappingResponseType = new TypeToken<List<VendorCarDetails>>() {
                                            }.getType();
                                            final List<VendorCarDetails> newcarMappingModels = gson.fromJson(carMappingResp, carMappingResponseType);
                                            // removeAll with the list itself empties it while
                                            // keeping the same object that the adapter was built
                                            // with.
                                            vendorCarDetails.removeAll(vendorCarDetails);
                                            vendorCarDetails.addAll(newcarMappingModels);
                                            LanbeBexLogger.getInstance().getLog().info("Mapping Info::mapCarChauffeur::" + String.valueOf(vendorCarDetails));
                                        }
                                        // The same populate order as in onCreate: cars are stored
                                        // first because the chauffeur step reads them.
                                        populateCarSpinners(vendorCars);
                                        populateChauffeurSpinners(chauffeurModels);
                                        populateCarList();
                                    } else {
                                        try {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(MappingActivity.this);
                                            // The server's failure text is shown as is; Retry
                                            // sends the same pairing again.
                                            builder.setMessage(FailureMessage)
                                                    .setCancelable(true);
                                            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mapCarChauffeur(carId, chauffeurId);
                                                }
                                            });
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        } catch (final Exception e) {

                                        }
                                    }
                                } catch (final Exception e) {
                                    LanbeBexLogger.getInstance().getLog().info("UpdateCarChauffeurMappingAsyncTask:::Response::Exception::" + e);
                                }
                            } else {
                                try {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MappingActivity.this);
                                    // A null response object is reported with the no-internet
                                    // message, the same dialog used when no network is detected.
                                    builder.setMessage(getString(R.string.no_internet))
                                            .setCancelable(true);
                                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mapCarChauffeur(carId, chauffeurId);
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } catch (final Exception e) {

                                }
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{futureTrips, carId, chauffeurId, ""});
        } else {
            // The no-network branch starts no request; Retry checks the network again through a
            // new call to this method.
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.no_internet))
                        .setCancelable(true);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mapCarChauffeur(carId, chauffeurId);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } catch (final Exception e) {

            }
        }
    }

    /**
     * Fetches fresh car, chauffeur and mapping lists for the given car id and redraws the screen
     * from them. On a failure message or a null response it offers a Retry that repeats the fetch
     * with the same id.
     */
    private void getCarChauffeurList(final String carId) {
        new MappingDetailAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(),
                new ResponseListener() {
                    @Override
                    public void onResponseReceived(Object response, String requestBodyMethod) {
                        try {
                            // Dismissing a dialog that is not showing is harmless here, and the
                            // try keeps any error from stopping the response handling.
                            mProgressDialog.dismiss();
                        } catch (final Exception e) {
                        }
                        if (response != null) {
                            LanbeBexLogger.getInstance().getLog().info(response);
                            try {
                                final JSONObject responseJson = (JSONObject) response;
                                final String FailureMessage = responseJson.getString("FailureMessage");
                                // The same "null" string test as in mapCarChauffeur marks a
                                // successful response.
                                if (FailureMessage == null || "null".equals(FailureMessage)) {
                                    final JSONArray jsonArrayCars = responseJson.getJSONArray("UnmappedCars");
                                    final JSONArray jsonArrayChauffeurs = responseJson.getJSONArray("UnmappedChauffeurs");
                                    final JSONArray jsonArrayMappings = responseJson.getJSONArray("AlreadyMappedCars");
                                    final Gson gson = new Gson();
                                    if (jsonArrayCars != null && jsonArrayCars.length() > 0) {
                                        final String carResp = String.valueOf(jsonArrayCars);
                                        final Type carResponseType = new TypeToken<List<VendorCar>>() {
                                        }.getType();
                                        vendorCars = gson.fromJson(carResp, carResponseType);
                                        LanbeBexLogger.getInstance().getLog().info("Car Info::" + String.valueOf(vendorCars));
                                    } else {
                                        vendorCars = new ArrayList<>();
                                    }
                                    if (jsonArrayChauffeurs != null && jsonArrayChauffeurs.length() > 0) {
                                        final String chauffeurResp = String.valueOf(jsonArrayChauffeurs);
                                        final Type chauffeurResponseType = new TypeToken<List<ChauffeurModel>>() {
                                        }.getType();
                                        chauffeurModels = gson.fromJson(chauffeurResp, chauffeurResponseType);
                                        LanbeBexLogger.getInstance().getLog().info("Chauffeur Info::" + String.valueOf(chauffeurModels));
                                    } else {
                                        chauffeurModels = new ArrayList<>();
                                    }
                                    if (jsonArrayMappings != null && jsonArrayMappings.length() > 0) {
                                        final String carMappingResp = String.valueOf(jsonArrayMappings);
                                        final Type carMappingResponseType = new TypeToken<List<VendorCarDetails>>() {
                                        }.getType();
                                        final List<VendorCarDetails> newcarMappingModels = gson.fromJson(carMappingResp, carMappingResponseType);
                                        vendorCarDetails.removeAll(vendorCarDetails);
                                        vendorCarDetails.addAll(newcarMappingModels);
                                        LanbeBexLogger.getInstance().getLog().info("Mapping Info::mapCarChauffeur::" + String.valueOf(vendorCarDetails));
                                    } else {
                                        // Unlike the branch above, an empty "AlreadyMappedCars"
                                        // array clears the list, so the mapping list is drawn
                                        // empty.
                                        vendorCarDetails.removeAll(vendorCarDetails);
                                    }
                                    // Runs in the same order as after a mapping, so the chauffeur
                                    // step sees the new car list.
                                    populateCarSpinners(vendorCars);
                                    populateChauffeurSpinners(chauffeurModels);
                                    populateCarList();
                                } else {
                                    try {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(MappingActivity.this);
                                        builder.setMessage(FailureMessage)
                                                .setCancelable(true);
                                        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getCarChauffeurList(carId);
                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        // Showing a dialog while the activity is finishing can
                                        // fail because its window is going away, so in that case
                                        // the dialog is built but not shown.
                                        if (!isFinishing()) {
                                            alertDialog.show();
                                        }
                                    } catch (final Exception e) {
                                    }
                                }
                            } catch (final Exception e) {
                                // A JSON or cast error is only printed; the lists and views keep
                                // their previous contents.
                                e.printStackTrace();
                            }
                        } else {
                            // A null response gives both a short toast and a Retry dialog with the
                            // same server-unreachable message.
                            Toast.makeText(MappingActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                            try {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(MappingActivity.this);
                                builder.setMessage(getString(R.string.server_unreachable))
                                        .setCancelable(true);
                                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getCarChauffeurList(carId);
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                if (!isFinishing()) {
                                    alertDialog.show();
                                }
                            } catch (final Exception e) {
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{carId});
    }
}
