/*
 * Shows one page of monthly progress by turning a JSON profile string into rows of "key : value"
 * text views inside cabInfoLayout. newInstance stores the page number and the JSON in the
 * arguments. onCreate reads them back, and onCreateView inflates the layout before filling it, so
 * the container exists before populateData runs. Only sections whose SectionId is
 * CurrentMonthProgress are drawn, each from a top-level array named by that id. JSON parse errors
 * are printed, and any other error while building the layout is swallowed, which leaves whatever
 * views were already added.
 */
package com.lanbebex.carzonrent.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.util.LanbeBexLayoutUtility;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyProgressDetailFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String USER_PROFILE = "USER_PROFILE";
    private int mPage;
    private String userprofile;


    private LinearLayout cabInfoLayout;


    /**
     * Build the fragment through this method, because onCreate reads both values from the
     * arguments without a null check.
     */
    public static MonthlyProgressDetailFragment newInstance(int page,String profile) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(USER_PROFILE,profile);
        MonthlyProgressDetailFragment fragment = new MonthlyProgressDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userprofile = getArguments().getString(USER_PROFILE);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthlyprogress_detail, container, false);

        cabInfoLayout = (LinearLayout) view.findViewById(R.id.cabInfoLayout);

       // With no profile, the inflated container stays empty.
       if (userprofile != null) {
            populateData(userprofile);
        }
        return view;
    }


    private void populateData(String jsonString) {
        if (jsonString == null) {
            return;
        }
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(jsonString);
            populateCabInfoLayout(jObject);



        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void populateCabInfoLayout(final JSONObject jsonobj) {
        try {
            // Cleared first, so calling this again replaces the rows instead of adding to them.
            cabInfoLayout.removeAllViews();
            // getJSONArray throws when Sections is absent; the outer catch swallows that, so
            // nothing is drawn.
            JSONArray sectionJSONArray = jsonobj.getJSONArray("Sections");
            if ((sectionJSONArray != null) && (sectionJSONArray.length() > 0)) {
                for (int i = 0; i < sectionJSONArray.length(); i++) {
                    final JSONObject object = sectionJSONArray.getJSONObject(i);
                    // The match ignores case, so "currentmonthprogress" also matches; sections
                    // with any other id are skipped.
                    if(object.getString("SectionId").equalsIgnoreCase("CurrentMonthProgress")) {
                        LanbeBexLogger.getInstance().getLog().info("sectionObject::" + object);

                        final String sectionLabel = object.getString("SectionLabel");
                        final TextView sectionLabelTV = LanbeBexLayoutUtility.createTextView(getActivity(), 20, R.color.colorPrimaryLight, 13);
                        sectionLabelTV.setText(sectionLabel.trim());

                        // The separator is added before the rows are read, so a section whose row
                        // array is empty still leaves a line with no label under it.
                        View horizontalLineView = LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);
                        cabInfoLayout.addView(horizontalLineView);

                        LinearLayout vll = LanbeBexLayoutUtility.createVerticalLinearLayout(getActivity());
                        vll.addView(sectionLabelTV);
                        sectionLabelTV.setGravity(Gravity.CENTER);

                        // Rows come from a sibling array keyed by the section id. For example,
                        // {"Sections":[{"SectionId":"CurrentMonthProgress","SectionLabel":"Progress"}],"CurrentMonthProgress":[{"Key":"Trips","Value":"12"}]}
                        // gives a line, the label Progress and one row reading "Trips : 12",
                        // followed by the closing line.
                        JSONArray sectionIdJson = jsonobj.getJSONArray(object.getString("SectionId"));
                        if ((sectionIdJson != null) && (sectionIdJson.length() > 0)) {
                            for (int k = 0; k < sectionIdJson.length(); k++) {
                                final JSONObject newJObject = sectionIdJson.getJSONObject(k);
                                // getJSONObject throws instead of returning null for an entry that
                                // is not an object, and that throw ends the whole loop through the
                                // outer catch.
                                if (newJObject == null) {
                                    continue;
                                }
                                LanbeBexLogger.getInstance().getLog().info("newJObject::" + newJObject);

                                LinearLayout hll = LanbeBexLayoutUtility.createHorizontalLinearLayout(getActivity());
                                hll.setPadding(0, 10, 0, 0);
                                hll.setWeightSum(1f);

                                final String key = newJObject.getString("Key");
                                final String value = newJObject.getString("Value");
                                final TextView keyTV = LanbeBexLayoutUtility.createTextView(getActivity(), 0, R.color.key_value, 11);
                                final TextView valueTV = LanbeBexLayoutUtility.createTextView(getActivity(), 0, R.color.key_value, 11);
                                final TextView colon = LanbeBexLayoutUtility.createTextView(getActivity(), 0, R.color.key_value, 11);

                                keyTV.setText(key.trim());
                                colon.setText(":");
                                valueTV.setText(value.trim());

                                // Any value that contains "http", which also covers "https", is
                                // shown as the word ClickHere, and the pattern and the trimmed URL
                                // are passed to linkTo for that text; the click listener only
                                // writes a log line.
                                if(value.contains("https")||value.contains("http")) {
                                    Pattern pattern = Pattern.compile("ClickHere");
                                    valueTV.setText("ClickHere");
                                    valueTV.setTextSize(15);
                                    LanbeBexLayoutUtility.linkTo(valueTV, pattern, value.trim());
                                    valueTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            LanbeBexLogger.getInstance().getLog().info("Hi");
                                        }
                                    });
                                }

                                // Both text views share the row's own LayoutParams object, so each
                                // gets weight 0.5 against the row's weightSum of 1 and the two
                                // split the width evenly on either side of the colon.
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hll.getLayoutParams();
                                layoutParams.weight = 0.5f;
                                keyTV.setLayoutParams(layoutParams);
                                valueTV.setLayoutParams(layoutParams);
                                hll.addView(keyTV);
                                keyTV.setGravity(Gravity.CENTER);
                                hll.addView(colon);
                                hll.addView(valueTV);
                                valueTV.setGravity(Gravity.CENTER);
                                vll.addView(hll);

                            }
                            LanbeBexLogger.getInstance().getLog().info("Adding " + sectionLabel + " Layout");
                            // The section block is added only when its row array is non-empty.
                            cabInfoLayout.addView(vll);
                        }
                    }
                }
                // A closing separator is added after all sections, but only when Sections had
                // entries.
                View horizontalLineView = LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);
                cabInfoLayout.addView(horizontalLineView );
            }
        } catch (Exception e) {
        }

    }
}
