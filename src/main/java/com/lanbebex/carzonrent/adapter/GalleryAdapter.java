/*
 * Shows captured document pages as a grid of thumbnails, loading each one from a local file path
 * with Glide and labelling it with a one-based page number. Tapping a thumbnail opens a slideshow
 * dialog that starts at that page. Tapping its menu icon opens a small dialog with delete and
 * replace, and those choices are forwarded to ImageActivity along with a tracking event. The path
 * list is held by reference and is also passed into the slideshow.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.ImageActivity;
import com.lanbebex.carzonrent.fragment.SlideshowDialogFragment;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
    private ImageActivity mContext;
    private ArrayList<String> images;
    private LanbeBexFactory mLanbeBexFactory;

    public GalleryAdapter(ImageActivity context, ArrayList<String> images) {
        this.mContext = context;
        // The caller's list is kept as is; ImageActivity's deleteImage and editImage are expected
        // to update it and notify the adapter.
        this.images = images;
        mLanbeBexFactory = (LanbeBexFactory) context.getApplication();
        for (String uri : images)
            LanbeBexLogger.getInstance().getLog().info("GalleryAdapter:::GalleryAdapter::uri" + uri);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String uri = images.get(position);
        LanbeBexLogger.getInstance().getLog().info("GalleryAdapter:::onBindViewHolder::" + uri);
        // Each entry is a file path, not a URI string. thumbnail(0.5f) first shows a
        // half-resolution preview while the full image loads into the same view.
        Glide.with(mContext)
                .load(new File(uri))
                .thumbnail(0.5f)
                .into(holder.thumbnail);
        // Positions start at zero, so the first image is labelled "Page No. 1".
        holder.pageNumber.setText("Page No. " + (position + 1));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail, thumbnailMenu;
        private TextView pageNumber;

        private MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            thumbnailMenu = view.findViewById(R.id.thumbnailMenu);
            pageNumber = view.findViewById(R.id.pageNumber);
            thumbnailMenu.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Any view other than the thumbnail, which here means the menu icon, opens the
            // delete/replace dialog.
            if (v.getId() == R.id.thumbnail) {
                Bundle bundle = new Bundle();
                // The slideshow gets the whole path list plus the tapped index under the keys
                // "images" and "position", so it can page through every image starting from this
                // one.
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);
                FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment slideshowDialogFragment = SlideshowDialogFragment.newInstance();
                slideshowDialogFragment.setArguments(bundle);
                slideshowDialogFragment.show(ft, "slideshow");

            } else {
                launchOption(position);
            }
        }
    }

    /**
     * The position is fixed when the dialog opens, so delete and replace act on the index that was
     * tapped, even if the list changes while the dialog is showing.
     */
    private void launchOption(final int adapterPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, no dialog is shown and the tap does nothing.
        if (inflater != null) {
            View view = inflater.inflate(R.layout.edit_delete, null);
            builder.setView(view);
            final AlertDialog optionDialog = builder.create();
            Button delete = view.findViewById(R.id.delete);
            Button replace = view.findViewById(R.id.replace);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the activity is called so that it is not left
                    // open over a list that has changed.
                    optionDialog.dismiss();

                    // track the action
                    mLanbeBexFactory.trackEvent("Document Upload Screen", "Action", "Delete");
                    mContext.deleteImage(images.get(adapterPosition), adapterPosition);
                }
            });
            replace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionDialog.dismiss();
                    // track the action
                    mLanbeBexFactory.trackEvent("Document Upload Screen", "Action", "Edit");
                    mContext.editImage(images.get(adapterPosition));
                }
            });

            // Each button dismisses the dialog it belongs to, even if another one was opened later.
            optionDialog.show();
        }

    }
}
