/*
 * Lists pending receipts inside a dialog, one row per distinct duty slip number. The constructor
 * copies the given items and drops any whose duty slip number matches one already kept. Binding
 * fills in the slip number, the shortened passenger name and the pickup date, tints rows stored an
 * hour or more ago, and saves the holder as the row's tag. The single shared click listener reads
 * that tag to find the position, opens UploadReceiptActivity for that duty slip, and then closes
 * the dialog.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.activity.UploadReceiptActivity;
import com.lanbebex.carzonrent.model.UploadReceipt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PendingReceiptAdapter extends RecyclerView.Adapter<PendingReceiptAdapter.ViewHolder> {

    private Dialog mDialog;
    private Context mContext;
    private List<UploadReceipt> mUploadReceipts = new ArrayList<>();


    public PendingReceiptAdapter(Context context, List<UploadReceipt> items, Dialog dialogFragment) {
        // A null list leaves mUploadReceipts empty, so the list shows no rows.
        if(items!=null) {
            for (UploadReceipt u : items) {
                boolean isAllowInsert = true;
                for (UploadReceipt uu : mUploadReceipts) {
                    // The first item with a given slip number wins. For slip numbers 5, 7, 5 the
                    // list keeps the first 5 and the 7.
                    if(u.getDutySlipNo()==uu.getDutySlipNo()){
                        isAllowInsert =  false;
                    }
                }

                if(isAllowInsert){
                    mUploadReceipts.add(u);
                }
            }
        }
        mContext = context;
        mDialog = dialogFragment;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String corId = "" + mUploadReceipts.get(position).getDutySlipNo();
        holder.corIdView.setText(corId);
        holder.customerNameView.setText(mUploadReceipts.get(position).getPassengerName());


        String passengerName = mUploadReceipts.get(position).getPassengerName();
        try {
            // Keeps the text before the first "(", so "A (x)" becomes "A ". If the name is null,
            // split throws and the catch sets the row text to null.
            passengerName = passengerName.split("\\(")[0];
            holder.customerNameView.setText(passengerName);
        } catch (Exception e) {
            e.printStackTrace();
            holder.customerNameView.setText(passengerName);
        }
        // Keeps the part before the first "T", which is the date half of a date-time string.
        holder.dateView.setText(mUploadReceipts.get(position).getPickUpDate().split("T")[0]);
        holder.layout.setOnClickListener(clickListener);

        final long dateinMillis = mUploadReceipts.get(position).getDate();
        // Both the stored time and the current time are truncated to whole minutes before they are
        // compared.
        long diffTime = TimeUnit.MILLISECONDS.toMinutes(dateinMillis);

        // The row turns light orange once 60 or more minutes have passed. For example, a value
        // stored at minute 1000 is tinted from minute 1060 on.
        if ((TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis())  - diffTime) >= 60) {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_orange));
        } else {
            holder.layout.setBackground(holder.defaultBackground);
        }
        // The tag lets the shared clickListener find this row's holder, and through it the row's
        // current position.
        holder.layout.setTag(holder);
    }


    /**
     * One listener instance serves every row. It depends on each row's tag being set during
     * binding.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder vh = (ViewHolder) v.getTag();
            int position = vh.getPosition();
            mContext.startActivity(
                    new Intent(mContext, UploadReceiptActivity.class)
                            .putExtra("cor_id", "" + mUploadReceipts.get(position).getDutySlipNo())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            mDialog.dismiss();
            mDialog.cancel();
        }


    };

    @Override
    public int getItemCount() {
        return mUploadReceipts != null ? mUploadReceipts.size() : 0;
    }


    /**
     * Looks up the row's child views once, when the row is created. layout is both the click
     * target and the view that gets tinted.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView corIdView;
        private TextView customerNameView;
        private TextView dateView;
        protected LinearLayout layout;
        private Drawable defaultBackground;

        public ViewHolder(View view) {
            super(view);
            corIdView = (TextView) view.findViewById(R.id.corId);
            customerNameView = (TextView) view.findViewById(R.id.custmorName);
            dateView = (TextView) view.findViewById(R.id.tripDate);
            layout = (LinearLayout) view.findViewById(R.id.dutySlipDetail);
            defaultBackground = layout.getBackground();
        }
    }
}
