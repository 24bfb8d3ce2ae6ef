package com.lanbebex.carzonrent.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Text rows for the app's spinners. Position 0 of every list the callers pass is a "Select ..."
 * placeholder, which the dropdown shows like the other rows; callers check the position.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
