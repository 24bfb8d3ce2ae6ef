/*
 * Backs a list of vendor cars; each row shows a car's device id, its login state with a coloured
 * marker, and its last known location. Rows are inflated once and reused through a ViewHolder kept
 * in the view's tag. Each row animates in from below or above depending on whether its position is
 * after or before the last row drawn. Tapping a row fetches that car's details while a
 * non-cancelable progress dialog is shown. On success it opens UserProfileActivity with the raw
 * response and the car; failures end in a toast and an analytics event.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CabListActivity;
import com.lanbebex.carzonrent.activity.UserProfileActivity;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.VendorCar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CabListAdapter extends BaseAdapter {

    /**
     * Serves as the context for inflating, dialogs, toasts and starting activities; its
     * application is cast to LanbeBexFactory for the REST client and event tracking.
     */
    private final CabListActivity mCabListActivity;
    private LayoutInflater mInflater = null;
    /**
     * Stored as passed in; getCount reports 0 for a null list, so the list view asks getView and
     * getItem for nothing in that case.
     */
    private final List<VendorCar> mCarList;
    /**
     * Created on the first showProgress call and reused for every later request.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Position of the row drawn most recently; starting at -1 makes the first row count as moving
     * down the list.
     */
    private int lastPosition = -1;


    public CabListAdapter(CabListActivity cabListActivity, List<VendorCar> carList) {
        mCabListActivity = cabListActivity;
        mCarList = carList;
        mInflater = mCabListActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mCarList != null ? mCarList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        final View row;
        ViewHolder mViewHolder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // stored in the tag; otherwise the holder is read back from the tag instead of finding the
        // views again.
        if (convertView == null) {
            row = mInflater.inflate(R.layout.cab_info_item, parent, false);
            mViewHolder = new ViewHolder(row);
            row.setTag(mViewHolder);
        } else {
            row = convertView;
            mViewHolder = (ViewHolder) row.getTag();
        }

        if (!mCarList.isEmpty()) {
            setValuesToField(mViewHolder, mCarList.get(position));
        }
        // Moving forward, for example from position 5 to 6, plays up_from_bottom, and jumping back
        // to 3 plays down_from_top; lastPosition is updated afterwards, so the next call compares
        // against this row.
        Animation animation = AnimationUtils.loadAnimation(mCabListActivity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        row.startAnimation(animation);
        lastPosition = position;
        // A new listener is attached on every getView call and replaces the one from the row's
        // earlier position, so a reused row always requests the car it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the row stops repeated taps from starting parallel requests; both
                // callbacks enable it again.
                row.setEnabled(false);
                RestApi api = ((LanbeBexFactory) mCabListActivity.getApplication()).getRetrofitClientForString().create(RestApi.class);
                final VendorCar mVendorCar = (VendorCar) getItem(position);
                // A missing car id is sent as "0", and the status is turned into text by string
                // concatenation.
                Call<String> apiCall = api.getCabInformation(mVendorCar.getCarId() == null ? "0" : mVendorCar.getCarId(), mVendorCar.getCarStatus() + "");
                showProgress();
                final LanbeBexFactory mLanbeBexFactory = (LanbeBexFactory) mCabListActivity.getApplication();
                mLanbeBexFactory.trackEvent("Cab List Screen", "Action", "Show Cab Detail");
                // enqueue runs the call in the background; on Android, Retrofit delivers the
                // callbacks on the main thread, which lets them touch views and toasts directly.
                apiCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        dismissProgress();
                        row.setEnabled(true);
                        if (response != null && response.body() != null) {
                            LanbeBexLogger.getInstance().getLog().info("CarListAdapter::getCarStatus::" + response.body());
                            try {
                                JSONObject mJsonObject = new JSONObject(response.body());
                                // getString throws when FailureMessage is absent, which ends in
                                // the catch below; a JSON null comes back as the text "null", so
                                // only a real message counts as a failure.
                                if (mJsonObject.getString("FailureMessage") != null && !"null".equals(mJsonObject.getString("FailureMessage"))) {
                                    Toast.makeText(mCabListActivity, "" + mJsonObject.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
                                    mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", mJsonObject.getString("FailureMessage"));
                                } else {
                                    LanbeBexLogger.getInstance().getLog().info("Cab Info fetch success");
                                    // The response body is passed on unparsed under
                                    // "user_profile", with the tapped car under "vendor_car", for
                                    // UserProfileActivity to read.
                                    Intent mIntent = new Intent(mCabListActivity, UserProfileActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_profile", response.body());
                                    bundle.putParcelable("vendor_car", mVendorCar);
                                    mIntent.putExtras(bundle);
                                    mCabListActivity.startActivity(mIntent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not a JSON object with FailureMessage is reported
                                // to the user as the server being unreachable.
                                Toast.makeText(mCabListActivity, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", "" + e.getMessage());
                            }
                        } else {
                            Toast.makeText(mCabListActivity, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", mCabListActivity.getString(R.string.server_unreachable));
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        dismissProgress();
                        row.setEnabled(true);
                        LanbeBexLogger.getInstance().getLog().info("UserProfile::Not internet available::");
                        Toast.makeText(mCabListActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", t.getMessage());
                    }
                });
            }
        });
        return row;
    }

    /**
     * Fills one row from a car, with placeholder text for each null field.
     */
    private void setValuesToField(ViewHolder viewHolder, VendorCar vendorCar) {
        LanbeBexLogger.getInstance().getLog().info("VendorCar::" + vendorCar);
        // A null location name shows "Not on " followed by the app_name string.
        viewHolder.address.setText(vendorCar.getCarCurrentLocationName() == null ? "Not on " + mCabListActivity.getString(R.string.app_name) : vendorCar.getCarCurrentLocationName());
        viewHolder.deviceId.setText(vendorCar.getDeviceId() == null ? "Unknown Device" : vendorCar.getDeviceId());
        viewHolder.loggedState.setText(vendorCar.getLoginStatus() == null ? "Unknown Log State" : vendorCar.getLoginStatus());
        Drawable drawable = viewHolder.loggedImage.getBackground();
        // The marker is recoloured only when its background is a GradientDrawable. The server
        // colour is expected as hex digits without '#', so "FF0000" becomes "#FF0000", and null
        // falls back to black.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(Color.parseColor("#" + (vendorCar.getLoginStatusDisplayColor() == null ? "000000" : vendorCar.getLoginStatusDisplayColor())));
        }
        // The timestamp is written only when the address block is shown.
        if (vendorCar.getCarCurrentLocationName() == null) {
            viewHolder.addressLayout.setVisibility(View.GONE);
        } else {
            viewHolder.addressLayout.setVisibility(View.VISIBLE);
            viewHolder.timeInfo.setText(vendorCar.getLastLoginTime() == null ? "Unknown Time" : vendorCar.getLastLoginTime());
        }
    }

    /**
     * Any exception from dismiss is ignored, including the one raised when no dialog has been
     * created yet.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Creates the dialog on first use, then sets the message and shows it; any exception is
     * ignored.
     */
    private void showProgress() {
        try {
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Fetching Car Information...");
            mProgressDialog.show();
        } catch (Exception e) {

        }
    }

    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mCabListActivity);
            // Because it is not cancelable, the user cannot close the dialog; only the request
            // callbacks dismiss it.
            mProgressDialog.setCancelable(false);
        }
    }


    /**
     * Caches a row's child views; the adapter creates one only in getView and keeps it in the
     * row's tag.
     */
    public class ViewHolder {

        @BindView(R.id.loggedImage)
        View loggedImage;
        @BindView(R.id.loggedState)
        TextView loggedState;
        @BindView(R.id.address)
        TextView address;
        @BindView(R.id.lastLocationText)
        TextView lastLocationText;
        @BindView(R.id.timeInfo)
        TextView timeInfo;
        @BindView(R.id.deviceId)
        TextView deviceId;
        @BindView(R.id.addressLayout)
        LinearLayout addressLayout;


        /**
         * Private, so only the adapter builds holders; binding fills the annotated fields from the
         * given row view.
         */
        private ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
