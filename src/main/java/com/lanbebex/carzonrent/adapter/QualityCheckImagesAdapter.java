/*
 * For each image question of a quality check screen, shows the question text and an image. Once
 * the question is attempted the image is the captured answer; otherwise it is the hint image, and
 * the upload prompt is shown alongside it. Tapping a row's image frame calls takePicture with the
 * row position. takePicture creates an output file, stores its path in the app preferences under
 * "uri_quality_check_image", and launches the camera for a result. The result comes back to
 * VehicleQualityCheckActivity with the row position as its request code. The questions list is
 * taken from the screen model once and is what drives the row count and content.
 */
package com.lanbebex.carzonrent.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.VehicleQualityCheckActivity;
import com.lanbebex.carzonrent.model.VehicleQualityCheckQueModel;
import com.lanbebex.carzonrent.model.VehicleQualityCheckScreenModel;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the quality check image questions.
 */
public class QualityCheckImagesAdapter extends RecyclerView.Adapter<QualityCheckImagesAdapter.ViewHolder> {

    /**
     * Used as the Context for FileProvider, as the source of the application preferences, and as
     * the activity that receives the camera result.
     */
    private VehicleQualityCheckActivity mContext;
    private VehicleQualityCheckScreenModel imagesScreenObj;
    private List<VehicleQualityCheckQueModel> mImagesList;

    public QualityCheckImagesAdapter(VehicleQualityCheckActivity context, VehicleQualityCheckScreenModel screenObj) {
        mContext = context;
        imagesScreenObj = screenObj;
        mImagesList = imagesScreenObj.getQuestions();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quality_check_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String imageUrl = null;
        holder.tvQuestionContent.setText(mImagesList.get(position).getQuestionText());
        // The attempted flag decides two things: whether the upload prompt or the uploaded marker
        // is visible, and whether the answer or the hint is loaded as the image.
        if(mImagesList.get(position).isQuestionAlreadyAttempted()) {
            holder.llUploadImage.setVisibility(View.GONE);
            holder.ivQualityCheckImageUploaded.setVisibility(View.VISIBLE);
            //show the captured image
            imageUrl = mImagesList.get(position).getFilledAnswer();
        } else {
            holder.llUploadImage.setVisibility(View.VISIBLE);
            holder.ivQualityCheckImageUploaded.setVisibility(View.GONE);
            imageUrl = mImagesList.get(position).getAnswerHint();
        }

        // The position captured at bind time becomes the camera request code that identifies this
        // question.
        holder.frameQualityCheckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open camera to capture the image
                takePicture(position);
            }
        });
        //remote images are loaded by URL, local ones from file
        if(imageUrl.contains("http")) {
            // Memory caching and HTTP caching are both turned off, so a new image at the same URL
            // shows on every bind. The placeholder is shown while loading and on failure, and
            // fit() scales the image to the ImageView's size.
            Picasso.get().load(imageUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.quality_check_car_place_holder)
                    .error(R.drawable.quality_check_car_place_holder)
                    .fit()
                    .into(holder.ivQualityCheckCarPlaceHolder);
        } else {
            // Any value that does not contain "http" is treated as a local file path, for example
            // the path saved when a photo was captured.
            Picasso.get().load(new File(imageUrl))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.quality_check_car_place_holder)
                    .error(R.drawable.quality_check_car_place_holder)
                    .fit()
                    .into(holder.ivQualityCheckCarPlaceHolder);
        }

    }


    @Override
    public int getItemCount() {
        return mImagesList.size();
    }

    /**
     * requestCode is the adapter position of the tapped question. Nothing happens when no output
     * file could be created.
     */
    private void takePicture(final int requestCode) {
        final String targetDirName = "quality_check_images";
        final File destination = LanbeBexUtility.getOutputMediaFile(targetDirName);
        Uri requestFile = null;
        if (destination != null) {
            // On KitKat and older a plain file URI is passed to the camera. Newer versions use a
            // content URI from FileProvider with authority packageName + ".provider", which must
            // match a provider the app declares.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                requestFile = Uri.fromFile(destination);
            } else {
                requestFile = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", destination);
            }
            LanbeBexLogger.getInstance().getLog().info("VehicleQualityCheckActivity:::launchOption::uri::" + destination);
            ((LanbeBexFactory) mContext.getApplication()).getPreferences().edit().putString("uri_quality_check_image", String.valueOf(destination)).apply();
            Intent siIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // On Lollipop and older, the read and write grants on the content URI are not passed
            // on to the camera app automatically, so they are added to the intent here.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                siIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            siIntent.putExtra(MediaStore.EXTRA_OUTPUT, requestFile);
            // The camera writes into requestFile, and the result is delivered to the activity's
            // onActivityResult with the row position as its request code.
            mContext.startActivityForResult(siIntent, requestCode);
        }

    }


    /**
     * Looks up each child view once, when the row is created; onBindViewHolder only toggles and
     * fills them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mImageGridView;
        public final ImageView ivQualityCheckCarPlaceHolder;
        public final LinearLayout llUploadImage;
        public final FrameLayout frameQualityCheckImage;
        public final TextView tvUploadImage;
        public final TextView tvQuestionContent;
        public final ImageView ivQualityCheckImageUploaded;

        public ViewHolder(View view) {
            super(view);
            mImageGridView = view;
            ivQualityCheckCarPlaceHolder = (ImageView) view.findViewById(R.id.img_quality_check_car_place_holder);
            llUploadImage = (LinearLayout) view.findViewById(R.id.ll_upload_image);
            frameQualityCheckImage = (FrameLayout) view.findViewById(R.id.frame_quality_check_image);
            tvUploadImage = (TextView) view.findViewById(R.id.tv_upload_image);
            ivQualityCheckImageUploaded = (ImageView) view.findViewById(R.id.iv_quality_check_image_uploaded);
            tvQuestionContent = (TextView) view.findViewById(R.id.tv_question_content);

        }

    }
}
