/*
 * Lets the user replace a profile image: it shows the current image from the intent's URL, offers
 * a camera or gallery dialog, then handles the returned image in onActivityResult by compressing
 * the file and uploading it. The upload is sent together with the car id and status taken from the
 * intent. A camera photo's file path is kept in shared preferences under "uri_profile_image" from
 * launch until the result arrives. An upload reply of "success" returns result code 121 to the
 * caller and closes the screen.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.aynctask.UploadChauffeurImageAsyncTask;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

import java.io.File;

public class EditProfileAcctivit extends AppCompatActivity {

    @BindView(R.id.chauffeurImage)
    ImageView chauffeurImage;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.edit)
    TextView edit;

    /**
     * Read from the "CarId" and "CarStatus" extras and sent as the second and third upload
     * parameters; either is null when its extra is absent.
     */
    String mCarId;
    String mCarStatus;

    /**
     * Holds the chooser dialog; the button handlers dismiss through this field, which create()
     * assigns before the dialog is shown and can be clicked.
     */
    private AlertDialog dialog = null;
    private LanbeBexFactory mLanbeBexFactory;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_acctivit);
        ButterKnife.bind(this);

        // Assumes the application class is LanbeBexFactory; it supplies preferences, event
        // tracking and the upload URL.
        mLanbeBexFactory = (LanbeBexFactory) getApplication();

        // On API 21 and up the enter transition is held, then started right after the image load
        // is queued, not when the image has finished loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
        }

        String mImageUrl = getIntent().getStringExtra("ImageUrl");
         mCarId = getIntent().getStringExtra("CarId");
         mCarStatus = getIntent().getStringExtra("CarStatus");
        // Without an ImageUrl extra the image view keeps whatever the layout gives it.
        if (mImageUrl != null) {
            Glide.with(this).load(mImageUrl).into(chauffeurImage);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startPostponedEnterTransition();
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchOption();
            }
        });

    }

    /**
     * Method to launch dialog showing camera and gallery option to user
     */
    public void launchOption() {
        // Builds the cancelable chooser each time it is called; request code 1 is the camera and 2
        // is the gallery, matching the cases in onActivityResult.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the dialog is still built and shown but has no custom view
        // and no buttons.
        if (inflater != null) {
            View dialogView = inflater.inflate(R.layout.camera_gallery, null);
            builder.setView(dialogView);
            Button camera = (Button) dialogView.findViewById(R.id.camera);
            Button gallery = (Button) dialogView.findViewById(R.id.galleryView);

            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no output file can be created, the click does nothing and the chooser
                    // stays open.
                    File mCameraFile = LanbeBexUtility.getOutputMediaFile("Lanbebex_Profile");
                    if (mCameraFile != null) {
                        Uri uri;

                        // API 19 and below get a plain file URI; newer versions get a FileProvider
                        // URI whose authority is the package name plus ".provider".
                        if (Build.VERSION.SDK_INT <= 19) {
                            uri = Uri.fromFile(mCameraFile);
                        } else {
                            uri = FileProvider.getUriForFile(EditProfileAcctivit.this,
                                    getApplicationContext().getPackageName() + ".provider", mCameraFile);
                        }
                        LanbeBexLogger.getInstance().getLog().info("UserProfileActivity:::launchOption::uri::" + mCameraFile);
                        // The path goes to preferences rather than a field, so it can still be
                        // read if the activity is recreated while the camera app is in front.
                        mLanbeBexFactory.getPreferences().edit().putString("uri_profile_image", String.valueOf(mCameraFile)).apply();
                        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 1);
                        dialog.dismiss();
                    }
                }
            });


            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLanbeBexFactory.trackEvent("User Profile Screen", "Document Upload Mode", "Gallery");
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                    dialog.dismiss();
                }
            });
        }
        dialog = builder.create();
        // A dialog shown on a finishing activity has no valid window to attach to, so showing is
        // skipped.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Handles the picked gallery image (request 2) or the captured camera photo (request 1)
     *
     * @param requestCode 1 for camera, 2 for gallery
     * @param resultCode  client result code
     * @param intent      result intent object
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri mGalleryUri = intent.getData();
                    if (mGalleryUri != null) {
                        try {
                            // Resolves the picked content URI to a file path; a null path means
                            // nothing is uploaded and no message appears.
                            String path = LanbeBexUtility.getPath(this, mGalleryUri);
                            if (path != null) {
                                File mGalleryFile = new File(path);
                                String compressedImage = LanbeBexUtility.compressImage(getApplicationContext(), mGalleryFile);
                                uploadImage(compressedImage);
                            }
                        } catch (Exception e) {
                            LanbeBexLogger.getInstance().getLog().info("EditProfileAcctivit:::onActivityResult::gallery::" + e);
                            Toast.makeText(EditProfileAcctivit.this, "Failed to upload image. Please try again!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The stored path is read and then cleared, so a later capture cannot pick up
                    // a path left from an earlier one.
                    String mFilePath = mLanbeBexFactory.getPreferences().getString("uri_profile_image", null);
                    mLanbeBexFactory.getPreferences().edit().putString("uri_profile_image", null).apply();
                    LanbeBexLogger.getInstance().getLog().info("ImageActivity:::onActivityResult::uri::" + mFilePath);
                    if (mFilePath != null) {
                        // Builds the File from the path part of the parsed stored value.
                        Uri mFileUri = Uri.parse(mFilePath);
                        File mPhotoFile = new File(mFileUri.getPath());
                        String compressImage = LanbeBexUtility.compressImage(getApplicationContext(), mPhotoFile);
                        uploadImage(compressImage);
                    }
                }
                break;
        }
    }

    /**
     * Method to upload selected gallery or camera
     *
     * @param path file directory path
     */
    private void uploadImage(String path) {
        // Any error while showing the progress dialog is ignored, so the upload still starts.
        try {
            // The dialog is created once and reused; its message is set to the upload text on
            // every call.
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Uploading profile image...");
            mProgressDialog.show();
        } catch (Exception e) {
        }
        // Posts to the image upload URL from the application; the listener receives the server's
        // result or null.
        UploadChauffeurImageAsyncTask mUploadChauffeurImageAsyncTask = new UploadChauffeurImageAsyncTask(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), EditProfileAcctivit.this, new ResponseListener() {
            @Override
            public void onResponseReceived(Object result, String errorMessage) {
                try {
                    // Dismissal errors are swallowed so the result is always handled.
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
                LanbeBexLogger.getInstance().getLog().info(result+"");
                if (result != null) {
                    // Only the exact string "success" counts as done; any other non-null result is
                    // shown to the user as-is, and null shows a generic failure.
                    if ("success".equals(result)) {
                        Toast.makeText(EditProfileAcctivit.this, "Profile image uploaded successfully", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("MESSAGE", "message");
                        // Result code 121 with the MESSAGE extra tells the calling screen the
                        // upload succeeded.
                        setResult(121, intent);
                        finish();
                    } else {
                        Toast.makeText(EditProfileAcctivit.this, result + "", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditProfileAcctivit.this, "Failed to upload image. Please try again!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs on the shared thread pool rather than the default serial executor; the parameters
        // are path, car id and status, in that order.
        mUploadChauffeurImageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{path, mCarId, mCarStatus});
    }

    /**
     * Creates the progress dialog once and makes it non-cancelable so the user cannot dismiss it
     * during an upload.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

}
