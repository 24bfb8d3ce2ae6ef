/*
 * Shows a driver's upcoming duties as cards in a RecyclerView, or a single message card when there
 * is nothing to show. getItemViewType and getItemCount decide between the two layouts, and
 * onCreateViewHolder and onBindViewHolder then inflate and fill the matching holder. Accept and
 * ignore taps are passed to whichever host activity created the adapter, and a tracking event is
 * logged through the application object first. The duty list is held by reference, so the caller
 * changes it and must notify the adapter afterwards.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.FutureDutyActivity;
import com.lanbebex.carzonrent.model.DutySlipInfo;

import java.util.List;

public class FutureDutyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type code for the message card; it only has to differ from 0, the type that
     * super.getItemViewType returns for every duty row.
     */
    private static final int EMPTY_VIEW = 10;
    private List<DutySlipInfo> mDutySlipInfoList;
    private Activity mContext;
    /**
     * When false, every row is shown with the message layout even if duties exist, which lets the
     * host block upcoming duties and explain why through mMessage.
     */
    private boolean mIsEnabled;
    private String mMessage, mUpcomingBlockReason;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Highest position animated so far; starting at -1 means position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;

    private static final String QUALITY_CHECKLIST_NOT_FILLED = "QUALITY_CHECKLIST_NOT_FILLED";

    /**
     * The context must be a CorMainActivity or a FutureDutyActivity, because the click handlers
     * cast it to one of the two, and its Application must be a LanbeBexFactory.
     */
    public FutureDutyAdapter(Activity context, List<DutySlipInfo> dutySlipInfoList, boolean isEnabled, String message
            ,String upcomingBlockEntity, String service) {
        LanbeBexLogger.getInstance().getLog().info("FutureDutyAdapter::Constructor::dutySlipInfoList" + dutySlipInfoList);
        this.mDutySlipInfoList = dutySlipInfoList;
        this.mContext = context;
        this.mIsEnabled = isEnabled;
        this.mMessage = message;
        this.mUpcomingBlockReason = upcomingBlockEntity;
        mLanbeBexFactory = (LanbeBexFactory) context.getApplication();
    }


    /**
     * Takes effect only on the next bind, so the caller has to notify the adapter after calling
     * it.
     */
    public void setmUpcomingBlockReason(String mUpcomingBlockReason) {
        this.mUpcomingBlockReason = mUpcomingBlockReason;
    }

    /**
     * The new text appears on the message card at the next bind; a null value or the literal text
     * "null" falls back to the default no-duty string.
     */
    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // The view type comes from getItemViewType, so this branch runs for an empty list or a
        // disabled adapter.
        if (viewType == EMPTY_VIEW) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no_data_found, parent, false);
            LanbeBexLogger.getInstance().getLog().info("FutureDutyAdapter::onCreateViewHolder::NO Duty Slip found");
            return new EmptyViewHolder(itemView);
        }
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_detail_upcoming_duty, parent, false);
        LanbeBexLogger.getInstance().getLog().info("FutureDutyAdapter::onCreateViewHolder::Duty Slips found");
        return new DutyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's class, not the view type, chooses how to fill it, because both holder
        // classes come from onCreateViewHolder.
        if (holder instanceof DutyViewHolder) {
            DutySlipInfo dutySlipInfo = mDutySlipInfoList.get(position);
            LanbeBexLogger.getInstance().getLog().info("FutureDutyAdapter::onBindViewHolder::DutyViewHolder");
            DutyViewHolder dutyViewHolder = (DutyViewHolder) holder;
            dutyViewHolder.corID.setText(dutySlipInfo.getDutySlipNumber());
            dutyViewHolder.category.setText(dutySlipInfo.getCarCategory());
            dutyViewHolder.pickUpTime.setText(dutySlipInfo.getDisplayPickupTime());
            dutyViewHolder.pickUpDate.setText(dutySlipInfo.getDisplayPickupDate());
            dutyViewHolder.dutyAddress.setText(dutySlipInfo.getPickupAddress().trim());
            dutyViewHolder.dutyType.setText(dutySlipInfo.getDutyDescription());
            // Remarks count as present only when they are non-blank after trimming. Both branches
            // set visibility explicitly because recycled holders keep the state from their
            // previous duty.
            if (dutySlipInfo.getRemarks() != null && !"".equals(dutySlipInfo.getRemarks().trim())) {
                dutyViewHolder.txt_remarks_title.setVisibility(View.VISIBLE);
                dutyViewHolder.txt_remarks.setVisibility(View.VISIBLE);
                dutyViewHolder.txt_remarks.setText(dutySlipInfo.getRemarks().trim());
            } else {
                dutyViewHolder.txt_remarks_title.setVisibility(View.GONE);
                dutyViewHolder.txt_remarks.setVisibility(View.GONE);
            }
            // The listener captures the bind-time position and reads the list again on click, so
            // it acts on whatever duty is at that index when the tap happens.
            dutyViewHolder.acceptDuty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Guards against the list being emptied between bind and click.
                    if (mDutySlipInfoList.size() > 0) {
                        // Any host that is not a CorMainActivity is treated as a
                        // FutureDutyActivity, and the screen name sent with the tracking event
                        // follows the same split.
                        if (mContext instanceof CorMainActivity) {
                            // for tracking
                            mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "Accept Duty", "Click");
                            ((CorMainActivity) mContext).acceptDuty(mDutySlipInfoList.get(position));
                        } else {
                            // for tracking
                            mLanbeBexFactory.trackEvent("Upcoming Duty Screen", "Accept Duty", "Click");
                            ((FutureDutyActivity) mContext).acceptDuty(mDutySlipInfoList.get(position));
                        }
                    }
                }
            });
            dutyViewHolder.rejectDuty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDutySlipInfoList.size() > 0) {
                        if (mContext instanceof CorMainActivity) {
                            mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "Ignore Duty", "Click");
                            ((CorMainActivity) mContext).ignoreDuty(mDutySlipInfoList.get(position));
                        } else {
                            mLanbeBexFactory.trackEvent("Upcoming Duty Screen", "Ignore Duty", "Click");
                            ((FutureDutyActivity) mContext).ignoreDuty(mDutySlipInfoList.get(position));
                        }
                    }
                }
            });
            // Animated only the first time each position is reached while scrolling forward (see
            // setAnimation).
            setAnimation(dutyViewHolder.cv, position);
        } else if (holder instanceof EmptyViewHolder) {
            LanbeBexLogger.getInstance().getLog().info("FutureDutyAdapter::onBindViewHolder::EmptyViewHolder");
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            // The literal text "null" is treated as no message, so a server value that was
            // stringified from null never reaches the screen.
            if (mMessage != null && !"null".equals(mMessage)) {
                String message = "" + mMessage;
                emptyViewHolder.errorMessageDisplay.setText(message);
            } else {
                emptyViewHolder.errorMessageDisplay.setText(R.string.no_duty_available);
            }
            // The quality-check upload button from the shared layout is always hidden on this
            // screen.
            emptyViewHolder.uploadQualityChecksButton.setVisibility(View.GONE);
        }
    }

    /**
     * For example, if positions 0 through 7 are bound while scrolling down, each of them slides
     * in; scrolling back up to 4 then plays nothing, because 4 is not greater than 7.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns EMPTY_VIEW for every position when the list is empty or the adapter is disabled.
        return ((mDutySlipInfoList.size() != 0) && mIsEnabled) ? super.getItemViewType(position) : EMPTY_VIEW;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        LanbeBexLogger.getInstance().getLog().info("FutureDutyAdapter::onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so that the message card can be shown.
        return (mDutySlipInfoList.size() > 0) ? mDutySlipInfoList.size() : 1;
    }

    /**
     * Accept and reject are bound as TextViews even though they act as buttons.
     */
    public class DutyViewHolder extends RecyclerView.ViewHolder {
        TextView corID, category, pickUpTime, pickUpDate, dutyAddress, rejectDuty, acceptDuty, dutyType, txt_remarks, txt_remarks_title;
        CardView cv;

        DutyViewHolder(View itemView) {
            super(itemView);
            LanbeBexLogger.getInstance().getLog().info("DutyViewHolder::DutyViewHolder");
            cv = itemView.findViewById(R.id.cv);
            rejectDuty = itemView.findViewById(R.id.rejectButton);
            acceptDuty = itemView.findViewById(R.id.acceptButton);
            corID = itemView.findViewById(R.id.corId);
            category = itemView.findViewById(R.id.category);
            dutyType = itemView.findViewById(R.id.dutyType);
            dutyAddress = itemView.findViewById(R.id.dutyAddress);
            pickUpTime = itemView.findViewById(R.id.pickUpTime);
            pickUpDate = itemView.findViewById(R.id.pickUpDate);
            txt_remarks = itemView.findViewById(R.id.txt_remarks);
            txt_remarks_title = itemView.findViewById(R.id.txt_remarks_title);
        }
    }

    /**
     * Inflated from the no_data_found layout, which also contains a quality-check upload button.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView errorMessageDisplay;
        Button uploadQualityChecksButton;

        EmptyViewHolder(View view) {
            super(view);
            LanbeBexLogger.getInstance().getLog().info("EmptyViewHolder::EmptyViewHolder");
            errorMessageDisplay = view.findViewById(R.id.error_message_display);
            uploadQualityChecksButton = view.findViewById(R.id.upload_quality_checks_button);
        }
    }
}
