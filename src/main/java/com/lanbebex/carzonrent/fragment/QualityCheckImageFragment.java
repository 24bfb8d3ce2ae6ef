/*
 * Shows the image questions of the second quality-check screen as a two-column grid and records a
 * photo answer for each. populateData parses the screen in onCreate, before onCreateView reads it.
 * When a capture returns, onActivityResult treats the request code as the question index and reads
 * the image path from preferences. It resizes and Base64-encodes the image, then uploads it on
 * WIFI or 4G, or stores it in the local database otherwise. Both paths end in renderCapturedImage,
 * which sets the question's answer to the path and refreshes that grid cell. The Done button
 * finishes the activity only once every mandatory question has been attempted.
 */
package com.lanbebex.carzonrent.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.VehicleQualityCheckActivity;
import com.lanbebex.carzonrent.adapter.QualityCheckImagesAdapter;
import com.lanbebex.carzonrent.aynctask.UploadQualityCheckImageAsyncTask;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.VehicleQualityCheckQueModel;
import com.lanbebex.carzonrent.model.VehicleQualityCheckScreenModel;
import com.lanbebex.carzonrent.util.Base64;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.SignatureView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class QualityCheckImageFragment extends Fragment {

    /**
     * This is the preference key for the most recent captured image path; onActivityResult reads
     * it and then clears it.
     */
    public static final String IMG_FILE_PATH_PREFIX = "uri_quality_check_image";

    @BindView(R.id.btn_done)
    Button btnDone;
    @BindView(R.id.quality_check_images_screen_name)
    TextView tvScreenName;

    private static final String ARG_VEHICLE_QUALITY_CHECK_RESPONSE = "ARG_VEHICLE_QUALITY_CHECK_RESPONSE";

    private LanbeBexFactory mLanbeBexFactory;

    private VehicleQualityCheckScreenModel imagesScreenObj;
    private String vehicleQualityCheckResponse;
    private ProgressDialog mProgressDialog;
    private RecyclerView recyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the.
     * fragment (e.g. upon screen orientation changes).
     */
    public QualityCheckImageFragment() {
    }

    public static QualityCheckImageFragment newInstance(String vehicleQualityCheckResponse) {
        QualityCheckImageFragment fragment = new QualityCheckImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VEHICLE_QUALITY_CHECK_RESPONSE, vehicleQualityCheckResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies the shared preferences and the context for the database
        // handler.
        mLanbeBexFactory = (LanbeBexFactory) getActivity().getApplication();
        if (getArguments() != null) {
            vehicleQualityCheckResponse = getArguments().getString(ARG_VEHICLE_QUALITY_CHECK_RESPONSE);
            // onCreateView relies on imagesScreenObj being set here; if the response cannot be
            // parsed, it stays null.
            populateData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quality_check_images, container, false);
        ButterKnife.bind(this, view);
        tvScreenName.setText(imagesScreenObj.getScreenName());

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity stays open until checkForMandatoryAnswers finds no unattempted
                // mandatory question.
                if (checkForMandatoryAnswers()) {
                    getActivity().finish();
                }
            }
        });

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.quality_check_images_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        // The cast requires the fragment to be hosted in VehicleQualityCheckActivity.
        recyclerView.setAdapter(new QualityCheckImagesAdapter((VehicleQualityCheckActivity) getActivity(), imagesScreenObj));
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
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancelled capture, leaves the answers unchanged.
        if (resultCode == Activity.RESULT_OK) {

            String uri = mLanbeBexFactory.getPreferences().getString(IMG_FILE_PATH_PREFIX, null);

            // The path is cleared right after it is read, so a later result cannot reuse a stale
            // path.
            mLanbeBexFactory.getPreferences().edit().putString(IMG_FILE_PATH_PREFIX, null).apply();

            LanbeBexLogger.getInstance().getLog().info("VehicleQualityCheckActivity:::onActivityResult::" + "uri::" + uri);

            if (uri != null) {

                String imageString = null;

                Bitmap bitmap = LanbeBexUtility.decodeSampledBitmap(uri, 200);

                // The decoded file is resized with the value 200 before it is converted to bytes
                // and Base64 text.
                Bitmap readyImage = SignatureView.getResizedBitmap(bitmap, 200);

                byte[] imageNetworkSignature = SignatureView.convertBitmapToByteArrayForQualityCheck(readyImage);

                imageString = Base64.encodeBytes(imageNetworkSignature);

                String networkType = LanbeBexUtility.getNetworkState(getActivity());

                // Only the states "WIFI" and "4G" upload at once; any other state, for example
                // "3G", goes straight to offline storage.
                if (networkType.equalsIgnoreCase("WIFI") || networkType.equalsIgnoreCase("4G")) {

                    uploadImage(imageString, requestCode, uri);

                } else {

                    persistImage(imageString, requestCode, uri);

                }

            }
        }
    }

    /**
     * Queues an image for later sync. It writes a JSON payload with the car id (used as both CarId
     * and CarVendorId), the car status, the question id and the Base64 image, tagged
     * SCREEN_TWO_IMAGE and stamped with the current time in milliseconds. It then sets the
     * cor_quality_checks_sync preference flag.
     */
    private void persistImage(String imageString, int requestCode, String uri) {

        // Save the data to DB..

        try {
            String carID = mLanbeBexFactory.getPreferences().getString("car_id", "");
            String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
            // requestCode is used as a position in the questions list, so the capture request code
            // must equal the question's index.
            int questionID = imagesScreenObj.getQuestions().get(requestCode).getQuestionId();

            JSONObject jObject = new JSONObject();
            jObject.put("CarId", carID);
            jObject.put("CarStatus", carStatus);
            jObject.put("CarVendorId", carID);
            jObject.put("questionID", questionID);
            jObject.put("imageStr", imageString);

            RentMeterDBHandler.getInstance(mLanbeBexFactory)
                    .insertQualityCheckOfflineData(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_TWO_IMAGE.toString(), jObject.toString(), String.valueOf(System.currentTimeMillis()));

            LanbeBexLogger.getInstance().getLog().info("Quality Checks image saved in db for Question ID " + questionID);

            mLanbeBexFactory.getPreferences().edit().putBoolean("cor_quality_checks_sync", true).apply();

        } catch (Exception e) {

        }
        // This runs even if the database insert failed, because that exception is swallowed, so
        // the cell always shows the captured image.
        renderCapturedImage(requestCode, uri);

    }

    private void populateData() {
        try {
            JSONObject vehicleQualityCheckScreens = new JSONObject(vehicleQualityCheckResponse);
            JSONArray screens = vehicleQualityCheckScreens.getJSONArray("Screens");
            // Index 1 of "Screens" is the image screen; Gson maps that element onto the screen
            // model.
            imagesScreenObj = new Gson().fromJson(String.valueOf(screens.get(1)), VehicleQualityCheckScreenModel.class);
        } catch (Exception e) {

        }
    }

    /**
     * Shows a progress dialog, then runs the upload on the thread pool. The listener treats only
     * the exact string "success" as uploaded. A null or any other response falls back to
     * persistImage, so the image is kept offline and still rendered.
     */
    private void uploadImage(final String imageString, final int requestCode, final String uri) {
        //show progress dialog
        try {
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Uploading image...");
            mProgressDialog.show();
        } catch (Exception e) {
        }

        String carID = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        int questionID = imagesScreenObj.getQuestions().get(requestCode).getQuestionId();

        UploadQualityCheckImageAsyncTask uploadImageAsyncTask = new UploadQualityCheckImageAsyncTask(getActivity(), new ResponseListener() {
            @Override
            public void onResponseReceived(Object object, String apiToCall) {
                try {
                    // The dismiss is wrapped so that a dialog that is no longer attached does not
                    // stop the result handling.
                    mProgressDialog.dismiss();
                } catch (Exception e) {

                }
                LanbeBexLogger.getInstance().getLog().info("" + object);
                Toast.makeText(mLanbeBexFactory, "Image uploaded successfully", Toast.LENGTH_SHORT).show();
                if (object != null) {
                    if ("success".equals(object)) {
                        renderCapturedImage(requestCode, uri);
                    } else {
                        persistImage(imageString, requestCode, uri);
                    }
                } else {
                    persistImage(imageString, requestCode, uri);
                }
            }
        });

        // The order of the arguments is image, car id, car status, car id again, then question id,
        // matching the fields in the offline payload.
        uploadImageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageString, carID, carStatus, carID, String.valueOf(questionID));
    }

    private void initializeProgressDialog() {

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            // The dialog cannot be cancelled, so it stays up until the listener dismisses it.
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Add the URI to image path and show on adapter..
     *
     * @param requestCode
     * @param uri
     */
    private void renderCapturedImage(int requestCode, String uri) {
        VehicleQualityCheckQueModel vehicleQualityCheckQueModel =
                imagesScreenObj.getQuestions().get(requestCode);
        vehicleQualityCheckQueModel.setFilledAnswer(uri);
        // The adapter position equals the question index, so only that cell rebinds.
        recyclerView.getAdapter().notifyItemChanged(requestCode);
    }

    /**
     * Walks the questions in list order and stops at the first mandatory one not yet attempted,
     * showing its text in a toast and returning false. It returns true when none is found,
     * including when the list is empty.
     */
    private boolean checkForMandatoryAnswers() {

        for (int i = 0; i < imagesScreenObj.getQuestions().size(); i++) {

            if (Boolean.TRUE.equals(imagesScreenObj.getQuestions().get(i).isMandatory())) {

                if (!(imagesScreenObj.getQuestions().get(i).isQuestionAlreadyAttempted())) {

                    Toast.makeText(getActivity().getApplicationContext(), "Please upload image for " + imagesScreenObj.getQuestions().get(i).getQuestionText(), Toast.LENGTH_SHORT).show();

                    return false;
                }
            }

        }

        return true;
    }
}
