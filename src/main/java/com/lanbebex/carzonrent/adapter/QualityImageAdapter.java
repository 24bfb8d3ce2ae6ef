/*
 * Shows one card per quality-check question in a RecyclerView, each with the question text and a
 * photo slot, and opens the camera when a slot is tapped. Binding uses the question's attempted
 * flag to choose between the upload prompt and the uploaded marker, and loads the filled answer or
 * the hint as the image. A tap creates an output file, saves its path in the app preferences, and
 * starts the capture through the fragment tagged QualityImageFragment.TAG, with the row position
 * as the request code.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.Activity;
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
import com.lanbebex.carzonrent.fragment.QualityImageFragment;
import com.lanbebex.carzonrent.model.VehicleQualityCheckQueModel;
import com.lanbebex.carzonrent.model.VehicleQualityCheckScreenModel;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class QualityImageAdapter extends RecyclerView.Adapter<QualityImageAdapter.ViewHolder> {

    private VehicleQualityCheckScreenModel imagesScreenObj;
    /**
     * The question list is read from the screen model once, in the constructor; getItemCount and
     * every bind index into it by adapter position.
     */
    private List<VehicleQualityCheckQueModel> mImagesList;
    private Activity activity;

    public QualityImageAdapter(VehicleQualityCheckScreenModel imageObj,Activity activity) {
        this.imagesScreenObj = imageObj;
        this.activity = activity;
        mImagesList = imageObj.getQuestions();
    }

    @Override
    public QualityImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quality_check_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QualityImageAdapter.ViewHolder holder, final int position) {

        holder.tvQuestionContent.setText(mImagesList.get(position).getQuestionText());

        String answer;
        // An attempted question hides the upload prompt, shows the uploaded marker and displays
        // the filled answer; otherwise the prompt stays visible and the hint is loaded.
        if(mImagesList.get(position).isQuestionAlreadyAttempted()){
            holder.llUploadImage.setVisibility(View.GONE);
            holder.ivQualityCheckImageUploaded.setVisibility(View.VISIBLE);

            answer = mImagesList.get(position).getFilledAnswer();
        }else{
            holder.llUploadImage.setVisibility(View.VISIBLE);
            holder.ivQualityCheckImageUploaded.setVisibility(View.GONE);

            answer = mImagesList.get(position).getAnswerHint();

        }

        // The listener is replaced on every bind and captures this bind's position, which later
        // becomes the camera request code.
        holder.frameQualityCheckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture(position);


            }
        });

        // With no answer, any Picasso load still pending for this recycled view is cancelled
        // first, so an image meant for an earlier row cannot land on top of the placeholder.
        if(answer == null) {
            Picasso.get().cancelRequest(holder.ivQualityCheckCarPlaceHolder);
            holder.ivQualityCheckCarPlaceHolder.setImageResource(R.drawable.quality_check_car_place_holder);
        }else if(answer.contains("http")) {

            // Any answer containing "http" anywhere is loaded as a URL; skipping the memory and
            // network caches makes a replaced photo at the same address show its new content, and
            // fit() waits for the view's size before decoding.
            Picasso.get().load(answer).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                    networkPolicy(NetworkPolicy.NO_CACHE).
                    placeholder(R.drawable.quality_check_car_place_holder).
                    error(R.drawable.quality_check_car_place_holder).
                    fit().
                    into(holder.ivQualityCheckCarPlaceHolder);

        }else{

            // Any other non-null answer is read as a local file path; an unreadable file ends in
            // the error drawable, which is the same car placeholder.
            Picasso.get().load(new File(answer)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                    networkPolicy(NetworkPolicy.NO_CACHE).
                    placeholder(R.drawable.quality_check_car_place_holder).
                    error(R.drawable.quality_check_car_place_holder).
                    fit().
                    into(holder.ivQualityCheckCarPlaceHolder);
        }

    }

    @Override
    public int getItemCount() {
        return mImagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mImageGridView;
        public final ImageView ivQualityCheckCarPlaceHolder;
        public final LinearLayout llUploadImage;
        public final TextView tvUploadImage,tvQuestionContent;
        public final ImageView ivQualityCheckImageUploaded;
        public final FrameLayout frameQualityCheckImage;

        public ViewHolder(View view) {
            super(view);
            mImageGridView = view;
            ivQualityCheckCarPlaceHolder = (ImageView)view.findViewById(R.id.img_quality_check_car_place_holder);
            llUploadImage = (LinearLayout)view.findViewById(R.id.ll_upload_image);
            frameQualityCheckImage = (FrameLayout)view.findViewById(R.id.frame_quality_check_image);
            tvUploadImage = (TextView)view.findViewById(R.id.tv_upload_image);
            ivQualityCheckImageUploaded = (ImageView) view.findViewById(R.id.iv_quality_check_image_uploaded);
            tvQuestionContent = (TextView)view.findViewById(R.id.tv_question_content);

        }
    }

    /**
     * If getOutputMediaFile returns null, nothing is launched and the tap has no effect.
     */
    private void takePicture(int pos) {
        File outputFile = LanbeBexUtility.getOutputMediaFile("quality_check_images");
        if (outputFile != null) {
            Uri outputFileUri;
            // KitKat and older get a plain file Uri; newer versions get a content Uri from the
            // FileProvider whose authority is the package name plus ".provider", which must match
            // a provider declared for the app.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                outputFileUri = Uri.fromFile(outputFile);
            } else {
                outputFileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", outputFile);
            }
            LanbeBexLogger.getInstance().getLog().info("VehicleQualityCheckActivity:::launchOption::uri::" + outputFile);
            ((LanbeBexFactory) activity.getApplication()).getPreferences().edit().putString("uri_quality_check_image", String.valueOf(outputFile)).apply();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Read and write grant flags are added to the intent only on Lollipop and older.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            // The capture is started from the platform fragment, so the result is delivered to
            // that fragment's onActivityResult with pos as the request code.
            android.app.Fragment mQualityImageFragment = activity.getFragmentManager().findFragmentByTag(QualityImageFragment.TAG);

            mQualityImageFragment.startActivityForResult(intent, pos);

        }
    }

}
