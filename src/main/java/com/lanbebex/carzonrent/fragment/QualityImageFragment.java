/*
 * Shows the second screen of a vehicle quality check as a full-screen, non-cancelable dialog with
 * a two-column grid of image questions. Each captured photo comes back through onActivityResult as
 * a URI kept in preferences. It is resized, Base64-encoded, and then either uploaded by
 * UploadQualityCheckImageAsyncTask on WIFI or 4G or stored in the local database. Either way
 * renderCapturedImage records the URI as that question's answer and refreshes its cell. Done
 * requires every mandatory image and a network connection, then dismisses, sets a preference flag
 * and posts a VehicleQualityEvent carrying the accepted duty data.
 */
package com.lanbebex.carzonrent.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.adapter.QualityImageAdapter;
import com.lanbebex.carzonrent.aynctask.UploadQualityCheckImageAsyncTask;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.event.VehicleQualityEvent;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.VehicleQualityCheckScreenModel;
import com.lanbebex.carzonrent.util.Base64;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.SignatureView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class QualityImageFragment extends DialogFragment {

    @BindView(R.id.btn_done) Button btnDone;
    @BindView(R.id.quality_check_images_screen_name)TextView tvScreenName;
    private VehicleQualityCheckScreenModel imagesScreenObj;
    private LanbeBexFactory mLanbeBexFactory;
    private RecyclerView recyclerView;
    private ProgressDialog mProgressDialog;
    /**
     * DATA and BOOKING_ID are Bundle keys built from the class's simple name.
     */
    public static final String TAG = QualityImageFragment.class.getSimpleName();
    public static final String DATA = TAG + ".data";
    public static final String BOOKING_ID = TAG + ".bookingid";
    /**
     * Preferences key, not a Bundle key, holding the URI of the photo being captured until
     * onActivityResult reads it.
     */
    public static final String IMAGE_URI = "uri_quality_check_image";
    private String vehicleQualityCheckResponse;
    private String bookingId;
    /**
     * Read with QualityQuestionsFragment's key, defaults to an empty string and is forwarded
     * unchanged in VehicleQualityEvent.
     */
    private String acceptedDutyData;

    public QualityImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanbeBexFactory = ((LanbeBexFactory) getActivity().getApplication());

        Bundle args = getArguments();
        // Without DATA the dialog dismisses itself and imagesScreenObj stays null.
        if (args != null && args.containsKey(DATA)) {
            vehicleQualityCheckResponse = args.getString(DATA);
            bookingId = args.getString(BOOKING_ID);
            acceptedDutyData = args.getString(QualityQuestionsFragment.ACCEPTED_DUTY_DATA, "");
            populateData();
        }else{
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar must be removed before the content view is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close the dialog, so it closes only through Done.
        setCancelable(false);

        View view = inflater.inflate(R.layout.fragment_quality_check_images, container, false);
        ButterKnife.bind(this,view);
        tvScreenName.setText(imagesScreenObj.getScreenName());

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkForMandatoryAnswers()){
                    // Done needs a network connection even though single images can be stored
                    // offline; without one it shows a toast and keeps the dialog open.
                    if(LanbeBexNetworkManager.getInstance(v.getContext()).isNetworkAvailable()){
                        dismiss();
                        try {
                            Log.d("QQQQQIIIIII", "onClick: Calling 1");
                            mLanbeBexFactory.getPreferences().edit().putBoolean(".isbookingidfirst", true).apply();
                            // EventBus subscribers get the accepted duty data; any exception while
                            // posting is printed and otherwise ignored.
                            EventBus.getDefault().post(new VehicleQualityEvent(acceptedDutyData));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(v.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.quality_check_images_grid);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // The adapter is attached only while the fragment has an activity.
        if(getActivity() != null) {
            recyclerView.setAdapter(new QualityImageAdapter(imagesScreenObj, getActivity()));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home action pops the activity's framework fragment back stack.
                getActivity().getFragmentManager().popBackStack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The saved URI is cleared right after it is read, so a later result without a fresh
            // capture finds null and is ignored.
            String uri = mLanbeBexFactory.getPreferences().getString(IMAGE_URI, null);
            mLanbeBexFactory.getPreferences().edit().putString(IMAGE_URI,null).apply(); // Resetting saved uri to null
            LanbeBexLogger.getInstance().getLog().info("VehicleQualityCheckActivity:::onActivityResult::uri::"+uri);
            if (uri != null) {
                Bitmap capturedBitmap = LanbeBexUtility.decodeSampledBitmap(uri, 200);
                capturedBitmap = SignatureView.getResizedBitmap(capturedBitmap, 200);

                try {
                    byte[] byteArray = SignatureView.convertBitmapToByteArrayForQualityCheck(capturedBitmap);
                    String imageString = Base64.encodeBytes(byteArray);
                    String networkState = LanbeBexUtility.getNetworkState(getActivity());
                    // Only a network state of WIFI or 4G, matched without case, uploads now; any
                    // other reported state stores the image for later.
                    if (!networkState.equalsIgnoreCase("WIFI") && !networkState.equalsIgnoreCase("4G")) {
                        persistImage(imageString, requestCode, uri);
                    } else {
                        uploadImage(imageString, requestCode, uri);
                    }
                }catch (Exception e){
                    LanbeBexLogger.getInstance().getLog().info("VehicleQualityCheckActivity:::onActivityResult::Exception");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the image with car id, status, the question id at this position and the booking id,
     * tagged SCREEN_TWO_IMAGE with the current epoch milliseconds, and sets the sync flag. Errors
     * are swallowed, so the cell is still rendered afterwards.
     */
    private void persistImage(String imageString, int position, String uri){
        try{
            String carId = mLanbeBexFactory.getPreferences().getString("car_id","");
            String carStatus = mLanbeBexFactory.getPreferences().getString("car_status","");
            int questionId = imagesScreenObj.getQuestions().get(position).getQuestionId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CarId", carId);
            jsonObject.put("CarStatus", carStatus);
            jsonObject.put("CarVendorId", carId);
            jsonObject.put("questionID", questionId);
            jsonObject.put("imageStr", imageString);
            jsonObject.put("BookingId", bookingId);

            RentMeterDBHandler rentMeterDBHandler = RentMeterDBHandler.getInstance(mLanbeBexFactory);
            rentMeterDBHandler.insertQualityCheckOfflineData(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_TWO_IMAGE.toString(), jsonObject.toString(),String.valueOf(System.currentTimeMillis()));
            LanbeBexLogger.getInstance().getLog().info("Quality Checks vehicle image saved in db for Question ID "+questionId);
            mLanbeBexFactory.getPreferences().edit().putBoolean("cor_quality_checks_sync", true).apply();
        }catch (Exception e){
        }
        renderCapturedImage(position, uri);
    }

    /**
     *
     * Convert string response to object.
     */
    private void populateData(){
        // Takes element 1 of "Screens" as this screen's data; bad JSON or fewer than two screens
        // leaves imagesScreenObj null.
        try {
            JSONObject bookingObject = new JSONObject(vehicleQualityCheckResponse);
            JSONArray screensArray = bookingObject.getJSONArray("Screens"); //getting screens json array

            Gson gson = new Gson();
            imagesScreenObj = gson.fromJson(String.valueOf(screensArray.get(1)), VehicleQualityCheckScreenModel.class); //Setting second object of the array.
        }catch (Exception e){
        }
    }

    private void uploadImage(final String imageString, final int position, final String uri){
        // Dialog errors are ignored so that the upload still starts.
        try {
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Uploading image...");
            mProgressDialog.show();
        }catch (Exception e){

        }
        final String carId = mLanbeBexFactory.getPreferences().getString("car_id","");
        final String carStatus = mLanbeBexFactory.getPreferences().getString("car_status","");
        final int questionId = imagesScreenObj.getQuestions().get(position).getQuestionId();
        // The task arguments follow the same order as the fields persistImage writes: image, car
        // id, status, car id again, question id, booking id.
        new UploadQualityCheckImageAsyncTask(getActivity(), new ResponseListener() {
            @Override
            public void onResponseReceived(Object result, String error) {
                try {
                    mProgressDialog.dismiss();
                }catch (Exception e){

                }
                LanbeBexLogger.getInstance().getLog().info(""+result);
                Toast.makeText(mLanbeBexFactory,"Image uploaded successfully",Toast.LENGTH_SHORT).show();
                if(result != null) {
                    if ("success".equals(result)) {
                        renderCapturedImage(position, uri);
                    }else{
                        persistImage(imageString, position, uri);
                    }
                }else {
                    persistImage(imageString, position, uri);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,imageString,carId,carStatus,carId,String.valueOf(questionId),bookingId);
    }

    private void initializeProgressDialog() {
        if(mProgressDialog==null){
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Records the image URI as the question's answer and redraws only that grid cell.
     */
    private void renderCapturedImage(int position, String uri){
        imagesScreenObj.getQuestions().get(position).setFilledAnswer(uri);
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    /**
     * Check all the mandatory fields.
     * @return true/false in case of all mandatory fields filled, true else false.
     */
    private boolean checkForMandatoryAnswers() {
        // Stops at the first mandatory question not yet attempted and names it by its question
        // text; a null mandatory flag counts as optional, and no default answer is filled in.
        boolean allQuestionsAttempted = true;
        for (int i = 0; i < imagesScreenObj.getQuestions().size(); i++) {
            if (Boolean.TRUE.equals(imagesScreenObj.getQuestions().get(i).isMandatory())) {
                if (!imagesScreenObj.getQuestions().get(i).isQuestionAlreadyAttempted()) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please upload image for " + imagesScreenObj.getQuestions().get(i).getQuestionText(), Toast.LENGTH_SHORT);
                    toast.show();
                    allQuestionsAttempted = false;
                    break;
                }
            }
        }
        return allQuestionsAttempted;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A layout of -1 by -1 is MATCH_PARENT in both directions, so with the white
            // background the dialog fills the screen.
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            window.setLayout(-1, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
