/*
 * Adapts one finished duty into observable text for a data-bound history row, together with a
 * caller-chosen color and a click listener. All text is built once in the constructor from the
 * duty's getters, and nothing here updates the fields afterwards, so a changed duty needs a new
 * view model.
 */
package com.lanbebex.carzonrent.dutyhistory;

import androidx.databinding.ObservableField;

import com.lanbebex.carzonrent.base.BaseViewModel;
import com.lanbebex.carzonrent.model.FinishedDuty;

public class DutyHistoryViewModel extends BaseViewModel {

    private final FinishedDuty mFinishedDuty;
    public final DutyHistoryViewModelListener mListener;
    public final ObservableField<String> dutySlipNumberText;
    public final ObservableField<Integer> dutySlipNumberColor;
    public final ObservableField<String> dutySlipStatusText;
    public final ObservableField<String> pickUpDateTimeText;
    public final ObservableField<String> travelDistanceTimeText;
    public final ObservableField<String> bookingClientCarCategory;

    public DutyHistoryViewModel(FinishedDuty mFinishedDuty, DutyHistoryViewModelListener pListener, int color) {
        this.mFinishedDuty = mFinishedDuty;
        this.mListener = pListener;
        dutySlipNumberText = new ObservableField<>(mFinishedDuty.getBookingId());
        dutySlipStatusText = new ObservableField<>(mFinishedDuty.getDutySlipStatus());
        pickUpDateTimeText = new ObservableField<>(mFinishedDuty.getPickupDateTime());
        // Travel minutes are split by integer division and remainder: 135 minutes with a distance
        // of 40 gives "40KM /2hr 15min ", trailing space included.
        int hours = mFinishedDuty.getTravelTimeMins() / 60;
        int minutes = mFinishedDuty.getTravelTimeMins() % 60;

        String mTravelDistanceTime =  mFinishedDuty.getTravelDistanceKm() + "KM" + " /"
                + hours + "hr " + minutes + "min ";
        travelDistanceTimeText = new ObservableField<>(mTravelDistanceTime);

        String mBookingClientCarCategory = mFinishedDuty.getClientDetails()
                + " / " + mFinishedDuty.getBookingCategory();
        bookingClientCarCategory = new ObservableField<>(mBookingClientCarCategory);
        dutySlipNumberColor = new ObservableField<>(color);

    }

    /**
     * The view model only stores this callback in the public mListener field; calling it with a
     * slip number is left to whoever reads that field.
     */
    public interface DutyHistoryViewModelListener {
        void onItemClick(String dutySlipNumber);
    }
}
