/*
 * Walks the driver through photographing a car, one question at a time, for a quality-check model
 * that arrives as JSON in the launching intent. A CameraX preview and capture use case are bound
 * to this activity's lifecycle. Each shutter press writes a file and opens ShowPhotoFragment,
 * whose onDiscard or onSave callback returns here. A saved photo is shrunk and Base64-encoded,
 * then uploaded, or queued in the local database with a sync flag when there is no network or the
 * upload fails. The static imageIndex picks the current question and advances after each save, and
 * setBottomData closes the screen once every question is answered.
 */
package com.lanbebex.carzonrent.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.aynctask.UploadQualityCheckImageAsyncTask;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.event.VehicleQualityEvent;
import com.lanbebex.carzonrent.fragment.ShowPhotoFragment;
import com.lanbebex.carzonrent.model.VehicleQualityCheckScreenModel;
import com.lanbebex.carzonrent.util.Base64;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.SignatureView;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;

import java.io.File;
import java.net.URI;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class NewImageUploadActivity extends AppCompatActivity implements ShowPhotoFragment.TakePhotoCallback {

    private static final String TAG = "NewImageUploadActivity";

    /**
     * Intent extra keys are prefixed with TAG so they cannot clash with keys used by other
     * screens.
     */
    public static final String DATA = TAG + ".data";
    public static final String ACCEPTED_DUTY_DATA = TAG + ".accepteddutydata";
    public static final String BOOKING_ID = TAG + ".bookingid";
    public static final String IS_PRIMARY_IMAGES = TAG + ".isprimaryimages";
    /**
     * Static, so the value outlives this instance; onCreate resets it to 0 so each launch starts
     * at the first question.
     */
    private static int imageIndex = 0;

    private TextView textView;
    private ImageView imageView;

    /**
     * Gates the shutter button so that only one capture is in flight. It is set back to true after
     * a capture error, a discard, a successful upload or a persist.
     */
    private boolean isClickable = true;
    private VehicleQualityCheckScreenModel data;

    private LanbeBexFactory mLanbeBexFactory;

    private int width;
    private int height;
    private int REQUEST_CODE_PERMISSIONS = 101;
    private final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    private ProgressDialog mProgressDialog;
    private String acceptedDutyData;
    private boolean isPrimaryImages;
    private String bookingId;
    private ImageCapture imageCapture;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * false selects the back lens and true the front lens; bindPreview reads it each time it
     * rebinds.
     */
    private boolean isSelfieCamera;
    private PreviewView previewView;

    /////////////////////////////////////////////////////////////////////////////////////
    //// Activity Lifecycle
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_upload);

        setSupportActionBar(findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        // Without the DATA extra, data stays null and the setBottomData call below dereferences
        // it.
        if (bundle != null && bundle.containsKey(DATA)) {
            data = new Gson().fromJson(bundle.getString(DATA), VehicleQualityCheckScreenModel.class);
            acceptedDutyData = bundle.getString(ACCEPTED_DUTY_DATA);
            bookingId = bundle.getString(BOOKING_ID);
            isPrimaryImages = bundle.getBoolean(IS_PRIMARY_IMAGES);
        }

        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        imageView = findViewById(R.id.img_);
        textView = findViewById(R.id.txt_);
        imageIndex = 0;
        // Shows the hint image and text for question 0 before the camera is ready.
        setBottomData();
        ImageView img_change_camera_view=findViewById(R.id.img_change_camera_view);
        img_change_camera_view.setOnClickListener((v)->{
            isSelfieCamera = !isSelfieCamera;
            switchCamera();
        });
        previewView = findViewById(R.id.preview_view);
        if (allPermissionsGranted()) {
            startCamera();
        } else {
            // The camera starts later, from onRequestPermissionsResult, once the user grants
            // access.
            ActivityCompat.requestPermissions(NewImageUploadActivity.this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }

        Button btn_ = findViewById(R.id.btn_);
        btn_.setOnClickListener(v -> {
            // Clearing the flag before capturing makes further taps do nothing until the preview
            // dialog resolves or the capture fails.
            if (isClickable && imageCapture != null) {
                isClickable = false;


                final File file = getFile();

                ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(
                        file
                ).build();
                // imageCapture is assigned only inside bindPreview's posted block, so it is set
                // only after the camera has been bound.
                imageCapture.takePicture(
                        outputFileOptions,
                        ContextCompat.getMainExecutor(this),
                        new ImageCapture.OnImageSavedCallback() {
                            @Override
                            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                                final Uri uri = Uri.fromFile(file);
                                // The fragment gets the file URI as a string; its discard or save
                                // choice comes back through onDiscard or onSave with the same URI.
                                ShowPhotoFragment showPhotoFragment = new ShowPhotoFragment();
                                Bundle extras = new Bundle();
                                extras.putString(ShowPhotoFragment.DATA, uri.toString());
                                showPhotoFragment.setArguments(extras);
                                showPhotoFragment.show(getSupportFragmentManager(), ShowPhotoFragment.TAG);
                                Log.i(TAG, "value in uri :" + uri);

                            }

                            @Override
                            public void onError(@NonNull ImageCaptureException exception) {
                                // allow another capture attempt
                                isClickable = true;
                            }
                        });
            }
        });

    }

    /**
     * Unbinds the current use cases and binds again with the lens picked by isSelfieCamera. It
     * reuses the future created in startCamera, so it relies on startCamera having run first.
     */
    private void switchCamera() {
        try {
            CameraX.unbindAll();
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindPreview(cameraProvider);
        } catch (ExecutionException | InterruptedException e) {
            // No errors need to be handled for this in the simplest case.
        }
    }

    private void startCamera() {

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The listener runs on the main thread once the camera provider is ready, and binds the
        // preview there.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                // No errors need to be handled for this in the simplest case.
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Builds a new Preview and ImageCapture for the chosen lens, sizes the capture to the preview
     * view, and binds both to this activity's lifecycle.
     */
    void bindPreview(ProcessCameraProvider cameraProvider) {

        Preview preview = new Preview.Builder()
                .build();

        CameraSelector.Builder builder = new CameraSelector.Builder();


        CameraSelector cameraSelector = builder.requireLensFacing(isSelfieCamera ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK).build();

        // Posting defers the work until the view has been laid out, since its width and height
        // read as zero before layout.
        previewView.post(() -> {
            width = previewView.getWidth();
            height = previewView.getHeight();
            Log.i(TAG, "value of width/height: " + width + "  " + height);
            // Large views get a half-size capture target; for example, a 1080x2000 preview asks
            // for 540x1000, while a 720x900 preview keeps 720x900.
            if (height > 1000) {
                width = previewView.getWidth() / 2;
                height = previewView.getHeight() / 2;
                Log.i(TAG, "value of width/height: " + width + "  " + height);
            }
            imageCapture = new ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setTargetResolution(new Size(width, height))
                    .build();
            Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            // The preview surface is attached only after binding, because it needs the bound
            // camera's info.
            preview.setSurfaceProvider(previewView.createSurfaceProvider(camera.getCameraInfo()));
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //// Private Methods
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When access is refused, the screen closes, since nothing can be captured without the
        // camera.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    /**
     * Returns false as soon as any permission in REQUIRED_PERMISSIONS is not granted, and true
     * only when all of them are.
     */
    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private File getFile(){
        return LanbeBexUtility.getOutputMediaFile("quality_check_images");
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //// Callbacks
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDiscard(final String uri) {

        // The URI string was built with Uri.fromFile, so URI.create turns it back into the file
        // that was written.
        File discardFile = new File(URI.create(uri));
        Log.i(TAG, "discarded the image: " + discardFile.getPath() + " " + uri);
        if (discardFile.exists()) {
            if (discardFile.delete()) {
                Log.i(TAG, "discarded the image");
            }
        }
        // The question index does not change, so the driver retakes the photo for the same
        // question.
        isClickable = true;

    }

    @Override
    public void onSave(final String uri) {
        // Decodes the saved file and shrinks it through getResizedBitmap with 200 before encoding,
        // which keeps the Base64 payload small.
        Bitmap bitmap=LanbeBexUtility.decodeSampledBitmap(new File(URI.create(uri)).getPath(), 200);
        bitmap=SignatureView.getResizedBitmap(bitmap,200);
        final String encodedImage = Base64.encodeBytes(SignatureView.convertBitmapToByteArrayForQualityCheck(bitmap));
        final String networkState=LanbeBexUtility.getNetworkState(this);
        Log.d("NetworkType", "onSave: "+networkState);
        showProgressDialog();
        // Only WIFI, 2G, 3G, 4G or 5G, in any letter case, tries a live upload; any other value
        // returned by getNetworkState queues the image offline instead.
        if (networkState.equalsIgnoreCase("WIFI") || networkState.equalsIgnoreCase("4G") || networkState.equalsIgnoreCase("3G") || networkState.equalsIgnoreCase("2G") || networkState.equalsIgnoreCase("5G")) {
            uploadImage(encodedImage, uri);
        } else {
            dismissProgressDialog();
            persistImage(encodedImage, uri);
        }
    }

    /**
     * Uploads the captured image; falls back to persisting it when the upload fails
     */
    private void uploadImage(final String encodedImage, final String uri) {
        final String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        final String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        final int questionId = data.getQuestions().get(imageIndex).getQuestionId();
        // The callback runs when the task finishes: the result "success" moves on to the next
        // question, and any other result, including null, queues the same image offline.
        UploadQualityCheckImageAsyncTask uploadQualityCheckImageAsyncTask = new UploadQualityCheckImageAsyncTask(this, (o, progressDialog) -> {
            dismissProgressDialog();
            LanbeBexLogger.getInstance().getLog().info(o + "");
            Toast.makeText(this, o + "", Toast.LENGTH_SHORT).show();
            if (o != null) {
                if ("success".equals(o)) {
                    LanbeBexLogger.getInstance().getLog().info("Quality Checks image uploaded for Question ID " + questionId);
                    imageIndex++;
                    setBottomData();
                    Log.i(TAG, "image uploaded successfully");
                    isClickable = true;

                } else {
                    persistImage(encodedImage, uri);
                }
            } else {
                persistImage(encodedImage, uri);
            }
        });
        // Arguments are passed by position: image, car id, car status, car id again as the vendor
        // id, question id, booking id and the primary flag as text. persistImage stores the same
        // values under named keys.
        uploadQualityCheckImageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, encodedImage, carId, carStatus, carId, String.valueOf(questionId),bookingId,isPrimaryImages?"true":"false");
    }

    /**
     * Persists the image to the db for a later sync
     */
    private void persistImage(final String encodedImage, final String uri) {
        try {
            final String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
            final String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
            final int questionId = data.getQuestions().get(imageIndex).getQuestionId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CarId", carId);
            jsonObject.put("CarStatus", carStatus);
            jsonObject.put("CarVendorId", carId);
            jsonObject.put("questionID", questionId);
            jsonObject.put("imageStr", encodedImage);
            jsonObject.put("BookingId", bookingId);
            // The primary flag is stored as the string "true" or "false", the same text the upload
            // task receives.
            jsonObject.put("IsprimaryImages",isPrimaryImages?"true":"false");
            RentMeterDBHandler.getInstance(mLanbeBexFactory)
                    .insertQualityCheckOfflineData(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_TWO_IMAGE.toString(),
                            jsonObject.toString(), String.valueOf(System.currentTimeMillis()));

            LanbeBexLogger.getInstance().getLog().info("Quality Checks image saved in db for Question ID " + questionId);
            // This flag marks that queued quality-check data is waiting to be synced.
            mLanbeBexFactory.getPreferences().edit().putBoolean("cor_quality_checks_sync", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.i(TAG, "image persisted");
        // Runs even when the insert above throws, so the screen still moves on to the next
        // question.
        imageIndex++;
        setBottomData();
        isClickable = true;

    }


    /**
     * initialize progress dialog if not initialized
     */
    private void initializeProgressDialog() {
        // Built once and reused; setCancelable(false) keeps the user from dismissing it while work
        // is running.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please wait...");
        }
    }

    /**
     * to show progress dialog
     */
    private void showProgressDialog() {


        if (mProgressDialog == null) {
            initializeProgressDialog();
        }

        mProgressDialog.show();
    }

    /**
     * to dismiss progress dialog
     */
    private void dismissProgressDialog() {
        try {
            // Guards against a dialog that was never created, and swallows errors from dismissing
            // it.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////
    //// Private Methods-Bottom UI
    ////////////////////////////////////////////////////////////////////////////////////

    private void setBottomData() {
        // Using the index against the question count: for 3 questions, indexes 0 to 2 show a
        // question; at index 3, primary-image runs just finish, while other runs set the flag,
        // post the event and finish.
        if (imageIndex < data.getQuestions().size()) {

            Glide.with(this).load(data.getQuestions().get(imageIndex).getAnswerHint()).into(imageView);

            textView.setText(data.getQuestions().get(imageIndex).getQuestionText());

        } else if(isPrimaryImages){
            finish();
        }else if (imageIndex == data.getQuestions().size()) {
            mLanbeBexFactory.getPreferences().edit().putBoolean(".isbookingidfirst", true).apply();
            // The event carrying acceptedDutyData is posted 250 ms later on this thread's handler,
            // while finish runs right away.
            new Handler().postDelayed(() -> EventBus.getDefault().post(new VehicleQualityEvent(acceptedDutyData)), 250);
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so the same rule applies to
                // both.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        // Outside primary-image mode, back is refused with a toast, so the driver cannot leave
        // before all images are done.
        if (isPrimaryImages) {
            finish();
        } else {
            Toast.makeText(this, "Please upload car images first.", Toast.LENGTH_SHORT).show();
        }
    }
}
