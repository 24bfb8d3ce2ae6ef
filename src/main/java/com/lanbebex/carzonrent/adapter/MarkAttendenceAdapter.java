/*
 * Shows the days of a week as a checklist for marking attendance and keeps the caller's list in
 * sync with each checkbox. While binding, dates that appear in the already-marked list are
 * pre-ticked. Every change replaces the row's model with a new one holding the date and its
 * checked state, then hands the whole list to CheckBoxInterface. The adapter and the caller share
 * one list object, so the callback always receives the updated list.
 */
package com.lanbebex.carzonrent.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.model.MarkWeekAttendenceModel;

import java.util.ArrayList;

public class MarkAttendenceAdapter extends RecyclerView.Adapter<MarkAttendenceAdapter.MarkWeekViewHolder> {

    private ArrayList<MarkWeekAttendenceModel> mWeekArrayList;
    private Context mContext;
    CheckBoxInterface checkBoxInterface;
    /**
     * Dates that are already marked; a row is pre-ticked when its date matches one of these,
     * ignoring case. A copy: each date is taken out once applied, so a later bind keeps the
     * user's choice.
     */
    ArrayList<String> markedWeekDateList;
    /**
     * Scratch model reused across binds and clicks; each use creates a new instance before storing
     * it in the list.
     */
    MarkWeekAttendenceModel markWeekAttendenceModel;

    /**
     * The week list is stored by reference and changed in place through set(), so the caller sees
     * every update.
     */
    public MarkAttendenceAdapter(Context mContext, ArrayList<MarkWeekAttendenceModel> dutySlipInfoList, ArrayList<String> markedWeekDateList, CheckBoxInterface checkBoxInterface) {
        this.mWeekArrayList = dutySlipInfoList;
        this.mContext = mContext;
        this.checkBoxInterface = checkBoxInterface;
        this.markedWeekDateList = new ArrayList<>(markedWeekDateList);
    }

    @Override
    public MarkWeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mark_week_attendence_item, parent, false);
        return new MarkWeekViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MarkWeekViewHolder holder, int position) {
        holder.txtAttendenceDate.setText(mWeekArrayList.get(position).getMarkedDate());
        Log.d("ATTENDENCE:- ", "MarkAttendenceAdapter: "+mWeekArrayList.get(position).getMarkedDate());
        // Each matching date marks its row as checked and reports right away, so the caller learns
        // about pre-marked days without the user touching them.
        holder.dateCheckBox.setOnCheckedChangeListener(null);
        holder.dateCheckBox.setChecked(mWeekArrayList.get(position).isStatus());
        for (int i = 0; i < markedWeekDateList.size(); i++) {
            if (markedWeekDateList.get(i).equalsIgnoreCase(mWeekArrayList.get(position).getMarkedDate())) {
                markedWeekDateList.remove(i--);
                holder.dateCheckBox.setChecked(true);
                markWeekAttendenceModel = new MarkWeekAttendenceModel();
                markWeekAttendenceModel.setStatus(true);
                markWeekAttendenceModel.setMarkedDate(mWeekArrayList.get(position).getMarkedDate());
                mWeekArrayList.set(position, markWeekAttendenceModel);
                checkBoxInterface.checkBoxListner(mWeekArrayList);
            }
        }

        // The callback receives the same list instance each time, so the caller should read it
        // rather than keep copies of individual entries.
        holder.dateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                markWeekAttendenceModel = new MarkWeekAttendenceModel();
                markWeekAttendenceModel.setStatus(isChecked);
                markWeekAttendenceModel.setMarkedDate(mWeekArrayList.get(position).getMarkedDate());
                mWeekArrayList.set(position, markWeekAttendenceModel);
                checkBoxInterface.checkBoxListner(mWeekArrayList);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports one row per entry in the week list.
        return mWeekArrayList.size();
    }

    public class MarkWeekViewHolder extends RecyclerView.ViewHolder {

        CheckBox dateCheckBox;
        TextView txtAttendenceDate;

        MarkWeekViewHolder(View itemView) {
            super(itemView);
            dateCheckBox = itemView.findViewById(R.id.dateCheckBox);
            txtAttendenceDate = itemView.findViewById(R.id.txtAttendenceDate);
        }
    }

    /**
     * Implemented by the host to receive the full week list, with current statuses, after every
     * change.
     */
    public interface CheckBoxInterface {
        public void checkBoxListner(ArrayList<MarkWeekAttendenceModel> weekArrayList);

    }


}
