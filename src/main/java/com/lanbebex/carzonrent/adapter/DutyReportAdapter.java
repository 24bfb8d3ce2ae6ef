/*
 * A RecyclerView adapter that shows one table card per MonthlyProgress entry. For each position,
 * getItemViewType picks one of two layouts from isShowAchievement, onCreateViewHolder inflates it,
 * and onBindViewHolder fills it in. Binding first removes the rows left from earlier binds,
 * keeping the rows the inflated layout came with. It then sets the month title and appends one row
 * per GoalProgress, built in code with four cells or two. mContext is used for building views and
 * looking up colors, and lastPosition carries the slide-in animation state from one bind to the
 * next.
 */
package com.lanbebex.carzonrent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.model.GoalProgress;
import com.lanbebex.carzonrent.model.MonthlyProgress;

import java.util.Arrays;
import java.util.List;

public class DutyReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; 1 selects the
     * four-column layout with targets, 2 the two-column layout without them.
     */
    private static final int VIEW_WITH_TARGET = 1;
    private static final int VIEW_WITHOUT_TARGET = 2;
    /**
     * Starts at -1 so that position 0 counts as newer than anything already animated and slides in
     * on its first bind.
     */
    private int lastPosition = -1;
    /**
     * May be null; getItemCount then reports zero items, so no bind reads it.
     */
    private List<MonthlyProgress> mMonthlyProgressList;
    private Context mContext;
    public DutyReportAdapter(Context context,List<MonthlyProgress> mMonthlyProgressList) {



        // Logs the whole list through its toString.
        LanbeBexLogger.getInstance().getLog().info("MonthlyProgress::" + mMonthlyProgressList);

        this.mMonthlyProgressList = mMonthlyProgressList;
        this.mContext = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only produces the two codes tested here, so the trailing null return is
        // not reached through that path.
        if (viewType == VIEW_WITH_TARGET) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.incentive_with_target, null);
            LanbeBexLogger.getInstance().getLog().info("DutyReportAdapter::onCreateViewHolder::VIEW_WITH_TARGET");
            return new WithTargetViewHolder(view);
        } else if (viewType == VIEW_WITHOUT_TARGET) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.incentive_without_target, parent, false);
            LanbeBexLogger.getInstance().getLog().info("DutyReportAdapter::onCreateViewHolder::VIEW_WITHOUT_TARGET");

            return new WithoutTargetViewHolder(view);
        }
        return null;

    }

    @Override
    public int getItemViewType(int position) {

        // A true flag selects the layout with target and status columns; false selects the one
        // showing only description and achievement.
        if (mMonthlyProgressList.get(position).isShowAchievement()) {
            return VIEW_WITH_TARGET;
        } else {
            return VIEW_WITHOUT_TARGET;

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WithTargetViewHolder) {
            LanbeBexLogger.getInstance().getLog().info("DutyReportAdapter::onBindViewHolder::WithTargetViewHolder");

            WithTargetViewHolder withTargetViewHolder = (WithTargetViewHolder) holder;
            // Holders are recycled, so rows added by an earlier bind are still in the table.
            // Everything after the layout's own rows is removed. For example, with 1 fixed header
            // row and 3 goal rows from a previous bind, the child count is 4 and removeViews(1, 3)
            // leaves only the header.
            withTargetViewHolder.tableLayout.removeViews(withTargetViewHolder.fixedRowCount, withTargetViewHolder.tableLayout.getChildCount() - withTargetViewHolder.fixedRowCount);
            // A null month shows the fallback text instead of a blank title.
            withTargetViewHolder.monthName.setText(mMonthlyProgressList.get(position).getMonth() != null ? mMonthlyProgressList.get(position).getMonth() : "Unknown Month");
            List<GoalProgress> goalProgressList = Arrays.asList(mMonthlyProgressList.get(position).getGoalProgress());
            TableRow row;
            // An empty goal array adds no rows, leaving only the layout's fixed rows under the
            // month title.
            if (goalProgressList.size() > 0)
                for (GoalProgress goalProgress : goalProgressList) {

                    // Cells are filled by index 0 to 3 as description, target, achievement and
                    // status, which must match the order in which createTableRowWithTarget adds
                    // them.
                    row = createTableRowWithTarget();
                    ((TextView) row.getVirtualChildAt(0)).setText(goalProgress.getGoalDesc());
                    ((TextView) row.getVirtualChildAt(1)).setText(goalProgress.getGoalTarget());
                    ((TextView) row.getVirtualChildAt(2)).setText(goalProgress.getGoalAchievement());
                    ((TextView) row.getVirtualChildAt(3)).setText(goalProgress.getGoalAchievementStatus());

                    // Runs after the row is built, so the status color replaces the black text
                    // color set in createTableRowWithTarget.
                    changeTextColor(((TextView) row.getVirtualChildAt(3)), goalProgress.getGoalAchievementStatus());
                    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.MATCH_PARENT);
                    // The row is appended after the fixed rows and any goal rows already added in
                    // this bind, so goals appear in array order.
                    withTargetViewHolder.tableLayout.addView(row, lp);
                }
            setAnimation(withTargetViewHolder.tableLayout, position);
        } else if (holder instanceof WithoutTargetViewHolder) {
            LanbeBexLogger.getInstance().getLog().info("DutyReportAdapter::onBindViewHolder::WithoutTargetViewHolder");

            WithoutTargetViewHolder withoutTargetViewHolder = (WithoutTargetViewHolder) holder;
            // Same recycling cleanup as the target branch, using this holder's own count of fixed
            // rows.
            withoutTargetViewHolder.tableLayout.removeViews(withoutTargetViewHolder.fixedRowCount, withoutTargetViewHolder.tableLayout.getChildCount() - withoutTargetViewHolder.fixedRowCount);
            withoutTargetViewHolder.monthName.setText(mMonthlyProgressList.get(position).getMonth() != null ? mMonthlyProgressList.get(position).getMonth() : "Unknown Month");
            List<GoalProgress> goalProgressList = Arrays.asList(mMonthlyProgressList.get(position).getGoalProgress());

            if (goalProgressList.size() > 0)
                for (GoalProgress goalProgress : goalProgressList) {

                    // Only two cells are filled here, description and achievement; the target and
                    // status of each goal are not shown in this layout.
                    @SuppressLint("InflateParams") TableRow row = createTableRowWithOutTarget();
                    ((TextView) row.getVirtualChildAt(0)).setText(goalProgress.getGoalDesc());
                    ((TextView) row.getVirtualChildAt(1)).setText(goalProgress.getGoalAchievement());
                    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.MATCH_PARENT);
                    withoutTargetViewHolder.tableLayout.addView(row, lp);
                }
            setAnimation(withoutTargetViewHolder.tableLayout, position);
        }
    }

    /**
     * Matches the exact, case-sensitive status strings; any other value falls back to black. The
     * status must be non-null, because a switch on a String dereferences it.
     */
    private void changeTextColor(TextView textView, String goalAchievementStatus) {

        switch (goalAchievementStatus) {
            case "Achieved":
                textView.setTextColor(mContext.getResources().getColor(R.color.green));
                break;
            case "Not Achieved":
                textView.setTextColor(mContext.getResources().getColor(R.color.red_alert));
                break;
            default:
                textView.setTextColor(mContext.getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * Holder for the layout without targets. fixedRowCount records how many rows the inflated
     * table holds before any goal rows are added.
     */
    public class WithoutTargetViewHolder extends RecyclerView.ViewHolder {
        TextView monthName;
        TableLayout tableLayout;
        int fixedRowCount;

        private WithoutTargetViewHolder(View view) {
            super(view);
            LanbeBexLogger.getInstance().getLog().info("WithoutTargetViewHolder::WithoutTargetViewHolder");

            monthName = view.findViewById(R.id.monthName);
            tableLayout = view.findViewById(R.id.tableLayout);
            // Captured in the constructor, before any bind has added rows, so it counts only the
            // rows defined in the layout resource.
            fixedRowCount = tableLayout.getChildCount();
        }
    }

    /**
     * Holder for the layout with targets; it keeps the same fields and the same fixed-row rule as
     * the holder without targets.
     */
    public class WithTargetViewHolder extends RecyclerView.ViewHolder {
        TextView monthName;
        TableLayout tableLayout;
        int fixedRowCount;

        private WithTargetViewHolder(View view) {
            super(view);
            LanbeBexLogger.getInstance().getLog().info("WithTargetViewHolder::WithTargetViewHolder");
            monthName = view.findViewById(R.id.monthName);
            tableLayout = view.findViewById(R.id.tableLayout);
            fixedRowCount = tableLayout.getChildCount();
        }
    }

    // Animates each position only the first time it is shown.
    private void setAnimation(View viewToAnimate, int position) {
        // lastPosition holds the highest position animated so far, not a set of positions. If
        // position 10 is bound after position 0, positions 1 to 9 never animate. Because it is
        // never reset, replacing the list does not animate positions at or below the old maximum.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        LanbeBexLogger.getInstance().getLog().info("DutyReportAdapter::onAttachedToRecyclerView");


        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {

        // A null list is treated as empty.
        return mMonthlyProgressList != null ? mMonthlyProgressList.size() : 0;
    }

    /**
     * Builds a two-cell row. The first cell uses the table_cell color and the second white; the
     * 2-pixel margins around each cell leave gaps where the row's black_overlay background shows
     * through.
     */
    private TableRow createTableRowWithOutTarget() {
        TableRow row = new TableRow(mContext);
        // Height 0 with weight 1 lets the row's height come from its weight instead of a fixed
        // size.
        row.setLayoutParams(
                new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView textView1 = new TextView(mContext);
        textView1.setLayoutParams(
                new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

        textView1.setGravity(Gravity.CENTER);
        textView1.setBackgroundColor(mContext.getResources().getColor(R.color.table_cell));
        textView1.setTextSize(12f);
        textView1.setTextColor(mContext.getResources().getColor(R.color.black));
        textView1.setPadding(5,5,5,5);
        // The cast holds because TableRow.LayoutParams extends LinearLayout.LayoutParams.
        // getLayoutParams returns the object just set, so the margins are changed on that object
        // and then set again on the view.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) textView1.getLayoutParams();
        params1.setMargins(2, 2, 2, 2);
        textView1.setLayoutParams(params1);
        // The explicit indices fix the cell order that onBindViewHolder reads back through
        // getVirtualChildAt.
        row.addView(textView1, 0);


        TextView textView = new TextView(mContext);

        textView.setLayoutParams(
                new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        textView.setTextSize(12f);
        textView.setTextColor(mContext.getResources().getColor(R.color.black));
        textView.setPadding(5,5,5,5);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.setMargins(2, 2, 2, 2);
        textView.setLayoutParams(params);
        row.addView(textView, 1);



        row.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));

        return row;
    }

    /**
     * Builds a four-cell row in the same way as the two-cell one. Only the first cell gets the
     * table_cell background; the other three are white. The text in cell 3 is recolored later by
     * changeTextColor.
     */
    private TableRow createTableRowWithTarget() {



        TableRow row = new TableRow(mContext);
        row.setLayoutParams(
                new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView textView1 = new TextView(mContext);
        textView1.setLayoutParams(
                new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

        textView1.setGravity(Gravity.CENTER);
        textView1.setBackgroundColor(mContext.getResources().getColor(R.color.table_cell));
        textView1.setTextSize(12f);
        textView1.setTextColor(mContext.getResources().getColor(R.color.black));
        textView1.setPadding(5,5,5,5);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) textView1.getLayoutParams();
        params1.setMargins(2, 2, 2, 2);
        textView1.setLayoutParams(params1);
        row.addView(textView1, 0);


        TextView textView = new TextView(mContext);
        textView.setLayoutParams(
                new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));

        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        textView.setTextColor(mContext.getResources().getColor(R.color.black));
        textView.setTextSize(12f);
        textView.setPadding(5,5,5,5);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.setMargins(2, 2, 2, 2);
        textView.setLayoutParams(params);
        row.addView(textView, 1);


        TextView textView2 = new TextView(mContext);
        textView2.setLayoutParams(
                new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

        textView2.setGravity(Gravity.CENTER);
        textView2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        textView2.setTextColor(mContext.getResources().getColor(R.color.black));
        textView2.setTextSize(12f);
        textView2.setPadding(5,5,5,5);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) textView2.getLayoutParams();
        params2.setMargins(2, 2, 2, 2);
        textView2.setLayoutParams(params2);
        row.addView(textView2, 2);

        TextView textView3 = new TextView(mContext);
        textView3.setLayoutParams(
                new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

        textView3.setGravity(Gravity.CENTER);
        textView3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        textView3.setTextSize(12f);
        textView3.setTextColor(mContext.getResources().getColor(R.color.black));
        textView3.setPadding(5,5,5,5);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) textView3.getLayoutParams();
        params3.setMargins(2, 2, 2, 2);
        textView3.setLayoutParams(params3);
        // Index 3 is the status cell that onBindViewHolder passes to changeTextColor.
        row.addView(textView3, 3);

        // Set last; the row color shows only through the 2-pixel margins between cells.
        row.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));
        return row;
    }

}
