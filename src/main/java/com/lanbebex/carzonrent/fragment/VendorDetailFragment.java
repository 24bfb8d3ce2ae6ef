/*
 * Shows a car's vendor details from a user-profile JSON string passed in the arguments.
 * newInstance stores a page number and the profile string, and onCreate reads them back.
 * onCreateView binds the vendorDetail text view through ButterKnife and fills it with the
 * "CarVendorDetails" field. populateCabInfoLayout builds rows of key and value text views into
 * cabInfoLayout from a JSON object's "Sections" list, but only for the points-calculation section.
 */
package com.lanbebex.carzonrent.fragment;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.util.LanbeBexLayoutUtility;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorDetailFragment extends Fragment {

    @BindView(R.id.vendorDetail)
    TextView vendorDetail;

    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String USER_PROFILE = "USER_PROFILE";
    private String userprofile;

    private int mPage;

    private LinearLayout cabInfoLayout;

    /**
     * The factory puts both values into the arguments that onCreate reads back; a fragment built
     * with the plain constructor has no arguments, so onCreate would throw.
     */
    public static VendorDetailFragment newInstance(int page, String userProfile) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(USER_PROFILE,userProfile);
        VendorDetailFragment fragment = new VendorDetailFragment();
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
        View view = inflater.inflate(R.layout.fragment_vendor_detail, container, false);
        // Binding must happen before populateData, because vendorDetail is only assigned by the
        // binding.
        ButterKnife.bind(this, view);
        cabInfoLayout = (LinearLayout) view.findViewById(R.id.cabInfoLayout);
        if(userprofile != null){
            populateData(userprofile);
        }
        return view;
    }

    /**
     * Parses the whole string as a JSON object and shows only its "CarVendorDetails" value;
     * malformed JSON or a missing key throws JSONException, which is printed and leaves the text
     * view unchanged.
     */
    private void populateData(String userprofile) {
        try {
            JSONObject jsonObject = null;
            if(null != userprofile) {
                jsonObject = new JSONObject(userprofile);
                vendorDetail.setText(jsonObject.getString("CarVendorDetails"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void populateCabInfoLayout(JSONObject userDetailsObject) {
        try {
            // Clearing first keeps repeated calls from stacking the same sections twice.
            cabInfoLayout.removeAllViews();
            /// Get all sections
            JSONArray jsonArray = userDetailsObject.getJSONArray("Sections");
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i=0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Only sections whose SectionId equals "PointsCalculationCommentsList",
                    // ignoring case, are drawn; all others are skipped.
                    if(jsonObject.getString("SectionId").equalsIgnoreCase("PointsCalculationCommentsList"))
                    {
                        LanbeBexLogger.getInstance().getLog().info("sectionObject::"+jsonObject);
                        String strHeader = jsonObject.getString("SectionLabel");
                        /// Select Cab Text
                        TextView selectCabHeading = LanbeBexLayoutUtility.createTextView(getActivity(), 20, R.color.colorPrimaryLight, 13);
                        selectCabHeading.setText(strHeader.trim());
                        // Add Horizontal Line
                        View lineVw = LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);
                        cabInfoLayout.addView(lineVw);
                        // Add Vertical Layout
                        LinearLayout dynamicDataLayout = LanbeBexLayoutUtility.createVerticalLinearLayout(getActivity());
                        dynamicDataLayout.addView(selectCabHeading);
                        selectCabHeading.setGravity(Gravity.CENTER);
                        String headerId = jsonObject.getString("SectionId");
                        // A section's rows sit under a top-level key named after its SectionId;
                        // for example, a section with SectionId "PointsCalculationCommentsList"
                        // reads the array stored at "PointsCalculationCommentsList".
                        JSONArray sectionContent = userDetailsObject.getJSONArray(headerId);

                        // The heading and rows are added to cabInfoLayout only when that array has
                        // at least one entry.
                        if (null != sectionContent && sectionContent.length() > 0) {
                            for (int j = 0; j < sectionContent.length(); j++) {
                                JSONObject newJObject = sectionContent.getJSONObject(j);
                                if(null != newJObject) {
                                    LanbeBexLogger.getInstance().getLog().info("newJObject::"+newJObject);
                                    LinearLayout cabDetailsLayout = LanbeBexLayoutUtility.createHorizontalLinearLayout(getActivity());
                                    cabDetailsLayout.setPadding(0, 10, 0, 0);
                                    cabDetailsLayout.setWeightSum(1f);
                                    String keyString = newJObject.getString("Key");
                                    String valueString = newJObject.getString("Value");
                                    // Key Text View
                                    TextView key = LanbeBexLayoutUtility.createTextView(getActivity(), 0, R.color.key_value, 11);
                                    TextView value = LanbeBexLayoutUtility.createTextView(getActivity(), 0, R.color.key_value, 11);
                                    TextView columnTextView = LanbeBexLayoutUtility.createTextView(getActivity(), 0, R.color.key_value, 11);
                                    key.setText(keyString.trim());  // Name
                                    columnTextView.setText(":");
                                    value.setText(valueString.trim());
                                    // A value containing "http" is shown as the text "ClickHere"
                                    // at size 15, and Linkify turns each letter matched by the
                                    // pattern into a link whose target begins with the trimmed
                                    // value.
                                    if(valueString.contains("https")||valueString.contains("http")) {
                                        Pattern pattern = Pattern.compile("[a-zA-Z]");
                                        value.setText("ClickHere");
                                        value.setTextSize(15);
                                        Linkify.addLinks(value, pattern, valueString.trim());
                                        value.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                LanbeBexLogger.getInstance().getLog().info("Hi");
                                            }
                                        });
                                    }

                                    // The row's own layout params object is reused for both key
                                    // and value, so each gets weight 0.5 and, with a weight sum of
                                    // 1, they split the row's width; the colon view keeps its own
                                    // params. If the row's params are not LinearLayout params, the
                                    // cast fails and the outer catch swallows the error.
                                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)cabDetailsLayout.getLayoutParams();
                                    params1.weight = .5f;
                                    key.setLayoutParams(params1);
                                    value.setLayoutParams(params1);

                                    cabDetailsLayout.addView(key);
                                    key.setGravity(Gravity.CENTER);
                                    cabDetailsLayout.addView(columnTextView);
                                    cabDetailsLayout.addView(value);
                                    value.setGravity(Gravity.CENTER);
                                    dynamicDataLayout.addView(cabDetailsLayout);
                                }

                            }
                            LanbeBexLogger.getInstance().getLog().info("Adding "+strHeader+" Layout");
                            cabInfoLayout.addView(dynamicDataLayout);
                        }

                    }
                }
                // A closing divider is added after all sections whenever "Sections" is non-empty.
                View lineVw = LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);
                cabInfoLayout.addView(lineVw);
            }
        } catch (Exception e) {
        }
    }
}
