/*
 * Backs a RecyclerView of finished duties: an entry whose booking id is "0" is a monthly summary
 * row, and any other entry is a duty row. The row count and view types are read from the list
 * given to the constructor, and binding is handed to the holder's own onBind. The duty binder
 * fills the row's texts and shows or hides each section by the duty's flags. When disputes are
 * allowed, it opens a dialog for choosing a concern reason. Submitting posts the reason through
 * Retrofit, and the callbacks close the shared progress and concern dialogs before showing the
 * outcome.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.FinishedDutyListActivity;
import com.lanbebex.carzonrent.base.BaseViewHolder;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.FinishedDuty;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DutyHistoryAdapter2  extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Held by reference; getItemCount and getItemViewType read it directly, so changes to this
     * list are only seen by the RecyclerView after it is notified.
     */
    private List<FinishedDuty> mFinishedDutyList;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Used as the Android context for resources, toasts and dialogs, and as the activity whose
     * searchRide is called once the server acknowledges a concern.
     */
    private final FinishedDutyListActivity context;
    private DutyHistoryAdapterListener mListener;
    /**
     * Created lazily by initializeProgressDialog and reused for every submission.
     */
    private ProgressDialog mProgressDialog;
    /**
     * View-type code returned for rows whose booking id is "0"; DUTY_VIEW (2) covers every other
     * row.
     */
    private static final int SUMMARY_VIEW = 1;
    private static final int DUTY_VIEW = 2;
    /**
     * Holds the most recently shown concern dialog, so the network callbacks can close it; opening
     * a new dialog replaces this reference.
     */
    private AlertDialog dialog = null;

    public DutyHistoryAdapter2(FinishedDutyListActivity context, LanbeBexFactory lanbeBexFactory,
                               List<FinishedDuty> finishedDutyList) {
        this.mFinishedDutyList = finishedDutyList;
        this.mLanbeBexFactory = lanbeBexFactory;
        this.context = context;
    }


    /**
     * Picks the layout by view type: the monthly summary layout for SUMMARY_VIEW and the duty item
     * layout for anything else, each inflated without attaching it to the parent.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View finishedDutyMothlySummary;
        View finishedDutyItem;
        if (viewType == SUMMARY_VIEW) {
            finishedDutyMothlySummary = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.finished_duty_mothly_summary, parent, false);
        }
        else {
            finishedDutyItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.finished_duty_item, parent, false);
        }

        return null;
    }

    /**
     * Binding is delegated to the holder's onBind with the adapter position; this adapter sets no
     * fields on the holder here.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        viewHolder.onBind(position);
    }

    /**
     * A null or empty list both give 0 rows, so the RecyclerView asks for no view types or
     * bindings.
     */
    @Override
    public int getItemCount() {
        if (this.mFinishedDutyList != null && this.mFinishedDutyList.size() > 0) {
            return this.mFinishedDutyList.size();
        }
        return 0;
    }

    /**
     * Compares the booking id as a string, so it must not be null; for example, an entry with id
     * "0" gives 1 (summary) and an entry with id "12345" gives 2 (duty).
     */
    @Override
    public int getItemViewType(int position) {
        if (mFinishedDutyList.get(position).getBookingId().equals("0")) {
            return SUMMARY_VIEW;
        }
        return DUTY_VIEW;
    }

    /**
     * Callback contract for a retry action; it declares a single method.
     */
    public interface DutyHistoryAdapterListener {
        void onRetryClick();
    }

    /**
     * Shows the duty's revenue-sharing summary, or the fixed text "No amount to display" when that
     * summary is null.
     */
    private void setValuesForSummary(ViewHolderForSummary viewHolderForSummary, FinishedDuty fnshedDty) {
        viewHolderForSummary.revenueSharing.setText(fnshedDty
                .getRevenueSharingSummary() == null ? "No amount to display" : fnshedDty.getRevenueSharingSummary());
    }

    /**
     * Fills one duty row. Each optional section (garage-to-garage, trip fare, revenue sharing,
     * raise concern) is set explicitly to VISIBLE or GONE, so a recycled row never keeps the
     * previous duty's visibility.
     */
    private void setValuesToDutyField(ViewHolderForDuty hldr, final FinishedDuty finishedDuty) {

        int travelHours;
        int travelMinutes;
        int garageHours;
        int garageMinutes;

        LanbeBexLogger.getInstance().getLog().info("FinishedDuty::" + finishedDuty);

        hldr.dutySlipNo.setText(finishedDuty.getBookingId());
        hldr.dutySlipStatus.setText(finishedDuty.getDutySlipStatus());

        // The status is matched ignoring case; any status other than these three leaves the text
        // colour as it already was.
        if ("Pending Closing".equalsIgnoreCase(finishedDuty.getDutySlipStatus())) {
            hldr.dutySlipStatus.setTextColor(context.getResources().getColor(R.color.blue));
        } else if ("Duty Closed".equalsIgnoreCase(finishedDuty.getDutySlipStatus())) {
            hldr.dutySlipStatus.setTextColor(context.getResources().getColor(R.color.dark_green));
        } else if ("No Show".equalsIgnoreCase(finishedDuty.getDutySlipStatus())) {
            hldr.dutySlipStatus.setTextColor(context.getResources().getColor(R.color.red_alert));
        }

        final String clientCarCategory = finishedDuty.getClientDetails() + " / " +
                finishedDuty.getBookingCategory();
        hldr.bookingClientCarCategory.setText(clientCarCategory);

        hldr.pickupDateTime.setText(finishedDuty.getPickupDateTime());
        hldr.receiptUploaded.setText(finishedDuty.getReceiptUploaded());

        // Splits total minutes into whole hours and leftover minutes; for example, 135 minutes
        // gives 2 hours and 15 minutes.
        travelHours = (finishedDuty
                .getTravelTimeMins() / 60);
        travelMinutes = (finishedDuty
                .getTravelTimeMins() % 60);

        // Built as distance, the km string, " /", hours, the hr string, a space, minutes and the
        // min string; with 42 km and 135 minutes the numbers read 42, 2 and 15.
        String travelDistanceTime = finishedDuty
                .getTravelDistanceKm() + context
                .getString(R.string.km)
                + " /" + travelHours + context
                .getString(R.string.hr)
                + " " + travelMinutes + context
                .getString(R.string.min);

        hldr.travelDistanceTime.setText(travelDistanceTime);

        // The garage-to-garage distance and time are computed and shown only when the duty's flag
        // is set; otherwise the whole layout is removed from the row.
        if(finishedDuty.isFlag()){
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Garage Distance can display");

            hldr.garageToGarageLayout.setVisibility(View.VISIBLE);

            // Uses the same hours and minutes split as the travel time, applied to the
            // garage-to-garage minutes.
            garageHours = (finishedDuty
                    .getGarageToGarageTimeMins() / 60);
            garageMinutes = (finishedDuty
                    .getGarageToGarageTimeMins() % 60);

            String garageTime = finishedDuty
                    .getGarageTravelDistanceKm() + context
                    .getString(R.string.km)
                    + " /" + garageHours + context
                    .getString(R.string.hr)
                    + " " + garageMinutes + context
                    .getString(R.string.min);

            hldr.garageToGarageText.setText(garageTime);

        } else {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Garage Distance cannot display");
            hldr.garageToGarageLayout.setVisibility(View.GONE);
        }

        if(finishedDuty.isDisplayDutyAmount()){

            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Trip fare can display");
            hldr.tripFarLayout.setVisibility(View.VISIBLE);

            // A leading space is added before the server-formatted total cost.
            String formattedTourCost = " " + finishedDuty.getTotalCostStr();
            hldr.totalCostStr.setText(formattedTourCost);
        } else {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Trip fare cannot display");
            hldr.tripFarLayout.setVisibility(View.GONE);
        }

        if(finishedDuty.isDisplayRevenueSharingSummary()){
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Revenue Sharing can display");
            hldr.revenueSharingLayout.setVisibility(View.VISIBLE);
            // Uses the same null fallback text as the summary row.
            hldr.revenueSharing.setText(finishedDuty
                    .getRevenueSharingSummary() == null ? "No amount to display" : finishedDuty.getRevenueSharingSummary());
        } else {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Revenue Sharing cannot display");
            hldr.revenueSharingLayout.setVisibility(View.GONE);
        }

        if(finishedDuty.isAllowDisputeInRevenueSharing()){
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Can display raise concern");
            hldr.concernLayout.setVisibility(View.VISIBLE);
            // The listener builds a fresh dialog on every tap and captures this row's duty, so a
            // submitted concern always refers to the row that was tapped.
            hldr.concernLayout.setOnClickListener(v -> {

                LanbeBexLogger.getInstance().getLog().info("Raise concern::Button Clicked");

                // Position 0 is a placeholder and position 3 is the free-text option; the checks
                // in the spinner and submit listeners rely on this order.
                final ArrayList<String> list = new ArrayList<>();
                list.add("Select a concern reason");
                list.add("Revenue Sharing Incorrect");
                list.add("Parking/Toll Charges Incorrect");
                list.add("Other concern reason");

                SpinnerAdapter spineerArrayAdapter = new SpinnerAdapter(context, list);

                LayoutInflater layoutInflater
                        = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // If the inflater service cannot be obtained, the tap does nothing.
                if (layoutInflater != null) {
                    View popupView = layoutInflater.inflate(R.layout.raise_concern, null);

                    TextView titleView = popupView.findViewById(R.id.title_view);
                    titleView.setText("Concern Reasons");

                    // The free-text field starts hidden and is shown only while the "Other" entry
                    // is selected.
                    final EditText otherConcernReason = popupView.findViewById(R.id.inputVendorPanNumber);
                    otherConcernReason.setVisibility(View.GONE);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setView(popupView);
                    final Spinner spinner = popupView.findViewById(R.id.inputRM);
                    spinner.setAdapter(spineerArrayAdapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Reads the spinner's current position rather than the callback
                            // argument; both name the same row here.
                            if(spinner.getSelectedItemPosition() == 3) {
                                otherConcernReason.setVisibility(View.VISIBLE);
                            } else {
                                otherConcernReason.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    Button saveNote = popupView.findViewById(R.id.rmSubmit);
                    saveNote.setOnClickListener(view -> {

                        String selectedConcern;

                        // Submission is blocked while the placeholder is selected.
                        if(spinner.getSelectedItemPosition() == 0){
                            Toast.makeText(context, "Please select a concern reason.",
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            // For positions 1 and 2, the concern sent is the reason's display
                            // text.
                            selectedConcern = String.valueOf(spinner.getSelectedItem());

                            // For the "Other" choice, the typed text is sent instead, trimmed;
                            // blank or whitespace-only input shows a toast and stops before any
                            // request is made.
                            if(spinner.getSelectedItemPosition() == 3) {
                                selectedConcern = String.valueOf(otherConcernReason.getText()).trim();
                                if(selectedConcern.length() == 0){
                                    Toast.makeText(context, "Please enter other concern reason.",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            // The dialog stays open during the request; the callbacks in
                            // submitConcern close it.
                            submitConcern(finishedDuty, selectedConcern);
                        }
                    });

                    // The dialog is stored in the field before it is shown, so dismissDialog can
                    // find it when the response arrives.
                    dialog = alertDialogBuilder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        } else {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Cannot display raise concern");
            hldr.concernLayout.setVisibility(View.GONE);
        }

        // Replaces the plain receipt text set earlier in this method, so this combined amount and
        // count string is what the row finally shows.
        String receiptUpload = context.getString(R.string.rs) + finishedDuty.
                getReceiptUploaded() +
                context.getString(
                        R.string.entered) + finishedDuty.
                getNumberOfReceiptsUploaded()+ context.getString(R.string.receipts_upload);
        hldr.receiptUploaded.setText(receiptUpload);

    }

    /**
     * Holds the single text view of the monthly summary layout.
     */
    class ViewHolderForSummary extends RecyclerView.ViewHolder {

        TextView revenueSharing;

        ViewHolderForSummary(@NonNull View v) {
            super(v);
            revenueSharing = v.findViewById(R.id.revenueSharing);
        }
    }

    /**
     * Caches every view the duty binder writes to, looked up once per inflated row.
     */
    public class ViewHolderForDuty extends RecyclerView.ViewHolder  {

        TextView dutySlipNo;
        TextView dutySlipStatus;
        TextView pickupDateTime;
        TextView receiptUploaded;
        TextView travelDistanceTime;
        TextView bookingClientCarCategory;
        TextView garageToGarageText;
        TextView revenueSharing;
        TextView totalCostStr;
        LinearLayout tripFarLayout;
        LinearLayout garageToGarageLayout;
        LinearLayout revenueSharingLayout;
        LinearLayout concernLayout;

        ViewHolderForDuty(@NonNull final View itemView) {
            super(itemView);

            dutySlipNo = itemView.findViewById(R.id.dutySlipNumberText);
            dutySlipStatus = itemView.findViewById(R.id.dutySlipStatusText);
            pickupDateTime = itemView.findViewById(R.id.pickUpDateTimeText);
            receiptUploaded = itemView.findViewById(R.id.receiptUploadedText);
            travelDistanceTime = itemView.findViewById(R.id.travelDistanceTimeText);
            bookingClientCarCategory = itemView.findViewById(R.id.bookingClientCarCategory);
            garageToGarageText = itemView.findViewById(R.id.garageToGarageText);
            revenueSharing = itemView.findViewById(R.id.revenueSharing);
            totalCostStr = itemView.findViewById(R.id.totalCostStr);
            tripFarLayout = itemView.findViewById(R.id.tripFarLayout);
            garageToGarageLayout = itemView.findViewById(R.id.garageToGarageLayout);
            revenueSharingLayout = itemView.findViewById(R.id.revenueSharingLayout);
            concernLayout = itemView.findViewById(R.id.concernLayout);
        }

    }

    /**
     * Sends one concern for a booking. The vendor id comes from the "car_id" preference (empty if
     * it is unset), and the event is tracked before the request is sent.
     */
    private void submitConcern(FinishedDuty finishedDuty, String concern) {
        String json = getJSON(mLanbeBexFactory.getPreferences().
                getString("car_id" , ""), finishedDuty.getBookingId(), concern);

        mLanbeBexFactory.trackEvent("Duty History", "Raise Concern", "Click");

        // getJSON returns null when building the object fails; the body then stays null and is
        // still passed to the call.
        RequestBody body = null;
        if (json != null) {
            // The JSON text is sent with a form-urlencoded UTF-8 media type.
            body = RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), json);
        }

        Retrofit retrofitClient = mLanbeBexFactory.getRetrofitClientForGson();
        RestApi service = retrofitClient.create(RestApi.class);
        Call<AcknowledgeMessage> call = service.postConcernOnRevenueSharing(body);

        // The progress dialog is shown before enqueueing, so it is already up when either callback
        // runs and dismisses it.
        showProgress();
        call.enqueue(new Callback<AcknowledgeMessage>() {
            @Override
            public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                // Both dialogs are closed first in every response path, whether the response
                // succeeds, fails or has no body.
                dismissProgress();
                dismissDialog();
                try {
                    if (response != null && response.body() != null) {
                        LanbeBexLogger.getInstance().getLog()
                                .info("DutyHistoryAdapter::postConcernOnRevenueSharing::" + response.body());
                        // A failure message counts as an error only if it is non-null and not the
                        // literal text "null". In that case it is shown, tracked as an API error,
                        // and the acknowledgement steps are skipped.
                        if ((response.body().getFailureMessage() != null)
                                && !"null".equals(response.body().getFailureMessage())) {
                            LanbeBexLogger.getInstance().getLog()
                                    .info("DutyHistoryAdapter::Concern Message::Error Message::" + response.body()
                                            .getFailureMessage());
                            Toast.makeText(context, "" + response.body().getFailureMessage(),
                                    Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "RaiseConcernOnRevenueSharing",
                                    "" + response.body().getFailureMessage());
                            return;
                        }

                        try {
                            LanbeBexLogger.getInstance().getLog()
                                    .info("DutyHistoryAdapter::Concern Message is acknowledged");
                            Toast.makeText(context, "Server acknowledged the concern.",
                                    Toast.LENGTH_SHORT).show();
                            // Asks the activity to search again, so the list can reflect the new
                            // concern state.
                            context.searchRide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A missing response or body is reported as the server being unreachable
                        // and tracked with that text.
                        Toast.makeText(context, R.string.server_unreachable,
                                Toast.LENGTH_SHORT).show();
                        mLanbeBexFactory.trackEvent("API Error", "RaiseConcernOnRevenueSharing",
                                context.getString(R.string.server_unreachable));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                dismissProgress();
                dismissDialog();
                // Log error here since request failed
                LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Not internet available::");
                Toast.makeText(context, R.string.no_internet,
                        Toast.LENGTH_SHORT).show();
                mLanbeBexFactory.trackEvent("API Error", "RaiseConcernOnRevenueSharing",
                        t.getMessage());
            }
        });
    }

    /**
     * Builds the body with the keys CarVendorId, BookingId and Concern and logs it; it returns
     * null instead of throwing when a put fails.
     */
    private String getJSON(String carId, String bookingId, String concern) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CarVendorId", carId);
            jsonObject.put("BookingId", bookingId);
            jsonObject.put("Concern", concern);
            LanbeBexLogger.getInstance().getLog().info("JSONObject::" + jsonObject);
            return String.valueOf(jsonObject);
        } catch (JSONException e) {
            LanbeBexLogger.getInstance().getLog().info("JSONObject::Null");
            return null;
        }
    }

    /**
     * Any exception while creating or showing the dialog is swallowed, so the request is still
     * enqueued.
     */
    private void showProgress() {

        try {
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Sending concern...");
            mProgressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Guarded by the null check, so repeated calls keep one dialog; it is not cancelable, so the
     * user cannot close it while a request is pending.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * The exception is swallowed, so this is a no-op if the dialog was never created or can no
     * longer be dismissed.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Like dismissProgress, this quietly does nothing if no concern dialog was ever created.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
