/*
 * Supplies the rows of a list of MoreOption entries, each row showing the option's name and its
 * image. getView reuses a recycled row when one is passed in, and only inflates dialog_more_option
 * and builds a Holder for a new row, so the child view lookups run once per row instead of on
 * every scroll.
 */
package com.lanbebex.carzonrent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.model.MoreOption;

import java.util.List;

public class MoreOptionArrayAdapter extends ArrayAdapter<MoreOption> {
    private final CorMainActivity mContext;
    private final List<MoreOption> list;


    public MoreOptionArrayAdapter(CorMainActivity context, List<MoreOption> list) {
        super(context, R.layout.dialog_more_option, list);
        this.mContext = context;
        this.list = list;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {


        if (view == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_more_option, null);
            // configure view holder
            Holder viewHolder = new Holder();
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.flag = (ImageView) view.findViewById(R.id.flag);
            view.setTag(viewHolder);
        }

        // fill data
        Holder holder = (Holder) view.getTag();
        // Reads from the list passed to the constructor, which is the same list handed to the
        // superclass, so position indexes the entry the ArrayAdapter counts.
        holder.name.setText(list.get(position).getOptionName());
        holder.flag.setImageDrawable(list.get(position).getOptionImage());

        return view;
    }

    /**
     * Caches the row's two child views; it is stored as the row's tag and read back whenever that
     * row is reused.
     */
    static class Holder {
        private TextView name;
        private ImageView flag;
    }


}
