/*
 * Renders the "AllocationStatistics" section of a JSON profile string as a centred title followed
 * by "key : value" rows. The page number and JSON text travel through the fragment arguments from
 * newInstance to onCreate. onCreateView inflates the layout and triggers parsing and row building
 * through populateData and populateCabInfoLayout. Section metadata comes from the "Sections"
 * array, and row data comes from a top-level array named by the section id.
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

public class AutoAllocationDetailFragments extends Fragment{
    /**
     * These keys must match between newInstance and onCreate, or the values read back will be
     * missing.
     */
    private static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    /**
     * Filled only after onCreateView assigns it, so population depends on inflation happening
     * first.
     */
    private LinearLayout cabInfoLayout;
    private static final String USER_PROFILE = "USER_PROFILE";
    private String userprofile;

    /**
     * Required by the framework for recreation. All state arrives through arguments instead.
     */
    public AutoAllocationDetailFragments(){}
    public static AutoAllocationDetailFragments newInstance(int page,String userprofile) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(USER_PROFILE, userprofile);
        AutoAllocationDetailFragments fragment = new AutoAllocationDetailFragments();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments written by newInstance. The fragment assumes it was created through
        // that factory.
        userprofile=getArguments().getString(USER_PROFILE);
        mPage = getArguments().getInt(ARG_PAGE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthlyprogress_detail, container, false);
        cabInfoLayout = (LinearLayout)view.findViewById(R.id.cabInfoLayout);
        // A null profile shows the empty inflated layout.
        if(userprofile!=null){
            populateData(userprofile);
        }
        return view;
    }
    private void populateData(String userProfile){
        JSONObject profileJson = null;
        if(userProfile!=null){
            try{
                profileJson = new JSONObject(userProfile);
                populateCabInfoLayout(profileJson);
            }catch(JSONException Je){
                Je.printStackTrace();
            }
        }
    }

    private void populateCabInfoLayout(final JSONObject userProfile){
        try{
            // Removing old children makes a second population replace, not append.
            cabInfoLayout.removeAllViews();

            // A missing or non-array "Sections" throws, and the catch at the end of the method
            // swallows it.
            JSONArray sectionArray = userProfile.getJSONArray("Sections");
            if(sectionArray!=null && sectionArray.length()>0){
                JSONObject sectionObject = null;
                for(int tempCounter=0;tempCounter<sectionArray.length();tempCounter++){
                    sectionObject = sectionArray.getJSONObject(tempCounter);
                    String SectionId = sectionObject.getString("SectionId");

                    // Only this section id is rendered, compared case-insensitively. Every other
                    // entry is passed over.
                    if(SectionId.equalsIgnoreCase("AllocationStatistics")){
                        LanbeBexLogger.getInstance().getLog().info("sectionObject::"+sectionObject);
                JSONObject newJObject;
                String sectionLabel = sectionObject.getString("SectionLabel");
                TextView sectionTextView = LanbeBexLayoutUtility.createTextView(getActivity(),20,R.color.colorPrimaryLight,13);
                sectionTextView.setText(sectionLabel.trim());
                        // The separator precedes each matching section and is added even if the
                        // section turns out to have no rows.
                        View view = LanbeBexLayoutUtility.createHorizontalLine(getActivity(),R.color.black);
                        cabInfoLayout.addView(view);
                LinearLayout sectionLayout = LanbeBexLayoutUtility.createVerticalLinearLayout(getActivity());
                sectionLayout.addView(sectionTextView);
                sectionTextView.setGravity(Gravity.CENTER);
                // The rows array is looked up under the section's id, e.g.
                // "AllocationStatistics":[{"Key":"Trips","Value":"12"}] gives one row "Trips :
                // 12". A missing array throws.
                JSONArray sectionArray1 = userProfile.getJSONArray(sectionObject.getString("SectionId"));
                if (sectionArray1 != null && sectionArray1.length() > 0) {
                    for (int tempCounter1 = 0; tempCounter1 < sectionArray1.length(); tempCounter1++) {
                        newJObject = sectionArray1.getJSONObject(tempCounter1);
                        if (newJObject != null) {
                            LanbeBexLogger.getInstance().getLog().info("newJObject::" + newJObject);
                            LinearLayout linearLayout = LanbeBexLayoutUtility.createHorizontalLinearLayout(getActivity());
                            linearLayout.setPadding(0, 10, 0, 0);
                            // The weight sum of 1.0 is split 0.5/0.5 between the key and value
                            // views.
                            linearLayout.setWeightSum(1.0f);
                            String key = newJObject.getString("Key");
                            String value = newJObject.getString("Value");
                            TextView valueTextView = null;
                            TextView colonTextView = null;
                            TextView keyTextView = LanbeBexLayoutUtility.createTextView(getActivity(),0,R.color.key_value,11);
                            valueTextView = LanbeBexLayoutUtility.createTextView(getActivity(),0,R.color.key_value,11);
                            colonTextView = LanbeBexLayoutUtility.createTextView(getActivity(),0,R.color.key_value,11);
                            keyTextView.setText(key.trim());
                            colonTextView.setText(":");
                            valueTextView.setText(value.trim());
                            //for https or http
                            if(value.contains("https")||value.contains("http")){
                                Pattern pattern= Pattern.compile("ClickHere");
                                valueTextView.setText("ClickHere");
                                valueTextView.setTextSize(15);
                                LanbeBexLayoutUtility.linkTo(valueTextView, pattern, value.trim());
                                valueTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        LanbeBexLogger.getInstance().getLog().info("Hi");

                                    }
                                });
                            }

                            // The row's own parameters are reused for both text views. The cast
                            // fails, and population stops, if they are not
                            // LinearLayout.LayoutParams.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                            layoutParams.weight = 0.5f;
                            keyTextView.setLayoutParams(layoutParams);
                            valueTextView.setLayoutParams(layoutParams);

                            linearLayout.addView(keyTextView);
                            keyTextView.setGravity(Gravity.CENTER);
                            linearLayout.addView(colonTextView);
                            linearLayout.addView(valueTextView);
                            valueTextView.setGravity(Gravity.CENTER);
                            sectionLayout.addView(linearLayout);
                        }
                    }
                    LanbeBexLogger.getInstance().getLog().info("Adding " + sectionLabel + " Layout");
                    // The block is attached only when the rows array was non-empty, so an empty
                    // array leaves only the separator.
                    cabInfoLayout.addView(sectionLayout);
                }}}
                // A closing separator is added once after the loop, whenever Sections had any
                // entries.
                View view = LanbeBexLayoutUtility.createHorizontalLine(getActivity(),R.color.black);
                cabInfoLayout.addView(view);
            }
        }catch (Exception E){
            E.printStackTrace();
        }
    }
}
