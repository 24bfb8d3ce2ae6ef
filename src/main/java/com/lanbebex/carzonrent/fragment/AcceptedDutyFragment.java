/*
 * Shows the accepted duties passed in the fragment arguments in a swipe-to-refresh RecyclerView,
 * with a trailing null entry standing for the alert-button row. A pull to refresh hands the reload
 * to the hosting FutureDutyActivity or CorMainActivity through getFutureDuties. The hosting screen
 * pushes changes through notifyDataSetChanged: a new list replaces the contents in place, while a
 * null list filters the current entries against offline database rows and finished duties kept in
 * shared preferences. While resumed, the fragment is registered on the default EventBus and
 * performs the fragment replacements it receives.
 */
package com.lanbebex.carzonrent.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.FutureDutyActivity;
import com.lanbebex.carzonrent.adapter.AcceptedDutyListAdapter;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.model.OfflineDuty;
import com.lanbebex.carzonrent.model.drmissues.AllCompaintTypes;
import com.lanbebex.carzonrent.model.drmissues.AllComplaintSubType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AcceptedDutyFragment extends Fragment {

    /**
     * Created only through initializeProgressDialog, which needs the context that onCreateView
     * sets.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Stays null until onCreateView receives a non-null duty list from the arguments.
     */
    @Nullable
    private AcceptedDutyListAdapter mAcceptedDutyAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Changed in place (cleared, refilled, pruned) rather than reassigned after onCreateView, so
     * the object given to the adapter stays the one being edited and the adapter must be notified
     * after each change.
     */
    private ArrayList<AcceptedDuty> acceptedDutyList;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Set to the default bus in onAttach, which runs before onCreateView, so the adapter is built
     * with a non-null bus.
     */
    private EventBus mEventBus;
    boolean isVendorUser;
    HashMap<AllCompaintTypes, ArrayList<AllComplaintSubType>> expandableListDetail;
    Context context;
    AlertDialog.Builder builder;
    String carStaus,carId;
    String carVendorId="0";
    /**
     * Copied from the arguments in onCreateView and passed straight to the adapter.
     */
    boolean is_today_enabled=false;
    boolean is_tomorrow_enabled=false;
    Dialog dialog;
    RestApi restApi;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Caches the Application cast to LanbeBexFactory once; the cast fails if the app's
        // Application class is anything else.
        if (mLanbeBexFactory==null){
            mLanbeBexFactory =(LanbeBexFactory) getActivity().getApplication();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This hides the soft keyboard for the whole activity window whenever it gains focus, not
        // only for this fragment's views.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // This empty list is replaced a few lines below by the arguments list, which can be null.
        acceptedDutyList = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_upcoming_duty, container, false);
        // Kept for initializeProgressDialog, which builds its dialog from this context.
        context=container.getContext();
        ButterKnife.bind(this, view);
        view.setBackgroundColor(getResources().getColor(R.color.blue_semi_transparent));
        Log.d("GGGGGGG", "onCreateView: ");
        // When the view is created again while the field still holds the previous layout, that
        // layout's spinner is stopped before the field moves to the new one.
        if (mSwipeRefreshLayout==null){
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        // The arguments bundle must be present; a missing list key leaves acceptedDutyList null
        // and no adapter is set, and missing boolean keys read as false.
        final Bundle args = getArguments();
        acceptedDutyList = args.getParcelableArrayList("accepted_duty_list");
        final boolean showTodayAlertBtn = args.getBoolean("showTodayAlertBtn");
        final boolean showTomorrowAlertBtn = args.getBoolean("showTomorrowAlertBtn");
        is_today_enabled = args.getBoolean("isTodayEnabled");
        is_tomorrow_enabled = args.getBoolean("isTomorrowEnabled");
        LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::onCreateView::acceptedDutyList" + acceptedDutyList);
        Log.d("TTTTTTTTTTTTT", "onCreateView: 1  "+is_today_enabled +"  ");
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (acceptedDutyList != null) {
            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::onCreateView::acceptedDutyList is not null");
            // Extra null entry reserves a row for the alert buttons
            if ((showTodayAlertBtn || showTomorrowAlertBtn)
                    && (acceptedDutyList.isEmpty() || acceptedDutyList.get(acceptedDutyList.size() - 1) != null)){
                // The null is added only if the list is empty or does not already end in null:
                // [d1, d2] becomes [d1, d2, null], [] becomes [null], and [d1, null] is left
                // unchanged, so at most one placeholder sits at the end.
                acceptedDutyList.add(null);
            }
            // The two constructions differ only in the fourth argument, which is true when the
            // host is CorMainActivity and false for any other activity.
            if (getActivity() instanceof CorMainActivity){
                mAcceptedDutyAdapter =
                        new AcceptedDutyListAdapter(getActivity(), acceptedDutyList, true, true, mEventBus,showTodayAlertBtn,showTomorrowAlertBtn,is_today_enabled,is_tomorrow_enabled);
            } else {
                mAcceptedDutyAdapter =
                        new AcceptedDutyListAdapter(getActivity(), acceptedDutyList, true, false, mEventBus,showTodayAlertBtn,showTomorrowAlertBtn,is_today_enabled,is_tomorrow_enabled);
            }
            recyclerView.setAdapter(mAcceptedDutyAdapter);
        } else {
            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::acceptDutyList::NULL");
        }
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Posting queues the reload on the layout's UI-thread message queue
                        // instead of running it inside the refresh callback.
                        mSwipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::mSwipeRefreshLayout::getFutureDuties");
                                try {
                                    LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getActivity().getApplication();
                                    lanbeBexFactory.trackEvent("Tab", "Accepted", "Refresh");
                                    FutureDutyActivity activity = null;
                                    // A ClassCastException from a non-FutureDutyActivity host, or
                                    // any exception thrown inside
                                    // FutureDutyActivity.getFutureDuties, falls through to the
                                    // CorMainActivity cast; if that also fails, the outer catch
                                    // only logs.
                                    try {
                                        activity = ((FutureDutyActivity) getActivity());
                                        activity.getFutureDuties(true, mSwipeRefreshLayout);
                                    }catch (Exception e){
                                        CorMainActivity corMainActivity = (CorMainActivity) getActivity();
                                        corMainActivity.getFutureDuties(true, mSwipeRefreshLayout);
                                    }
                                    LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::mSwipeRefreshLayout::setRefreshing");
                                    // The spinner is cleared as soon as getFutureDuties returns;
                                    // that method also receives the layout, so it can control the
                                    // spinner itself.
                                    mSwipeRefreshLayout.setRefreshing(false);
                                } catch (Exception e){
                                    LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::mSwipeRefreshLayout::Exception::"+e);
                                }
                            }
                        });
                    }
                }

        );
        return view;
    }

    /**
     * A non-null list replaces the contents and asks the adapter for its two-flag refresh, and any
     * exception there, including a null adapter, is logged and swallowed. A null list instead
     * prunes and updates the entries already held.
     */
    public void notifyDataSetChanged(List<AcceptedDuty> acceptedDuties, LanbeBexFactory lanbeBexFactory,boolean showTodayAlertBtn,boolean showTomorrowAlertBtn) {
        LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::notifyDataSetChanged::" + acceptedDutyList);
        if (acceptedDuties != null) {
            try {
                if (acceptedDutyList == null) {
                    acceptedDutyList = new ArrayList<AcceptedDuty>();
                }
                // Removing the list from itself empties it while keeping the same object; because
                // of that, the null added below is the only placeholder, with no trailing-null
                // check needed.
                acceptedDutyList.removeAll(acceptedDutyList);
                acceptedDutyList.addAll(acceptedDuties);
                if ((showTodayAlertBtn || showTomorrowAlertBtn)){
                    acceptedDutyList.add(null);
                }
                LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::onCreateView::acceptedDutyList" + acceptedDutyList);
                mAcceptedDutyAdapter.notifyDataSetChanged(showTodayAlertBtn,showTomorrowAlertBtn);
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::notifyDataSetChanged::Error" + e);
            }
        } else {
            // Filtering rules: a duty with a non-empty state other than RESUME is hidden when an
            // offline row has its booking id as slip number; a RESUME duty is hidden when its
            // booking id is among the stored finished duties; a REJECT duty is always kept; null
            // entries and duties with a null or empty state are kept.
            if (acceptedDutyList != null && acceptedDutyList.size() > 0) {
                boolean canShow = true;
                // Unlike canShow, this flag is not reset per entry, so a START duty earlier in the
                // list blocks every later REJECT duty from being re-enabled.
                boolean canEnable = true;
                int resumeCount = 0;
                // Offline rows are read once before the loop and reused for every duty.
                List<OfflineDuty> offlineDutyList = lanbeBexFactory.getOfflineDBHandler().getTopOfflineTableRow();
                for (Iterator<AcceptedDuty> dutyIterator = acceptedDutyList.iterator(); dutyIterator.hasNext(); ) {
                    AcceptedDuty acceptedDuty = dutyIterator.next();
                    canShow = true;
                    LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::@AcceptedDuty::" + acceptedDuty);
                    if (acceptedDuty != null && acceptedDuty.getDutyState() != null && !acceptedDuty.getDutyState().equalsIgnoreCase("") && !"RESUME".equals(acceptedDuty.getDutyState())) {
                        for (OfflineDuty offLineDu : offlineDutyList) {
                            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::OfflineDuty::" + offLineDu);
                            if (offLineDu.getDutySlipNumber().equals(acceptedDuty.getBookingId())) {
                                canShow = false;
                                LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::Cannot show this OfflineDuty");
                                break;
                            }
                        }
                    } else if (acceptedDuty != null && acceptedDuty.getDutyState() != null && !acceptedDuty.getDutyState().equalsIgnoreCase("") && "RESUME".equals(acceptedDuty.getDutyState())) {
                        SharedPreferences preferences = lanbeBexFactory.getPreferences();
                        String finishedDutyString = preferences.getString("finished_duty", null);
                        List<AcceptedDuty> finishedDuties;
                        // The finished list is re-read and re-parsed for each RESUME duty. Gson
                        // returns null for an empty stored string, which the null check below
                        // covers.
                        if (finishedDutyString == null) {
                            finishedDuties = new ArrayList<AcceptedDuty>();
                        } else {
                            Type appointmentType = new TypeToken<List<AcceptedDuty>>() {
                            }.getType();
                            finishedDuties = new Gson().fromJson(finishedDutyString, appointmentType);
                        }
                        if (finishedDuties != null && finishedDuties.size() > 0) {
                            for (AcceptedDuty acceptedDuty1 : finishedDuties) {
                                LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::Finished acceptedDuty::" + acceptedDuty1);
                                // There is no break, so all finished entries are scanned, but any
                                // single match is enough to hide the duty.
                                if (acceptedDuty1.getBookingId().equals(acceptedDuty.getBookingId())) {
                                    canShow = false;
                                    LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::Cannot show this acceptedDuty");
                                }
                            }
                        }
                    }
                    // This overrides an offline-row match from the first branch, because REJECT is
                    // not RESUME and so also went through that check.
                    if (acceptedDuty != null && acceptedDuty.getDutyState() != null && !acceptedDuty.getDutyState().equalsIgnoreCase("")
                            && "REJECT".equals(acceptedDuty.getDutyState())) {
                        canShow = true;
                    }

                    if (canShow) {
                        LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::Can show this acceptedDuty" + acceptedDuty);
                        if (acceptedDuty != null && acceptedDuty.getDutyState() != null && !acceptedDuty.getDutyState().equalsIgnoreCase("") &&
                                "RESUME".equals(acceptedDuty.getDutyState())) {
                            resumeCount++;
                        }
                        if (acceptedDuty != null && acceptedDuty.getDutyState() != null && !acceptedDuty.getDutyState().equalsIgnoreCase("") && "START"
                                .equals(acceptedDuty.getDutyState())) {
                            canEnable = false;
                        }
                        // Only the first REJECT duty that comes before any START duty, with fewer
                        // than two RESUME duties shown ahead of it, is passed to setDutyState().
                        // For [RESUME, REJECT, REJECT] only the first REJECT qualifies; for
                        // [RESUME, RESUME, REJECT] or [START, REJECT] none does.
                        if (acceptedDuty != null && acceptedDuty.getDutyState() != null && !acceptedDuty.getDutyState().equalsIgnoreCase("")
                                && "REJECT".equals(acceptedDuty.getDutyState()) && resumeCount < 2 && canEnable) {
                            acceptedDuty.setDutyState();
                            canEnable = false;
                        }
                    } else {
                        if (acceptedDuty != null) {
                            // Removing through the iterator is what allows deletion during this
                            // loop without a ConcurrentModificationException; the null placeholder
                            // always keeps canShow true and is never removed.
                            dutyIterator.remove();
                        }
                    }

                    // The adapter is notified once for each entry processed inside the loop, not
                    // once after it.
                    if (mAcceptedDutyAdapter != null) {
                        mAcceptedDutyAdapter.notifyDataSetChanged();
                    }

                    LanbeBexLogger.getInstance().getLog().info("AcceptedDutyFragment::notifyDataSetChanged::acceptedDutySlipList::" + acceptedDutyList);
                }
            }
        }
    }

    /**
     * Refreshes the adapter without touching the list, and does nothing until onCreateView has
     * built an adapter.
     */
    public void notifyDataSetChanged() {
        if (mAcceptedDutyAdapter != null) {
            mAcceptedDutyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        // EventBus throws if the same subscriber registers twice, hence the isRegistered check
        // here and in onResume; onResume registers again because onPause unregisters.
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }
    @Override
    public void onPause() {
        // After this, events posted while the fragment is paused are not delivered to it.
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    /**
     * Since the bus is registered only between onResume and onPause, transactions are committed
     * while the fragment is resumed, before the activity saves its state. isAdded also ensures
     * getActivity is non-null.
     */
    @Subscribe
    public void onEvent(FragmentTransactionModel fragmentTransactionModel) {
        LanbeBexLogger.getInstance().getLog().info("DriverStartAction::updateScreen::Collecting Event");
        if (fragmentTransactionModel != null && fragmentTransactionModel.getFragment() != null && fragmentTransactionModel
                .getFragmentName() != null && isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Swaps the supplied fragment into the host's frame_container, tagged with the
            // supplied name, and the back-stack entry lets Back return to the previous content.
            fragmentTransaction.replace(R.id.frame_container, fragmentTransactionModel.getFragment(), fragmentTransactionModel
                    .getFragmentName());
            fragmentTransaction.addToBackStack(null);
            LanbeBexLogger.getInstance().getLog().info("DriverStartAction::updateScreen::success");
            fragmentTransaction.commit();
        }
    }


    /**
     * Builds the dialog once, with the getting_result message and back-button cancel disabled; it
     * does not show it, and needs onCreateView to have run first so that context is set.
     */
    private  void initializeProgressDialog() {
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }


}
