/*
 * Runs the car onboarding screen. It shows five document cards (registration, insurance, permit,
 * fitness, car photo), collects each card's details in a dialog, posts them through
 * OnBoardCarAsyncTask, then lets the user take or pick a photo and uploads it through
 * UploadDocumentAsyncTask. Progress is kept in a single OnBoardCar row read through an ORMLite
 * Dao, and onResume calls updateUI, which reads that row to decide which cards and Add buttons
 * appear and whether onboarding is finished. A form submit must succeed before its photo step,
 * because the success callback stores the car id in sVendorCarId and then opens the camera/gallery
 * chooser. The chosen document type and the camera file path travel through shared preferences
 * between launchOption, onActivityResult and saveEntry, and locally saved images are reopened in
 * ImageActivity.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.CustomToast;
import com.lanbebex.carzonrent.adapter.SpinnerAdapter;
import com.lanbebex.carzonrent.aynctask.OnBoardCarAsyncTask;
import com.lanbebex.carzonrent.aynctask.UploadDocumentAsyncTask;
import com.lanbebex.carzonrent.listener.DateTimeChangeListener;
import com.lanbebex.carzonrent.listener.DateTimeDismissListener;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.CarModel;
import com.lanbebex.carzonrent.model.DocumentWisePageCount;
import com.lanbebex.carzonrent.model.MakeModel;
import com.lanbebex.carzonrent.model.OnBoardCar;
import com.lanbebex.carzonrent.model.OnBoardImage;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.DateUtils;
import com.lanbebex.carzonrent.util.ImageCacheManager;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.DateTimePickerDialog;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

/**
 * Activity that allows user to add different car documents like RC Details, Insurance details and car images.
 */
public class OnBoardCarActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds whichever dialog was created last, either a form dialog from onClick or the
     * camera/gallery chooser from launchOption. callOnBoard and the chooser buttons dismiss
     * through this field, so it must point at the dialog currently on screen when they run.
     */
    private AlertDialog dialog = null;
    /**
     * Date label of the form dialog opened most recently. Each form reassigns it, the picker
     * writes into it, and its tag carries the picked instant in epoch milliseconds, which the
     * submit methods send.
     */
    private TextView mPickupDateTimeText;
    /**
     * Starting value for the date picker; it is reset to now whenever a form opens and replaced by
     * the calendar the user picks.
     */
    private Calendar mSelectedCalendar;
    /**
     * Document type codes used as the documentType argument of callOnBoard, the value stored under
     * document_type in preferences, the documentType extra for ImageActivity and the cases in the
     * switches of callOnBoard and onActivityResult.
     */
    private static final int RC = 1, INSURANCE = 2, PERMIT = 3, FITNESS = 4, IMAGE = 5;
    /**
     * Page number given to every image that saveEntry records locally.
     */
    private static final int FIRST_PAGE = 1;
    /**
     * Makes offered in the RC form. The make spinner and rcSubmit both find entries here by
     * display name, and the array is forwarded to the next onboarding screen.
     */
    private static MakeModel[] makeModelList;
    /**
     * These static fields outlive a single instance. onCreate replaces them only when the
     * launching intent carries extras, so a later launch without extras keeps the previous values.
     */
    private static OnBoardProfile sOnBoardProfile;
    private static DocumentWisePageCount sPageCount;
    /**
     * sVendorCarId is the car id taken from the stored row in updateUI or from the RC response,
     * and it is sent with every later submit and upload. onBoardType is compared with
     * ON_BOARD_VENDOR in callOnBoard.
     */
    private static String sVendorCarId, onBoardType;
    private Spinner carMakeSpinner, carModelSpinner;
    /**
     * Backing list of the model spinner. It always starts with a placeholder at index 0, which
     * rcSubmit treats as no model chosen.
     */
    private ArrayList<String> carModelArrayList = new ArrayList<>();
    private SpinnerAdapter carModelSpinnerAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Fuel choice from the RC form radio group: 0 means nothing picked and blocks submission, 1 is
     * petrol, 2 is diesel, and 3 is any other checked id. rcSubmit sends it as text in the tag3
     * slot of callOnBoard.
     */
    private int fuelType = 0;
    /**
     * Read once in onCreate. It decides language handling, where back leads, and what happens when
     * every document is Completed.
     */
    private boolean isVendorUser;
    /**
     * callOnBoard compares the user extra with this text to set the last constructor flag of
     * OnBoardCarAsyncTask.
     */
    private static final String ON_BOARD_VENDOR = "on_board_vendor";

    /**
     * Source of preferences, the OnBoardCar Dao, the image cache, service URLs and event tracking
     * for the whole screen.
     */
    private LanbeBexFactory mLanbeBexFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast only succeeds when the application object is a LanbeBexFactory; otherwise it
        // throws here, before anything else is set up.
        mLanbeBexFactory = (LanbeBexFactory) getApplication();

        // Only non-vendor users get the stored language applied, and this happens before the
        // layout is inflated.
        isVendorUser = mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false);
        if (!isVendorUser) {
            String language = mLanbeBexFactory.getPreferences().getString("language", null);
            LanbeBexUtility.changeLanguage(mLanbeBexFactory, language);
        }

        setContentView(R.layout.upload_car_document);

        findViewById(R.id.scrollView).setBackgroundColor(getResources().getColor(R.color.white_pressed));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getParcelableArray returns a Parcelable[], which cannot be cast directly to
            // MakeModel[]. Arrays.copyOf with the target class builds a typed array holding the
            // same elements.
            Parcelable[] parcelables = bundle.getParcelableArray("modelMakeList");
            if (parcelables != null)
                makeModelList = Arrays.copyOf(parcelables, parcelables.length, MakeModel[].class);
            // The profile must be present. callOnBoard reads its vendor id for every request, and
            // the completion path reads its chauffeur id to choose the next screen.
            sOnBoardProfile = bundle.getParcelable("person");
            onBoardType = bundle.getString("user");
            // Page counts are passed on unchanged to ImageActivity and to the next onboarding
            // screen.
            sPageCount = bundle.getParcelable("page_count");
        }

        // The up arrow enabled here is handled in onOptionsItemSelected, which routes it to
        // onBackPressed.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Each document card has an Add button that opens its form dialog and a state label that
        // can open the image step. The car photo card has only the label, because it has no form.
        findViewById(R.id.vehicleRCAdd).setOnClickListener(this);
        findViewById(R.id.vehicleRCState).setOnClickListener(this);

        findViewById(R.id.vehicleInsuranceAdd).setOnClickListener(this);
        findViewById(R.id.vehicleInsuraneState).setOnClickListener(this);

        findViewById(R.id.vehiclePermitAdd).setOnClickListener(this);
        findViewById(R.id.vehiclePermitState).setOnClickListener(this);

        findViewById(R.id.fitnessAdd).setOnClickListener(this);
        findViewById(R.id.fitnessState).setOnClickListener(this);

        findViewById(R.id.carPhotoState).setOnClickListener(this);

    }

    /**
     * Back never returns to the previous screen. It starts the login screen for non-vendors or the
     * vendor home for vendors, clearing the task so this screen and everything under it are
     * removed.
     */
    @Override
    public void onBackPressed() {
        if (!isVendorUser) {
            Intent intent = new Intent(OnBoardCarActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            // Only a request for garbage collection; the runtime decides whether to act on it.
            Runtime.getRuntime().gc();
        } else {
            Intent intent = new Intent(OnBoardCarActivity.this, VendorHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Dispatches card taps. Add buttons inflate a form into a new AlertDialog kept in the dialog
     * field. State labels track an event and, when the label reads Document upload pending, show
     * saved images or the photo chooser through launchImageActivity.
     */
    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnBoardCarActivity.this);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (view.getId()) {
            case R.id.vehicleRCAdd:
                mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle RC Dialog", "Popup");
                // The RC form gathers the registration number, RC date, make, model and fuel type,
                // and rcSubmit validates all of them before sending.
                View rcView = inflater.inflate(R.layout.vehicle_rc, null);
                builder.setView(rcView);
                final EditText registrationNumber = rcView.findViewById(R.id.inputRegistrationNumber);
                ImageView calendar = rcView.findViewById(R.id.pick_up_date_time_calendar);
                mPickupDateTimeText = rcView.findViewById(R.id.dateTime);
                RadioGroup mRadioGroup = rcView.findViewById(R.id.radioGroup);
                fuelType = 0;
                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Any checked id other than petrol and diesel, including -1 after the
                        // selection is cleared, maps to 3.
                        if (i == R.id.petrol)
                            fuelType = 1;
                        else if (i == R.id.diesel)
                            fuelType = 2;
                        else
                            fuelType = 3;
                    }
                });
                // Each form resets the picker's starting point to now; the value picked is kept
                // only in the label's tag.
                mSelectedCalendar = Calendar.getInstance();
                calendar.setOnClickListener(mOnClickPickUpTimeListener);

                // Make items are the placeholder at index 0 followed by the makes in makeModelList
                // order, so spinner position i matches makeModelList index i-1.
                ArrayList<String> modelMakeList = new ArrayList<>();
                modelMakeList.add("Select car make");
                for (MakeModel aMakeModelList : makeModelList) {
                    modelMakeList.add(aMakeModelList.getCarMake());
                }

                // Calling removeAll with the list itself empties it. The placeholder is added back
                // so position 0 is never a real model.
                carModelArrayList.removeAll(carModelArrayList);
                carModelArrayList.add("Select car model");

                carModelSpinnerAdapter = new SpinnerAdapter(this, carModelArrayList);
                carModelSpinner = rcView.findViewById(R.id.inputCarModel);
                carModelSpinner.setAdapter(carModelSpinnerAdapter);

                SpinnerAdapter carMakeSpinnerAdapter = new SpinnerAdapter(this, modelMakeList);
                carMakeSpinner = rcView.findViewById(R.id.inputCarMake);
                carMakeSpinner.setAdapter(carMakeSpinnerAdapter);
                carMakeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i > 0) {
                            // The selected text, not the index, is matched against getCarMake. If
                            // two makes share a name, both rebuild the list in turn and the later
                            // one's models remain.
                            String carMakeType = String.valueOf(carMakeSpinner.getSelectedItem());
                            for (MakeModel aMakeModelList : makeModelList) {
                                if (carMakeType.equals(aMakeModelList.getCarMake())) {
                                    carModelArrayList.removeAll(carModelArrayList);
                                    carModelArrayList.add("Select car model");
                                    for (CarModel carModel : aMakeModelList.getCarModels()) {
                                        carModelArrayList.add(carModel.getCarModelName());
                                    }
                                    // A new adapter is set instead of notifying the old one, and
                                    // this also moves the model selection back to the placeholder.
                                    carModelSpinnerAdapter = new SpinnerAdapter(OnBoardCarActivity.this, carModelArrayList);
                                    carModelSpinner.setAdapter(carModelSpinnerAdapter);
                                }
                            }
                        } else {
                            carModelArrayList.removeAll(carModelArrayList);
                            carModelArrayList.add("Select car model");
                            carModelSpinnerAdapter = new SpinnerAdapter(OnBoardCarActivity.this, carModelArrayList);
                            carModelSpinner.setAdapter(carModelSpinnerAdapter);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                Button rcSubmit = rcView.findViewById(R.id.vehicleRCSubmit);
                rcSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The registration number is sent exactly as typed, with no trimming, and
                        // only an empty value is rejected.
                        rcSubmit(String.valueOf(registrationNumber.getText()), fuelType);
                    }
                });
                // The dialog is stored before it is shown, so callOnBoard can dismiss it after a
                // successful save. It is not shown while the activity is finishing, because
                // showing a dialog on a finishing window can fail.
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing())
                    dialog.show();

                break;
            case R.id.vehicleRCState:
                mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle RC Document", "Click");
                // The label's text is the state. Only the exact text Document upload pending opens
                // images, so a label reading Pending or Completed only records the tracking event.
                String rcState = String.valueOf(((TextView) findViewById(R.id.vehicleRCState)).getText());
                if ("Document upload pending".equals(rcState)) {
                    launchImageActivity(RC, RentMeterEnums.ImageType.CAR_RC);
                }
                break;
            case R.id.vehicleInsuranceAdd:
                mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle Insurance Dialog", "Popup");
                // The insurance form takes only an expiry date through the shared picker label;
                // insuranceSubmit sends it in the tag1 slot.
                View insuranceView = inflater.inflate(R.layout.vehicle_insurance, null);
                builder.setView(insuranceView);

                ImageView insuranceCalendar = insuranceView.findViewById(R.id.pick_up_date_time_calendar);
                mPickupDateTimeText = insuranceView.findViewById(R.id.dateTime);
                mSelectedCalendar = Calendar.getInstance();
                insuranceCalendar.setOnClickListener(mOnClickPickUpTimeListener);

                Button insuranceSubmit = insuranceView.findViewById(R.id.vehicleInsuranceSubmit);
                insuranceSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        insuranceSubmit();
                    }
                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing())
                    dialog.show();

                break;
            case R.id.vehicleInsuraneState:
                mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle Insurance Document", "Click");
                String insuranceState = String.valueOf(((TextView) findViewById(R.id.vehicleInsuraneState)).getText());
                if ("Document upload pending".equals(insuranceState)) {
                    launchImageActivity(INSURANCE, RentMeterEnums.ImageType.CAR_INSURANCE);
                }
                break;
            case R.id.vehiclePermitAdd:
                mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle Permit Dialog", "Popup");
                // The permit form takes only a date, which permitSubmit sends in the tag2 slot.
                View permitView = inflater.inflate(R.layout.vehicle_permit, null);
                builder.setView(permitView);

                ImageView permitCalendar = permitView.findViewById(R.id.pick_up_date_time_calendar);
                mPickupDateTimeText = permitView.findViewById(R.id.dateTime);
                mSelectedCalendar = Calendar.getInstance();
                permitCalendar.setOnClickListener(mOnClickPickUpTimeListener);

                Button permitSubmit = permitView.findViewById(R.id.vehiclePermitSubmit);
                permitSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        permitSubmit();
                    }
                });

                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing())
                    dialog.show();

                break;
            case R.id.vehiclePermitState:
                mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle Permit Document", "Click");
                String permitState = String.valueOf(((TextView) findViewById(R.id.vehiclePermitState)).getText());
                if ("Document upload pending".equals(permitState)) {
                    launchImageActivity(PERMIT, RentMeterEnums.ImageType.CAR_PERMIT);
                }
                break;
            case R.id.fitnessAdd:
                mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle Fitness Dialog", "Popup");
                // The fitness form takes only an expiry date, which fitnessSubmit sends in the
                // fitnessDate slot.
                View fitnessView = inflater.inflate(R.layout.vehicle_fitness, null);
                builder.setView(fitnessView);

                ImageView fitnessCalendar = fitnessView.findViewById(R.id.pick_up_date_time_calendar);
                mPickupDateTimeText = fitnessView.findViewById(R.id.dateTime);
                mSelectedCalendar = Calendar.getInstance();
                fitnessCalendar.setOnClickListener(mOnClickPickUpTimeListener);

                Button fitnessSubmit = fitnessView.findViewById(R.id.vehicleFitnessSubmit);
                fitnessSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fitnessSubmit();
                    }
                });

                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing())
                    dialog.show();

                break;
            case R.id.fitnessState:
                mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle Fitness Document", "Click");
                String fitnessState = String.valueOf(((TextView) findViewById(R.id.fitnessState)).getText());
                if ("Document upload pending".equals(fitnessState)) {
                    launchImageActivity(FITNESS, RentMeterEnums.ImageType.CAR_FITNESS);
                }
                break;
            // The car photo has no form, so a pending label goes straight to the image step with
            // the IMAGE type.
            case R.id.carPhotoState:
                mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle Image Document", "Click");
                String carPhoto = String.valueOf(((TextView) findViewById(R.id.carPhotoState)).getText());
                if ("Document upload pending".equals(carPhoto)) {
                    launchImageActivity(IMAGE, RentMeterEnums.ImageType.CAR_IMAGE);
                }
                break;
        }
    }

    /**
     * Rebuilds the cards from the first stored OnBoardCar row. States are checked in the order RC,
     * insurance, permit, fitness, photo. Each Completed state hides its Add button, and the first
     * state that is not Completed stops the cascade. If RC is not Completed, only the RC card
     * shows. Otherwise all five cards show and are filled, unless all five are Completed, in which
     * case onboarding ends and the screen closes.
     */
    private void updateUI() {
        Dao<OnBoardCar, Integer> onBoardCarDao;
        List<OnBoardCar> onBoardCarList = null;
        try {
            onBoardCarDao = mLanbeBexFactory.getOnBoardCarDao();
            // A failed query is logged, and the screen is then drawn as for an empty table, with
            // only the RC card.
            onBoardCarList = onBoardCarDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (onBoardCarList != null && onBoardCarList.size() != 0) {
            // The stored row supplies the car id used by later submits, cached image lookups and
            // uploads.
            sVendorCarId = String.valueOf(onBoardCarList.get(0).getVendorCarId());
            // Example: RC is Completed and insurance is Document upload pending. The RC Add button
            // is hidden, the cascade stops at insurance, all five cards are shown, and
            // setVehicleInsuranceCard then hides the insurance Add button because its state is not
            // Pending.
            if (onBoardCarList.get(0).getVehicleRCState() != null && "Completed".equals(onBoardCarList.get(0).getVehicleRCState())) {
                findViewById(R.id.vehicleRCAdd).setVisibility(View.GONE);
                if (onBoardCarList.get(0).getVehicleInsuranceState() != null && "Completed".equals(onBoardCarList.get(0).getVehicleInsuranceState())) {
                    findViewById(R.id.vehicleInsuranceAdd).setVisibility(View.GONE);
                    if (onBoardCarList.get(0).getVehiclePermitState() != null && "Completed".equals(onBoardCarList.get(0).getVehiclePermitState())) {
                        findViewById(R.id.vehiclePermitAdd).setVisibility(View.GONE);
                        if (onBoardCarList.get(0).getFitnessState() != null && "Completed".equals(onBoardCarList.get(0).getFitnessState())) {
                            findViewById(R.id.fitnessAdd).setVisibility(View.GONE);
                            if (onBoardCarList.get(0).getCarPhotoState() != null && "Completed".equals(onBoardCarList.get(0).getCarPhotoState())) {
                                // All five are Completed. Non-vendors move to the chauffeur screen
                                // when the profile's chauffeur id is above 0, otherwise to the
                                // vendor screen, and receive the same extras this screen got.
                                // Vendors see a success toast instead.
                                if (!isVendorUser) {
                                    Intent intent;
                                    if (sOnBoardProfile.getVendorChauffeurId() > 0)
                                        intent = new Intent(OnBoardCarActivity.this, OnBoardChauffeurActivity.class);
                                    else
                                        intent = new Intent(OnBoardCarActivity.this, OnBoardVendorActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArray("modelMakeList", makeModelList);
                                    bundle.putParcelable("person", sOnBoardProfile);
                                    bundle.putParcelable("page_count", sPageCount);
                                    intent.putExtras(bundle);

                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                } else {
                                    CustomToast customToast = new CustomToast(this);
                                    customToast.Success("Car onboard is successfully done", Gravity.CENTER, Toast.LENGTH_LONG);
                                    try {
                                        // The first row is queried again and deleted, so the next
                                        // onboarding begins with an empty table and only the RC
                                        // card.
                                        Dao<OnBoardCar, Integer> onBoardCarDao1 = mLanbeBexFactory.getOnBoardCarDao();
                                        if (onBoardCarDao1 != null) {
                                            List<OnBoardCar> onBoardCars = onBoardCarDao1.queryForAll();
                                            if (onBoardCars.size() > 0)
                                                onBoardCarDao1.delete(onBoardCars.get(0));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reached in both the vendor and the non-vendor branch, so the
                                // screen closes whenever every document is Completed.
                                finish();
                                Runtime.getRuntime().gc();
                            } else {
                                // Some later document is not Completed, so all cards are shown and
                                // refreshed; each set...Card method hides its own Add button once
                                // its state is neither null nor Pending. The same steps repeat in
                                // the branches below.
                                findViewById(R.id.vehicleRCCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.vehicleInsuranceCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.vehiclePermitCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.fitnessCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.carPhotoCard).setVisibility(View.VISIBLE);

                                setVehicleRCCard(onBoardCarList.get(0));
                                setVehicleInsuranceCard(onBoardCarList.get(0));
                                setVehiclePermitCard(onBoardCarList.get(0));
                                setVehicleFitnessCard(onBoardCarList.get(0));
                                setVehicleCarCard(onBoardCarList.get(0));
                            }
                        } else {
                            findViewById(R.id.vehicleRCCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.vehicleInsuranceCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.vehiclePermitCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.fitnessCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.carPhotoCard).setVisibility(View.VISIBLE);

                            setVehicleRCCard(onBoardCarList.get(0));
                            setVehicleInsuranceCard(onBoardCarList.get(0));
                            setVehiclePermitCard(onBoardCarList.get(0));
                            setVehicleFitnessCard(onBoardCarList.get(0));
                            setVehicleCarCard(onBoardCarList.get(0));
                        }
                    } else {
                        findViewById(R.id.vehicleRCCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.vehicleInsuranceCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.vehiclePermitCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.fitnessCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.carPhotoCard).setVisibility(View.VISIBLE);

                        setVehicleRCCard(onBoardCarList.get(0));
                        setVehicleInsuranceCard(onBoardCarList.get(0));
                        setVehiclePermitCard(onBoardCarList.get(0));
                        setVehicleFitnessCard(onBoardCarList.get(0));
                        setVehicleCarCard(onBoardCarList.get(0));
                    }
                } else {
                    findViewById(R.id.vehicleRCCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.vehicleInsuranceCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.vehiclePermitCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.fitnessCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.carPhotoCard).setVisibility(View.VISIBLE);

                    setVehicleRCCard(onBoardCarList.get(0));
                    setVehicleInsuranceCard(onBoardCarList.get(0));
                    setVehiclePermitCard(onBoardCarList.get(0));
                    setVehicleFitnessCard(onBoardCarList.get(0));
                    setVehicleCarCard(onBoardCarList.get(0));
                }
            } else {
                // RC is not Completed, so only the RC card is shown and the later documents cannot
                // be entered yet.
                findViewById(R.id.vehicleRCCard).setVisibility(View.VISIBLE);
                findViewById(R.id.vehicleInsuranceCard).setVisibility(View.GONE);
                findViewById(R.id.vehiclePermitCard).setVisibility(View.GONE);
                findViewById(R.id.fitnessCard).setVisibility(View.GONE);
                findViewById(R.id.carPhotoCard).setVisibility(View.GONE);

                setVehicleRCCard(onBoardCarList.get(0));
            }
        } else {
            // With no stored row, a blank OnBoardCar fills the RC card with Not filled and Pending
            // labels and leaves Add visible.
            findViewById(R.id.vehicleRCCard).setVisibility(View.VISIBLE);
            findViewById(R.id.vehicleInsuranceCard).setVisibility(View.GONE);
            findViewById(R.id.vehiclePermitCard).setVisibility(View.GONE);
            findViewById(R.id.fitnessCard).setVisibility(View.GONE);
            findViewById(R.id.carPhotoCard).setVisibility(View.GONE);

            setVehicleRCCard(new OnBoardCar());
        }
    }

    @Override
    protected void onResume() {
        // Refreshing here redraws the cards from the stored row after returning from
        // ImageActivity, the camera or the gallery.
        super.onResume();

        updateUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike the other cards, a null state shows Document upload pending rather than Pending, so
     * the photo label can be tapped as soon as its card appears.
     */
    private void setVehicleCarCard(OnBoardCar onBoardCar) {
        TextView carPhotoState = findViewById(R.id.carPhotoState);
        carPhotoState.setText(onBoardCar.getCarPhotoState() == null ? "Document upload pending" : onBoardCar.getCarPhotoState());

    }

    /**
     * The expiry date is stored as epoch-millisecond text and shown through convertDate. Add is
     * hidden once the state is anything other than null or Pending.
     */
    private void setVehicleFitnessCard(OnBoardCar onBoardCar) {
        TextView fitnessDate = findViewById(R.id.fitnessExpiryDate);
        fitnessDate.setText(onBoardCar.getFitnessExpiryDate() == null ? "Not filled" : "" + convertDate(onBoardCar.getFitnessExpiryDate()));

        TextView fitnessState = findViewById(R.id.fitnessState);
        fitnessState.setText(onBoardCar.getFitnessState() == null ? "Pending" : onBoardCar.getFitnessState());

        if (onBoardCar.getFitnessState() != null && !"Pending".equals(onBoardCar.getFitnessState()))
            findViewById(R.id.fitnessAdd).setVisibility(View.GONE);

    }

    /**
     * Same pattern as the fitness card: the permit date text is formatted when present, and Add is
     * hidden once the state leaves Pending.
     */
    private void setVehiclePermitCard(OnBoardCar onBoardCar) {
        TextView permitDate = findViewById(R.id.vehiclePermitDate);
        permitDate.setText(onBoardCar.getPermitDate() == null ? "Not filled" : "" + convertDate(onBoardCar.getPermitDate()));

        TextView permitState = findViewById(R.id.vehiclePermitState);
        permitState.setText(onBoardCar.getVehiclePermitState() == null ? "Pending" : onBoardCar.getVehiclePermitState());

        if (onBoardCar.getVehiclePermitState() != null && !"Pending".equals(onBoardCar.getVehiclePermitState()))
            findViewById(R.id.vehiclePermitAdd).setVisibility(View.GONE);

    }

    /**
     * Same pattern for insurance: the expiry date is shown as dd/MM/yyyy or Not filled, and Add is
     * hidden for any state other than null or Pending.
     */
    private void setVehicleInsuranceCard(OnBoardCar onBoardCar) {
        TextView insuranceDate = findViewById(R.id.vehicleInsuraneDate);
        insuranceDate.setText(onBoardCar.getInsuranceExpiryDate() == null ? "Not filled" : "" + convertDate(onBoardCar.getInsuranceExpiryDate()));

        TextView insuranceState = findViewById(R.id.vehicleInsuraneState);
        insuranceState.setText(onBoardCar.getVehicleInsuranceState() == null ? "Pending" : onBoardCar.getVehicleInsuranceState());

        if (onBoardCar.getVehicleInsuranceState() != null && !"Pending".equals(onBoardCar.getVehicleInsuranceState()))
            findViewById(R.id.vehicleInsuranceAdd).setVisibility(View.GONE);

    }

    /**
     * Fills the RC card. With a blank OnBoardCar every field reads Not filled and the state reads
     * Pending, so the Add button stays visible.
     */
    private void setVehicleRCCard(OnBoardCar onBoardCar) {
        TextView carMake = findViewById(R.id.carMake);
        carMake.setText(onBoardCar.getCarMake() == null ? "Not filled" : onBoardCar.getCarMake());

        TextView carModel = findViewById(R.id.carModel);
        carModel.setText(onBoardCar.getCarModel() == null ? "Not filled" : onBoardCar.getCarModel());

        TextView registrationNumber = findViewById(R.id.registrationNumber);
        registrationNumber.setText(onBoardCar.getRegistrationNUmber() == null ? "Not filled" : onBoardCar.getRegistrationNUmber());

        TextView registrationDate = findViewById(R.id.rcDate);
        registrationDate.setText(onBoardCar.getRcDate() != null ? convertDate(onBoardCar.getRcDate()) : "Not filled");

        TextView registrationCopyState = findViewById(R.id.vehicleRCState);
        registrationCopyState.setText(onBoardCar.getVehicleRCState() == null ? "Pending" : onBoardCar.getVehicleRCState());

        if (onBoardCar.getVehicleRCState() != null && !"Pending".equals(onBoardCar.getVehicleRCState())) {
            findViewById(R.id.vehicleRCAdd).setVisibility(View.GONE);
        }
    }

    /**
     * Parses the stored text as epoch milliseconds and formats the date in the device's zone, the
     * zone of the calendar that picked it. Text that is not a number, including the word null,
     * throws NumberFormatException.
     */
    private String convertDate(String _milliseconds) {
        DateTime date = new DateTime(Long.valueOf(_milliseconds), DateTimeZone.getDefault());
        return date.toString("dd/MM/yyyy");
    }

    /**
     * Looks up cached images for this document type and car id. If any exist, ImageActivity opens
     * with them; otherwise the camera/gallery chooser opens to capture the first page. Nothing
     * happens when the image cache manager is null.
     */
    private void launchImageActivity(int option, RentMeterEnums.ImageType imageType) {
        ImageCacheManager manager = mLanbeBexFactory.getImageCacheManager();
        if (manager != null) {
            List<OnBoardImage> onBoardImageList = manager.getAllImage(imageType.getValue(), sVendorCarId);
            if (onBoardImageList != null && onBoardImageList.size() != 0) {
                // The list is copied into an array because the bundle stores a Parcelable array
                // under onBoardImage.
                OnBoardImage[] onBoardImageArray = new OnBoardImage[onBoardImageList.size()];
                for (int i = 0; i < onBoardImageArray.length; i++)
                    onBoardImageArray[i] = onBoardImageList.get(i);
                LanbeBexLogger.getInstance().getLog().info("onBoardImageArray:::" + Arrays.toString(onBoardImageArray));
                Intent intent = new Intent(OnBoardCarActivity.this, ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArray("onBoardImage", onBoardImageArray);
                bundle.putInt("documentType", option);
                bundle.putParcelable("page_count", sPageCount);
                bundle.putString("title", "Car Documents");
                bundle.putString("identifier", sVendorCarId);
                bundle.putString("subTitle", "Car on-boarding");
                bundle.putString("onBoardType", "CAR_DOCUMENT");
                intent.putExtras(bundle);
                startActivity(intent);
            } else
                launchOption(option);
        }
    }

    /**
     * Shared by every form's calendar icon. It writes into whichever label mPickupDateTimeText
     * points at, which is always the form opened most recently.
     */
    private View.OnClickListener mOnClickPickUpTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(OnBoardCarActivity.this, mSelectedCalendar, new DateTimeChangeListener() {
                @Override
                public void onDateTimeChangeListener(Calendar calendar) {

                    mSelectedCalendar = calendar;
                    mPickupDateTimeText.setText(DateUtils.getLocalDateTimeInString(calendar));
                    // The tag holds the picked instant in milliseconds as a Long. The submits send
                    // String.valueOf of it, so 1700000000000 becomes the text 1700000000000, which
                    // later comes back through convertDate for display.
                    mPickupDateTimeText.setTag(calendar.getTimeInMillis());
                }
            }, new DateTimeDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            if (!isFinishing())
                dateTimePickerDialog.show();
        }
    };

    /**
     * Requires a picked date, then sends the stored car id with the date in the fitnessDate slot
     * and every other slot null.
     */
    private void fitnessSubmit() {
        // The label text is empty until the picker writes into it, so an empty label means no date
        // was chosen.
        if (String.valueOf(mPickupDateTimeText.getText()).trim().length() == 0) {
            Toast.makeText(OnBoardCarActivity.this, "Please select the fitness expiry date", Toast.LENGTH_SHORT).show();
            return;
        }
        mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle Fitness", "Submit");
        callOnBoard(String.valueOf(sVendorCarId), null, null, null, null, null, null, FITNESS, null, String.valueOf(mPickupDateTimeText.getTag()));
    }

    /**
     * Requires a picked date and sends it in the tag2 slot with the stored car id.
     */
    private void permitSubmit() {
        if (String.valueOf(mPickupDateTimeText.getText()).trim().length() == 0) {
            Toast.makeText(OnBoardCarActivity.this, "Please select the permit date", Toast.LENGTH_SHORT).show();
            return;
        }
        mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle Permit", "Submit");
        callOnBoard(String.valueOf(sVendorCarId), null, null, null, null, String.valueOf(mPickupDateTimeText.getTag()), null, PERMIT, null, null);
    }

    /**
     * Requires a picked expiry date and sends it in the tag1 slot with the stored car id; unlike
     * the other submits, it records no tracking event.
     */
    private void insuranceSubmit() {
        if (String.valueOf(mPickupDateTimeText.getText()).trim().length() == 0) {
            Toast.makeText(OnBoardCarActivity.this, "Please select the insurance expiry date", Toast.LENGTH_SHORT).show();
            return;
        }
        callOnBoard(String.valueOf(sVendorCarId), null, null, null, String.valueOf(mPickupDateTimeText.getTag()), null, null, INSURANCE, null, null);
    }

    /**
     * Creates the progress dialog once, as non-cancellable, so the user cannot dismiss it while a
     * request runs. Callers overwrite the message before showing it.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.getting_result));
        }
    }

    /**
     * Validates registration, date, make, model and fuel in that order, showing a toast and
     * stopping at the first failure. The make and model are found by name in makeModelList.
     * vendorCarId is sent as null because the RC response returns the car id.
     */
    private void rcSubmit(String registrationCopy, int fuelType) {
        if (registrationCopy == null || registrationCopy.isEmpty()) {
            Toast.makeText(OnBoardCarActivity.this, "Please enter registration number", Toast.LENGTH_SHORT).show();
            return;
        }
        if (String.valueOf(mPickupDateTimeText.getText()).trim().length() == 0) {
            Toast.makeText(OnBoardCarActivity.this, "Please select the RC date", Toast.LENGTH_SHORT).show();
            return;
        }
        // Position 0 is the placeholder, meaning no make was chosen.
        if (carMakeSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(OnBoardCarActivity.this, "Please select a car make", Toast.LENGTH_SHORT).show();
            return;
        }
        // The first make whose name matches is used, which can differ from the spinner listener
        // when names repeat.
        String carMakeType = String.valueOf(carMakeSpinner.getSelectedItem());
        MakeModel aMakeModelList = null;
        for (MakeModel makeModel : makeModelList) {
            if (carMakeType.equals(makeModel.getCarMake())) {
                aMakeModelList = makeModel;
                break;
            }
        }
        if (carModelSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(OnBoardCarActivity.this, "Please select a car model", Toast.LENGTH_SHORT).show();
            return;
        }
        String carModelType = String.valueOf(carModelSpinner.getSelectedItem());
        if (aMakeModelList != null) {
            // carModel stays null when no model name matches, and callOnBoard then sends a null
            // model id.
            CarModel carModel = null;
            for (CarModel aCarModel : aMakeModelList.getCarModels()) {
                if (carModelType.equals(aCarModel.getCarModelName())) {
                    carModel = aCarModel;
                    break;
                }
            }
            if (fuelType == 0) {
                Toast.makeText(OnBoardCarActivity.this, "Please select fuel type of your vehicle", Toast.LENGTH_SHORT).show();
                return;
            }
            mLanbeBexFactory.trackEvent("Car Onboard", "Vehicle RC", "Submit");
            callOnBoard(null, registrationCopy, carModel, String.valueOf(mPickupDateTimeText.getTag()), null, null, String.valueOf(fuelType), RC, aMakeModelList, null);
        } else
            Toast.makeText(OnBoardCarActivity.this, "Please select a car make", Toast.LENGTH_SHORT).show();

    }

    /**
     * Shared by all forms, with only the slots of the submitted document filled: tag is the RC
     * date, tag1 the insurance expiry, tag2 the permit date, tag3 the fuel type text, and
     * fitnessDate the fitness expiry. The task receives the profile's vendor id first, then
     * vendorCarId, the registration number, the model id and these slots in that order.
     */
    private void callOnBoard(String vendorCarId, String registrationNumber, CarModel carModel, String tag, String tag1, String tag2, String tag3, final int documentType, MakeModel aMakeModelList, String fitnessDate) {
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        try {
            // show can throw when the window is no longer valid; the error is ignored so the
            // request still goes out.
            mProgressDialog.setMessage("Uploading vehicle details");
            mProgressDialog.show();
        } catch (Exception ignored) {
        }

        // The task runs on the thread pool executor, so it does not queue behind other AsyncTasks
        // on the default serial executor. The last constructor argument is true only when the user
        // extra equals on_board_vendor.
        new OnBoardCarAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
            @Override
            public void onResponseReceived(Object result, String _error) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ignored) {
                }
                // A null result only closes the progress dialog; nothing is saved and no message
                // is shown.
                if (result != null) {
                    JSONObject json = (JSONObject) result;
                    LanbeBexLogger.getInstance().getLog().info("OnBoardCarAsyncTask:::Response::" + json);
                    try {
                        // FailureMessage must be present, otherwise getString throws into the
                        // catch. A JSON null reads back as the text null, so both null and the
                        // text null count as success, and any other text is shown as a toast.
                        String failureMessage = json.getString("FailureMessage");
                        if (failureMessage == null || "null".equals(failureMessage)) {
                            OnBoardCar onBoardCar = new OnBoardCar();

                            // Only one OnBoardCar row is kept: the first existing row is updated,
                            // or a new row is created when the table is empty.
                            Dao<OnBoardCar, Integer> onBoardCarDao = mLanbeBexFactory.getOnBoardCarDao();
                            long count = onBoardCarDao.countOf();
                            if (count > 0) {
                                List<OnBoardCar> onBoardCarList = onBoardCarDao.queryForAll();
                                onBoardCar = onBoardCarList.get(0);
                            }
                            int option = 0;
                            // Each type marks its state Document upload pending and stores its
                            // date text. Only RC stores the VendorCarId from the response; later
                            // types keep the id already in the row.
                            switch (documentType) {
                                case RC:
                                    option = RC;
                                    onBoardCar.setVehicleRCState("Document upload pending");
                                    onBoardCar.setCarModel(carModel.getCarModelName());
                                    onBoardCar.setCarMake(aMakeModelList.getCarMake());
                                    // getInt throws if VendorCarId is missing or not numeric,
                                    // which ends in the catch below with nothing saved.
                                    onBoardCar.setVendorCarId(json.getInt("VendorCarId"));
                                    onBoardCar.setRegistrationNUmber(registrationNumber);
                                    onBoardCar.setRcDate(tag);
                                    break;
                                case INSURANCE:
                                    option = INSURANCE;
                                    onBoardCar.setVehicleInsuranceState("Document upload pending");
                                    onBoardCar.setInsuranceExpiryDate(tag1);
                                    break;
                                case PERMIT:
                                    option = PERMIT;
                                    onBoardCar.setVehiclePermitState("Document upload pending");
                                    onBoardCar.setPermitDate(tag2);
                                    break;
                                case FITNESS:
                                    option = FITNESS;
                                    onBoardCar.setFitnessState("Document upload pending");
                                    onBoardCar.setFitnessExpiryDate(fitnessDate);
                                    break;
                                case IMAGE:
                                    option = IMAGE;
                                    onBoardCar.setCarPhotoState("Document upload pending");
                                    break;
                            }
                            // update and create return the number of rows written, so 0 means the
                            // save failed and the user is asked to try again.
                            int update = 0;
                            if (count > 0) {
                                update = onBoardCarDao.update(onBoardCar);
                            } else
                                update = onBoardCarDao.create(onBoardCar);
                            if (update > 0) {
                                // The form dialog is dismissed before launchOption replaces the
                                // dialog field with the chooser; in the reverse order, the chooser
                                // would be dismissed instead.
                                dialog.dismiss();
                                sVendorCarId = String.valueOf(onBoardCar.getVendorCarId());
                                // The four form cards are refreshed directly, while the photo card
                                // is left for updateUI on the next resume.
                                setVehicleRCCard(onBoardCar);
                                setVehicleInsuranceCard(onBoardCar);
                                setVehiclePermitCard(onBoardCar);
                                setVehicleFitnessCard(onBoardCar);

                                // Goes straight to the photo step for the same document type; an
                                // unmatched type leaves option at 0.
                                launchOption(option);
                            } else
                                Toast.makeText(OnBoardCarActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(OnBoardCarActivity.this, failureMessage, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, ON_BOARD_VENDOR.equals(onBoardType))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(sOnBoardProfile.getVendorId()), vendorCarId, registrationNumber, carModel == null ? null : String.valueOf(carModel.getCarModelId()), tag, tag1, tag2, tag3, fitnessDate);
    }

    /**
     * Shows the camera/gallery chooser for one document type. Each button stores the type under
     * document_type for onActivityResult and saveEntry, starts the picker with request code 1 for
     * the camera or 2 for the gallery, and dismisses the chooser through the dialog field.
     */
    private void launchOption(final int documentUploadType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnBoardCarActivity.this);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rcView = inflater.inflate(R.layout.camera_gallery, null);
        builder.setView(rcView);

        Button button = rcView.findViewById(R.id.camera);
        Button galleryButton = rcView.findViewById(R.id.galleryView);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri;
                // The camera writes into this file. Up to KitKat a file URI is passed; later
                // versions get a FileProvider content URI with the authority package name plus
                // .provider, because newer Android rejects file URIs handed to other apps.
                File file = LanbeBexUtility.getOutputMediaFile("Lanbebex");
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                    uri = Uri.fromFile(file);
                else
                    uri = FileProvider.getUriForFile(OnBoardCarActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                mLanbeBexFactory.trackEvent("Car Onboard", "Document Upload Mode", "Camera");
                LanbeBexLogger.getInstance().getLog().info("OnBoardCarActivity:::launchOption::uri::" + file);
                // The file path is kept in preferences because the capture result carries no data
                // when EXTRA_OUTPUT is set, and the path must survive until onActivityResult.
                mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", String.valueOf(file)).apply();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // On Lollipop and below, the read and write grants are added to the intent
                // explicitly so the camera app can write to the content URI.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivityForResult(intent, 1);
                // Stored right after the camera starts; the result is delivered later on the main
                // thread, by which time the value is saved.
                mLanbeBexFactory.getPreferences().edit().putInt("document_type", documentUploadType).apply();
                dialog.dismiss();
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLanbeBexFactory.trackEvent("Car Onboard", "Document Upload Mode", "Gallery");
                Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mLanbeBexFactory.getPreferences().edit().putInt("document_type", documentUploadType).apply();
                startActivityForResult(gallery, 2);
                dialog.dismiss();
            }
        });
        dialog = builder.create();

        if (!isFinishing())
            dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        String imagePath = "";
        String imageName = "CarPhoto";
        // Read from preferences rather than a field, and 0 when never stored, which later falls to
        // the empty name.
        int documentUploadType = mLanbeBexFactory.getPreferences().getInt("document_type", 0);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The saved path is cleared right after it is read, so a later camera result
                    // cannot reuse it.
                    String uri = mLanbeBexFactory.getPreferences().getString("uri_saved_image", null);
                    mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", null).apply();
                    LanbeBexLogger.getInstance().getLog().info("OnBoardCarActivity:::onActivityResult::uri::" + uri);
                    if (uri != null) {
                        // The stored value is a plain file path, so parsing it and taking getPath
                        // returns the same path.
                        file = new File(Uri.parse(uri).getPath());
                        // compressImage returns the path to upload; a null return clears the name.
                        imagePath = LanbeBexUtility.compressImage(getApplicationContext(), file);
                        if (imagePath != null) {
                            LanbeBexLogger.getInstance().getLog().info("Image Size::" + file.length());
                            switch (documentUploadType) {
                                case RC:
                                    imageName = "RegistrationCopy";
                                    break;
                                case INSURANCE:
                                    imageName = "InsuranceCopy";
                                    break;
                                case PERMIT:
                                    imageName = "Permit";
                                    break;
                                case FITNESS:
                                    imageName = "Fitness";
                                    break;
                                case IMAGE:
                                    break;
                                default:
                                    imageName = "";
                                    break;
                            }
                        } else
                            imageName = "";
                    } else
                        imageName = "";
                } else {
                    imageName = "";
                    return;
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        try {
                            // getPath resolves the gallery content URI to a file path. When it
                            // returns null, the name is still set from the type but imagePath
                            // stays empty.
                            String path = LanbeBexUtility.getPath(OnBoardCarActivity.this, selectedImage);
                            if (path != null) {
                                file = new File(path);
                                imagePath = LanbeBexUtility.compressImage(getApplicationContext(), file);
                                LanbeBexLogger.getInstance().getLog().info("Image Size::" + imagePath.length());
                            }
                            switch (documentUploadType) {
                                case RC:
                                    imageName = "RegistrationCopy";
                                    break;
                                case INSURANCE:
                                    imageName = "InsuranceCopy";
                                    break;
                                case PERMIT:
                                    imageName = "Permit";
                                    break;
                                case FITNESS:
                                    imageName = "Fitness";
                                    break;
                                case IMAGE:
                                    break;
                                default:
                                    imageName = "";
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } else
                        imageName = "";
                } else {
                    imageName = "";
                    return;
                }
                break;
            default:
                imageName = "";
                break;
        }
        // The recorded path is the camera file's path or the resolved gallery path, and an empty
        // string when no file was made.
        uploadDocument(imageName, imagePath, file != null ? file.getPath() : "");
    }

    /**
     * Uploads one image for sVendorCarId with the type text CAR_DOCUMENT. The reply is the text
     * true on success, other text when the server refuses, and null when no reply came, which
     * shows the no_internet message.
     */
    private void uploadDocument(String imageName, String imagePath, final String filePath) {
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        mProgressDialog.setMessage("Saving image...");
        mProgressDialog.show();
        try {
            new UploadDocumentAsyncTask(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                @Override
                public void onResponseReceived(Object result, String error) {
                    LanbeBexLogger.getInstance().getLog().info("OnBoardCarActivity::UploadDocumentAsyncTask::Result::" + result);
                    try {
                        mProgressDialog.cancel();
                    } catch (Exception ignored) {
                    }
                    if (result != null) {
                        if ("true".equals(result)) {
                            // The stored row is read before saveEntry runs and counts as finished
                            // only when all five states are non-null and Completed. Non-vendors
                            // then move to the chauffeur or vendor screen as in updateUI, and
                            // every user gets the success toast.
                            List<OnBoardCar> onBoardCarList = null;
                            try {
                                onBoardCarList = mLanbeBexFactory.getOnBoardCarDao().queryForAll();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // Records the local copy and opens ImageActivity before the completion
                            // check, so the image screen opens even on the final upload.
                            saveEntry(filePath);
                            Toast.makeText(OnBoardCarActivity.this, "Image saved", Toast.LENGTH_SHORT).show();
                            if (onBoardCarList != null && onBoardCarList.get(0).getVehiclePermitState() != null && onBoardCarList.get(0).getVehicleInsuranceState() != null && onBoardCarList.get(0).getVehicleRCState() != null && onBoardCarList.get(0).getFitnessState() != null && onBoardCarList.get(0).getCarPhotoState() != null) {
                                if ("Completed".equals(onBoardCarList.get(0).getVehiclePermitState()) && "Completed".equals(onBoardCarList.get(0).getVehicleInsuranceState()) && "Completed".equals(onBoardCarList.get(0).getVehicleRCState()) && "Completed".equals(onBoardCarList.get(0).getFitnessState()) && "Completed".equals(onBoardCarList.get(0).getCarPhotoState())) {
                                    if (!isVendorUser) {
                                        Intent intent;

                                        if (sOnBoardProfile.getVendorChauffeurId() > 0)
                                            intent = new Intent(OnBoardCarActivity.this, OnBoardChauffeurActivity.class);
                                        else
                                            intent = new Intent(OnBoardCarActivity.this, OnBoardVendorActivity.class);

                                        Bundle bundle = new Bundle();
                                        bundle.putParcelableArray("modelMakeList", makeModelList);
                                        bundle.putParcelable("person", sOnBoardProfile);
                                        bundle.putParcelable("page_count", sPageCount);
                                        intent.putExtras(bundle);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                        startActivity(intent);
                                    }
                                    CustomToast customToast = new CustomToast(OnBoardCarActivity.this);
                                    customToast.Success("Car onboard is successfully done", Gravity.CENTER, Toast.LENGTH_LONG);
                                }
                            }
                        } else {
                            Toast.makeText(OnBoardCarActivity.this, "Image not saved. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(OnBoardCarActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sVendorCarId, imageName, "CAR_DOCUMENT", imagePath, "1");
        } catch (Exception e) {
            // If building or starting the task throws, the progress dialog is closed so the screen
            // does not stay blocked.
            try {
                mProgressDialog.cancel();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Records the uploaded file in the local image cache as page 1 of the stored document type for
     * this car, then opens ImageActivity with every cached image of that type. Type 0, when
     * nothing was stored in preferences, saves nothing.
     */
    private void saveEntry(String filePath) {
        try {
            LanbeBexLogger.getInstance().getLog().info("OnBoardCarActivity::saveEntry");
            mLanbeBexFactory.trackEvent("Document Screen", "Action", "Create");
            int documentUploadType = mLanbeBexFactory.getPreferences().getInt("document_type", 0);
            if (documentUploadType > 0) {
                OnBoardImage onBoardImage = new OnBoardImage();
                onBoardImage.setIdentifier(sVendorCarId);
                onBoardImage.setImageType(documentUploadType);
                onBoardImage.setPageNumber(FIRST_PAGE);
                onBoardImage.setUriPath(filePath);
                long count;
                ImageCacheManager manager = mLanbeBexFactory.getImageCacheManager();
                // saveImage returns a count. A count of 0 is logged as not successful, and no
                // screen opens.
                count = manager.saveImage(onBoardImage);

                if (count > 0) {
                    LanbeBexLogger.getInstance().getLog().info("OnBoardCarActivity:::saveEntry::successful");
                    List<OnBoardImage> onBoardImageList = manager.getAllImage(documentUploadType, sVendorCarId);
                    if (onBoardImageList != null && onBoardImageList.size() > 0) {
                        OnBoardImage[] onBoardImageArray = new OnBoardImage[onBoardImageList.size()];
                        for (int i = 0; i < onBoardImageArray.length; i++)
                            onBoardImageArray[i] = onBoardImageList.get(i);
                        LanbeBexLogger.getInstance().getLog().info("onBoardImageArray:::" + Arrays.toString(onBoardImageArray));
                        // Uses the same extras as launchImageActivity, so ImageActivity gets the
                        // same input whether it opens here or from a state label.
                        Intent intent = new Intent(OnBoardCarActivity.this, ImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArray("onBoardImage", onBoardImageArray);
                        bundle.putParcelable("page_count", sPageCount);
                        bundle.putInt("documentType", documentUploadType);
                        bundle.putString("title", "Car Documents");
                        bundle.putString("identifier", sVendorCarId);
                        bundle.putString("onBoardType", "CAR_DOCUMENT");
                        bundle.putString("subTitle", "Car on-boarding");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else
                    LanbeBexLogger.getInstance().getLog().info("OnBoardCarActivity:::saveEntry::not successful");
            }
        } catch (Exception e) {
        }
    }
}
