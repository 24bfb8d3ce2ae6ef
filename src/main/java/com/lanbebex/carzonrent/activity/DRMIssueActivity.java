/*
 * Fetches complaint types and their sub-types for the stored car from a REST call and shows them
 * as an expandable list; tapping a sub-type opens an edit dialog. onCreate binds the view, sets up
 * the toolbar and calls getDrmIssues. getDrmIssues shows the shared progress dialog, reads the car
 * id, status and vendor flag from preferences, and enqueues the request. A response with a body
 * goes to setDetails, which builds the group map and adapter and installs the list listeners. The
 * click listener reads carId and carStaus as getDrmIssues stored them, so that method must run
 * before any row can be tapped.
 */
package com.lanbebex.carzonrent.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.CustomExpandableListAdapter;
import com.lanbebex.carzonrent.fragment.DrmIssuesDialogFragment;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.drmissues.AllCompaintTypes;
import com.lanbebex.carzonrent.model.drmissues.AllComplaintSubType;
import com.lanbebex.carzonrent.model.drmissues.DRMIssuesType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DRMIssueActivity extends AppCompatActivity {
    AlertDialog.Builder builder;
    Toolbar toolbar;
    RestApi restApi;
    /**
     * Captures the activity itself; it is used for the adapter and for the error toast inside the
     * Retrofit callback, where `this` would be the callback.
     */
    Context context = this;
    String carId;
    String carStaus;
    /**
     * Nothing in this class changes it; the dialog fragment receives it for non-vendor users.
     */
    String carVendorId = "0";
    boolean isVendorUser;
    Dialog dialog;
    @BindView(R.id.expandableListView)
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    /**
     * Each complaint type maps to its own sub-type list. expandableListTitle is a list of this
     * map's keys, so group order follows insertion, which is the order the server sent.
     */
    HashMap<AllCompaintTypes, ArrayList<AllComplaintSubType>> expandableListDetail;
    ArrayList<AllCompaintTypes> expandableListTitle;
    private LanbeBexFactory mLanbeBexFactory;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drmissue);
        // Must follow setContentView: the binding looks up expandableListView by id and throws if
        // the view is not in the layout.
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("DRM Issue");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Forces getDrmIssues to build a fresh dialog through initializeProgressDialog.
        mProgressDialog = null;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("DRM Issue");
        }
        if (mLanbeBexFactory == null) {
            // The Application object doubles as the holder of preferences and the Retrofit client
            // used below.
            mLanbeBexFactory = (LanbeBexFactory) getApplication();
        }
        getDrmIssues();
    }

    /**
     * Shows the progress dialog, builds the request from saved preferences and enqueues it;
     * results arrive asynchronously in the callback.
     */
    public void getDrmIssues() {
        if (mLanbeBexFactory == null) {
            mLanbeBexFactory = (LanbeBexFactory) getApplication();
        }
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        try {
            // Replaces the getting_result message set in initializeProgressDialog with the loading
            // text.
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
        } catch (Exception e) {
        }

        /**
         * Getting the value for the car id and status from the shared preferences.
         */
        carId = mLanbeBexFactory.getPreferences().getString("car_id", "0");
        // Missing keys default to car "0" and status "1". Each value goes through Integer.parseInt
        // below, so a non-numeric stored value throws NumberFormatException.
        carStaus = mLanbeBexFactory.getPreferences().getString("car_status", "1");
        restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        isVendorUser = mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false);
        Call<DRMIssuesType> call;

        // The stored car_id moves between the first and third arguments by login type. For
        // example, car_id "42" gives (42, status, 0) for a normal user and (0, status, 42) for a
        // vendor.
        if (!isVendorUser)
            call = restApi.getDRMIssueType(Integer.parseInt(carId), Integer.parseInt(carStaus),Integer.parseInt("0"));
        else
            call = restApi.getDRMIssueType(Integer.parseInt("0"), Integer.parseInt(carStaus),Integer.parseInt(carId));

        call.enqueue(new Callback<DRMIssuesType>() {
            @Override
            public void onResponse(Call<DRMIssuesType> call, Response<DRMIssuesType> response) {

                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A missing body, for example on an error HTTP status, shows the
                // server_unreachable toast instead of filling the list.
                if (response != null && response.body() != null) {
                    LanbeBexLogger.getInstance().getLog().info("DRM Issues Activity::DRM Issues::" + response.body());
                    setDetails(response.body().getAllComplaintTypes());
                    Log.d("Response DRM", response.body().toString());
                } else {
                    Toast.makeText(DRMIssueActivity.this.context, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<DRMIssuesType> call, Throwable t) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(DRMIssueActivity.this.context, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the group-to-children map from the server list, installs the adapter, then attaches
     * the list listeners. An empty list leaves the view without an adapter, although the listeners
     * are still set.
     */
    public void setDetails(List<AllCompaintTypes> allCompaintTypes) {
        mProgressDialog.dismiss();
        expandableListDetail = new LinkedHashMap<>();
        for (AllCompaintTypes allCompaintTypes1 : allCompaintTypes) {

            expandableListDetail.put(allCompaintTypes1, allCompaintTypes1.getAllComplaintSubTypes());
            // The key list and adapter are rebuilt on every pass, so only the adapter from the
            // last iteration, which holds every entry, stays on the view.
            expandableListTitle = new ArrayList<>(expandableListDetail.keySet());

            expandableListAdapter = new CustomExpandableListAdapter(context, expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);

        }

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        //listening to collapsing event
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {


                // groupPosition indexes expandableListTitle, the same list object given to the
                // adapter, so the clicked row and the looked-up type match.
                int issueID = expandableListTitle.get(groupPosition).getComplaintTypeId();
                int issueSubID = expandableListDetail.get(expandableListTitle.get(groupPosition))
                        .get(childPosition).getComplaintSubTypeId();
                String lissue = expandableListTitle.get(groupPosition).getComplaintType();
                String lissueSub = expandableListDetail.get(expandableListTitle.get(groupPosition))
                        .get(childPosition).getComplaintSubType();

                /**
                 * Opens the edit dialog for the clicked issue sub type.
                 */

                FragmentManager fm = getSupportFragmentManager();

                // The ids are passed as strings together with the car values that getDrmIssues
                // read from preferences.
                DrmIssuesDialogFragment drmIssuesDialogFragment = DrmIssuesDialogFragment.newInstance(isVendorUser ? "0" : carId, carStaus, isVendorUser ? carId : carVendorId, String.valueOf(issueID), String.valueOf(issueSubID), lissue, lissueSub);

                drmIssuesDialogFragment.show(fm, "fragment_edit_name");


                // Returning false tells the ExpandableListView the click was not consumed.
                return false;
            }
        });

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (expandableListView != null && expandableListView.getChildCount() != 0) {
                    expandableListView.getChildAt(0).getTop();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // mProgressDialog is created in getDrmIssues, which onCreate calls, so it is set by the
        // time the activity pauses.
        mProgressDialog.dismiss();
    }

    /**
     * The null check keeps one dialog instance; a later call does nothing.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button behaves like the toolbar navigation click and just calls
            // onBackPressed.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
