/*
 * Builds the chauffeur profile's tab list once, in the constructor: three fixed tabs first, then
 * section tabs read from the profile JSON. Each tab is stored as a page key and a title at the
 * same index of two parallel lists. The ViewPager then asks for the count, titles and fragments by
 * position. getItem maps the page key at that position to a fragment type and hands each fragment
 * its position and the same raw profile string. Nothing here changes the lists after construction,
 * so tab positions stay fixed for the adapter's life.
 */
package com.lanbebex.carzonrent.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.fragment.AddtionalMessageFragment;
import com.lanbebex.carzonrent.fragment.AutoAllocationDetailFragments;
import com.lanbebex.carzonrent.fragment.ChaufferDetailFragment;
import com.lanbebex.carzonrent.fragment.DutyDetailFragment;
import com.lanbebex.carzonrent.fragment.MonthlyProgressDetailFragment;
import com.lanbebex.carzonrent.fragment.PointBreakupDetailFragment;
import com.lanbebex.carzonrent.fragment.VendorDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tabs of the chauffeur profile, built from the cab information JSON. The chauffeur, vendor and
 * duty tabs are always shown; the progress, points, allocation and additional-information tabs
 * only when the profile lists their section in "Sections", titled with its SectionLabel.
 */
public class ChauffeurProfilePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page keys. The four section keys are also matched, ignoring case, against each section's
     * SectionId, and all seven pick the fragment in getItem.
     */
    private static final String PAGE_CHAUFFEUR = "ChauffeurDetails";
    private static final String PAGE_VENDOR = "CarVendorDetails";
    private static final String PAGE_DUTY = "DutyRemarks";
    private static final String PAGE_MONTHLY_PROGRESS = "CurrentMonthProgress";
    private static final String PAGE_POINTS = "PointsCalculationCommentsList";
    private static final String PAGE_ALLOCATION = "AllocationStatistics";
    private static final String PAGE_ADDITIONAL_INFO = "AdditionalInfo";

    /**
     * Raw profile JSON, kept as a string and passed unparsed to every tab fragment. When it is
     * null, only the three fixed tabs are shown.
     */
    private final String mUserProfile;
    private final LanbeBexFactory mLanbeBexFactory;
    /**
     * Parallel lists: mPages.get(i) and mTitles.get(i) describe the same tab, so they are only
     * appended together, through addPage.
     */
    private final List<String> mPages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public ChauffeurProfilePagerAdapter(FragmentManager fm, Context context, String userProfile) {
        // With this behavior, only the visible tab's fragment is resumed; the others stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mUserProfile = userProfile;
        // The application object, cast to LanbeBexFactory and used only for event tracking in
        // getItem.
        this.mLanbeBexFactory = (LanbeBexFactory) context.getApplicationContext();
        addPage(PAGE_CHAUFFEUR, "Chauffeur");
        addPage(PAGE_VENDOR, "Vendor");
        addPage(PAGE_DUTY, "Duty");
        addSectionPages();
        LanbeBexLogger.getInstance().getLog().info("ChauffeurProfilePagerAdapter::Pages::" + mTitles);
    }

    private void addPage(String page, String title) {
        mPages.add(page);
        mTitles.add(title);
    }

    private void addSectionPages() {
        if (mUserProfile == null) {
            return;
        }
        try {
            JSONObject profile = new JSONObject(mUserProfile);
            JSONArray sections = profile.optJSONArray("Sections");
            if (sections == null) {
                return;
            }
            // The order of this array, not the order of Sections, sets the tab order. A profile
            // that lists AdditionalInfo before CurrentMonthProgress still gets the progress tab
            // first.
            String[] sectionPages = {PAGE_MONTHLY_PROGRESS, PAGE_POINTS, PAGE_ALLOCATION, PAGE_ADDITIONAL_INFO};
            for (String sectionPage : sectionPages) {
                for (int i = 0; i < sections.length(); i++) {
                    JSONObject section = sections.optJSONObject(i);
                    // The break after the first match adds each section page at most once, even if
                    // Sections repeats a SectionId.
                    if (section != null && sectionPage.equalsIgnoreCase(section.optString("SectionId"))) {
                        // A blank label such as "  " trims to empty and falls back to the key,
                        // giving a tab titled "AllocationStatistics".
                        String label = section.optString("SectionLabel", sectionPage).trim();
                        addPage(sectionPage, label.isEmpty() ? sectionPage : label);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // Only parsing the profile string can throw here, and that happens before any section
            // page is added, so malformed JSON leaves just the three fixed tabs.
            LanbeBexLogger.getInstance().getLog().info("ChauffeurProfilePagerAdapter::profile::" + e);
        }
    }

    @Override
    public Fragment getItem(int position) {
        String page = mPages.get(position);
        // Records an event each time the pager builds this tab's fragment. This includes
        // neighbouring tabs it preloads, so it counts fragment creations rather than tab
        // selections.
        mLanbeBexFactory.trackEvent("Chauffeur Profile Tab", "Change Tab", mTitles.get(position));
        switch (page) {
            case PAGE_VENDOR:
                return VendorDetailFragment.newInstance(position, mUserProfile);
            case PAGE_DUTY:
                return DutyDetailFragment.newInstance(position, mUserProfile);
            case PAGE_MONTHLY_PROGRESS:
                return MonthlyProgressDetailFragment.newInstance(position, mUserProfile);
            case PAGE_POINTS:
                return PointBreakupDetailFragment.newInstance(position, mUserProfile);
            case PAGE_ALLOCATION:
                return AutoAllocationDetailFragments.newInstance(position, mUserProfile);
            case PAGE_ADDITIONAL_INFO:
                return AddtionalMessageFragment.newInstance(position, mUserProfile);
            // The chauffeur key shares the default branch, so an unknown key also shows the
            // chauffeur details.
            case PAGE_CHAUFFEUR:
            default:
                return ChaufferDetailFragment.newInstance(position, mUserProfile);
        }
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
