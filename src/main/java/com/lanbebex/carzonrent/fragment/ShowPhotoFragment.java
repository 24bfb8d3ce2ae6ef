/*
 * Previews a photo from the uri passed under DATA and asks the user to keep it or discard it. The
 * hosting context must implement TakePhotoCallback, which onAttach enforces. Each button reports
 * the same uri string through onSave or onDiscard, then dismisses the dialog.
 */
package com.lanbebex.carzonrent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.lanbebex.app.carzonrent.R;

public class ShowPhotoFragment extends DialogFragment {

    public static final String TAG = "ShowPhotoFragment";
    public static final String DATA = TAG + ".data";

    /**
     * Implemented by the host to learn which choice was made for the previewed uri.
     */
    public interface TakePhotoCallback {
        void onDiscard(String uri);
        void onSave(String uri);
    }

    private TakePhotoCallback callback;

    /**
     * Stays null when the arguments lack DATA, and is then passed as null to the callback.
     */
    private String uri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argums = getArguments();
        if (argums != null) {
            if (argums.containsKey(DATA)) {
                uri = argums.getString(DATA);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout transparent = (LinearLayout) inflater.inflate(R.layout.show_photo_fragment, container, false);
        // Not cancelable, so the dialog can only close through the two buttons, and one callback
        // always fires first.
        setCancelable(false);

        ImageView imageView = transparent.findViewById(R.id.img_);
        Glide.with(transparent.getContext()).load(uri).into(imageView);

        LinearLayout linear_no = transparent.findViewById(R.id.linear_no);
        linear_no.setOnClickListener(view -> {
            if (callback != null) {
                callback.onDiscard(uri);
            }
            dismiss();
        });
        LinearLayout linear_yes = transparent.findViewById(R.id.linear_yes);
        linear_yes.setOnClickListener(view -> {
            if (callback != null) {
                callback.onSave(uri);
            }
            dismiss();
        });
        return transparent;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement TakePhotoCallback throws a
        // RuntimeException, so a wrong host fails when the dialog attaches rather than silently
        // dropping the result.
        if (context instanceof TakePhotoCallback) {
            callback = (TakePhotoCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TakePhotoCallback");
        }
    }
}
