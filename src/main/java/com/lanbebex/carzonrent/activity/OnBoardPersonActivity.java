/*
 * Collects a new person's onboarding details (name, contact, city and language, plus a vendor name
 * and relationship manager for vendor onboarding), posts them to the server, saves the accepted
 * profile locally and forwards to the next onboarding screen. onCreate first reads the local
 * OnBoardProfile table, and if a profile is already stored it skips the form and forwards at once
 * with the first row. On submit, submitPersonDetail checks the fields in a fixed order,
 * submitPersonalDetail builds the JSON request and enqueues it, and the Retrofit callback passes
 * the response to onEvent through EventBus. The bus registration only lasts from onResume to
 * onPause, so a response that arrives while paused is kept in mPendingResponse and posted again on
 * the next resume.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.SpinnerAdapter;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.CityInfo;
import com.lanbebex.carzonrent.model.DocumentWisePageCount;
import com.lanbebex.carzonrent.model.MakeModel;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.model.PersonalDetailApiResponse;
import com.lanbebex.carzonrent.model.RelationshipManager;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnBoardPersonActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.firstName)
    EditText firstName;
    @BindView(R.id.lastName)
    EditText lastName;
    @BindView(R.id.vendorName)
    EditText vendorName;
    @BindView(R.id.emailId)
    EditText emailId;
    @BindView(R.id.mobileNumber)
    EditText mobileNumber;
    @BindView(R.id.spinnerCity)
    Spinner spinnerCity;
    @BindView(R.id.spinnerLanguage)
    Spinner spinnerLanguage;
    @BindView(R.id.spinnerRM)
    Spinner spinnerRM;
    /**
     * Labels for the language spinner. submitPersonDetail maps the chosen label back to one of
     * these entries, so the spinner's placeholder at index 0 is never sent.
     */
    private final String[] languageList = {"English", "Hindi", "Kannada", "Tamil", "Telugu", "Marathi"};
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Cities from the launching intent. The city spinner lists their names after one placeholder,
     * so spinner position n shows cityList[n-1].
     */
    private CityInfo[] cityList;
    private MakeModel[] makeModelList;
    /**
     * Managers of the most recently selected city. The city listener replaces them, and
     * submitPersonalDetail reads them to turn the chosen name into an id. Being static, the array
     * is shared by every instance of this screen.
     */
    private static RelationshipManager[] mRelationshipManagers;
    /**
     * Page-count object from the intent, passed on unchanged to whichever screen this one forwards
     * to.
     */
    private static DocumentWisePageCount sPageCount;
    private EventBus mEventBus;
    /**
     * Value of the "user" extra. When it equals ON_BOARD_VENDOR it shows the vendor-name field and
     * the RM spinner, enables the blank-email confirmation, and sends IsVendorChauffeur as false.
     */
    private String onBoardType;
    private static final String ON_BOARD_VENDOR = "on_board_vendor";
    private ProgressDialog mProgressDialog;
    /**
     * Read from the "vendor_login" preference. It decides where Back goes, whether a city is asked
     * for, and which screen follows a saved profile.
     */
    private boolean isVendorUser;
    /**
     * Labels behind the RM spinner. The list always starts with the "Select RM" placeholder and is
     * rebuilt in place on each city change.
     */
    private ArrayList<String> rmList;
    private SpinnerAdapter spinnerRMAdapter;
    private String finalSelectedLanguage;
    /**
     * Language and city of the last submission. They are kept so that onEvent can fill the saved
     * profile once the server answers.
     */
    private CityInfo finalSelectedCityInfo;
    /**
     * A successful response that arrived while this activity was not registered on the bus.
     * onResume posts it and clears it.
     */
    private PersonalDetailApiResponse mPendingResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        isVendorUser = mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false);
        // Vendor users skip the saved-language switch. Everyone else gets the value stored under
        // "languageList" applied before setContentView, ahead of any view inflation.
        if (!isVendorUser) {
            String languageList = "languageList";
            String lastLanguage = mLanbeBexFactory.getPreferences().getString(languageList, null);
            LanbeBexUtility.changeLanguage(mLanbeBexFactory, lastLanguage);
        }
        setContentView(R.layout.personal_detail);
        View scrollView = findViewById(R.id.scrollView);
        scrollView.setBackgroundColor(getResources().getColor(R.color.white_pressed));
        // The soft keyboard stays hidden when the form opens, even though it starts with text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Extras are optional. Without them the city and model lists stay null, and the null check
        // further down closes the screen.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            Parcelable[] cityList = b.getParcelableArray("cityList");
            Parcelable[] parcelableArray = b.getParcelableArray("modelMakeList");
            if (cityList != null) {
                // A Parcelable[] cannot simply be cast to CityInfo[], so Arrays.copyOf copies the
                // items into a typed array of the same length.
                this.cityList = Arrays.copyOf(cityList, cityList.length, CityInfo[].class);
            }
            if (parcelableArray != null) {
                this.makeModelList = Arrays.copyOf(parcelableArray, parcelableArray.length, MakeModel[].class);
            }
            onBoardType = b.getString("user");
            sPageCount = b.getParcelable("page_count");
            // Vendor id stored under "car_id". When it is non-empty it is sent as CarVendorId and
            // also becomes the saved profile's vendor id.
            mVendorId = mLanbeBexFactory.getPreferences().getString("car_id", null);
        }
        try {
            // A stored row means the details were already accepted on an earlier run. The form is
            // skipped and the first row is handed to the next screen.
            List<OnBoardProfile> list = mLanbeBexFactory.getOnBoardProfileDao().queryForAll();
            if (list != null && list.size() > 0) {
                Intent intent;
                Bundle bundle = new Bundle();
                // Only a profile with a positive chauffeur id, opened by a vendor user, goes to
                // OnBoardChauffeurActivity. Every other case goes to OnBoardVendorActivity.
                if (list.get(0).getVendorChauffeurId() > 0 && isVendorUser) {
                    intent = new Intent(OnBoardPersonActivity.this, OnBoardChauffeurActivity.class);
                } else if (list.get(0).getVendorChauffeurId() > 0 && !isVendorUser) {
                    intent = new Intent(OnBoardPersonActivity.this, OnBoardVendorActivity.class);
                } else {
                    intent = new Intent(OnBoardPersonActivity.this, OnBoardVendorActivity.class);
                }
                bundle.putParcelableArray("modelMakeList", makeModelList);
                bundle.putString("user", onBoardType);
                bundle.putParcelable("person", list.get(0));
                bundle.putParcelable("page_count", sPageCount);

                intent.putExtras(bundle);

                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return
                // to this form.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                Runtime.getRuntime().gc();
            }
        } catch (SQLException e) {
            // A database error is only printed, and setup continues to show the form.
            e.printStackTrace();
        }
        LanbeBexLogger.getInstance().getLog().info("cityList:::" + Arrays.toString(cityList));
        // Index 0 is a placeholder label, so a spinner position of 0 means no city was chosen, and
        // submitPersonDetail rejects it.
        ArrayList<String> names = new ArrayList<>();
        names.add("Select a city");
        if (cityList != null) {
            for (CityInfo cityInfo : cityList) {
                names.add(cityInfo.getCityName());
            }
        }
        ArrayList<String> language = new ArrayList<>();
        language.add("Select preferred language");
        language.addAll(Arrays.asList(languageList));
        // Vendor users do not choose a city. The spinner is hidden and their request carries
        // CityId 0.
        if (isVendorUser) {
            spinnerCity.setVisibility(View.GONE);
        } else {
            SpinnerAdapter customAdapter = new SpinnerAdapter(this, names);
            spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
            spinnerCity.setAdapter(customAdapter);
        }
        SpinnerAdapter customAdapter = new SpinnerAdapter(this, language);
        spinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
        spinnerLanguage.setAdapter(customAdapter);

        // Both lists are required. If either is missing, the screen shows an error toast and
        // closes.
        if (cityList == null || makeModelList == null) {
            Toast.makeText(OnBoardPersonActivity.this, "Some error occurred, please try to again", Toast.LENGTH_SHORT).show();
            finish();
            Runtime.getRuntime().gc();
        } else if (onBoardType != null) {
            if (ON_BOARD_VENDOR.equals(onBoardType)) {
                vendorName.setVisibility(View.VISIBLE);
                // The RM spinner holds only its placeholder until a city is picked.
                rmList = new ArrayList<>();
                rmList.add("Select RM");
                spinnerRMAdapter = new SpinnerAdapter(this, rmList);
                spinnerRM = (Spinner) findViewById(R.id.spinnerRM);
                spinnerRM.setAdapter(spinnerRMAdapter);
                spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position > 0) {
                            String selectedCity = String.valueOf(spinnerCity.getSelectedItem());
                            for (CityInfo cityInfo : cityList) {
                                if (cityInfo.getCityName().equals(selectedCity)) {
                                    // removeAll(rmList) empties the list in place. This keeps the
                                    // same list object that was passed to the RM adapter, which
                                    // notifyDataSetChanged then refreshes.
                                    rmList.removeAll(rmList);
                                    rmList.add("Select RM");
                                    mRelationshipManagers = cityInfo.getRelationshipManagers();
                                    for (RelationshipManager relationshipManager : mRelationshipManagers) {
                                        rmList.add(relationshipManager.getRelationshipManagerName());
                                    }
                                    if (spinnerRMAdapter == null) {
                                        spinnerRMAdapter = new SpinnerAdapter(OnBoardPersonActivity.this, rmList);
                                    } else {
                                        spinnerRMAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            rmList.removeAll(rmList);
                            rmList.add("Select RM");
                            if (spinnerRMAdapter == null) {
                                spinnerRMAdapter = new SpinnerAdapter(OnBoardPersonActivity.this, rmList);
                            } else {
                                spinnerRMAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                // Any other onboarding type hides both vendor-only fields. Because the RM spinner
                // is hidden, submitPersonalDetail sends no RelationshipManager.
                vendorName.setVisibility(View.GONE);
                spinnerRM.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here pairs with unregistering in onPause, so onEvent runs only while this
        // screen is in the foreground.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // The field is cleared before posting, so a held response is delivered once. It reaches
        // onEvent because registration has just happened above.
        if (mEventBus != null && mPendingResponse != null) {
            PersonalDetailApiResponse pending = mPendingResponse;
            mPendingResponse = null;
            mEventBus.post(pending);
        }
    }

    @Override
    protected void onPause() {
        // Once unregistered, responses that arrive during the pause are kept in mPendingResponse
        // instead of being posted.
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar up arrow behaves exactly like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        Intent loginActivity;
        // Back never returns to an earlier activity. Non-vendor users restart at LoginActivity and
        // vendor users at VendorHomeActivity, each with the task cleared.
        if (!isVendorUser) {
            loginActivity = new Intent(OnBoardPersonActivity.this, LoginActivity.class);
            loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loginActivity);
            finish();
            Runtime.getRuntime().gc();
        } else {
            loginActivity = new Intent(OnBoardPersonActivity.this, VendorHomeActivity.class);
            loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loginActivity);
            finish();
            Runtime.getRuntime().gc();
        }
    }

    private void dismissProgress() {
        // Exceptions are swallowed, so a dismiss that fails cannot break the response handling
        // that calls this method.
        try {
            mProgressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    private String mVendorId;

    /**
     * Runs when the submit button is tapped. Each check shows a toast and returns at the first
     * failure, in this order: first name, last name, mobile number, city (non-vendor users only),
     * language, vendor name (vendor onboarding only). Email is looked at last.
     */
    @OnClick(R.id.button_submit)
    public void submitPersonDetail() {
        //the check below verifies that user has entered his/her first name.

        boolean status = String.valueOf(firstName.getText()).isEmpty();
        if (status) {
            Toast.makeText(OnBoardPersonActivity.this, "First name is missing", Toast.LENGTH_SHORT).show();
            return;
        }
        //the check below verifies that user has entered his/her last name.
        status = String.valueOf(lastName.getText()).isEmpty();
        if (status) {
            Toast.makeText(OnBoardPersonActivity.this, "Last name is missing", Toast.LENGTH_SHORT).show();
            return;
        }
        // The number is not trimmed before parsing. "98765" passes, while " 98765" or "98a65"
        // makes Long.valueOf throw and shows Invalid mobile number.
        String mobileNumberValue = String.valueOf(mobileNumber.getText());

        if (mobileNumberValue.trim().isEmpty()) {
            mobileNumberValue = "0";
        }
        // This check trims, so a number made only of spaces counts as missing rather than invalid.
        status = String.valueOf(mobileNumber.getText()).trim().isEmpty();
        if (status) {
            Toast.makeText(OnBoardPersonActivity.this, "Mobile number is missing", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Long.valueOf(mobileNumberValue);
        } catch (Exception exp) {
            Toast.makeText(OnBoardPersonActivity.this, "Invalid mobile number", Toast.LENGTH_SHORT).show();
            return;
        }
        status = isVendorUser;
        // Stays null for vendor users. That makes the request carry CityId 0 and gives the saved
        // profile an empty city.
        CityInfo finalSelectedCityInfo = null;
        if (!status) {
            if (spinnerCity.getSelectedItemPosition() == 0) {
                Toast.makeText(OnBoardPersonActivity.this, "Please select a city", Toast.LENGTH_SHORT).show();
                return;
            }
            String selectedCity = String.valueOf(spinnerCity.getSelectedItem());
            // Matches the city by its display name, and the first city with that name wins.
            for (CityInfo cityInfo : cityList) {
                if (selectedCity.equals(cityInfo.getCityName())) {
                    finalSelectedCityInfo = cityInfo;
                    break;
                }
            }
        }
        if (spinnerLanguage.getSelectedItemPosition() == 0) {
            Toast.makeText(OnBoardPersonActivity.this, "Please select a language", Toast.LENGTH_SHORT).show();
            return;
        }
        String selectedLanguage = String.valueOf(spinnerLanguage.getSelectedItem());
        String finalSelectedLanguage = null;
        // Maps the spinner label back to a languageList entry. If none matches, English is used.
        for (String language : languageList) {
            if (selectedLanguage.equals(language)) {
                finalSelectedLanguage = language;
                break;
            }
        }
        if (finalSelectedLanguage == null) {
            finalSelectedLanguage = "English";
        }
        if (ON_BOARD_VENDOR.equals(onBoardType)) {
            boolean isVendor = String.valueOf(vendorName.getText()).isEmpty();
            if (isVendor) {
                Toast.makeText(OnBoardPersonActivity.this, "Vendor name is missing", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A blank email needs confirmation only for vendor onboarding. In every other case
        // submission goes ahead with an empty EmailId.
        boolean isEmail = String.valueOf(emailId.getText()).isEmpty();
        if (isEmail) {
            if (ON_BOARD_VENDOR.equals(onBoardType)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled by Back or by tapping outside, so one of its
                // buttons must be chosen. No only logs and leaves the form open for editing.
                builder.setMessage("Email Id is missing. Do you want to proceed with profile submission").setCancelable(false);
                // These copies exist because both variables are reassigned above, so they are not
                // effectively final and the anonymous listener cannot capture them directly.
                CityInfo finalSelectedCityInfo1 = finalSelectedCityInfo;
                String finalSelectedLanguage1 = finalSelectedLanguage;
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        LanbeBexLogger.getInstance().getLog().info("Yes clicked");
                        emailId.setText("");
                        submitPersonalDetail(finalSelectedCityInfo1, finalSelectedLanguage1);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        LanbeBexLogger.getInstance().getLog().info("No clicked");
                    }
                });
                AlertDialog alert = builder.create();
                // The dialog is skipped when the activity is already finishing.
                if (!isFinishing())
                    alert.show();
            } else {
                submitPersonalDetail(finalSelectedCityInfo, finalSelectedLanguage);
            }
        } else {
            submitPersonalDetail(finalSelectedCityInfo, finalSelectedLanguage);
        }
    }

    /**
     * Resolves the chosen RM to an id, shows the progress dialog, builds the request JSON from the
     * form and enqueues it. The result reaches onEvent either through the bus or later through
     * mPendingResponse.
     */
    private void submitPersonalDetail(CityInfo finalSelectedCityInfo, String finalSelectedLanguage) {
        int rmId = 0;
        // Only the vendor onboarding path shows the RM spinner. The selected label is found in
        // rmList, then the first manager with that name supplies the id. The placeholder "Select
        // RM" matches no manager, so rmId stays 0 and the RelationshipManager field is left out.
        if (spinnerRM.getVisibility() == View.VISIBLE) {
            String selectedRM = String.valueOf(spinnerRM.getSelectedItem());
            for (String name : rmList) {
                if (selectedRM.equals(name)) {
                    if (mRelationshipManagers != null) {
                        for (RelationshipManager relationshipManager : mRelationshipManagers) {
                            if (name.equals(relationshipManager.getRelationshipManagerName())) {
                                rmId = relationshipManager.getRelationshipManagerId();
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        // The dialog is created once and reused across submissions. The message set below replaces
        // the default one set at creation.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        try {
            mProgressDialog.setMessage("Fetching data for onboarding");
            mProgressDialog.show();
        } catch (Exception ignored) {
        }
        try {
            mLanbeBexFactory.trackEvent("Person Onboard", "Person Detail", "Submit");
            JSONObject jsonObject = new JSONObject();
            // IsVendorChauffeur is true for any type other than ON_BOARD_VENDOR, including a null
            // type.
            jsonObject.put("IsVendorChauffeur", !ON_BOARD_VENDOR.equals(onBoardType));
            jsonObject.put("FirstName", String.valueOf(firstName.getText()));
            jsonObject.put("LastName", String.valueOf(lastName.getText()));
            jsonObject.put("VendorName", String.valueOf(vendorName.getText()));
            jsonObject.put("EmailId", String.valueOf(emailId.getText()));
            jsonObject.put("Phone", String.valueOf(mobileNumber.getText()));
            // With no city the value is the number 0; otherwise it is the city id as a string.
            jsonObject.put("CityId", finalSelectedCityInfo == null ? 0 : String.valueOf(finalSelectedCityInfo.getCityid()));
            jsonObject.put("PreferredLanguage", String.valueOf(finalSelectedLanguage));
            if (rmId != 0) {
                String relationshipManager = "RelationshipManager";
                jsonObject.put(relationshipManager, rmId);
            }
            // CarVendorId is sent only when the "car_id" preference held a non-empty value.
            if (mVendorId != null && !"".equals(mVendorId)) {
                String carVendorId = "CarVendorId";
                jsonObject.put(carVendorId, String.valueOf(mVendorId));
            }
            LanbeBexLogger.getInstance().getLog().info("OnBoardPersonActivity::JSON::" + jsonObject);
            // City and language are stored in fields before the call returns, because onEvent
            // reads them to build the saved profile.
            this.finalSelectedCityInfo = finalSelectedCityInfo;
            // The JSON text becomes the request body under a form-urlencoded media type.
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                    String.valueOf(jsonObject));
            Call<PersonalDetailApiResponse> personalDetailApiCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).postPersonalDetail(requestBody);
            this.finalSelectedLanguage = finalSelectedLanguage;
            // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure on
            // the main thread, so they can show toasts directly.
            personalDetailApiCall.enqueue(new Callback<PersonalDetailApiResponse>() {
                @Override
                public void onResponse(Call<PersonalDetailApiResponse> call, Response<PersonalDetailApiResponse> response) {
                    dismissProgress();
                    // While registered, a body goes to onEvent through the bus, and a missing
                    // body, as Retrofit gives for an HTTP error status, shows server_unreachable.
                    // While unregistered, a body is stored for onResume and a missing body is
                    // dropped.
                    if (mEventBus != null) {
                        if (mEventBus.isRegistered(OnBoardPersonActivity.this)) {
                            if (response != null && response.body() != null) {
                                mEventBus.post(response.body());
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();

                                mLanbeBexFactory.trackEvent("API Error", "RegisterNewVendor", getString(R.string.server_unreachable));
                            }
                        } else if (response != null && response.body() != null) {
                            mPendingResponse = response.body();
                        }
                    }
                    Log.d("DDDDD", "onResponse: get called ");
                }

                @Override
                public void onFailure(Call<PersonalDetailApiResponse> call, Throwable t) {
                    dismissProgress();
                    LanbeBexLogger.getInstance().getLog().info("onBoard::Not internet available::");
                    Toast.makeText(OnBoardPersonActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();

                    mLanbeBexFactory.trackEvent("API Error", "RegisterNewVendor", t.getMessage());

                }
            });
        } catch (Exception exp) {
            // A JSON or client-setup error is shown to the user as its exception message.
            exp.printStackTrace();
            Toast.makeText(getApplicationContext(), exp.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Handles the server reply from the bus. A failure message that is non-null and not the
     * literal text "null" is shown and the form stays open. Otherwise the form values are saved as
     * an OnBoardProfile row, which is what makes onCreate skip this form next time, and the user
     * is forwarded.
     */
    @Subscribe
    public void onEvent(PersonalDetailApiResponse personalDetailApiResponse) {
        if (personalDetailApiResponse.getFailureMessage() != null && !"null".equals(personalDetailApiResponse.getFailureMessage())) {
            LanbeBexLogger.getInstance().getLog().info("onBoard::errorMessage::" + personalDetailApiResponse.getFailureMessage());
            Toast.makeText(OnBoardPersonActivity.this, String.valueOf(personalDetailApiResponse.getFailureMessage()), Toast.LENGTH_SHORT).show();
        } else {
            try {
                OnBoardProfile onBoardProfile = new OnBoardProfile();
                onBoardProfile.setFirstName(String.valueOf(firstName.getText()));
                onBoardProfile.setLastName(String.valueOf(lastName.getText()));
                onBoardProfile.setVendorName(String.valueOf(vendorName.getText()));
                onBoardProfile.setEmailID(String.valueOf(emailId.getText()));
                onBoardProfile.setMobileNumber(String.valueOf(mobileNumber.getText()));
                onBoardProfile.setCity(finalSelectedCityInfo == null ? "" : finalSelectedCityInfo.getCityName());
                onBoardProfile.setPreferredLanguage(finalSelectedLanguage == null ? "" : finalSelectedLanguage);
                // The "car_id" preference takes priority over the server's vendor id. A
                // non-numeric value makes parseInt throw, the catch below only prints it, and no
                // navigation happens.
                if (mVendorId != null && !"".equals(mVendorId)) {
                    onBoardProfile.setVendorId(Integer.parseInt(mVendorId));
                } else {
                    onBoardProfile.setVendorId(personalDetailApiResponse.getVendorId());
                    Log.d("DDDDDD", "onEvent: " + personalDetailApiResponse.getVendorId());
                }
                onBoardProfile.setVendorChauffeurId(personalDetailApiResponse.getVendorChauffeurId());
                // The new row is written before navigation, so a later launch of this screen finds
                // it and forwards straight away.
                int intStatus = mLanbeBexFactory.getOnBoardProfileDao().create(onBoardProfile);
                LanbeBexLogger.getInstance().getLog().info("Status::" + intStatus);
                Intent onBoardVendorIntent;
                Bundle bundle = new Bundle();
                // Same routing as in onCreate. A positive chauffeur id with a vendor user opens
                // OnBoardChauffeurActivity, which gets neither the model list nor the onboarding
                // type. The other cases open OnBoardVendorActivity with both.
                if (onBoardProfile.getVendorChauffeurId() > 0 && isVendorUser) {
                    onBoardVendorIntent = new Intent(OnBoardPersonActivity.this, OnBoardChauffeurActivity.class);
                    bundle.putParcelable("person", onBoardProfile);
                } else if (onBoardProfile.getVendorChauffeurId() > 0 && !isVendorUser) {
                    onBoardVendorIntent = new Intent(OnBoardPersonActivity.this, OnBoardVendorActivity.class);
                    bundle.putParcelableArray("modelMakeList", makeModelList);
                    bundle.putString("user", onBoardType);

                } else {
                    onBoardVendorIntent = new Intent(OnBoardPersonActivity.this, OnBoardVendorActivity.class);
                    bundle.putParcelableArray("modelMakeList", makeModelList);
                    bundle.putString("user", onBoardType);
                }
                Log.d("DDDDDD", "onEvent: " + personalDetailApiResponse.getVendorId());
                // person and page_count are added for every destination.
                bundle.putParcelable("person", onBoardProfile);
                bundle.putParcelable("page_count", sPageCount);
                onBoardVendorIntent.putExtras(bundle);
                // The task is cleared so Back from the next screen cannot reopen this submitted
                // form.
                onBoardVendorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                onBoardVendorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                onBoardVendorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Toast.makeText(OnBoardPersonActivity.this, "Personal details submitted successfully", Toast.LENGTH_SHORT).show();
                startActivity(onBoardVendorIntent);
                finish();
                Runtime.getRuntime().gc();
            } catch (Exception e) {
                // A database or parsing error is only printed, and the screen stays on the form.
                e.printStackTrace();
            }
        }
    }
}
