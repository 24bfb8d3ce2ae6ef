/*
 * Lists chauffeurs who can take over the current car and starts a handover request for the one the
 * user picks. Tapping a row opens a confirmation popup. Confirming it posts the car ID and the
 * chosen chauffeur's ID through Retrofit and shows a toast based on whether the server reports
 * that an OTP was sent. The car ID is fixed for the adapter's lifetime, and every request is sent
 * for that car.
 */
package com.lanbebex.carzonrent.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.HandoverProcessRes;
import com.lanbebex.carzonrent.model.RequestHandoverChauffeurListRes;
import com.lanbebex.carzonrent.util.CustomDialog;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HandoverChauffeurListAdapter extends RecyclerView.Adapter<HandoverChauffeurListAdapter.ViewHolder> {
    private ArrayList<RequestHandoverChauffeurListRes> mRequestHandoverChauffeurListRes;
    private Context mContext;
    /**
     * Car being handed over; it is sent as CarID in every request this adapter makes.
     */
    private String mCarID;
    private LanbeBexFactory mLanbeBexFactory;


    public HandoverChauffeurListAdapter(Context context, ArrayList<RequestHandoverChauffeurListRes> mSampleList, String mCarID) {
        this.mRequestHandoverChauffeurListRes = mSampleList;
        this.mContext = context;
        // The application context must be a LanbeBexFactory, which supplies the Retrofit client
        // used in initHandoverProcessApi.
        mLanbeBexFactory = (LanbeBexFactory) mContext.getApplicationContext();
        this.mCarID = mCarID;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = ((LayoutInflater)
                viewGroup.getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.handover_chauffeur_list_item,
                        viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.chauffeurName.setText(mRequestHandoverChauffeurListRes.get(position).getChauffeurName());
        holder.chauffeurPhone.setText(mRequestHandoverChauffeurListRes.get(position).getPhone());
        // The holder is stored as the row's tag, but the click handler below reads the holder
        // directly.
        holder.layout.setTag(holder);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the tap happens, not when the row is bound, so
                // the right chauffeur is chosen even after the list shifts. The chauffeur ID is
                // passed as a string in the third argument.
                handoverPopup(mContext, "Are you sure you want to handover your drive",
                        String.valueOf(mRequestHandoverChauffeurListRes.
                                get(holder.getAbsoluteAdapterPosition()).getChauffeurID()));

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than causing a crash.
        return mRequestHandoverChauffeurListRes != null ? mRequestHandoverChauffeurListRes.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView chauffeurName, chauffeurPhone;
        protected LinearLayout layout;

        public ViewHolder(View v) {
            super(v);

            chauffeurName = v.findViewById(R.id.chauffeurName);
            chauffeurPhone = v.findViewById(R.id.chauffeurPhone);
            // The whole row layout is the tap target.
            layout = v.findViewById(R.id.dutySlipDetail);
        }
    }

    /**
     * The third parameter carries the chauffeur ID to hand over to, not a status. The popup reuses
     * a layout whose upload button is relabelled "Yes" to confirm.
     */
    private void handoverPopup(Context context, String message, String responseStatus) {

        final CustomDialog customDialog = new CustomDialog(context, R.layout.popup_window2);
        final ImageView cancelPopupView = customDialog.findViewById(R.id.cancelPopup);
        final TextView messageView = customDialog.findViewById(R.id.txtMessage);
        final Button uploadButton = customDialog.findViewById(R.id.btnUpload);
        final Button Cancel = customDialog.findViewById(R.id.btnCancel);

        messageView.setText(message);
        uploadButton.setText("Yes");

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        cancelPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        // The request is started before the popup closes; its result arrives later as a toast.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              initHandoverProcessApi(responseStatus);
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }


    /**
     * The parameter is the chosen chauffeur's ID and becomes VendorChauffeurID next to this
     * adapter's CarID.
     */
    private void initHandoverProcessApi(String reason) {

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("CarID",mCarID);
            requestBody.put("VendorChauffeurID", reason);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked.
            throw new RuntimeException(e);
        }
        String contentType = "application/x-www-form-urlencoded; charset=utf-8";
        // The body is the JSON text itself, sent under the content type declared above.
        RequestBody request = RequestBody.create(
                MediaType.parse(contentType), String.valueOf(requestBody));

        Log.d("LPLPLPLPLPLP", ": "+requestBody);
        RestApi restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers the callback
        // on the main thread, which is why Toast can be called directly here.
        restApi.getHandOverProcess(request).enqueue(new Callback<HandoverProcessRes>() {
            @Override
            public void onResponse(Call<HandoverProcessRes> call, Response<HandoverProcessRes> response) {
                if( response.isSuccessful()){

                    // OTPSent in the response body decides which toast is shown; a non-2xx
                    // response shows none.
                    if (response.body().OTPSent){

                        Toast.makeText(mContext, "Chauffeur handover request sent ",Toast.LENGTH_LONG).show();

                    }
                    else {

                        Toast.makeText(mContext, "Unable to send chauffeur handover request",Toast.LENGTH_LONG).show();

                    }
                }
            }

            @Override
            public void onFailure(Call<HandoverProcessRes> call, Throwable t) {
                Toast.makeText(mContext, "Unable to send chauffeur handover request",Toast.LENGTH_LONG).show();
            }
        });

    }

}
