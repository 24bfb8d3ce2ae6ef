/*
 * Shows a non-cancelable dialog that takes the driver through yes/no vehicle quality questions one
 * page at a time, then submits the answers and moves on to the next step. The arguments carry the
 * raw quality-check JSON, a booking id and accepted-duty data. populateData splits the first two
 * "Screens" entries into a question screen and an optional second screen. onCreateView builds one
 * ViewAnimator page per non-selfie question. Each answer advances to the next page, and the last
 * answer sends or stores the payload, dismisses, and then either opens an image step or posts a
 * VehicleQualityEvent after a short delay. The camera path encodes a captured photo and either
 * uploads it or queues it offline.
 */
package com.lanbebex.carzonrent.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.activity.NewImageUploadActivity;
import com.lanbebex.carzonrent.aynctask.UploadQualityCheckImageAsyncTask;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.event.VehicleQualityEvent;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.VehicleQualityCheckQueModel;
import com.lanbebex.carzonrent.model.VehicleQualityCheckScreenModel;
import com.lanbebex.carzonrent.util.Base64;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.SignatureView;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QualityQuestionsFragment extends DialogFragment {

    public static final String TAG = "QualityQuestionsFragment";
    /**
     * Argument keys are prefixed with TAG, so callers must use these constants rather than plain
     * strings to be read back in onCreate.
     */
    public static final String DATA = TAG + ".data";
    public static final String BOOKING_ID = TAG + ".bookingid";
    public static final String ACCEPTED_DUTY_DATA = TAG + ".acceptedDutyData";
    private LanbeBexFactory mLanbeBexFactory;

    /**
     * Raw JSON received under DATA; it is parsed once in populateData and also forwarded unchanged
     * to QualityImageFragment.
     */
    private String vehicleQualityCheckResponse;
    private String bookingId;
    private String acceptedDutyData;
    /**
     * First screen's questions; each answer is written into this model, and prepareAndGetPayload
     * later reads the answers back from it.
     */
    private VehicleQualityCheckScreenModel questionsScreenObj;
    /**
     * Second screen, or null when the response has fewer than two screens; only its presence and
     * getIsSurveyMandatory decide the non-SaaS next step.
     */
    private VehicleQualityCheckScreenModel questionsScreen2;

    /**
     * Request code that onActivityResult matches to recognise the camera result started by
     * takePicture.
     */
    private static final int SELFIE = 1320;
    /**
     * Holds one page per question, in list order, so that showNext moves from question j to
     * question j+1.
     */
    private ViewAnimator view_animator;

    /**
     * Reads the three arguments; when arguments or the DATA key are missing, it asks to dismiss
     * but still runs the rest of the method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            if (mBundle.containsKey(DATA)) {
                vehicleQualityCheckResponse = mBundle.getString(DATA);
                bookingId = mBundle.getString(BOOKING_ID);
                acceptedDutyData = mBundle.getString(ACCEPTED_DUTY_DATA, "");
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
        // The cast requires the hosting Application to be of this factory type; the field supplies
        // preferences, the Retrofit client and event tracking for every later step.
        mLanbeBexFactory = ((LanbeBexFactory) getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the dialog title, and setCancelable(false) blocks back-press and outside-touch
        // dismissal, so only the last answer, or the camera result, closes the dialog (unless
        // there is no page to answer, below).
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        CardView transparent = (CardView) inflater.inflate(R.layout.quality_questions_fragment, container, false);
        // Must run before the loops below, which read questionsScreenObj.
        populateData();

        view_animator = transparent.findViewById(R.id.view_animator);
        // Clears any children inflated from the layout, so page indexes match question indexes
        // exactly.
        view_animator.removeAllViews();

        // Removes only the first question flagged as selfie; the break makes removing during the
        // loop harmless. Example: [Q1, Selfie, Q2] becomes [Q1, Q2], and two pages are built.
        for (int i = 0; i < questionsScreenObj.getQuestions().size(); i++) {
            if (questionsScreenObj.getQuestions().get(i).isSelfie()) {
                questionsScreenObj.getQuestions().remove(i);
                break;
            }
        }

        // Captured after the removal, so the listeners compare j against the number of pages
        // actually shown.
        final int size = questionsScreenObj.getQuestions().size();
        // With no page (the first screen held only the selfie, or nothing), back closes the dialog.
        setCancelable(size == 0);
        for (int i = 0; i < size; i++) {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(transparent.getContext())
                    .inflate(R.layout.quality_questions_dialog, transparent, false);
            ImageView image = layout.findViewById(R.id.img_);
            TextView txt_ques = layout.findViewById(R.id.txt_ques);
            TextView txt_no = layout.findViewById(R.id.txt_no);
            TextView txt_yes = layout.findViewById(R.id.txt_yes);
            TextView txt_selfie = layout.findViewById(R.id.txt_selfie);
            try {
                // The answer hint is used as the image source; a null or empty hint, or a failed
                // load, shows the placeholder drawable. Any exception is only printed, so the page
                // still gets its question text.
                if (questionsScreenObj.getQuestions().get(i).getAnswerHint() != null &&
                        !questionsScreenObj.getQuestions().get(i).getAnswerHint().equalsIgnoreCase("")) {
                    Glide.with(layout.getContext())
                            .load(questionsScreenObj.getQuestions().get(i).getAnswerHint())
                            .placeholder(R.drawable.quality_check_car_place_holder)
                            .error(R.drawable.quality_check_car_place_holder)
                            .into(image);
                } else
                    Glide.with(layout.getContext())
                            .load(R.drawable.quality_check_car_place_holder)
                            .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            txt_ques.setText(questionsScreenObj.getQuestions().get(i).getQuestionText());

            // The selfie button is always hidden on these pages; only the yes and no buttons
            // answer.
            txt_selfie.setVisibility(View.GONE);
            txt_no.setVisibility(View.VISIBLE);
            txt_yes.setVisibility(View.VISIBLE);

            // Copies i into a local, never-reassigned variable so each lambda captures its own
            // page index.
            int j = i;

            // Stores "NO" on the question model; it is sent later in the Answer field of the
            // payload.
            txt_no.setOnClickListener(view -> {
                questionsScreenObj.getQuestions().get(j).setFilledAnswer("NO");

                // Only the last page finishes the flow. Example: with size 3, pages 0 and 1 slide
                // to the next page, and page 2 submits.
                if (j == size - 1) {
                        // Builds the payload from the models synchronously before dismiss, so all
                        // answers chosen so far are included.
                        sendPayLoad();

                        dismiss();
                        // The SaaS variant always continues to QualityImageFragment, passing along
                        // the raw response and booking id.
                        if (LanbeBexUtility.isSaasVarient()) {
                            QualityImageFragment imgFrag = new QualityImageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(QualityImageFragment.DATA, vehicleQualityCheckResponse);
                            bundle.putString(QualityImageFragment.BOOKING_ID, bookingId);
                            bundle.putString(ACCEPTED_DUTY_DATA, acceptedDutyData);
                            imgFrag.setArguments(bundle);
                            imgFrag.show(getFragmentManager(), QualityImageFragment.TAG);

                        } else {
                            // Outside SaaS, a mandatory survey on the second screen opens
                            // NewImageUploadActivity with that screen serialized back to JSON and
                            // IS_PRIMARY_IMAGES false. Every other case, including a missing
                            // second screen, ends the flow with the event below.
                            if (questionsScreen2 != null) {
                                if (questionsScreen2.getIsSurveyMandatory()) {
                                    Intent imgIntent = new Intent(view.getContext(), NewImageUploadActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(NewImageUploadActivity.DATA , new Gson().toJson(questionsScreen2));
                                    bundle.putString(NewImageUploadActivity.ACCEPTED_DUTY_DATA, acceptedDutyData);
                                    bundle.putString(NewImageUploadActivity.BOOKING_ID, bookingId);
                                    bundle.putBoolean(NewImageUploadActivity.IS_PRIMARY_IMAGES, false);
                                    imgIntent.putExtras(bundle);
                                    startActivity(imgIntent);
                                } else {
                                    Log.d("QQQQQIIIIII", "onClick: Calling 2");
                                    // Sets the ".isbookingidfirst" preference before the event is
                                    // posted 250 ms later by a Handler on the click thread's
                                    // looper.
                                    mLanbeBexFactory.getPreferences().edit().putBoolean(".isbookingidfirst", true).apply();
                                    Handler postQcTransactionHandler = new Handler();
                                    postQcTransactionHandler.postDelayed(() -> {
                                        EventBus.getDefault().post(new VehicleQualityEvent(acceptedDutyData));
                                    }, 250);
                                }
                            } else {
                                Log.d("QQQQQIIIIII", "onClick: Calling 2");
                                mLanbeBexFactory.getPreferences().edit().putBoolean(".isbookingidfirst", true).apply();
                                Handler postQcTransactionHandler = new Handler();
                                postQcTransactionHandler.postDelayed(() -> {
                                    EventBus.getDefault().post(new VehicleQualityEvent(acceptedDutyData));
                                }, 250);
                            }
                        }
                } else {
                    // The in-animation must be set before showNext for the next page to slide in
                    // from the right.
                    view_animator.setInAnimation(view.getContext(), R.anim.slide_from_right);
                    view_animator.showNext();
                }
            });

            // Mirrors the NO listener; only the stored answer "YES" and the log text differ.
            txt_yes.setOnClickListener(view -> {
                questionsScreenObj.getQuestions().get(j).setFilledAnswer("YES");

                if (j == size - 1) {
                        sendPayLoad();

                        dismiss();
                        if (LanbeBexUtility.isSaasVarient()) {
                            QualityImageFragment imgFrag = new QualityImageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(QualityImageFragment.DATA, vehicleQualityCheckResponse);
                            bundle.putString(QualityImageFragment.BOOKING_ID, bookingId);
                            bundle.putString(ACCEPTED_DUTY_DATA, acceptedDutyData);
                            imgFrag.setArguments(bundle);
                            imgFrag.show(getFragmentManager(), QualityImageFragment.TAG);

                        } else {
                            if (questionsScreen2 != null) {
                                if (questionsScreen2.getIsSurveyMandatory()) {
                                    Intent imgIntent = new Intent(view.getContext(), NewImageUploadActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(NewImageUploadActivity.DATA , new Gson().toJson(questionsScreen2));
                                    bundle.putString(NewImageUploadActivity.ACCEPTED_DUTY_DATA, acceptedDutyData);
                                    bundle.putString(NewImageUploadActivity.BOOKING_ID, bookingId);
                                    bundle.putBoolean(NewImageUploadActivity.IS_PRIMARY_IMAGES, false);
                                    imgIntent.putExtras(bundle);
                                    startActivity(imgIntent);
                                } else {
                                    Log.d("QQQQQIIIIII", "onClick: Calling 3");
                                    mLanbeBexFactory.getPreferences().edit().putBoolean(".isbookingidfirst", true).apply();
                                    Handler postQcTransactionHandler = new Handler();
                                    postQcTransactionHandler.postDelayed(() -> {
                                        EventBus.getDefault().post(new VehicleQualityEvent(acceptedDutyData));
                                    }, 250);
                                }
                            } else {
                                Log.d("QQQQQIIIIII", "onClick: Calling 3");
                                mLanbeBexFactory.getPreferences().edit().putBoolean(".isbookingidfirst", true).apply();
                                Handler postQcTransactionHandler = new Handler();
                                postQcTransactionHandler.postDelayed(() -> {
                                    EventBus.getDefault().post(new VehicleQualityEvent(acceptedDutyData));
                                }, 250);
                            }
                        }
                } else {
                    view_animator.setInAnimation(view.getContext(), R.anim.slide_from_right);
                    view_animator.showNext();
                }
            });
            // Pages are added in question order, which the j-based index checks rely on.
            view_animator.addView(layout);
        }

        return transparent;
    }

    /**
     * Creates an output file and launches the camera to write into it; if no file can be created,
     * nothing is launched. On SDK 19 and below it passes a file Uri, otherwise a FileProvider Uri
     * whose authority is the package name plus ".provider". The file path is saved in preferences
     * so onActivityResult can find it without relying on fields of this fragment.
     */
    private void takePicture(Context context) {
        File photo = LanbeBexUtility.getOutputMediaFile("quality_check_images");
        if (photo != null) {
            Uri photoUri = (Build.VERSION.SDK_INT <= 19) ? Uri.fromFile(photo) :
                    FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", photo);
            LanbeBexLogger.getInstance().getLog().info("VehicleQualityCheckActivity:::launchOption::uri::" + photo);
            mLanbeBexFactory.getPreferences().edit().putString("uri_quality_check_image", String.valueOf(photo)).apply();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            // On SDK 21 and below, the read/write grant flags are added explicitly for the output
            // Uri.
            if (Build.VERSION.SDK_INT <= 21) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            startActivityForResult(cameraIntent, SELFIE);
        }
    }

    /**
     * Any non-OK result is ignored, including a cancelled camera. For SELFIE, the stored file is
     * decoded, resized with getResizedBitmap (200), converted to bytes and Base64-encoded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == SELFIE) {
            try {
                String uri = mLanbeBexFactory.getPreferences().getString("uri_quality_check_image", null);
                //set null to allow only one time usage
                mLanbeBexFactory.getPreferences().edit().putString("uri_quality_check_image", null).apply();
                LanbeBexLogger.getInstance().getLog().info("QualityQuestionsFragment:::onActivityResult::uri::" + uri);
                if (uri != null) {
                    Bitmap drawImage = SignatureView.getResizedBitmap(LanbeBexUtility.decodeSampledBitmap(uri, 200), 200);
                    String completeImageData = Base64.encodeBytes(SignatureView.convertBitmapToByteArrayForQualityCheck(drawImage));
                    // Uploads at once only when the network state is "WIFI" or "4G"; any other
                    // state stores the image offline for a later sync.
                    String networkState = LanbeBexUtility.getNetworkState(getActivity());
                    if (networkState.equalsIgnoreCase("WIFI")
                            || networkState.equalsIgnoreCase("4G")) {
                        uploadImage(completeImageData);
                    } else
                        persistImage(completeImageData);

                    // The dialog closes and the event is posted whether the upload succeeds or
                    // not. An exception anywhere in this block is only printed and skips these
                    // steps.
                    dismiss();

                    Log.d("QQQQQIIIIII", "onClick: Calling 4");
                    mLanbeBexFactory.getPreferences().edit().putBoolean(".isbookingidfirst", true).apply();
                    Handler postQcTransactionHandler = new Handler();
                    postQcTransactionHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new VehicleQualityEvent(acceptedDutyData));
                        }
                    }, 250);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the image payload in the offline table as SCREEN_TWO_IMAGE, with the current time in
     * milliseconds. It then sets "cor_quality_checks_sync" to mark pending data. Any exception is
     * swallowed, so neither the row nor the flag is written.
     */
    private void persistImage(String completeImageData) {
        try {
            String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
            String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
            // Uses the id of the last question still in the list as the question id for the image.
            int selfieQuestionId = questionsScreenObj.getQuestions().get(questionsScreenObj.getQuestions().size() - 1).getQuestionId();

            JSONObject payload = new JSONObject()
                    .put("CarId", carId)
                    .put("CarStatus", carStatus)
                    .put("CarVendorId", carId)
                    .put("questionID", selfieQuestionId)
                    .put("imageStr", completeImageData)
                    .put("BookingId", bookingId);
            RentMeterDBHandler.getInstance(mLanbeBexFactory).insertQualityCheckOfflineData(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_TWO_IMAGE.toString(),
                    payload.toString(), String.valueOf(System.currentTimeMillis()));
            LanbeBexLogger.getInstance().getLog().info("Quality selfie image saved in db for Question ID " + selfieQuestionId);
            mLanbeBexFactory.getPreferences().edit().putBoolean("cor_quality_checks_sync", true).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Runs the upload on the thread-pool executor. The parameters go in the order image, car id,
     * status, car id, question id, booking id, and the task must read them in that order.
     */
    private void uploadImage(final String completeImageData) {
        String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        final int selfieQuestionId = questionsScreenObj.getQuestions().get(questionsScreenObj.getQuestions().size() - 1).getQuestionId();

        new UploadQualityCheckImageAsyncTask(getActivity(), new ResponseListener() {

            @Override
            public void onResponseReceived(Object result, String intentAction) {
                LanbeBexLogger.getInstance().getLog().info("" + result);
                // Only the exact string "success" counts as uploaded; any other result, or null,
                // falls back to persistImage so the image is kept for a later sync.
                if (result != null) {
                    if ("success".equals(result)) {
                        LanbeBexLogger.getInstance().getLog().info("Quality selfie image uploaded for Question ID " + selfieQuestionId);
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("Quality selfie image not success, saved in db for Question ID " + selfieQuestionId);
                        persistImage(completeImageData);
                    }
                } else {
                    LanbeBexLogger.getInstance().getLog().info("Quality selfie image upload error, saved in db for Question ID " + selfieQuestionId);
                    persistImage(completeImageData);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, completeImageData, carId, carStatus, carId, String.valueOf(selfieQuestionId), bookingId);
    }

    /**
     * When there is no network, stores the questions payload offline and returns without calling
     * the server.
     */
    private void sendPayLoad() {
        LanbeBexLogger.getInstance().getLog().info("Sending the question payload for " + bookingId);

        if (!LanbeBexNetworkManager.getInstance(getActivity()).isNetworkAvailable()) {
            JSONObject payLoad = prepareAndGetPayload();
            persistPayLoad(payLoad);
            return;
        }

        MediaType MEDIA_TYPE_URLENC
                = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        // The body is the JSON text of the payload, sent with a form-urlencoded media type.
        RequestBody postbody = RequestBody.create(MEDIA_TYPE_URLENC, String.valueOf(prepareAndGetPayload()));
        // enqueue runs the call asynchronously; the outcome is logged, or tracked as an "API
        // Error" event, and a failed call stores the payload offline.
        mLanbeBexFactory.getRetrofitClientForGson()
                .create(RestApi.class)
                .saveResponsesForCarQualityCheckNew(postbody)
                .enqueue(new Callback<AcknowledgeMessage>() {
                    @Override
                    public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                        if (null != response && null != response.body()) {
                            if (response.body().isSuccess()) {
                                LanbeBexLogger.getInstance().getLog().info("Response for BookingId=" + bookingId + " Quality questions successfully sent.");
                            } else {
                                LanbeBexLogger.getInstance().getLog().info("Response for BookingId=" + bookingId + " Quality questions unsuccessful");
                            }
                        } else {
                            mLanbeBexFactory.trackEvent("API Error", "SaveResponsesForCarQualityCheck", mLanbeBexFactory.getString(R.string.server_unreachable));
                        }
                    }

                    @Override
                    public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                        LanbeBexLogger.getInstance().getLog().info("SaveResponsesForCarQualityCheck::Not internet available::");
                        mLanbeBexFactory.trackEvent("API Error", "SaveResponsesForCarQualityCheck", t.getMessage());
                        persistPayLoad(prepareAndGetPayload());
                    }
                });
    }

    /**
     * Same offline pattern as persistImage, but with type SCREEN_ONE_QUESTIONS; it also sets the
     * sync flag, and failures are swallowed.
     */
    private void persistPayLoad(JSONObject payLoad) {
        try {
            RentMeterDBHandler.getInstance(mLanbeBexFactory).insertQualityCheckOfflineData(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_ONE_QUESTIONS.toString(),
                    payLoad.toString(), String.valueOf(System.currentTimeMillis()));
            LanbeBexLogger.getInstance().getLog().info("Response for BookingId=" + bookingId + " Quality Checks screen one questions has been saved in db.");
            mLanbeBexFactory.getPreferences().edit().putBoolean("cor_quality_checks_sync", true).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Builds {CarId, CarStatus, CarVendorId, BookingID, Answers:[{QuestionId, Answer}]} with car
     * values from preferences. Example: two answered questions give Answers [{QuestionId:a,
     * Answer:"YES"}, {QuestionId:b, Answer:"NO"}]. A JSONException returns the partly filled
     * object.
     */
    private JSONObject prepareAndGetPayload() {
        JSONObject jsonPayload = new JSONObject();
        JSONArray answeredQueArray = new JSONArray();

        String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        try {
            jsonPayload.put("CarId", carId);
            jsonPayload.put("CarStatus", carStatus);
            jsonPayload.put("CarVendorId", carId);
            jsonPayload.put("BookingID", bookingId);

            for (int i = 0; i < questionsScreenObj.getQuestions().size(); i++) {
                // Selfie questions are skipped even though onCreateView already removed the first
                // one.
                if (questionsScreenObj.getQuestions().get(i).isSelfie()) {
                    continue;
                }
                JSONObject eachQueObj = new JSONObject();
                eachQueObj.put("QuestionId", questionsScreenObj.getQuestions().get(i).getQuestionId());
                eachQueObj.put("Answer", questionsScreenObj.getQuestions().get(i).getFilledAnswer());
                answeredQueArray.put(eachQueObj);
            }
            jsonPayload.put("Answers", answeredQueArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonPayload;
    }

    /**
     * Screens[0] becomes the question screen and Screens[1] the second screen. If there is only
     * one screen, get(1) throws; the exception is caught after questionsScreenObj is set, so
     * questionsScreen2 stays null.
     */
    private void populateData() {
        try {
            JSONObject job = new JSONObject(vehicleQualityCheckResponse);
            JSONArray screens = job.getJSONArray("Screens");

            Gson gson = new Gson();

            questionsScreenObj = gson.fromJson(String.valueOf(screens.get(0)), VehicleQualityCheckScreenModel.class);
            questionsScreen2 = gson.fromJson(String.valueOf(screens.get(1)), VehicleQualityCheckScreenModel.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
