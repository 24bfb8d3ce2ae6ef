/*
 * Feeds the VendorDutyList screen's RecyclerView with one card per duty, or with a single
 * placeholder row showing a message when the list is empty or the adapter was built disabled.
 * getItemCount and getItemViewType test the same condition, so the placeholder row and the duty
 * cards are never mixed. onCreateViewHolder inflates a layout by view type, and onBindViewHolder
 * fills it. Each card's accept and ignore buttons record a tracking event through the
 * application's factory, then hand the duty back to the owning activity. The lastPosition field is
 * shared across binds so that cards slide in only while the list is scrolled forward.
 */
package com.lanbebex.carzonrent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.VendorDutyList;
import com.lanbebex.carzonrent.model.DutyModel;

import java.util.List;

public class VendorDutyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type code for the placeholder row. It must differ from the default type 0 that
     * super.getItemViewType returns, so onCreateViewHolder can tell the two rows apart.
     */
    private static final int EMPTY_VIEW = 10;
    /**
     * Held as passed in and read on every count, type and bind.
     */
    private List<DutyModel> mDutySlipInfoList;
    private VendorDutyList mContext;
    /**
     * When false, only the placeholder row is shown, even if the list holds duties.
     */
    private boolean mIsEnabled;
    /**
     * Text for the placeholder row; null or the literal string "null" leaves the layout's own text
     * in place.
     */
    private String mMessage;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;


    /**
     * The first argument is both the callback target and the animation context, and its
     * Application is cast to LanbeBexFactory, so the app must run under that application class.
     */
    public VendorDutyAdapter(VendorDutyList dutySlipInfoList, List<DutyModel> list, boolean b, String error) {
        LanbeBexLogger.getInstance().getLog().info("VendorDutyAdapter::Constructor::dutySlipInfoList"+list);
        mDutySlipInfoList = list;
        mContext = dutySlipInfoList;
        mIsEnabled = b;
        mMessage = error;
        mLanbeBexFactory = (LanbeBexFactory) dutySlipInfoList.getApplication();

    }

    public class DutyViewHolder extends RecyclerView.ViewHolder {
        TextView corID;
        TextView category;
        TextView dutyType;
        TextView dutyAddress;
        TextView pickUpTime;
        TextView pickUpDate;
        CardView cv;
        TextView rejectDuty;
        TextView acceptDuty;

        /**
         * Views are looked up once per inflated card and reused each time the holder is rebound.
         */
        DutyViewHolder(View view) {
            super(view);
            LanbeBexLogger.getInstance().getLog().info("DutyViewHolder::DutyViewHolder");
            cv = (CardView) view.findViewById(R.id.cv);
            rejectDuty = (TextView) view.findViewById(R.id.rejectButton);
            acceptDuty = (TextView) view.findViewById(R.id.acceptButton);
            corID = (TextView) view.findViewById(R.id.corId);
            category = (TextView) view.findViewById(R.id.category);
            dutyType = (TextView) view.findViewById(R.id.dutyType);
            dutyAddress = (TextView) view.findViewById(R.id.dutyAddress);
            pickUpTime = (TextView) view.findViewById(R.id.pickUpTime);
            pickUpDate = (TextView) view.findViewById(R.id.pickUpDate);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView errorMessageDisplay;

        EmptyViewHolder(View view) {
            super(view);
            LanbeBexLogger.getInstance().getLog().info("EmptyViewHolder::EmptyViewHolder");
            errorMessageDisplay = (TextView) view.findViewById(R.id.error_message_display);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // EMPTY_VIEW comes only from getItemViewType, when the list is empty or the adapter is
        // disabled.
        if (viewType == EMPTY_VIEW) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.no_data_found, viewGroup, false);
            LanbeBexLogger.getInstance().getLog().info("VendorDutyAdapter::onCreateViewHolder::NO Duty Slip found");
            return new EmptyViewHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_view_detail_upcoming_duty, viewGroup, false);
        LanbeBexLogger.getInstance().getLog().info("VendorDutyAdapter::onCreateViewHolder::Duty Slips found");
        return new DutyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DutyViewHolder) {
            // This branch is reached only when the list is non-empty and enabled, so position lies
            // within the list.
            final DutyModel dutySlipInfo = mDutySlipInfoList.get(position);
            LanbeBexLogger.getInstance().getLog().info("VendorDutyAdapter::onBindViewHolder::DutyViewHolder");
            final DutyViewHolder cardViewHolder = (DutyViewHolder) holder;
            cardViewHolder.corID.setText(dutySlipInfo.getDutySlipNumber());
            cardViewHolder.category.setText(dutySlipInfo.getCarCategory());
            cardViewHolder.pickUpTime.setText(dutySlipInfo.getDisplayPickupTime());
            cardViewHolder.pickUpDate.setText(dutySlipInfo.getDisplayPickupDate());
            // The address is trimmed, so the model must return a non-null pickup address.
            cardViewHolder.dutyAddress.setText(dutySlipInfo.getPickupAddress().trim());
            cardViewHolder.dutyType.setText(dutySlipInfo.getDutyDescription());
            // Listeners are set again on every bind, so a recycled card acts on the duty it now
            // shows, looked up by the position captured at bind time.
            cardViewHolder.acceptDuty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tracking event is sent before the activity handles the duty.
                    mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Action", "Allocate");
                    mContext.acceptDuty(mDutySlipInfoList.get(position));
                }
            });
            cardViewHolder.rejectDuty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Action", "Ignore");
                    mContext.ignoreDuty(mDutySlipInfoList.get(position));
                }
            });
            // Here you apply the animation when the view is bound
            setAnimation(cardViewHolder.cv, position);
        } else if (holder instanceof EmptyViewHolder) {
            LanbeBexLogger.getInstance().getLog().info("VendorDutyAdapter::onBindViewHolder::EmptyViewHolder");
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            String errorMessage = "";
            // A missing message may arrive as null or as the string "null"; both are skipped.
            if (mMessage != null && !"null".equals(mMessage)) {
                errorMessage = errorMessage + mMessage;
                emptyViewHolder.errorMessageDisplay.setText(errorMessage);
            }
        }
    }

    //When RecyclerView is scrolled and Items are displayed.
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // Example: scrolling down binds 0, 1 and 2, each slides in, and lastPosition ends at
            // 2; scrolling back up to 1 does not animate, because 1 is not greater than 2.
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        LanbeBexLogger.getInstance().getLog().info("VendorDutyAdapter::onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Examples: enabled with 3 duties gives 3; enabled with 0 gives 1 placeholder; disabled
        // with 5 duties gives 1 placeholder.
        if(mIsEnabled && mDutySlipInfoList.size() > 0)
            return mDutySlipInfoList.size();
        else
            return 1;
    }

    @Override
    public int getItemViewType(int position) {
        int noBookingsModel = mDutySlipInfoList.size();
        // This must match the condition in getItemCount. Otherwise a single row could be typed as
        // a duty card and onBindViewHolder would index into an empty list.
        if (noBookingsModel != 0 && mIsEnabled) {
            return super.getItemViewType(position);
        }
        return EMPTY_VIEW;
    }
}
