/*
 * Shows the first screen of a vehicle quality check as a list of questions, parsed from a JSON
 * response string passed in as a fragment argument. On submit it checks that mandatory questions
 * are answered, builds a JSON payload of car details and answers, and either posts it with
 * Retrofit when the network is up or stores it in the local database for a later sync. Both paths
 * end in the host activity's onSubmitDetailsClicked, and onAttach requires the host to implement
 * that listener. populateData runs in onCreate so questionsScreenObj is filled before
 * onCreateView, the adapter and the submit logic read it.
 */
package com.lanbebex.carzonrent.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.activity.VehicleQualityCheckActivity;
import com.lanbebex.carzonrent.adapter.QualityCheckQuestionsAdapter;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.VehicleQualityCheckScreenModel;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QualityCheckQueFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the raw response and onCreate reads it back.
     */
    private static final String ARG_VEHICLE_QUALITY_CHECK_RESPONSE = "ARG_VEHICLE_QUALITY_CHECK_RESPONSE";
    /**
     * Host callback, set in onAttach and cleared in onDetach, so the async network callbacks check
     * it for null before use.
     */
    private OnQueListFragmentInteractionListener mListener;

    @BindView(R.id.btn_submit_questions) Button btnSubmitQuestions;
    @BindView(R.id.quality_check_questions_screen_name)TextView tvScreenName;

    /**
     * First screen of the response, shared by the adapter, the mandatory check and the payload
     * builder; stays null if parsing fails.
     */
    private VehicleQualityCheckScreenModel questionsScreenObj;
    private String vehicleQualityCheckResponse;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Created on the first send and reused for later submissions.
     */
    private ProgressDialog mProgressDialog;

    public QualityCheckQueFragment() {
    }

    @SuppressWarnings("unused")
    public static QualityCheckQueFragment newInstance(String response) {
        // The response travels in the arguments Bundle, which Android keeps when it re-creates the
        // fragment.
        QualityCheckQueFragment fragment = new QualityCheckQueFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VEHICLE_QUALITY_CHECK_RESPONSE, response);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies preferences, the Retrofit client and event tracking used
        // by the send and persist paths.
        mLanbeBexFactory = ((LanbeBexFactory) getActivity().getApplication());
        if (getArguments() != null) {
            vehicleQualityCheckResponse = getArguments().getString(ARG_VEHICLE_QUALITY_CHECK_RESPONSE);
            // Parsing only happens when arguments exist; without them questionsScreenObj stays
            // null.
            populateData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quality_check_questions, container, false);
        ButterKnife.bind(this,view);
        tvScreenName.setText(questionsScreenObj.getScreenName());
        btnSubmitQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check may also fill unanswered mandatory type-2 questions with "NO" before
                // the payload is built, so the order here matters.
                if(checkForMandatoryAnswers()) {
                    JSONObject payLoad = prepareAndGetPayload();
                    LanbeBexNetworkManager networkManager = LanbeBexNetworkManager.getInstance(getActivity());

                    // Network availability alone decides between sending now and storing for
                    // later.
                    if (networkManager.isNetworkAvailable()) {
                        sendPayLoad(payLoad);
                    }else {
                        persistPayLoad(payLoad);
                    }

                }
            }
        });
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.quality_check_questions_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the same screen object that checkForMandatoryAnswers and
        // prepareAndGetPayload read.
        recyclerView.setAdapter(new QualityCheckQuestionsAdapter((VehicleQualityCheckActivity) getActivity(), questionsScreenObj, mListener));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails fast with a RuntimeException.
        if (context instanceof OnQueListFragmentInteractionListener) {
            mListener = (OnQueListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnQueListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Walks the questions in order and stops at the first blocking one. Example: a mandatory
     * unanswered type-2 question first, then a mandatory unanswered type-1 question: the first
     * gets "NO", the second shows "Please attempt Que Number 2" and false is returned.
     */
    private boolean checkForMandatoryAnswers(){
        boolean allQuestionsAttempted = true;
        for(int i=0;i<questionsScreenObj.getQuestions().size();i++){
            // Boolean.TRUE.equals treats a null mandatory flag as optional.
            if(Boolean.TRUE.equals(questionsScreenObj.getQuestions().get(i).isMandatory())){
                if(!questionsScreenObj.getQuestions().get(i).isQuestionAlreadyAttempted()){
                    // Mandatory questions of type 2 default to "NO" instead of blocking
                    // submission.
                    if(questionsScreenObj.getQuestions().get(i).getQuestionType() == 2){
                        questionsScreenObj.getQuestions().get(i).setFilledAnswer("NO");
                    }else {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please attempt Que Number "+(i+1), Toast.LENGTH_SHORT);
                        toast.show();
                        allQuestionsAttempted = false;
                        // Only the first missing answer is reported, so one toast is shown per
                        // tap.
                        break;
                    }
                }
            }
        }
        return allQuestionsAttempted;
    }

    /**
     *
     * Convert string response to object.
     */
    private void populateData(){
        // Takes element 0 of "Screens" as this screen's data; any parse error is swallowed and
        // leaves questionsScreenObj null.
        try {
            JSONObject bookingObject = new JSONObject(vehicleQualityCheckResponse);
            JSONArray screensArray = bookingObject.getJSONArray("Screens"); //getting screens json array

            Gson gson = new Gson();
            questionsScreenObj = gson.fromJson(String.valueOf(screensArray.get(0)), VehicleQualityCheckScreenModel.class); //Setting first object of the array.
        }catch (Exception e){
        }
    }


    /**
     * Send payload to save quality check details
     * @param params
     */
    private void sendPayLoad(JSONObject params) {
        // The body is the payload's JSON text, sent with a form-urlencoded media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                String.valueOf(params));
        RestApi retrofitApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        final Call<AcknowledgeMessage> responseCall = retrofitApi.saveResponsesForCarQualityCheck(requestBody);
        // The dialog is created once and reused on every submit.
        if(mProgressDialog == null){
            initializeProgressDialog();
        }
        mProgressDialog.setMessage("Saving Response for Vehicle Quality Checks...");
        mProgressDialog.show();
        // enqueue runs the call off the main thread, and Retrofit delivers the callbacks on the
        // Android main thread.
        responseCall.enqueue(new Callback<AcknowledgeMessage>() {
            @Override
            public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                // The dialog is dismissed first so it closes even if the fragment has since been
                // detached.
                dismissProgress();
                // The fragment may have left its activity before the reply arrives; UI work is
                // skipped then.
                if (getActivity() == null) {
                    return;
                }
                // Retrofit gives a null body for non-success HTTP codes, and that case is reported
                // as server unreachable and tracked as an API Error.
                if(response!=null && response.body()!= null) {
                    AcknowledgeMessage acknowledgeMessage = response.body();
                    boolean isSuccess = acknowledgeMessage.isSuccess();
                    if(isSuccess){
                        // Only a success flag from the server moves on; a failure shows the server
                        // message and leaves the screen open for another submit.
                        if (mListener != null) {
                            mListener.onSubmitDetailsClicked();
                        }
                    }else {
                        // Concatenating with "" turns a null failure message into the text "null"
                        // instead of throwing.
                        Toast.makeText(getActivity(), "" + acknowledgeMessage.getFailureMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getActivity(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                    mLanbeBexFactory.trackEvent("API Error", "SaveResponsesForCarQualityCheck", getString(R.string.server_unreachable));
                }
            }
            @Override
            public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                // Transport failures show the no-internet toast and record the throwable's message
                // as an API Error event.
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                LanbeBexLogger.getInstance().getLog().info("SaveResponsesForCarQualityCheck::Not internet available::");
                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                mLanbeBexFactory.trackEvent("API Error", "SaveResponsesForCarQualityCheck", t.getMessage());
            }
        });
    }

    /**
     * Builds {CarId, CarStatus, CarVendorId, Answers:[{QuestionId, Answer}, ...]} in question
     * order, with CarId and CarVendorId both set from the stored car id. Missing preferences
     * become empty strings, and a JSONException leaves a partly filled object that is still
     * returned.
     */
    private JSONObject prepareAndGetPayload(){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String carId = mLanbeBexFactory.getPreferences().getString("car_id","");
        String carStatus = mLanbeBexFactory.getPreferences().getString("car_status","");
        try {
            jsonObject.put("CarId", carId);
            jsonObject.put("CarStatus", carStatus);
            jsonObject.put("CarVendorId", carId);
            for (int i = 0; i < questionsScreenObj.getQuestions().size(); i++) {
                JSONObject questionObject = new JSONObject();
                questionObject.put("QuestionId", questionsScreenObj.getQuestions().get(i).getQuestionId());
                questionObject.put("Answer", questionsScreenObj.getQuestions().get(i).getFilledAnswer());
                jsonArray.put(questionObject);
            }
            jsonObject.put("Answers", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Stores the payload tagged SCREEN_ONE_QUESTIONS with the current epoch milliseconds and sets
     * the cor_quality_checks_sync flag. Exceptions are swallowed, so the host is notified whether
     * or not the insert succeeded.
     */
    private void persistPayLoad(JSONObject payLoad){
        try{
            RentMeterDBHandler rentMeterDBHandler = RentMeterDBHandler.getInstance(mLanbeBexFactory);
            rentMeterDBHandler.insertQualityCheckOfflineData(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_ONE_QUESTIONS.toString(), payLoad.toString(),String.valueOf(System.currentTimeMillis()));
            LanbeBexLogger.getInstance().getLog().info("Response for Quality Checks screen one questions has been saved in db.");
            mLanbeBexFactory.getPreferences().edit().putBoolean("cor_quality_checks_sync", true).apply();
        }catch (Exception e){
        }
        if (mListener != null) {
            mListener.onSubmitDetailsClicked();
        }
    }

    /**
     * The null guard keeps a single dialog; it is not cancelable, so the user cannot close it
     * while a request runs.
     */
    private void initializeProgressDialog(){
        if(mProgressDialog==null){
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Any exception from dismiss is ignored, so the callbacks go on to their UI handling.
     */
    private void dismissProgress(){
        try{
            mProgressDialog.dismiss();
        }catch (Exception e){

        }
    }

    /**
     * Contract the host must implement; it is called once answers have been sent successfully or
     * stored offline.
     */
    public interface OnQueListFragmentInteractionListener {
        void onSubmitDetailsClicked();
    }
}
