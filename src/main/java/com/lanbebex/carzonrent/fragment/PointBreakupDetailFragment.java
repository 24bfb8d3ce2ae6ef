/*
 * Builds a read-only points breakdown from a JSON string passed in the fragment arguments.
 * onCreate reads the string, and onCreateView inflates the layout and then hands the string to
 * populateData. populateData parses it and calls populateCabInfoLayout, which fills cabInfoLayout
 * with views. Only the section whose SectionId is "PointsCalculationCommentsList" is drawn, as a
 * centred title followed by one key : value row per entry. Any parse or lookup error leaves the
 * layout as far as it got, because the exceptions are caught and ignored.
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

public class PointBreakupDetailFragment extends Fragment {
    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String USER_PROFILE = "USER_PROFILE";

    private int mPage;

    private String userprofile;


    private LinearLayout cabInfoLayout;

    /**
     * Stores both values in the argument Bundle, so the fragment can be re-created from it later.
     */
    public static PointBreakupDetailFragment newInstance(int page, String userprofile) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(USER_PROFILE, userprofile);
        PointBreakupDetailFragment fragment = new PointBreakupDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null here, which holds when the fragment is built through
        // newInstance.
        userprofile = getArguments().getString(USER_PROFILE);
        mPage = getArguments().getInt(ARG_PAGE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthlyprogress_detail, container, false);


        // This container must be found before populateData runs, because every generated view is
        // added to it.
        cabInfoLayout = view.findViewById(R.id.cabInfoLayout);

        // With no profile string the inflated layout is returned unchanged.
        if (userprofile != null) {
            populateData(userprofile);
        }

        return view;
    }

    private void populateData(String userprofile) {

        if (userprofile != null) {

            try {

                // An invalid string throws JSONException here; it is only printed, so nothing is
                // drawn.
                JSONObject obj = new JSONObject(userprofile);

                populateCabInfoLayout(obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } // end of outer 'if'

    }


    private void populateCabInfoLayout(JSONObject jObject) {

        try {
            // Clears the container first, so filling it a second time replaces the rows instead of
            // adding to them.
            cabInfoLayout.removeAllViews();

            // getJSONArray throws when "Sections" is missing; the outer catch then swallows it and
            // the container stays empty.
            JSONArray jSections = jObject.getJSONArray("Sections");

            if (jSections != null && jSections.length() > 0) {

                for (int y = 0; y < jSections.length(); y++) {

                    JSONObject sectionObject = jSections.getJSONObject(y);

                    // The comparison ignores case, and every other section id is skipped.
                    if (sectionObject.getString("SectionId").equalsIgnoreCase("PointsCalculationCommentsList")) {


                        LanbeBexLogger.getInstance().getLog().info("sectionObject::" + sectionObject);

                        String sectionLabel = sectionObject.getString("SectionLabel");

                        int padding = 20;
                        TextView sectionLabelTxt = null;
                        // createTextView takes a padding of 20, a colour resource and a text size
                        // of 13; the same helper with padding 0 and size 11 builds the row cells
                        // below.
                        sectionLabelTxt = LanbeBexLayoutUtility.createTextView(getActivity(), padding,
                                R.color.colorPrimaryLight, 13);
                        sectionLabelTxt.setText(sectionLabel.trim());

                        View divider = LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);
                        // The separator goes in before the section body, whether or not that
                        // section later gets any rows.
                        cabInfoLayout.addView(divider);

                        LinearLayout sectionlayout = LanbeBexLayoutUtility.createVerticalLinearLayout(getActivity());

                        sectionlayout.addView(sectionLabelTxt);

                        sectionLabelTxt.setGravity(Gravity.CENTER);

                        // The rows come from the top-level object, under a key equal to the
                        // SectionId, and not from the section object. For example, SectionId
                        // "PointsCalculationCommentsList" reads
                        // jObject["PointsCalculationCommentsList"].
                        JSONArray pairsArray = jObject.getJSONArray(sectionObject.getString("SectionId"));

                        if (pairsArray != null && pairsArray.length() > 0) {

                            for (int i = 0; i < pairsArray.length(); i++) {
                                JSONObject newJObject = pairsArray.getJSONObject(i);

                                if (newJObject != null) {

                                    LanbeBexLogger.getInstance().getLog().info("newJObject::" + newJObject);

                                    LinearLayout horizontalLayout = LanbeBexLayoutUtility.createHorizontalLinearLayout(getActivity());
                                    horizontalLayout.setPadding(0, 10, 0, 0);
                                    horizontalLayout.setWeightSum(1);

                                    // getString throws if an entry lacks "Key" or "Value", and
                                    // that abandons the rest of the population.
                                    String key = newJObject.getString("Key");
                                    String value = newJObject.getString("Value");

                                    TextView leftTxt = LanbeBexLayoutUtility.createTextView(getActivity(), 0,
                                            R.color.key_value, 11);

                                    TextView rightTxt = LanbeBexLayoutUtility.createTextView(getActivity(), 0,
                                            R.color.key_value, 11);

                                    final TextView centerTxt = LanbeBexLayoutUtility.createTextView(getActivity(), 0,
                                            R.color.key_value, 11);

                                    leftTxt.setText(key.trim());
                                    centerTxt.setText(":");
                                    rightTxt.setText(value.trim());

                                    // A value containing "http" is shown as a "ClickHere" link
                                    // instead of its raw text.
                                    if (value.contains("https") || value.contains("http")) {

                                        String urlRegex = "ClickHere";
                                        Pattern pattern = Pattern.compile(urlRegex);

                                        rightTxt.setText("ClickHere");
                                        rightTxt.setTextSize(15);

                                        String urlPart = value.trim();

                                        // The shown "ClickHere" text is linked as a whole to the
                                        // trimmed value.
                                        LanbeBexLayoutUtility.linkTo(rightTxt, pattern, urlPart);

                                        rightTxt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                LanbeBexLogger.getInstance().getLog().info("Hi");

                                            }
                                        });
                                    }


                                    // One params object, taken from the row layout, is shared by
                                    // the key and value views. Each gets weight 0.5 against the
                                    // row's weightSum of 1, so key and value split the width
                                    // evenly, and the colon between them has no weight.
                                    LinearLayout.LayoutParams weightParamsForLeftPart = (LinearLayout.LayoutParams) horizontalLayout.getLayoutParams();
                                    weightParamsForLeftPart.weight = 0.5f;
                                    leftTxt.setLayoutParams(weightParamsForLeftPart);
                                    rightTxt.setLayoutParams(weightParamsForLeftPart);

                                    horizontalLayout.addView(leftTxt);
                                    leftTxt.setGravity(Gravity.CENTER);

                                    horizontalLayout.addView(centerTxt);

                                    horizontalLayout.addView(rightTxt);
                                    rightTxt.setGravity(Gravity.CENTER);

                                    sectionlayout.addView(horizontalLayout);


                                } // end of outer 'if (newJObject != null) '
                            } // end of 'for'

                            LanbeBexLogger.getInstance().getLog().info("Adding " + sectionLabel + " Layout");
                            // A section is only attached when its row array is non-empty.
                            cabInfoLayout.addView(sectionlayout);
                        }

                    }
                }
                // A closing separator is added once, after all sections, and only when "Sections"
                // had at least one entry.
                View divider = LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);
                cabInfoLayout.addView(divider);
            }

        } catch (Exception e) {
        }

    }


}
