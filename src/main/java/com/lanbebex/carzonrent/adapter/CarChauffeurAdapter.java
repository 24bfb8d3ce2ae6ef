/*
 * Renders car/chauffeur mapping rows in a ListView and clears one mapping through
 * UpdateCarChauffeurMappingAsyncTask after the user confirms. The tap path runs getView's
 * listener, then confirmClearMapping, then clearMapping, and finally updateLists, which rewrites
 * the shown list in place and pushes the server's unmapped cars and chauffeurs back into the
 * MappingActivity spinners. The mapping list is shared with whoever built the adapter, and the car
 * and chauffeur lists are replaced whenever a reply carries new ones.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.activity.MappingActivity;
import com.lanbebex.carzonrent.aynctask.UpdateCarChauffeurMappingAsyncTask;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.ChauffeurModel;
import com.lanbebex.carzonrent.model.VendorCar;
import com.lanbebex.carzonrent.model.VendorCarDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the cars already mapped to a chauffeur: the car on the first line, its chauffeur on the
 * second. Tapping a row offers to clear that mapping; the server's answer refreshes this list and
 * the unmapped car and chauffeur spinners of the mapping screen.
 */
public class CarChauffeurAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Final but mutated in place by clear, addAll and remove, so the caller must pass a mutable
     * list, which then changes under the caller too.
     */
    private final List<VendorCarDetails> mVendorCarDetails;
    /**
     * Not final: each reply that carries unmapped cars or chauffeurs replaces these lists before
     * they are pushed to the spinners.
     */
    private List<VendorCar> mVendorCars;
    private List<ChauffeurModel> mChauffeurModels;
    private ProgressDialog mProgressDialog;

    public CarChauffeurAdapter(Context context, List<VendorCarDetails> vendorCarDetails, List<VendorCar> vendorCars, List<ChauffeurModel> chauffeurModels) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mVendorCarDetails = vendorCarDetails;
        this.mVendorCars = vendorCars;
        this.mChauffeurModels = chauffeurModels;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing; getItem and getView still assume a
        // non-null list.
        return mVendorCarDetails != null ? mVendorCarDetails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mVendorCarDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The car id doubles as the row id.
        return mVendorCarDetails.get(position).getCarId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row;
        final ViewHolder holder;
        // Rows are reused through the ViewHolder in the tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            row = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            holder = new ViewHolder();
            holder.car = row.findViewById(android.R.id.text1);
            holder.chauffeur = row.findViewById(android.R.id.text2);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }
        final VendorCarDetails details = mVendorCarDetails.get(position);
        // The car line shows the device id; simple_list_item_2 gives the two text views.
        holder.car.setText(details.getDeviceId());
        holder.chauffeur.setText(chauffeurLabel(details.getChauffeurModel()));
        // The listener is set on every bind, so a recycled row acts on the details now shown, not
        // on the ones it was built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearMapping(details);
            }
        });
        return row;
    }

    /**
     * With no chauffeur the row shows a fixed text; otherwise it shows the first name and phone
     * joined by a slash.
     */
    private static String chauffeurLabel(ChauffeurModel chauffeurModel) {
        if (chauffeurModel == null) {
            return "No chauffeur mapped";
        }
        return chauffeurModel.getFirstName() + "/" + chauffeurModel.getPhone();
    }

    private void confirmClearMapping(final VendorCarDetails details) {
        // Rows without a chauffeur ignore taps, since there is no mapping to clear.
        if (details.getChauffeurModel() == null) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure want to clear the mapping of " + details.getDeviceId()
                    + " and " + chauffeurLabel(details.getChauffeurModel()))
                    .setCancelable(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent("Mapping-Clear-Dialog", "Positive");
                    clearMapping(details);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent("Mapping-Clear-Dialog", "Negative");
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("CarChauffeurAdapter::confirmClearMapping::" + e);
        }
    }

    private void clearMapping(final VendorCarDetails details) {
        // Checked before the dialog shows, so offline taps only get a toast and send no request.
        if (!LanbeBexNetworkManager.getInstance(mContext.getApplicationContext()).isNetworkAvailable()) {
            Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) mContext.getApplicationContext();
        // One dialog per adapter, made non-cancellable so the user waits for the reply.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage("Clearing Car and Chauffeur mapping...");
        mProgressDialog.show();
        // Passed in order: the car_id preference, this row's car id and its chauffeur's vendor id,
        // with a trailing null; a missing preference is sent as an empty string.
        String carVendorId = lanbeBexFactory.getPreferences().getString("car_id", "");
        String vendorCarId = String.valueOf(details.getCarId());
        String vendorChauffeurId = String.valueOf(details.getChauffeurModel().getVendorChauffeurId());
        new UpdateCarChauffeurMappingAsyncTask(lanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(),
                new ResponseListener() {
                    @Override
                    public void onResponseReceived(Object responseObject, String requestBodyMethod) {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        // A null result from the task is taken as the server not answering.
                        if (responseObject == null) {
                            Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The task is expected to hand back a JSONObject here; any other type
                        // makes this cast throw.
                        JSONObject responseJson = (JSONObject) responseObject;
                        LanbeBexLogger.getInstance().getLog().info("CarChauffeurAdapter::clearMapping::Response::" + responseJson);
                        try {
                            String failureMessage = responseJson.optString("FailureMessage", null);
                            // Any message other than a missing key or the text "null" is shown,
                            // and the lists are left as they are.
                            if (failureMessage != null && !"null".equals(failureMessage)) {
                                Toast.makeText(mContext, failureMessage, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            updateLists(responseJson, details);
                            Toast.makeText(mContext, "Mapping cleared", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            LanbeBexLogger.getInstance().getLog().info("CarChauffeurAdapter::clearMapping::Exception::" + e);
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, carVendorId, vendorCarId, vendorChauffeurId, null);
    }

    /**
     * Example: a reply whose AlreadyMappedCars holds two entries replaces the list with those two;
     * without that key, only the cleared row is removed, matched by equals.
     */
    private void updateLists(JSONObject responseJson, VendorCarDetails clearedDetails) {
        Gson gson = new Gson();
        JSONArray cars = responseJson.optJSONArray("UnmappedCars");
        JSONArray chauffeurs = responseJson.optJSONArray("UnmappedChauffeurs");
        JSONArray mappings = responseJson.optJSONArray("AlreadyMappedCars");
        if (mappings != null) {
            List<VendorCarDetails> newMappings = gson.fromJson(String.valueOf(mappings), new TypeToken<List<VendorCarDetails>>() {
            }.getType());
            mVendorCarDetails.clear();
            mVendorCarDetails.addAll(newMappings);
        } else {
            mVendorCarDetails.remove(clearedDetails);
        }
        // The list is redrawn before the spinners are refreshed; a key missing from the reply
        // keeps the earlier car or chauffeur list.
        notifyDataSetChanged();
        if (cars != null) {
            mVendorCars = gson.fromJson(String.valueOf(cars), new TypeToken<List<VendorCar>>() {
            }.getType());
        }
        if (chauffeurs != null) {
            mChauffeurModels = gson.fromJson(String.valueOf(chauffeurs), new TypeToken<List<ChauffeurModel>>() {
            }.getType());
        }
        // Spinners are refreshed only when the adapter lives in MappingActivity; they get null if
        // neither the constructor nor a reply supplied a list.
        if (mContext instanceof MappingActivity) {
            MappingActivity mappingActivity = (MappingActivity) mContext;
            mappingActivity.populateCarSpinners(mVendorCars);
            mappingActivity.populateChauffeurSpinners(mChauffeurModels);
        }
    }

    /**
     * Every dialog event from this adapter is tracked under the mapping screen's category.
     */
    private void trackEvent(String action, String label) {
        ((LanbeBexFactory) mContext.getApplicationContext()).trackEvent("Car/Chauffeur Mapping Screen", action, label);
    }

    /**
     * Holds the two row text views so a reused row skips findViewById.
     */
    private static class ViewHolder {
        private TextView car;
        private TextView chauffeur;
    }
}
