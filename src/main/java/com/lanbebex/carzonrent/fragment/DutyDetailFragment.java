/*
 * Fragment page that shows a duty remark read from a JSON string passed through newInstance.
 * onCreate reads the page number and the JSON text from the arguments. onCreateView binds the
 * views and fills dutyRemark from the "DutyRemarks" key. populateCabInfoLayout builds titled
 * key/value rows into cabInfoLayout from a "Sections" array, handling only the section whose id is
 * "PointsCalculationCommentsList".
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

import androidx.annotation.Nullable;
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

public class DutyDetailFragment extends Fragment {

    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String USER_PROFILE = "USER_PROFILE";
    /**
     * Page index passed to newInstance.
     */
    private int mPage;
    /**
     * Raw JSON text from the arguments; when it is null the remark view keeps the text from its
     * layout.
     */
    private String userprofile;
    private LinearLayout cabInfoLayout;
    @BindView(R.id.dutyRemark)
    TextView dutyRemark;


    public DutyDetailFragment() {

    }

    public static DutyDetailFragment newInstance(int page, String userProfile) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(USER_PROFILE, userProfile);
        DutyDetailFragment fragment = new DutyDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userprofile = getArguments().getString(USER_PROFILE);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duty_remark, container, false);
        ButterKnife.bind(this, view);
        // Looked up directly by id rather than through ButterKnife, so the binding class does not
        // set it.
        cabInfoLayout = view.findViewById(R.id.cabInfoLayout);

        if (userprofile != null) {
            populateData(userprofile);
        }
        return view;
    }

    /**
     * A missing or JSON-null "DutyRemarks" shows a fixed message; malformed JSON only prints a
     * stack trace and leaves the view unchanged.
     */
    private void populateData(String s) {
        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (!jsonObject.isNull("DutyRemarks")) {
                    dutyRemark.setText(jsonObject.getString("DutyRemarks"));
                } else {
                    dutyRemark.setText("No Accepted Duty found");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears cabInfoLayout and rebuilds it. Each matching section adds a divider, then a vertical
     * block with a centred title and one row for each entry of the array stored under that
     * section's id. Any exception stops the build without notice and keeps the views added so far.
     */
    private void populateCabInfoLayout(JSONObject jObject) {
        try {
            cabInfoLayout.removeAllViews();
            JSONArray sectionArray = jObject.getJSONArray("Sections");
            if (sectionArray != null && sectionArray.length() > 0) {
                for (int i = 0; i < sectionArray.length(); i++) {
                    JSONObject sectionObject = sectionArray.getJSONObject(i);
                    String sectionId = sectionObject.getString("SectionId");

                    // this if condition for show only those section which requird
                    if (sectionId.equalsIgnoreCase("PointsCalculationCommentsList")) {

                        LanbeBexLogger.getInstance().getLog().info("sectionObject::" + sectionObject);
                        String sectionLabel = sectionObject.getString("SectionLabel");
                        TextView tvSectionTitle = LanbeBexLayoutUtility.createTextView(getActivity(), 20, R.color.colorPrimaryLight, 13.0f);
                        tvSectionTitle.setText(sectionLabel.trim());
                        View view = LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);
                        cabInfoLayout.addView(view);

                        LinearLayout vLayout = LanbeBexLayoutUtility.createVerticalLinearLayout(getActivity());
                        vLayout.addView(tvSectionTitle);
                        tvSectionTitle.setGravity(Gravity.CENTER);

                        // The detail array is read from the top-level object using the section id
                        // as the key, for example jObject["PointsCalculationCommentsList"].
                        JSONArray sectionDetailArray = jObject.getJSONArray(sectionObject.getString("SectionId"));
                        // With an empty detail array the title block is not added, although the
                        // divider above it already was.
                        if (sectionDetailArray != null && sectionDetailArray.length() > 0) {
                            for (int j = 0; j < sectionDetailArray.length(); j++) {
                                JSONObject newJObject = sectionDetailArray.getJSONObject(j);
                                if (newJObject != null) {
                                    LanbeBexLogger.getInstance().getLog().info("newJObject::" + newJObject);
                                    LinearLayout hLayout = LanbeBexLayoutUtility.createHorizontalLinearLayout(getActivity());
                                    hLayout.setPadding(0, 10, 0, 0);
                                    hLayout.setWeightSum(1);
                                    String key = newJObject.getString("Key");
                                    String value = newJObject.getString("Value");
                                    TextView tvKey = LanbeBexLayoutUtility.createTextView(getActivity(), 0, R.color.key_value, 11.0f);
                                    TextView tvValue = LanbeBexLayoutUtility.createTextView(getActivity(), 0, R.color.key_value, 11.0f);
                                    TextView tvHiphen = LanbeBexLayoutUtility.createTextView(getActivity(), 0, R.color.key_value, 11.0f);
                                    tvKey.setText(key.trim());
                                    tvHiphen.setText(":");
                                    tvValue.setText(value.trim());
                                    // Any value containing "http", which also covers "https", is
                                    // shown as "ClickHere". Linkify then links the text that
                                    // matches the pattern, using the trimmed value as the scheme.
                                    if (value.contains("https") || value.contains("http")) {
                                        final Pattern pattern = Pattern.compile("[a-zA-Z]");
                                        tvValue.setText("ClickHere");
                                        tvValue.setTextSize(15f);
                                        Linkify.addLinks(tvValue, pattern, value.trim());
                                        tvValue.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                LanbeBexLogger.getInstance().getLog().info("Hi");
                                            }
                                        });

                                    }
                                    // This is hLayout's own params object, shared by tvKey and
                                    // tvValue. Setting its weight to 0.5 gives key and value half
                                    // of the weight sum 1 each, while the ":" view keeps the
                                    // default params with no weight. Params that are missing or of
                                    // another type throw here and end the build through the catch.
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hLayout.getLayoutParams();

                                    params.weight = (float) 0.5;
                                    tvKey.setLayoutParams(params);
                                    tvValue.setLayoutParams(params);
                                    hLayout.addView(tvKey);
                                    tvKey.setGravity(Gravity.CENTER);
                                    hLayout.addView(tvHiphen);

                                    hLayout.addView(tvValue);
                                    tvValue.setGravity(Gravity.CENTER);
                                    vLayout.addView(hLayout);
                                }
                            }

                            LanbeBexLogger.getInstance().getLog().info("Adding " + sectionLabel + " Layout");
                            cabInfoLayout.addView(vLayout);
                        }

                    }


                }
                // A closing divider is added after the loop whenever "Sections" is non-empty, even
                // if no section matched.
                View view = LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);
                cabInfoLayout.addView(view);
            }
        } catch (Exception ex) {
        }
    }


}
