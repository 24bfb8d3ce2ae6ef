/*
 * Lists tomorrow's duty slips in a pull-to-refresh list. The list is built from the
 * "tomorrow_duty_list" argument together with the enabled flag, car id, message and block reason,
 * and is shown through a FutureDutyAdapter. A swipe asks the host activity to fetch duties again
 * with the refresh layout, and the host pushes the results back through notifyDataSetChanged. That
 * method refills the same list and updates the adapter's messages. A missing list is replaced by
 * an empty one, so those updates do not throw.
 */
package com.lanbebex.carzonrent.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.FutureDutyActivity;
import com.lanbebex.carzonrent.adapter.FutureDutyAdapter;
import com.lanbebex.carzonrent.model.DutySlipInfo;

import java.util.ArrayList;
import java.util.List;

public class TomorrowDutyFragment extends Fragment {

    /**
     * Changed in place by notifyDataSetChanged; it is never null once onCreateView has run.
     */
    private List<DutySlipInfo> dutySlipInfoList;
    private FutureDutyAdapter mFutureDutyAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upcoming_duty, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.orange_semi_transparent));

        // When the view is rebuilt, the old layout's spinner is stopped before the field is
        // rebound to the new layout.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        // Arguments are required; a null bundle throws on the next line.
        Bundle bundle = getArguments();
        dutySlipInfoList = bundle.getParcelableArrayList("tomorrow_duty_list");
        boolean isTomorrowEnabled = bundle.getBoolean("isTomorrowEnabled");
        String mCarID = bundle.getString("carID");
        String mMessage = bundle.getString("tomorrowMessage");
        String mUpcomingBlockReason = bundle.getString("UpcomingBlockReason");

        Log.d("TTTTTTTTTTT", "onCreateView: car id " + mCarID);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // With no list the adapter stays null, so later notifyDataSetChanged calls fill the empty
        // list but nothing is redrawn.
        if (dutySlipInfoList != null) {
            LanbeBexLogger.getInstance().getLog().info("TomorrowDutyFragment::dutySlipInfoList:: NOTNULL");
            mFutureDutyAdapter = new FutureDutyAdapter(getActivity(), dutySlipInfoList, isTomorrowEnabled, mMessage, mUpcomingBlockReason, mCarID);
            recyclerView.setAdapter(mFutureDutyAdapter);
        }else {
            dutySlipInfoList = new ArrayList<>();
            LanbeBexLogger.getInstance().getLog().info("TomorrowDutyFragment::dutySlipInfoList::NULL");
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs the refresh on the layout's queue after the current event has been handled.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override public void run() {
                        LanbeBexLogger.getInstance().getLog().info("TomorrowDutyFragment::mSwipeRefreshLayout::getFutureDuties");
                        try {
                            ((LanbeBexFactory)getActivity().getApplication()).trackEvent("Tab","Accepted","Refresh");
                            // Any host other than CorMainActivity is cast to FutureDutyActivity; a
                            // ClassCastException or any other failure in this block is only
                            // logged.
                            if(getActivity() instanceof CorMainActivity){
                                ((CorMainActivity) getActivity()).getFutureDuties(true,mSwipeRefreshLayout);
                            }else {
                                ((FutureDutyActivity) getActivity()).getFutureDuties(true,mSwipeRefreshLayout);
                            }
                            // Cleared as soon as the call returns, whether or not the fetch is
                            // done.
                            mSwipeRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            LanbeBexLogger.getInstance().getLog().info("TomorrowDutyFragment::mSwipeRefreshLayout::Exception::" + e);
                        }
                    }
                });
            }
        });

        return view;
    }


    /**
     * Empties the list with removeAll on itself, adds the new rows and redraws, then sets the
     * block reason and message on the adapter and redraws again, so an existing adapter is
     * notified twice. The two steps have separate catches, so a failure in the list update still
     * lets the messages be applied.
     */
    public void notifyDataSetChanged(List<DutySlipInfo> arrayList, String mUpcomingBlockReasonMsg, String msg) {
        LanbeBexLogger.getInstance().getLog().info("TomorrowDutyFragment::notifyDataSetChanged::" + arrayList);
        try {
            dutySlipInfoList.removeAll(dutySlipInfoList);
            dutySlipInfoList.addAll(arrayList);

            if (mFutureDutyAdapter != null) {
                mFutureDutyAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("TomorrowDutyFragment::notifyDataSetChanged::dutySlipInfoList::Error" + e);

        }
        try {
            if (mFutureDutyAdapter != null) {

                mFutureDutyAdapter.setmUpcomingBlockReason(mUpcomingBlockReasonMsg);
                mFutureDutyAdapter.setmMessage(msg);
                mFutureDutyAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("TomorrowDutyFragment::notifyDataSetChanged::mFutureDutyAdapter::Error" + e);
        }
    }
}
