/*
 * Shows a month's completed duties, either for the signed-in chauffeur or for a car a vendor
 * picks, and lets the user settle a pending balance by cash or QR. onCreate fills a month spinner
 * with the current month and the three before it. It shows a car spinner only when the intent
 * carries a vendor car list. The search button checks both choices, then searchRide(month, year)
 * calls the REST API. A good response is posted on the default EventBus to onEvent, which counts
 * open duties and builds the list adapter; a row click then starts getQr or the cash-amount
 * dialog. All three network calls share one ProgressDialog.
 */
package com.lanbebex.carzonrent.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.DutyHistoryAdapter;
import com.lanbebex.carzonrent.fragment.DialogShowQr;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.CompletedDuties;
import com.lanbebex.carzonrent.model.FinishedDuty;
import com.lanbebex.carzonrent.model.QrModel;
import com.lanbebex.carzonrent.model.UpdateCashPendingPaymentRequest;
import com.lanbebex.carzonrent.model.UpdateCashPendingPaymentResponse;
import com.lanbebex.carzonrent.model.VendorCar;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.CustomDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinishedDutyListActivity extends AppCompatActivity {

    /**
     * Duty list, looked up with findViewById rather than bound; it is hidden whenever an error
     * appears or a new search starts.
     */
    private RecyclerView listView;

    /**
     * Three-letter month labels indexed by Calendar.MONTH (0 = Jan). They build the spinner text,
     * and getMonthValue uses them to parse that text back.
     */
    private static String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    private LanbeBexFactory mLanbeBexFactory;

    @BindView(R.id.monthSelector)
    Spinner monthSelector;

    @BindView(R.id.carSelector)
    Spinner carSelector;

    @BindView(R.id.error_message)
    TextView errorMessage;

    @BindView(R.id.dutyCountsContainer)
    View dutyCountsContainer;

    @BindView(R.id.txtTotalDuties)
    TextView totalDuties;

    @BindView(R.id.txtOpenDuties)
    TextView openDuties;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Registered in onResume and unregistered in onPause. Whether it is registered also decides if
     * a duty response gets delivered.
     */
    private EventBus mEventBus;

    /**
     * Shared by the duty, QR and cash calls and created lazily by initProgressDialog. A search
     * with no car id or status sets it back to null, so every caller rebuilds it when it is null.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Vendor cars from the launching intent. Null means a chauffeur login, which hides the car
     * spinner and takes the car id and status from preferences.
     */
    private List<VendorCar> carList;

    /**
     * Read from the vendor_login preference and used only to choose the vendor or chauffeur
     * endpoint; it is set apart from carList.
     */
    private boolean isVendorUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        isVendorUser = mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false);
        // Only non-vendor users get the language from the language preference; this runs before
        // the layout is set.
        if (!isVendorUser) {
            LanbeBexUtility.changeLanguage(mLanbeBexFactory, mLanbeBexFactory.getPreferences().getString("language", null));
        }
        setContentView(R.layout.activity_ride_history);

        // Null when the extra is absent, and that null is what marks a chauffeur session
        // throughout the class.
        ArrayList<VendorCar> vendorCars = getIntent().getParcelableArrayListExtra("vendor_car_list");
        carList = vendorCars;
        // Binding must come after setContentView so the annotated views exist; setValuesToSpinners
        // below relies on them.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        listView = findViewById(R.id.rideList);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setValuesToSpinners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mEventBus==null) {
            mEventBus = EventBus.getDefault();
        }
        // Registration is repeated on every resume because onPause always unregisters.
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // The same broadcast is sent again in onPause.
        LanbeBexUtility.sendBroadCastToService(this);
        // Runs on every resume but does nothing once the dialog exists.
        initProgressDialog();
    }

    @Override
    protected void onPause() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        LanbeBexUtility.sendBroadCastToService(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            // Not cancelable, so the dialog stays until dismissProgress or a direct dismiss runs.
            mProgressDialog.setCancelable(false);
        }
    }

    @OnClick(R.id.searchRides)
    public void searchRideHistory() {
        // Chauffeur: only a month is needed. Position 0 is the "Select a month" prompt, so any
        // position above 0 is a real month.
        if (carList == null) {
            if (monthSelector.getSelectedItemPosition() > 0) {
                searchRide();
            } else {
                listView.setVisibility(View.GONE);
                displayError("Please select a month");
                Toast.makeText(this, R.string.select_month, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Vendor: both spinners must be past their prompt row. For example, month at 2 and car
            // at 0 gives "Please select a car".
            if (monthSelector.getSelectedItemPosition() == 0 || carSelector.getSelectedItemPosition() == 0) {
                String errorMessage = "";
                listView.setVisibility(View.GONE);
                if (monthSelector.getSelectedItemPosition() == 0 && carSelector.getSelectedItemPosition() == 0) {
                    errorMessage = "Please select both car and month";
                } else if (carSelector.getSelectedItemPosition() == 0) {
                    errorMessage = "Please select a car";
                } else if (monthSelector.getSelectedItemPosition() == 0) {
                    errorMessage = "Please select a month";
                }
                listView.setVisibility(View.GONE);
                displayError(errorMessage);
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                searchRide();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses the spinner text at the dash: "Mar-" plus the year splits into "Mar" and the year,
     * and getMonthValue turns "Mar" into 3.
     */
    public void searchRide() {
        String monthYear = String.valueOf(monthSelector.getSelectedItem());
        String[] monthYearSelected = monthYear.split("-");
        mLanbeBexFactory.trackEvent("Duty History", "Click", "Search Rides");
        // searchRideHistory calls this only after the month position is above 0, so the text has
        // the "Mon-Year" form built by createMonthList.
        searchRide(getMonthValue(monthYearSelected[0]), Integer.parseInt(monthYearSelected[1]));
        // Wrapped in try because the overload sets mProgressDialog to null when no car id or
        // status is found.
        try {
            mProgressDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Labels for the current month and the three before it, newest first. Calendar.add rolls the
     * year over, so in January the list reads Jan, Dec, Nov, Oct, and the last three carry the
     * previous year.
     */
    private List<String> createMonthList() {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.add(Calendar.MONTH, -1);
        Calendar calendar3 = Calendar.getInstance();
        calendar3.add(Calendar.MONTH, -2);
        Calendar calendar4 = Calendar.getInstance();
        calendar4.add(Calendar.MONTH, -3);
        List<String> monthList = new ArrayList<>();
        monthList.add(getMonthForInt(calendar1) + "-" + calendar1.get(Calendar.YEAR));
        monthList.add(getMonthForInt(calendar2) + "-" + calendar2.get(Calendar.YEAR));
        monthList.add(getMonthForInt(calendar3) + "-" + calendar3.get(Calendar.YEAR));
        monthList.add(getMonthForInt(calendar4) + "-" + calendar4.get(Calendar.YEAR));
        return monthList;
    }


    private String getMonthForInt(Calendar calendar) {
        // Calendar.MONTH is 0-based, which matches the index into months.
        int num = calendar.get(Calendar.MONTH);
        return months[num];
    }

    /**
     * The reverse of getMonthForInt, but 1-based: "Jan" gives 1 and "Dec" gives 12. The match
     * ignores case, and an unknown label returns 0.
     */
    private int getMonthValue(String monthYear) {
        for (int i = 0; i < months.length; i++) {
            if (monthYear.equalsIgnoreCase(months[i])) {
                return i + 1;
            }
        }
        return 0;
    }

    private void setValuesToSpinners() {
        List<String> monthList = new ArrayList<>();
        // The prompt sits at index 0, which is why searchRideHistory treats position 0 as no
        // choice.
        monthList.add("Select a month");
        monthList.addAll(createMonthList());
        ArrayAdapter<String> adapterMonth = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, monthList);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        monthSelector.setAdapter(adapterMonth);
        // Car entries are device ids with the prompt first; searchRide later matches the selected
        // text back to a VendorCar by device id.
        if (carList != null) {
            findViewById(R.id.carSelector).setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapterCar;
            List<String> carNumberList = new ArrayList<>();
            if (carList.size() > 0) {
                carNumberList.add(getString(R.string.select_vehicle));
                for (VendorCar vendorCar : carList) {
                    carNumberList.add(vendorCar.getDeviceId());
                }
            } else {
                // With an empty list this is the only entry, at position 0, so searchRideHistory
                // always reports that no car is selected.
                carNumberList.add("No vehicle is found");
            }
            adapterCar = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, carNumberList);
            adapterCar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            carSelector.setAdapter(adapterCar);
        } else {
            findViewById(R.id.carSelector).setVisibility(View.GONE);
        }
    }

    /**
     * Picks the car id and status, then calls the vendor or chauffeur monthly-duty endpoint. The
     * car_id preference is passed as the last argument in both cases.
     */
    private void searchRide(int month, int year) {
        mLanbeBexFactory.trackEvent("Duty History", "Search Ride", "Searching");
        String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String selectedCarId = "";
        String selectedCarStatus = "";
        if (carList != null) {
            // Vendor: take id and status of the car picked in the spinner
            for (VendorCar vendorCar : carList) {
                // Matches on the device id shown in the spinner. If nothing matches, id and status
                // stay empty and no request is made.
                if (vendorCar.getDeviceId().equals(String.valueOf(carSelector.getSelectedItem()))) {
                    selectedCarId = vendorCar.getCarId();
                    selectedCarStatus = String.valueOf(vendorCar.getCarStatus());
                    break;
                }
            }
        } else {
            selectedCarStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
            selectedCarId = carId;
        }
        listView.setVisibility(View.GONE);
        removeError();
        // Needs a non-empty car_id preference and a non-empty chosen status. All ids are parsed
        // with Integer.valueOf, so a non-numeric value throws NumberFormatException.
        if (!"".equals(carId) && !"".equals(selectedCarStatus)) {
            RestApi restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
            Call<CompletedDuties> call;
            if (isVendorUser) {
                call = restApi.getMonthlyDutyForVendor(Integer.valueOf(selectedCarId), Integer.valueOf(selectedCarStatus), month, year, Integer.valueOf(carId));
            } else {
                call = restApi.getMonthlyDutyForChauffeur(Integer.valueOf(selectedCarId), Integer.valueOf(selectedCarStatus), month, year, Integer.valueOf(carId));
            }
            if (mProgressDialog == null) {
                initProgressDialog();
            }
            mProgressDialog.show();
            call.enqueue(new Callback<CompletedDuties>() {
                @Override
                public void onResponse(Call<CompletedDuties> call, Response<CompletedDuties> response) {
                    dismissProgress();
                    // A response that arrives after onPause is dropped because the activity is no
                    // longer registered. Otherwise the body goes through the bus to onEvent on
                    // this same activity.
                    if (mEventBus != null && mEventBus.isRegistered(FinishedDutyListActivity.this)) {
                        if (response == null || response.body() == null) {
                            Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "GetMonthlyDutySummary", getString(R.string.server_unreachable));
                        } else {
                            mEventBus.post(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CompletedDuties> call, Throwable t) {
                    dismissProgress();
                    // Every failure is shown as the internet-error message, whatever its cause.
                    LanbeBexLogger.getInstance().getLog().info("onBoard::Not internet available::");
                    displayError(getString(R.string.error_fetch_booking_internet));
                    mLanbeBexFactory.trackEvent("API Error", "GetMonthlyDutySummary", t.getMessage());
                }
            });

        } else {
            // No request is made: the dialog is dismissed if it is showing and the field is
            // cleared, so later calls rebuild it through initProgressDialog.
            try {
                displayError("Car Id or Car Status not found");
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception ignored) {
            } finally {
                mProgressDialog = null;
            }
            LanbeBexLogger.getInstance().getLog().info("GetCompletedDutyAsyncTask:::onTaskExecuted::Error" + carId + ":::" + selectedCarStatus);
        }
    }

    private void removeError() {
        errorMessage.setVisibility(View.GONE);
    }

    /**
     * Also hides the list and the count row, so an error always replaces earlier results.
     */
    private void displayError(String message) {
        errorMessage.setText(message);
        errorMessage.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        dutyCountsContainer.setVisibility(View.GONE);
    }

    /**
     * Swallows any exception, including the one from a null dialog.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }


    /**
     * Receives the duty list that searchRide's callback posts on the bus.
     */
    @Subscribe
    public void onEvent(CompletedDuties completedDuties) {
        LanbeBexLogger.getInstance().getLog().info("FinishedDutyListActivity:::RestApi" + completedDuties);
        FinishedDuty[] finishedDuties = completedDuties.getCompletedDuties();
        // An empty array shows the no-booking message in place of the counts.
        if (finishedDuties.length > 0) {
            int openDutiesCount = 0;
            dutyCountsContainer.setVisibility(View.VISIBLE);
            for (FinishedDuty finishedDuty : finishedDuties) {
                // A duty counts as open when its slip status contains "Pending" or "Open",
                // case-sensitive. For example, Closed, Open and Pending Payment give a total of 3
                // and 2 open.
                if (finishedDuty.getDutySlipStatus().contains("Pending")
                        || finishedDuty.getDutySlipStatus().contains("Open")) {
                    openDutiesCount++;
                }
            }
            totalDuties.setText(String.format("%d", finishedDuties.length));
            openDuties.setText(String.format("%d", openDutiesCount));
            // Each row reports its payment method: "QR" fetches a QR code and "Cash" opens the
            // amount dialog. Any other method is ignored.
            DutyHistoryAdapter dutyHistoryAdapter = new DutyHistoryAdapter(this, mLanbeBexFactory, Arrays.asList(finishedDuties), new DutyHistoryAdapter.OnQRClick() {
                @Override
                public void onClick(String methode,String bookingId, String balanceAmount) {

                    if(methode.equalsIgnoreCase("QR")) {
                        Log.d("AAAAAAA", "onClick: "+bookingId);
                       getQr(bookingId);
                    }else if(methode.equalsIgnoreCase("Cash")){
                        uploadPendingAmountDialog(bookingId,balanceAmount);
                    }

                }
            });
            listView.setLayoutManager(new LinearLayoutManager(this));

            listView.setAdapter(dutyHistoryAdapter);
            listView.setVisibility(View.VISIBLE);
            removeError();
        } else {
            displayError(getString(R.string.no_booking_found));
        }
    }

    /**
     * Fills in the balance as an editable amount. Submit closes the dialog and sends the field's
     * text as it stands.
     */
    private void uploadPendingAmountDialog(String bookingId,String balanceAmount) {
        final CustomDialog uploadMeterImageProofDialog = new CustomDialog(this, R.layout.pending_payment_popup);
        ImageView cancelIcon = uploadMeterImageProofDialog.findViewById(R.id.cancelPopup);
        EditText etAmount = uploadMeterImageProofDialog.findViewById(R.id.etAmount);

        Button btnCancel = uploadMeterImageProofDialog.findViewById(R.id.btnCancel);
        Button btnSubmit = uploadMeterImageProofDialog.findViewById(R.id.btnSubimt);


        etAmount.setText(balanceAmount);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadMeterImageProofDialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadMeterImageProofDialog.dismiss();
                String etAmountStr = etAmount.getText().toString();
                updateCashPendingPayment(etAmountStr,bookingId);
            }
        });

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadMeterImageProofDialog.dismiss();
            }
        });
        // Shown only if not already visible.
        if (!uploadMeterImageProofDialog.isShowing()) {
            uploadMeterImageProofDialog.show();
        }

    }

    /**
     * Posts the booking id and amount. The server message is toasted whether its success flag is
     * true or false; a null body or a non-2xx status shows an error.
     */
    private void updateCashPendingPayment(String amount, String bookingId) {
        RestApi  restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        UpdateCashPendingPaymentRequest request = new UpdateCashPendingPaymentRequest();
        request.setBookingId(bookingId);
        request.setAmount(amount);
        Call<UpdateCashPendingPaymentResponse> call = restApi.updateCashPendingPayment(request);
        Log.d("GHGHGHGH", "updateCashPendingPayment: "+new Gson().toJson(request));
        if(mProgressDialog== null){
            initProgressDialog();
        }
        mProgressDialog.show();
        call.enqueue(new Callback<UpdateCashPendingPaymentResponse>() {
            @Override
            public void onResponse(Call<UpdateCashPendingPaymentResponse> call, Response<UpdateCashPendingPaymentResponse> response) {
                dismissProgress();
                if(response.isSuccessful()) {
                    if (response.body() == null) {
                        displayError(getString(R.string.server_unreachable));
                    } else if(response.body().isSuccess()){
                        Toast.makeText(FinishedDutyListActivity.this, ""+response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(FinishedDutyListActivity.this, ""+response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FinishedDutyListActivity.this, R.string.server_unreachable, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UpdateCashPendingPaymentResponse> call, Throwable t) {
                dismissProgress();
                displayError(getString(R.string.server_unreachable));
            }
        });

    }

    /**
     * Asks the server for a QR code for the booking. When the body's status flag is true, the raw
     * QR and transaction number go to DialogShowQr as arguments; otherwise the server's message is
     * toasted.
     */
    private void getQr(String bookingId){
        RestApi  restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        QrModel body = new QrModel();
        body.setBookingID(bookingId);
        Log.d("AAAAAAA", "getQr: ");
        Call<QrModel> qrcall = restApi.getQr(body);
        if(mProgressDialog== null){
            initProgressDialog();
        }
        mProgressDialog.show();
        qrcall.enqueue(new Callback<QrModel>() {
            @Override
            public void onResponse(Call<QrModel> call, Response<QrModel> response) {
                dismissProgress();
                Log.d("AAAAAAA", "onResponse: "+(response.body() != null ? response.body().getTransactionNo() : null));
                if(response.isSuccessful()) {
                    Log.d("AAAAAAA", "onResponse: 1"+(response.body() != null ? response.body().getTransactionNo() : null));
                    // Only the null body can be true here, since response was already dereferenced
                    // above.
                    if (response == null || response.body() == null) {
                        Log.d("AAAAAAA", "onResponse: 2");
                        Toast.makeText(FinishedDutyListActivity.this,R.string.server_unreachable, Toast.LENGTH_LONG).show();
                    }else{

                        if(response.body().isStatus()){
                            Log.d("AAAAAAA", "onResponse: 5 "+response.body().getTransactionNo());
                            DialogShowQr dialogShowQr = new DialogShowQr(FinishedDutyListActivity.this);
                            Bundle bundle = new Bundle();
                            // The raw QR is passed as its toString form, so it must be non-null
                            // whenever status is true.
                            bundle.putString(DialogShowQr.DATA,response.body().getRawQR().toString());
                            bundle.putString(DialogShowQr.TRANSACTION_NO,response.body().getTransactionNo());
                            dialogShowQr.setArguments(bundle);
                            dialogShowQr.show(getSupportFragmentManager(),DialogShowQr.TAG);

                        }else{
                            Toast.makeText(FinishedDutyListActivity.this,response.body().getMsg(), Toast.LENGTH_LONG).show();
                            Log.d("AAAAAAA", "onResponse: 3"+response.body().getTransactionNo());
                        }


                    }
                }
                else {
                    Log.d("AAAAAAA", "onResponse: Failled.....");
                    Toast.makeText(FinishedDutyListActivity.this,R.string.server_unreachable, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<QrModel> call, Throwable t) {
                // A network failure replaces the duty list with the unreachable-server message.
                dismissProgress();
                Log.d("AAAAAAAAA", "onFailure: on failled");
                displayError(getString(R.string.server_unreachable));
            }
        });
    }
}
