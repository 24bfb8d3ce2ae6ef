/*
 * Backs a three-tab pager of accepted, today and tomorrow duties and pushes server duty data into
 * those tabs. getItem gives the pager pre-built fragment instances with the shared bundle, and
 * instantiateItem swaps in whatever fragment the manager actually returns, so the fields keep
 * pointing at the live pages. The JSON overload of notifyDataSetChanged parses the duty response
 * and filters accepted duties against offline rows and the finished duties stored in preferences.
 * It then writes the counts into the tab labels and hands each list to its fragment.
 */
package com.lanbebex.carzonrent.adapter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.fragment.AcceptedDutyFragment;
import com.lanbebex.carzonrent.fragment.TodayDutyFragment;
import com.lanbebex.carzonrent.fragment.TomorrowDutyFragment;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.model.OfflineDuty;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Tab positions index titles, the TabLayout tabs and the switch in getItem, so all three must
     * keep this order.
     */
    private static final int SELECTED_ACCEPTED = 0;
    private static final int SELECTED_TODAY = 1;
    private static final int SELECTED_TOMORROW = 2;

    private CharSequence[] titles;
    private Bundle bundle;
    private AcceptedDutyFragment acceptedDutyFragment = new AcceptedDutyFragment();
    private TodayDutyFragment todayFragment = new TodayDutyFragment();
    private TomorrowDutyFragment tomorrowFragment = new TomorrowDutyFragment();
    private LanbeBexFactory mLanbeBexFactory;

    public TabPagerAdapter(FragmentManager fm, CharSequence[] titles, Bundle bundle, LanbeBexFactory lanbeBexFactory) {
        super(fm);
        // titles needs at least three entries, or this log line throws before anything is stored.
        LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::Title::" + titles[0] + "::" + titles[1] + "::" + titles[2]);
        this.titles = titles;
        this.bundle = bundle;
        this.mLanbeBexFactory = lanbeBexFactory;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::getItem" + position);
        switch (position) {
            case SELECTED_ACCEPTED:
                LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::SELECTED_ACCEPTED::" + position);
                fragment = acceptedDutyFragment;
                fragment.setArguments(bundle);
                mLanbeBexFactory.trackEvent("Tab", "Change Tab", "Accepted");
                break;
            case SELECTED_TODAY:
                LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::SELECTED_TODAY::" + position);
                fragment = todayFragment;
                fragment.setArguments(bundle);
                mLanbeBexFactory.trackEvent("Tab", "Change Tab", "Today");
                break;
            case SELECTED_TOMORROW:
                LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::SELECTED_TOMORROW::" + position);
                fragment = tomorrowFragment;
                fragment.setArguments(bundle);
                mLanbeBexFactory.trackEvent("Tab", "Change Tab", "Tomorrow");
                break;
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a state restore, super can return a fragment rebuilt by the manager instead of the
        // one from getItem; storing it lets later refreshes reach the page actually on screen.
        Object item = super.instantiateItem(container, position);
        if (position == SELECTED_ACCEPTED && item instanceof AcceptedDutyFragment) acceptedDutyFragment = (AcceptedDutyFragment) item;
        else if (position == SELECTED_TODAY && item instanceof TodayDutyFragment) todayFragment = (TodayDutyFragment) item;
        else if (position == SELECTED_TOMORROW && item instanceof TomorrowDutyFragment) tomorrowFragment = (TomorrowDutyFragment) item;
        return item;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::Title::" + titles[position]);
        return titles[position];
    }

    @Override
    public void notifyDataSetChanged() {
        if (acceptedDutyFragment != null) acceptedDutyFragment.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(JSONObject resultJsonObj, TabLayout tabLayout) {
        // Every key read below is required: a missing array, string, alert object or boolean
        // throws JSONException and jumps to the catch.
        try {
            LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged");
            JSONArray todayJsonArray;
            JSONArray tomorrowJsonArray;
            JSONArray acceptedJsonArray;
            String upcomingBlockReasonResult = "";
            String todayMessage = "";
            String tomorrowMessage = "";
            LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::resultJson" + resultJsonObj);
            boolean isTodayDRMButtonAllowed = false;
            boolean isTomorrowDRMButtonAllowed = false;
            todayJsonArray = resultJsonObj.getJSONArray("today");
            tomorrowJsonArray = resultJsonObj.getJSONArray("tomorrow");
            acceptedJsonArray = resultJsonObj.getJSONArray("acceptedDutyList");
            upcomingBlockReasonResult = resultJsonObj.getString("UpcomingBlockReason");
            todayMessage = resultJsonObj.getString("today_message");
            // MobileNo is read only so that its absence aborts the refresh; the value is
            // discarded.
            resultJsonObj.getString("MobileNo");
            tomorrowMessage = resultJsonObj.getString("tomorrow_message");
            JSONObject alertObject = resultJsonObj.getJSONObject("DRMAlertStatus");
            isTodayDRMButtonAllowed = alertObject.getBoolean("DisplayTodayAlertButton");
            isTomorrowDRMButtonAllowed = alertObject.getBoolean("DisplayTomorrowAlertButton");


            Gson gson = new Gson();

            List<DutySlipInfo> todayDutySlipInfoList = new ArrayList<>();
            List<DutySlipInfo> tomorrowDutySlipInfoList = new ArrayList<>();

            List<AcceptedDuty> acceptedDutyList = new ArrayList<>();
            // Rows from the offline table; an accepted duty whose booking id matches a row's duty
            // slip number is hidden unless it is rejected.
            List<OfflineDuty> dutyList = mLanbeBexFactory.getOfflineDBHandler().getTopOfflineTableRow();
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::List of offlineDuties::" + dutyList);

            // anyDutyStarted and resumeCount carry across the whole loop, so the result depends on
            // the order of acceptedJsonArray.
            boolean showOffRequest = true;
            boolean anyDutyStarted = true;
            int resumeCount = 0;
            for(int i=0; i<acceptedJsonArray.length(); i++){
                AcceptedDuty dutySlipInfo = gson.fromJson(String.valueOf(acceptedJsonArray.getJSONObject(i)), AcceptedDuty.class);
                // Each duty starts out visible, and the checks below may hide it.
                showOffRequest = true;

                // A duty that is not in RESUME is hidden when the offline table holds a row for
                // its booking.
                if(!"RESUME".equals(dutySlipInfo.getDutyState())) {
                    for (OfflineDuty offlineDuty : dutyList) {
                        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::OfflineDuty::" + offlineDuty);
                        if(offlineDuty.getDutySlipNumber().equals(dutySlipInfo.getBookingId())){
                            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Cannot show this OfflineDuty");
                            showOffRequest = false;
                        }
                    }
                } else if ("RESUME".equals(dutySlipInfo.getDutyState())) {
                    // finished_duty holds a JSON list of AcceptedDuty that is read and parsed
                    // again for each RESUME duty; a RESUME duty whose booking id appears there is
                    // hidden.
                    SharedPreferences sharedPreferences = mLanbeBexFactory.getPreferences();
                    String finished_duty = sharedPreferences.getString("finished_duty", null);
                    List<AcceptedDuty> finishedAcceptedDutyList = (finished_duty == null) ? new ArrayList<AcceptedDuty>() :
                            new Gson().fromJson(finished_duty, new TypeToken<List<AcceptedDuty>>() {
                            }.getType());

                    if(finishedAcceptedDutyList!=null && finishedAcceptedDutyList.size()>0){
                        for (AcceptedDuty finishedAcceptedDuty : finishedAcceptedDutyList) {
                            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Finished acceptedDuty::" + finishedAcceptedDuty);
                            if(finishedAcceptedDuty.getBookingId().equals(dutySlipInfo.getBookingId())){
                                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Cannot show this acceptedDuty");
                                showOffRequest = false;
                            }
                        }
                    }
                }
                // A REJECT duty is always shown, overriding both checks above.
                if("REJECT".equals(dutySlipInfo.getDutyState())){
                    showOffRequest = true;
                }

                if(showOffRequest) {
                    LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Can show this acceptedDuty" + dutySlipInfo);

                    // Among shown duties, the first REJECT met while fewer than two RESUME duties
                    // came before it and no START has appeared gets setDutyState; the flag then
                    // drops, so later REJECT duties stay as they are. For RESUME, REJECT, REJECT
                    // only the first REJECT changes; for START, REJECT none does.
                    if("RESUME".equals(dutySlipInfo.getDutyState())) resumeCount++;
                    if("START".equals(dutySlipInfo.getDutyState())) anyDutyStarted = false;
                    if("REJECT".equals(dutySlipInfo.getDutyState())){
                        if (resumeCount<2 && anyDutyStarted) {
                            dutySlipInfo.setDutyState();
                            anyDutyStarted = false;
                        }
                    }

                    acceptedDutyList.add(dutySlipInfo);
                    showOffRequest = true;
                }
            }
            LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged::acceptedDutySlipList::" + acceptedDutyList);

            // Today and tomorrow duties are not filtered; only entries that Gson turns into null
            // are skipped.
            for(int i=0; i<todayJsonArray.length(); i++){
                DutySlipInfo dutySlipInfo = gson.fromJson(String.valueOf(todayJsonArray.getJSONObject(i)), DutySlipInfo.class);
                if(dutySlipInfo != null)todayDutySlipInfoList.add(dutySlipInfo);
                else{
                    LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged::todayDutySlipInfoList::@@@");
                }
            }
            LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged::todayDutySlipInfoList::" + todayDutySlipInfoList);

            for(int i=0; i<tomorrowJsonArray.length(); i++){
                DutySlipInfo dutySlipInfo = gson.fromJson(String.valueOf(tomorrowJsonArray.getJSONObject(i)), DutySlipInfo.class);
                if(dutySlipInfo != null)tomorrowDutySlipInfoList.add(dutySlipInfo);
                else{
                    LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged::tomorrowDutySlipInfoList::@@@");
                }
            }
            LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged::tomorrowDutySlipInfoList::" + tomorrowDutySlipInfoList);

            // In the TabLayout, each tab label becomes its name plus a count, for example
            // "Accepted:2", replacing the title given to the constructor; a missing tab is
            // skipped.
            if(tabLayout != null) {
                TabLayout.Tab acceptedTab = tabLayout.getTabAt(SELECTED_ACCEPTED);
                if(acceptedTab != null) acceptedTab.setText("Accepted:" + acceptedDutyList.size());

                TabLayout.Tab todayTab = tabLayout.getTabAt(SELECTED_TODAY);
                if (todayTab != null) todayTab.setText("Today:" + todayDutySlipInfoList.size());

                TabLayout.Tab tomorrowTab = tabLayout.getTabAt(SELECTED_TOMORROW);
                if (tomorrowTab != null) tomorrowTab.setText("Tomorrow:" + tomorrowDutySlipInfoList.size());
            }

            // Today and tomorrow share the block reason but each gets its own message; the
            // accepted fragment also gets the two DRM button flags.
            if(todayFragment != null) todayFragment.notifyDataSetChanged(todayDutySlipInfoList, upcomingBlockReasonResult, todayMessage);
            else{
                LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged::todayFragment::@@@");
            }
            if (tomorrowFragment != null) tomorrowFragment.notifyDataSetChanged(tomorrowDutySlipInfoList, upcomingBlockReasonResult, tomorrowMessage);
            else{
                LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged::tomorrowFragment::@@@");
            }
            if (acceptedDutyFragment != null) acceptedDutyFragment.notifyDataSetChanged(acceptedDutyList, mLanbeBexFactory, isTodayDRMButtonAllowed, isTomorrowDRMButtonAllowed);
            else{
                LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged::acceptedDutyFragment::@@@");
            }
        } catch (JSONException e) {
            // On a JSON error only the accepted tab is cleared, with a null list and both DRM
            // buttons off; today, tomorrow and the tab counts keep their previous values.
            if (acceptedDutyFragment != null) acceptedDutyFragment.notifyDataSetChanged(null, mLanbeBexFactory, false, false);
            LanbeBexLogger.getInstance().getLog().info("TabPagerAdapter::notifyDataSetChanged::JSONException::" + e);
            e.printStackTrace();

        }
    }
}
