/*
 * Supplies list rows for finished duties: getView inflates or reuses a row with its ViewHolder,
 * fills it from the FinishedDuty at that position through setValuesToField, and animates it. Rows
 * whose duty allows a dispute get a click handler that opens a dialog with a reason spinner, and a
 * valid reason goes to submitConcern, which builds a JSON body and posts it through Retrofit
 * behind a progress dialog. The callback dismisses both dialogs, toasts the outcome and, on
 * acknowledgement, asks the activity to reload through searchRide. The concern dialog and progress
 * dialog live in fields shared by the click handlers and the network callback.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.FinishedDutyListActivity;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.FinishedDuty;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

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

public class FinishedDutyAdapter extends BaseAdapter {
    /**
     * Owning activity, used for resources, dialogs and toasts and to refresh the list after an
     * acknowledged concern.
     */
    private final FinishedDutyListActivity context;
    /**
     * Backing list kept by reference; getCount treats null as an empty list.
     */
    private List<FinishedDuty> mFinishedDutyList;
    private LayoutInflater mInflater = null;
    /**
     * Position passed to the previous getView call, -1 before the first one; compared with the
     * next position to choose the animation direction.
     */
    private int lastPosition = -1;
    private LanbeBexFactory mLanbeBexFactory = null;
    /**
     * Most recently created concern dialog; each click on a concern layout replaces it, and
     * dismissDialog closes whichever one it holds.
     */
    private AlertDialog dialog = null;
    /**
     * Created lazily by showProgress and reused for every later submission.
     */
    private ProgressDialog mProgressDialog = null;

    public FinishedDutyAdapter(FinishedDutyListActivity activity, LanbeBexFactory lanbeBexFactory,
                               List<FinishedDuty> mFinishedDutyList) {
        this.mFinishedDutyList = mFinishedDutyList;
        this.mLanbeBexFactory = lanbeBexFactory;
        // Passes the saved "language" preference, or null when it is unset, to changeLanguage
        // before the inflater is taken from the activity.
        LanbeBexUtility.changeLanguage(((LanbeBexFactory) activity.getApplication()),
                ((LanbeBexFactory) activity.getApplication()).getPreferences().getString("language", null));
        context = activity;
        mInflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return (mFinishedDutyList != null ? mFinishedDutyList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mFinishedDutyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow row order rather than identifying a duty.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled view; the holder is stored as the view's tag so
        // reused rows skip the id lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.finished_duty_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row data is bound only when the list has entries.
        if (!mFinishedDutyList.isEmpty()) {
            FinishedDuty finishedDuty = mFinishedDutyList.get(position);
            setValuesToField(holder, finishedDuty);
        }

        // Compares against the previous call: moving from row 4 to row 5 gives up_from_bottom,
        // then returning to row 3 gives down_from_top; lastPosition is updated afterwards for the
        // next call.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        return convertView;
    }

    private void setValuesToField(final ViewHolder holder, final FinishedDuty finishedDuty) {

        LanbeBexLogger.getInstance().getLog().info("FinishedDuty::" + finishedDuty);

        holder.dutySlipNo.setText(finishedDuty.getBookingId());
        holder.dutySlipStatus.setText(finishedDuty.getDutySlipStatus());
        // Status matching ignores case; statuses other than these three leave the text color as it
        // was.
        if ("Pending Closing".equalsIgnoreCase(finishedDuty.getDutySlipStatus())) {
            holder.dutySlipStatus.setTextColor(context.getResources().getColor(R.color.blue));
        } else if ("Duty Closed".equalsIgnoreCase(finishedDuty.getDutySlipStatus())) {
            holder.dutySlipStatus.setTextColor(context.getResources().getColor(R.color.dark_green));
        } else if ("No Show".equalsIgnoreCase(finishedDuty.getDutySlipStatus())) {
            holder.dutySlipStatus.setTextColor(context.getResources().getColor(R.color.red_alert));
        }

        String clientCarCategory = finishedDuty.getClientDetails() + " / " + finishedDuty.getBookingCategory();
        holder.bookingClientCarCategory.setText(clientCarCategory);
        holder.pickupDateTime.setText(finishedDuty.getPickupDateTime());
        holder.receiptUploaded.setText(finishedDuty.getReceiptUploaded());

        int trHours = 0, trMinute = 0;
        // Splits total minutes into hours and remainder: 135 minutes gives 2 and 15, producing the
        // distance, the km string, " /2", the hr string, " 15" and the min string.
        trHours = finishedDuty.getTravelTimeMins() / 60;
        trMinute = finishedDuty.getTravelTimeMins() % 60;
        String travelTimeDistance = finishedDuty.getTravelDistanceKm() + context.getString(R.string.km)
                + " /" + trHours + context.getString(R.string.hr) + " " + trMinute + context.getString(R.string.min);
        holder.travelDistanceTime.setText(travelTimeDistance);

        // The flag decides whether the garage block is shown; when shown, trHours and trMinute are
        // recomputed from the garage minutes the same way.
        if (finishedDuty.isFlag()) {
            LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Garage Distance can display");
            holder.garageToGarageLayout.setVisibility(View.VISIBLE);
            trHours = finishedDuty.getGarageToGarageTimeMins() / 60;
            trMinute = finishedDuty.getGarageToGarageTimeMins() % 60;
            String garageTime = finishedDuty.getGarageTravelDistanceKm() + context.getString(R.string.km)
                    + " /" + trHours + context.getString(R.string.hr) + " " + trMinute + context.getString(R.string.min);
            holder.garageToGarageText.setText(garageTime);
        } else {
            LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Garage Distance cannot display");
            holder.garageToGarageLayout.setVisibility(View.GONE);
        }

        if (finishedDuty.isDisplayDutyAmount()) {
            LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Trip fare can display");
            holder.tripFarLayout.setVisibility(View.VISIBLE);
            // The leading space separates the cost from whatever precedes it in the layout.
            String cost = " " + finishedDuty.getTotalCostStr();
            holder.totalCostStr.setText(cost);
        } else {
            LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Trip fare cannot display");
            holder.tripFarLayout.setVisibility(View.GONE);
        }

        if (finishedDuty.isDisplayRevenueSharingSummary()) {
            LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Revenue Sharing can display");
            holder.revenueSharingLayout.setVisibility(View.VISIBLE);
            // A null summary shows a fixed fallback text instead.
            holder.revenueSharing.setText(
                    finishedDuty.getRevenueSharingSummary() == null ? "No amount to display" :
                            finishedDuty.getRevenueSharingSummary());
        } else {
            LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Revenue Sharing cannot display");
            holder.revenueSharingLayout.setVisibility(View.GONE);
        }

        // if condition true display concern layout
        if (finishedDuty.isAllowDisputeInRevenueSharing()) {
            LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Can display raise concern");
            holder.concernLayout.setVisibility(View.VISIBLE);

            // Setting a new listener replaces the one from this row's previous binding, so a click
            // on a recycled row always acts on the duty bound last.
            holder.concernLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanbeBexLogger.getInstance().getLog().info("Raise concern" + "::" + "Button Clicked");
                    final ArrayList<String> reasons = new ArrayList<String>();
                    // Index 0 is a prompt and index 3 is the free-text option; the selection and
                    // submit handlers depend on these positions.
                    reasons.add("Select a concern reason");
                    reasons.add("Revenue Sharing Incorrect");
                    reasons.add("Parking/Toll Charges Incorrect");
                    reasons.add("Other concern reason");

                    SpinnerAdapter spinReasonAdapter = new SpinnerAdapter(context, reasons);

                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    if (layoutInflater != null) {
                        View concernView = layoutInflater.inflate(R.layout.raise_concern, null);
                        TextView tvTitle = (TextView) concernView.findViewById(R.id.title_view);
                        tvTitle.setText("Concern Reasons");
                        // Free-text field for the other reason starts hidden and appears only when
                        // index 3 is selected.
                        final EditText otherConcernReason = (EditText) concernView.findViewById(R.id.inputVendorPanNumber);
                        otherConcernReason.setVisibility(View.GONE);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setView(concernView);

                        final Spinner spinner = (Spinner) concernView.findViewById(R.id.inputRM);
                        spinner.setAdapter(spinReasonAdapter);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                // Shows the text field for index 3 and hides it for any other
                                // selection.
                                if (spinner.getSelectedItemPosition() == 3) {
                                    otherConcernReason.setVisibility(View.VISIBLE);
                                } else {
                                    otherConcernReason.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                        Button rmSubmit = (Button) concernView.findViewById(R.id.rmSubmit);

                        rmSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Position 0 is the prompt, so a toast is shown and the dialog
                                // stays open without a request.
                                if (spinner.getSelectedItemPosition() == 0) {
                                    Toast.makeText(context, "Please select a concern reason.", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // For positions 1 and 2 the reason is the selected item
                                    // converted with String.valueOf.
                                    String reason = String.valueOf(spinner.getSelectedItem());

                                    if (spinner.getSelectedItemPosition() == 3) {
                                        // For the free-text option the trimmed input replaces the
                                        // reason, so input of only spaces counts as empty and is
                                        // rejected.
                                        reason = String.valueOf(otherConcernReason.getText()).trim();
                                        if (reason.length() == 0) {
                                            Toast.makeText(context, "Please enter other concern reason.", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }

                                    // The dialog stays open here; the network callback dismisses
                                    // it.
                                    submitConcern(finishedDuty, reason);
                                }
                            }
                        });

                        // Kept in the field so the submit callback can dismiss it; tapping outside
                        // also closes it.
                        dialog = dialogBuilder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }
            });


        } else {
            LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Cannot display raise concern");
            holder.concernLayout.setVisibility(View.GONE);
        }

        // display receipt uploaded details
        String receiptStatus = context.getString(R.string.rs) + finishedDuty.getReceiptUploaded() +
                context.getString(R.string.entered) + finishedDuty.getNumberOfReceiptsUploaded() +
                context.getString(R.string.receipts_upload);
        // Overwrites the text set earlier with a line combining the receipt value and the number
        // of receipts uploaded, joined by resource strings.
        holder.receiptUploaded.setText(receiptStatus);
    }

    /**
     * Holds the views of one row; the constructor lets ButterKnife fill every annotated field from
     * the row view, and getView stores the holder as the row's tag.
     */
    public class ViewHolder {

        @BindView(R.id.dutySlipNumberText)
        TextView dutySlipNo;

        @BindView(R.id.dutySlipStatusText)
        TextView dutySlipStatus;

        @BindView(R.id.pickUpDateTimeText)
        TextView pickupDateTime;

        @BindView(R.id.receiptUploadedText)
        TextView receiptUploaded;

        @BindView(R.id.travelDistanceTimeText)
        TextView travelDistanceTime;

        @BindView(R.id.bookingClientCarCategory)
        TextView bookingClientCarCategory;

        @BindView(R.id.totalCostStr)
        TextView totalCostStr;

        @BindView(R.id.garageToGarageText)
        TextView garageToGarageText;

        @BindView(R.id.garageToGarageLayout)
        LinearLayout garageToGarageLayout;

        @BindView(R.id.tripFarLayout)
        LinearLayout tripFarLayout;

        @BindView(R.id.revenueSharingLayout)
        LinearLayout revenueSharingLayout;

        @BindView(R.id.revenueSharing)
        TextView revenueSharing;

        @BindView(R.id.concernLayout)
        LinearLayout concernLayout;

        private ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Builds an object with the keys CarVendorId, BookingId and Concern and returns it as a
     * string, or null when JSONException is thrown.
     */
    private String getJSON(String carVendorId, String bookingId, String concern) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("CarVendorId", carVendorId);
            jsonObj.put("BookingId", bookingId);
            jsonObj.put("Concern", concern);
            LanbeBexLogger.getInstance().getLog().info("JSONObject::" + jsonObj);
            return String.valueOf(jsonObj);
        } catch (JSONException e) {
            LanbeBexLogger.getInstance().getLog().info("JSONObject::Null");
            return null;
        }
    }

    /**
     * Creates the dialog on first use, then sets the message and shows it; any exception is
     * ignored so the request still proceeds.
     */
    private void showProgress() {
        try {
            if (null == mProgressDialog) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Sending concern...");
            mProgressDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Exceptions are swallowed, including the case where the dialog was never created.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * The dialog is not cancelable, so the back key cannot hide it while a request is pending.
     */
    private void initializeProgressDialog() {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Dismisses the concern dialog currently held in the field; exceptions, including a null
     * field, are ignored.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Reads the vendor id from the "car_id" preference, defaulting to an empty string, and pairs
     * it with the booking id and reason in the request body.
     */
    private void submitConcern(final FinishedDuty finishedDuty, String reason) {
        String carVendorId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String json = getJSON(carVendorId, finishedDuty.getBookingId(), reason);

        mLanbeBexFactory.trackEvent("Duty History", "Raise Concern", "Click");
        RequestBody body = null;

        // When getJSON returns null, body stays null and the call is made with it as is.
        if (null != json) {
            // The JSON string becomes the request body under the media type given here.
            MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
            body = RequestBody.create(JSON, json);
        }

        Retrofit retrofit = mLanbeBexFactory.getRetrofitClientForGson();
        RestApi api = retrofit.create(RestApi.class);

        Call<AcknowledgeMessage> call = api.postConcernOnRevenueSharing(body);

        // Progress is shown just before enqueue; enqueue returns at once and the result arrives in
        // one of the two callbacks.
        showProgress();
        call.enqueue(new Callback<AcknowledgeMessage>() {
            @Override
            public void onResponse(Call<AcknowledgeMessage> call, final Response<AcknowledgeMessage> response) {
                // Both dialogs are dismissed first on every response, whatever its outcome.
                dismissProgress();
                dismissDialog();
                try {

                    if (null != response && null != response.body()) {
                        LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::postConcernOnRevenueSharing::" + response.body());
                        // A failure message counts only when it is non-null and not the literal
                        // text "null"; it is then toasted and sent to trackEvent.
                        if (response.body().getFailureMessage() != null && !"null".equals(response.body().getFailureMessage())) {
                            LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Concern Message" + "::" + "Error Message" + "::" + response.body().getFailureMessage());
                            Toast.makeText(context, "" + response.body().getFailureMessage(), Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "RaiseConcernOnRevenueSharing", "FinishedDutyAdapter" + "::" + "Concern Message" + "::" + "Error Message" + "::" + response.body().getFailureMessage());
                        } else {
                            try {
                                LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Concern Message is acknowledged");
                                // Without a failure message the concern counts as acknowledged,
                                // and the activity's searchRide is called to reload the list.
                                String reponseMsg = "Server acknowledged the concern.";
                                Toast.makeText(context, reponseMsg, Toast.LENGTH_SHORT).show();

                                // call server request again
                                context.searchRide();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // A missing body, which Retrofit gives for a non-success HTTP status, is
                        // reported as server unreachable.
                        Toast.makeText(context, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        mLanbeBexFactory.trackEvent("API Error", "RaiseConcernOnRevenueSharing", context.getString(R.string.server_unreachable));
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(Call<AcknowledgeMessage> call, final Throwable t) {
                // Failure to complete the call dismisses both dialogs and shows the no-internet
                // toast, tracking the throwable's message.
                dismissProgress();
                dismissDialog();
                LanbeBexLogger.getInstance().getLog().info("FinishedDutyAdapter::Not internet available::");
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
                mLanbeBexFactory.trackEvent("API Error", "RaiseConcernOnRevenueSharing", t.getMessage());
            }
        });
    }
}
