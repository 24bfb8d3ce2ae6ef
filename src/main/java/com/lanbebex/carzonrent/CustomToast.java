package com.lanbebex.carzonrent;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.app.carzonrent.R;

import java.lang.ref.WeakReference;

/**
 * <p>CustomToast to show the Information to the user.
 * <ul>
 * <li>Position and duration of the message are given by the caller</li>
 * <li>has the custom layout to be display to user</li>
 * </ul>
 * </p>
 */

public class CustomToast {
    private WeakReference<Context> context;
    public static final int LONG = Toast.LENGTH_LONG;
    public static final int CENTER = Gravity.CENTER;

    public CustomToast(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    public void Success(String msg, int gravity, int duration) {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layoutInflater != null){
            View view = layoutInflater.inflate(R.layout.customtoast_ok, null);
            TextView mgs = view.findViewById(R.id.okToast);
            mgs.setText(msg);
            Toast toast = new Toast(context.get());
            toast.setView(view);
            toast.setGravity(gravity, 0, 0);
            toast.setDuration(duration);
            toast.show();
        }
    }
}
