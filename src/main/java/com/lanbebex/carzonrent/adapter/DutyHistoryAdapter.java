/*
 * Binds a list of finished duties into a RecyclerView. Each row is either a monthly
 * revenue-sharing summary or a duty card, and duty cards use one of two layouts depending on
 * whether the client is SME. The view type is picked from the duty's booking id and SME flag, a
 * matching holder is inflated, and setValuesToDutyField fills in the card's amounts, status
 * styling, travel times and optional sections. A card can open a raise-concern dialog, which posts
 * to the server through Retrofit while showing a progress dialog. On success it asks the hosting
 * FinishedDutyListActivity to reload its list. QR and cash taps are passed to the OnQRClick
 * listener given at construction.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.FinishedDutyListActivity;
import com.lanbebex.carzonrent.activity.UploadReceiptActivity;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.FinishedDuty;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DutyHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored exactly as passed in, so any changes the caller makes to this list appear once the
     * adapter is notified. Every position handed to the bind and type methods indexes into it.
     */
    private List<FinishedDuty> mFinishedDutyList;
    /**
     * Typed as the concrete activity rather than a plain Context, so a successful concern
     * submission can call its searchRide method to reload the list.
     */
    private final FinishedDutyListActivity context;
    /**
     * Holds the most recently opened raise-concern dialog, so the network callbacks in
     * submitConcern can dismiss it after the request finishes.
     */
    private AlertDialog dialog = null;
    /**
     * Created lazily on first use and then reused for every later concern submission.
     */
    private ProgressDialog mProgressDialog;
    private LanbeBexFactory mLanbeBexFactory;
    private static final int SUMMARY_VIEW = 1;
    private static final int DUTY_VIEW = 2;
    private static final int SME_DUTY_VIEW = 3;
    private OnQRClick listener;

    /**
     * Adapter-wide scratch value, overwritten on every duty bind before it is formatted, so no
     * value carries over from one row to the next.
     */
    private double pendingAmount;

    /**
     * The listener may be null. The QR button checks for null before calling it.
     */
    public DutyHistoryAdapter(FinishedDutyListActivity context, LanbeBexFactory lanbeBexFactory, List<FinishedDuty> FinishedDutyList, OnQRClick listener) {
        this.mFinishedDutyList = FinishedDutyList;
        this.mLanbeBexFactory = lanbeBexFactory;
        this.context = context;
        this.listener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SUMMARY_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.finished_duty_mothly_summary, parent, false);
            return new ViewHolderForSummary(view);
        }
        else {
            if (viewType== SME_DUTY_VIEW) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.finished_duty_item2, parent, false);
                return new ViewHolderForDuty(view);
            }else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.finished_duty_item, parent, false);
                return new ViewHolderForDuty(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderForSummary) {
            setValuesForSummary((ViewHolderForSummary) holder, mFinishedDutyList.get(position));
        } else if (holder instanceof ViewHolderForDuty) {
            setValuesToDutyField((ViewHolderForDuty) holder, mFinishedDutyList.get(position));
        }else if (holder instanceof ViewHolderForDuty) {
            setValuesToDutyField((ViewHolderForDuty) holder, mFinishedDutyList.get(position));
        }

    }

    @Override
    public int getItemCount() {
        // Summary rows count as items, so this is the total of summary rows and duty rows.
        return mFinishedDutyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(mFinishedDutyList.get(position).getBookingId().equals("0")) {
            return SUMMARY_VIEW;
        }
        if (mFinishedDutyList.get(position).isSMEClientYN())
        {
            return SME_DUTY_VIEW;
        }
        return DUTY_VIEW;
    }

    /**
     * Holds only the single text view that shows the revenue-sharing summary string.
     */
    class ViewHolderForSummary extends RecyclerView.ViewHolder {
        TextView revenueSharing;

        ViewHolderForSummary(View view) {
            super(view);
            revenueSharing = view.findViewById(R.id.revenueSharing);
        }
    }

    /**
     * Caches every child view of a duty card once, so binding does not repeat the findViewById
     * lookups when the holder is recycled.
     */
    public class ViewHolderForDuty extends RecyclerView.ViewHolder {
        TextView dutySlipNo, dutySlipStatus, billedDetailNewText, pickupDateTime, receiptUploaded, travelDistanceTime, bookingClientCarCategory,
                garageToGarageText, revenueSharing, totalCostStr, txtTotalTripFare, qrAmount, qrAmountHeading,txt_qr,txt_cash_payment,
                venderPrice, cashCollected, pendingAmount, totalShare;
        TextView txtUploadReceipt;
        LinearLayout tripFarLayout,fareLayout, garageToGarageLayout, revenueSharingLayout, concernLayout, receiptUploadLayout;
        RelativeLayout belowLayout;

        ViewHolderForDuty(View view) {
            super(view);
            txtUploadReceipt = view.findViewById(R.id.txtUploadReceipt);
            dutySlipNo = view.findViewById(R.id.dutySlipNumberText);
            dutySlipStatus = view.findViewById(R.id.dutySlipStatusText);
            billedDetailNewText = view.findViewById(R.id.billedDetailNewText);
            pickupDateTime = view.findViewById(R.id.pickUpDateTimeText);
            receiptUploaded = view.findViewById(R.id.receiptUploadedText);
            travelDistanceTime = view.findViewById(R.id.travelDistanceTimeText);
            bookingClientCarCategory = view.findViewById(R.id.bookingClientCarCategory);
            garageToGarageText = view.findViewById(R.id.garageToGarageText);
            revenueSharing = view.findViewById(R.id.revenueSharing);
            totalCostStr = view.findViewById(R.id.totalCostStr);
            txtTotalTripFare = view.findViewById(R.id.txtTotalTripFare);
            qrAmount = view.findViewById(R.id.qrAmount);
            qrAmountHeading = view.findViewById(R.id.qrAmountHeading);
            txt_qr = view.findViewById(R.id.txt_qr);
            txt_cash_payment = view.findViewById(R.id.txt_cash_payment);
            venderPrice = view.findViewById(R.id.venderPrice);
            cashCollected = view.findViewById(R.id.cashCollected);
            pendingAmount = view.findViewById(R.id.pendingAmount);
            totalShare = view.findViewById(R.id.totalShare);
            tripFarLayout = view.findViewById(R.id.tripFarLayout);
            fareLayout = view.findViewById(R.id.fareLayout);
            garageToGarageLayout = view.findViewById(R.id.garageToGarageLayout);
            revenueSharingLayout = view.findViewById(R.id.revenueSharingLayout);
            concernLayout = view.findViewById(R.id.concernLayout);
            receiptUploadLayout = view.findViewById(R.id.receiptUploadLayout);
            belowLayout = view.findViewById(R.id.belowLayout);
        }
    }


    private void setValuesForSummary(ViewHolderForSummary holder, FinishedDuty finishedDuty) {
        // A null summary shows a fixed placeholder message instead of blank text.
        holder.revenueSharing.setText((finishedDuty.getRevenueSharingSummary() == null) ? "No amount to display" : finishedDuty.getRevenueSharingSummary());
    }

    /**
     * Returns either the vendor's share or the remaining amount as a whole-number string, chosen
     * by isVender. Null inputs count as "0", and non-numeric text throws NumberFormatException.
     * Example: totalCost "1000" and revenue "500" give a vendor share of 500/100*80 = 400 and a
     * remaining amount of 1000 - 400 = 600. DecimalFormat "#" rounds half-even and adds no
     * grouping separators.
     */
    private String getVenderAndPendingAmount(String totalCost,String revenue,boolean isVender) {
        if (revenue==null) {
            revenue="0";
        }
        if (totalCost==null) {
            totalCost="0";
        }
        double totalCostPrice= Double.parseDouble(totalCost);
        double revenueAmount=Double.parseDouble(revenue);
        // Vendor receives 80% of the revenue
        double venderShare=revenueAmount/100*80;

        double remaining=totalCostPrice-venderShare;
        String pendingAmnt= new DecimalFormat("#").format(remaining);
        String venderAmount = new DecimalFormat("#").format(venderShare);
        if (isVender) {
          return   venderAmount;

        }
        else {
            return   pendingAmnt;

        }

    }

    /**
     * Fills every part of a duty card. Because holders are recycled, each optional section is
     * explicitly made visible or gone on every bind, so nothing left over from a previous row
     * shows through.
     */
    private void setValuesToDutyField(ViewHolderForDuty holder, FinishedDuty finishedDuty) {
        LanbeBexLogger.getInstance().getLog().info("FinishedDuty::" + finishedDuty);

        holder.dutySlipNo.setText(finishedDuty.getBookingId());
        holder.dutySlipStatus.setText(finishedDuty.getDutySlipStatus());
        holder.totalShare.setText(finishedDuty.getTotalCostStr()+"");
        holder.billedDetailNewText.setText(finishedDuty.getBilledDetails());
        // A null cash amount is shown as "0" instead of the text "null" that string concatenation
        // would produce.
        if (finishedDuty.getCashReceived()!=null) {
            holder.cashCollected.setText(finishedDuty.getCashReceived()+"");
        }
        else {
            holder.cashCollected.setText("0");
        }
        if (finishedDuty.getRevenueShareAmtSME()!=null) {
            holder.venderPrice.setText(finishedDuty.getRevenueShareAmtSME()+"");
        }
        else {
            holder.venderPrice.setText("0");
        }
        // Pending amount is the SME revenue share minus the cash received. It is computed only
        // when both are present, and is 0 otherwise. Example: share "1200" and cash "500" give
        // 700, shown as "700". If the cash is larger the result goes negative, for example "-300".
        // Non-numeric strings throw here.
        if (finishedDuty.getCashReceived()!=null && finishedDuty.getRevenueShareAmtSME()!=null){
             pendingAmount=Double.parseDouble(finishedDuty.getRevenueShareAmtSME())- Double.parseDouble(finishedDuty.getCashReceived());

        }
        else {
            pendingAmount=0.0;
        }
        String pendingAmnt= new DecimalFormat("#").format(pendingAmount);
        holder.pendingAmount.setText(pendingAmnt+"");

        // Duty Status color and visibility text
        if ("Pending Closing".equalsIgnoreCase(finishedDuty.getDutySlipStatus())) {
            holder.dutySlipStatus.setTextColor(context.getResources().getColor(R.color.blue));
            holder.txt_qr.setVisibility(View.VISIBLE);
            holder.txt_cash_payment.setVisibility(View.VISIBLE);
            holder.fareLayout.setVisibility(View.GONE);
            if (!finishedDuty.isCashYN())
            {
                holder.txt_cash_payment.setVisibility(View.GONE);
            }else {
                holder.txt_cash_payment.setVisibility(View.VISIBLE);
            }
            if (!finishedDuty.isShowQRCodeYN())
            {
                holder.txt_qr.setVisibility(View.GONE);
            }else {
                holder.txt_qr.setVisibility(View.VISIBLE);
            }

                    // Tapping QR reports the type "QR" together with the duty's booking id and QR
                    // amount.
                    holder.txt_qr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                            {
                                listener.onClick("QR",finishedDuty.getBookingId(),finishedDuty.getQRAmount());
                            }
                        }
                    });

                    // The cash button also passes the QR amount, so the listener receives the same
                    // figure for both payment types.
                    holder.txt_cash_payment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick("Cash",finishedDuty.getBookingId(),finishedDuty.getQRAmount());
                        }
                    });


        }
        else if ("Duty Closed".equalsIgnoreCase(finishedDuty.getDutySlipStatus())) {
            // On a closed duty both payment buttons are hidden, and the fare breakdown is shown
            // only for SME clients.
            holder.dutySlipStatus.setTextColor(context.getResources().getColor(R.color.dark_green));
            holder.txt_qr.setVisibility(View.GONE);
            holder.txt_cash_payment.setVisibility(View.GONE);
            if (finishedDuty.isSMEClientYN())
            {
                holder.fareLayout.setVisibility(View.VISIBLE);

            }
            else {
                holder.fareLayout.setVisibility(View.GONE);

            }

        }
        else if ("No Show".equalsIgnoreCase(finishedDuty.getDutySlipStatus())) {
            // A no-show duty hides the fare section and both payment buttons, so none of them
            // carry over from a recycled pending row.
            holder.dutySlipStatus.setTextColor(context.getResources().getColor(R.color.red_alert));
            holder.fareLayout.setVisibility(View.GONE);
            holder.txt_qr.setVisibility(View.GONE);
            holder.txt_cash_payment.setVisibility(View.GONE);
        }

        holder.bookingClientCarCategory.setText(finishedDuty.getClientDetails() + " / " + finishedDuty.getBookingCategory());
        holder.pickupDateTime.setText(finishedDuty.getPickupDateTime());

        holder.receiptUploaded.setText(finishedDuty.getReceiptUploaded());
        // The lower section of the card is visible only when a hard copy has been submitted.
        if (finishedDuty.isHardCopySubmittedYN()) {
            holder.belowLayout.setVisibility(View.VISIBLE);
        } else {
            holder.belowLayout.setVisibility(View.GONE);
        }
        // Both registrations open UploadReceiptActivity with the booking id under the "cor_id"
        // extra. A view holds a single click listener, so the later one replaces the earlier.
        // NEW_TASK is added to the intent before starting.
        holder.txtUploadReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, UploadReceiptActivity.class)
                        .putExtra("cor_id", ""+finishedDuty.getBookingId())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        holder.txtUploadReceipt.setOnClickListener(view -> {
            Intent intent = new Intent(context, UploadReceiptActivity.class);
            intent.putExtra("cor_id",""+finishedDuty.getBookingId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        // Splits the total minutes into hours and minutes. Example: 135 minutes gives 2 hours 15
        // minutes, displayed as distance, the km label, " /2", the hr label, " 15" and the min
        // label.
        int h1 = finishedDuty.getTravelTimeMins() / 60;
        int m1 = finishedDuty.getTravelTimeMins() % 60;

        String travelTimeText = finishedDuty.getTravelDistanceKm() + context.getString(R.string.km) + " /"+ h1 + context.getString(R.string.hr) + " " + m1 + context.getString(R.string.min);
        holder.travelDistanceTime.setText(travelTimeText);

        // Check if Garage distance and time is available or not
        // If not available LinearLayout will be hidden

        if (finishedDuty.isFlag()) {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Garage Distance can display");
            holder.garageToGarageLayout.setVisibility(View.VISIBLE);
            int h = finishedDuty.getGarageToGarageTimeMins() / 60;
            int m = finishedDuty.getGarageToGarageTimeMins() % 60;

            String garageText = finishedDuty.getGarageTravelDistanceKm() + context.getString(R.string.km) + " /"+ h + context.getString(R.string.hr) + " " + m + context.getString(R.string.min);
            holder.garageToGarageText.setText(garageText);

        } else {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Garage Distance cannot display");
            holder.garageToGarageLayout.setVisibility(View.GONE);
        }

        // Check if QR amount is available
        // If not available, then hide the trip fare details

        Log.d("QR", "setValuesToDutyField: "+finishedDuty.getQRAmount() +" "+finishedDuty.getQRAmount());

        // The trip fare section shows only for a QR amount that is non-null and not exactly "0".
        // Because this is a text comparison, a value like "0.00" would still show. The value shown
        // is the QR amount, not the total cost string.
        if (finishedDuty.getQRAmount() != null && !finishedDuty.getQRAmount().equalsIgnoreCase("0")) {
         Log.d("MNMNMN", "setValuesToDutyField: "+finishedDuty.getQRAmount() );

            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Trip fare can display");
            holder.tripFarLayout.setVisibility(View.VISIBLE);
            String totalTripFare = finishedDuty.getTotalCostStr();
            holder.totalCostStr.setText(finishedDuty.getQRAmount());
        } else {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Trip fare cannot display");
            holder.tripFarLayout.setVisibility(View.GONE);
        }
        // Check revenue sharing summary is available or not

        if (finishedDuty.isDisplayRevenueSharingSummary()) {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Revenue Sharing can display");
            holder.revenueSharingLayout.setVisibility(View.VISIBLE);
            holder.revenueSharing.setText((finishedDuty.getRevenueSharingSummary() == null) ? "No amount to display" : finishedDuty.getRevenueSharingSummary());
        } else {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Revenue Sharing cannot display");
            holder.revenueSharingLayout.setVisibility(View.GONE);
        }

        // If isAllowDisputeInRevenueSharing is true,then allow SME to raise a concern

        if (finishedDuty.isAllowDisputeInRevenueSharing()) {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Can display raise concern");
            holder.concernLayout.setVisibility(View.VISIBLE);
            holder.concernLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanbeBexLogger.getInstance().getLog().info("Raise concern::Button Clicked");
                    // Position 0 is a placeholder prompt and position 3 is the free-text option.
                    // The spinner and submit checks below depend on these exact indexes, so
                    // reordering this list would break them.
                    ArrayList<String> reasonArray = new ArrayList<>();
                    reasonArray.add("Select a concern reason");
                    reasonArray.add("Revenue Sharing Incorrect");
                    reasonArray.add("Parking/Toll Charges Incorrect");
                    reasonArray.add("Other concern reason");

                    SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, reasonArray);
                    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // If the inflater service is unavailable, the tap does nothing and no dialog
                    // is built.
                    if (inflater != null) {
                        View dialogView = inflater.inflate(R.layout.raise_concern, null);
                        TextView title = dialogView.findViewById(R.id.title_view);
                        title.setText("Concern Reasons");
                        EditText otherConcernReason = dialogView.findViewById(R.id.inputVendorPanNumber);
                        // The free-text box starts hidden and is revealed only while the "Other"
                        // entry at index 3 is selected.
                        otherConcernReason.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(dialogView);
                        Spinner spinner = dialogView.findViewById(R.id.inputRM);
                        spinner.setAdapter(spinnerAdapter);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
                        Button leadAction = (Button) dialogView.findViewById(R.id.rmSubmit);

                        leadAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Selecting the placeholder blocks submission. For "Other", the
                                // trimmed free text becomes the message, and empty text returns
                                // early so the dialog stays open for input. Every other choice
                                // sends the visible reason label itself.
                                if (spinner.getSelectedItemPosition() == 0) {
                                    Toast.makeText(context, "Please select a concern reason.", Toast.LENGTH_SHORT).show();
                                } else {
                                    String concernMessage = String.valueOf(spinner.getSelectedItem());
                                    if (spinner.getSelectedItemPosition() == 3) {
                                        concernMessage = String.valueOf(otherConcernReason.getText()).trim();
                                        if (concernMessage.length() == 0) {
                                            Toast.makeText(context, "Please enter other concern reason.", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    submitConcern(finishedDuty, concernMessage);
                                }
                            }
                        });
                        // The dialog is stored in the field before it is shown, so submitConcern's
                        // callbacks can dismiss it. Opening a new dialog replaces the earlier
                        // reference. Touching outside cancels it without submitting.
                        dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }
            });
        } else {
            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Cannot display raise concern");
            // You cannot display the Raise concern option
            holder.concernLayout.setVisibility(View.GONE);
        }

        //  Need to display no of receipts uploaded by SME
        String receiptUploadedText = context.getString(R.string.rs) + finishedDuty.getReceiptUploaded() + context.getString(R.string.entered) + finishedDuty.getNumberOfReceiptsUploaded() + context.getString(R.string.receipts_upload);
        holder.receiptUploaded.setText(receiptUploadedText);
    }

    /**
     * Parses a fixed timestamp and returns true once more than 24 whole hours have passed since
     * it, using the current clock. Example: 30 hours after it, diff / 3,600,000 gives 30, so the
     * result is true. If parsing fails, d stays null and the subtraction throws.
     */
    private boolean compareDate(String purchaseDate) {
        Log.d("DDDD", "compareDate: "+purchaseDate);
        String currentTimeStamp = "2022-04-28 11:00:00";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date d = null;
        try {
            d = dateFormat.parse(currentTimeStamp);
            Log.d("DDDDD1", "compareDate: "+d);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        Date present = new Date();
        long diff = present.getTime() - d.getTime();
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000);
        Log.d("DDDDD", "compareDate: "+diffHours);

        Log.d("DDDDD1", "compareDate: "+d);
        Log.d("DDDDD2", "compareDate: "+present);
        long date= (present.getTime() - d.getTime()) / (1000 * 60 * 60 * 24);



        return diffHours>24;

    }


    /**
     * Sends the concern for one booking, using the vendor id from the "car_id" preference, which
     * is empty when unset. The JSON text is sent as the request body with a form-urlencoded media
     * type. If JSON building fails, the body stays null. The progress dialog is shown before the
     * asynchronous call, and both outcomes close it along with the concern dialog.
     */
    private void submitConcern(FinishedDuty finishedDuty, String concernMessage) {
        String corId = finishedDuty.getBookingId();
        String carvendorId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String jsonObject = getJSON(carvendorId, corId, concernMessage);
        mLanbeBexFactory.trackEvent("Duty History", "Raise Concern", "Click");
        RequestBody body = null;
        if (jsonObject != null) {
            body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), jsonObject);
        }
        RestApi restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        Call<AcknowledgeMessage> call = restApi.postConcernOnRevenueSharing(body);
        showProgress();
        // Retrofit on Android delivers these callbacks on the main thread, which allows the toasts
        // and dialog dismissals inside them.
        call.enqueue(new Callback<AcknowledgeMessage>() {
            @Override
            public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                dismissProgress();
                dismissDialog();
                try {
                    if (response != null && response.body() != null) {
                        LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::postConcernOnRevenueSharing::" + String.valueOf(response.body()));
                        // A failure message counts as present only when it is neither null nor the
                        // literal text "null". Otherwise the response is treated as success, the
                        // user is told the concern was acknowledged, and the list is reloaded.
                        if (response.body().getFailureMessage() != null && !"null".equals(response.body().getFailureMessage())) {
                            LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Concern Message::Error Message::" + response.body().getFailureMessage());
                            // Failure Message

                            Toast.makeText(context, "" + response.body().getFailureMessage(), Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "RaiseConcernOnRevenueSharing", "" + response.body().getFailureMessage());
                        } else {
                            // Success Message
                            try {
                                LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Concern Message is acknowledged");
                                Toast.makeText(context, "Server acknowledged the concern.", Toast.LENGTH_SHORT).show();
                                context.searchRide();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Server not reachable
                        Toast.makeText(context, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        mLanbeBexFactory.trackEvent("API Error", "RaiseConcernOnRevenueSharing", context.getString(R.string.server_unreachable));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                dismissProgress();
                dismissDialog();
                LanbeBexLogger.getInstance().getLog().info("DutyHistoryAdapter::Not internet available::");
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
                mLanbeBexFactory.trackEvent("API Error", "RaiseConcernOnRevenueSharing", t.getMessage());
            }
        });
    }

    /**
     * Returns the three fields as a JSON string, or null if JSONException is thrown. The caller
     * then sends a null body.
     */
    private String getJSON(String vendor_id, String booking_id, String concern) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("CarVendorId", vendor_id);
            jsonParam.put("BookingId", booking_id);
            jsonParam.put("Concern", concern);
            LanbeBexLogger.getInstance().getLog().info("JSONObject::" + jsonParam);
            return String.valueOf(jsonParam);
        } catch (JSONException e) {
            LanbeBexLogger.getInstance().getLog().info("JSONObject::Null");
            return null;
        }
    }

    /**
     * Exceptions are swallowed, so a failure to show progress never stops the request from being
     * sent.
     */
    private void showProgress() {
        try {
            if (mProgressDialog == null) initializeProgressDialog();
            mProgressDialog.setMessage("Sending concern...");
            mProgressDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The dialog is not cancelable, so the user cannot dismiss it while a request is in flight.
     * The callbacks dismiss it when the request finishes.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Wrapped in a try block, so calling this before any progress dialog exists, or after the
     * window is gone, is ignored.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * The try block likewise ignores a dialog that is null or already detached.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * The type argument is "QR" or "Cash" from this adapter. QRAmount is the duty's QR amount
     * string in both cases.
     */
    public interface OnQRClick
    {
        void onClick(String type, String bookingId, String QRAmount);
    }

}
