/*
 * Shows one image, loaded with Glide from the URL passed under the URL argument key, in a
 * full-screen dialog that closes from its back button.
 */
package com.lanbebex.carzonrent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.lanbebex.app.carzonrent.R;

public class ShowImageFragment extends DialogFragment {

    public static final String URL = "showimagefrgment.url";
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the full-screen no-title
        // theme takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // A missing key gives an empty string; url stays null only when there are no arguments
            // at all.
            url = mBundle.getString(URL, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_image, container, false);
        ImageView backButton = (ImageView) view.findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView img_ = view.findViewById(R.id.img_);
        Glide
                .with(view.getContext())
                .load(url)
                .into(img_);
        return view;
    }
}
