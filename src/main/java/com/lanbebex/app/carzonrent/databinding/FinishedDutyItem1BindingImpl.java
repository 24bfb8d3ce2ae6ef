/*
 * Copies values from a DutyHistoryViewModel's observable fields into the finished duty card's
 * views. Each observable is registered under a local field id from 0 to 6. When one changes,
 * onFieldChange sets that observable's bit in mDirtyFlags; setViewModel sets 0x80 and
 * invalidateAll sets 0x100. executeBindings snapshots and clears the flags under the object lock.
 * It then re-reads and re-registers only the observables whose own bit, the view-model bit or the
 * full-refresh bit is set, and writes text, text colour and visibility to the matching views.
 * Every flag read and write happens under synchronized(this), so a notification that arrives
 * during a rebind lands either in the current snapshot or in the next pass.
 */
package com.lanbebex.app.carzonrent.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lanbebex.app.carzonrent.R;

public class FinishedDutyItem1BindingImpl extends FinishedDutyItem1Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives slots in the bindings array to views that have an id but no binding expression.
        // Slots 0 to 6 hold the root and the bound views, so these entries start at 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.receiptUploadedText, 7);
        sViewsWithIds.put(R.id.garageToGarageText, 8);
        sViewsWithIds.put(R.id.tripFarLayout, 9);
        sViewsWithIds.put(R.id.totalCostStr, 10);
        sViewsWithIds.put(R.id.revenueSharingLayout, 11);
        sViewsWithIds.put(R.id.revenueSharing, 12);
        sViewsWithIds.put(R.id.concernLayout, 13);
        sViewsWithIds.put(R.id.raiseConcern, 14);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;

    /**
     * 15 is the size of the bindings array, covering slots 0 to 14, which the private constructor
     * reads.
     */
    public FinishedDutyItem1BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FinishedDutyItem1BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the count of observable local fields, the ids 0 to 6 handled in onFieldChange. Each
        // cast takes one slot, for example slot 4 becomes bookingClientCarCategory and slot 13
        // becomes concernLayout, in the order of the superclass constructor's parameters.
        super(bindingComponent, root, 7
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            );
        // Clears the tags used to locate the bound views in the layout, so these views end up with
        // no tag.
        this.bookingClientCarCategory.setTag(null);
        this.dutySlipNumberText.setTag(null);
        this.dutySlipStatusText.setTag(null);
        this.garageToGarageLayout.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.pickUpDateTimeText.setTag(null);
        this.travelDistanceTimeText.setTag(null);
        // Stores this binding on the root view, so a later bind call on the same view can find it.
        setRootTag(root);
        // Marks everything dirty, so the first rebind fills all views even before a view model is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is the full-refresh bit, and every mask tested in executeBindings contains
                // it (0x181, 0x182, 0x184, 0x188, 0x190, 0x1a0, 0x1c0). Assigning it instead of
                // OR-ing therefore still selects every branch.
                mDirtyFlags = 0x100L;
        }
        // Schedules executeBindings for later instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only the dirty flags are checked, because this layout declares no included layouts.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id for the viewModel variable, the same id setViewModel passes to
        // notifyPropertyChanged. The object must be a DutyHistoryViewModel or null, otherwise the
        // cast throws ClassCastException. Any other id returns false.
        if (1 == variableId) {
            setViewModel((com.lanbebex.carzonrent.dutyhistory.DutyHistoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.lanbebex.carzonrent.dutyhistory.DutyHistoryViewModel ViewModel) {
        // The reference is stored before the bit is set, so a rebind that sees 0x80 reads the new
        // model. Because 0x80 is in every mask, all seven observables are re-read and
        // re-registered against the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 is the
        // colour, 1 the pick-up text, 2 the car category, 3 the status text, 4 the slip number, 5
        // the distance and time, and 6 loading. Returning true tells the base class to schedule a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDutySlipNumberColor((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelPickUpDateTimeText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelBookingClientCarCategory((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelDutySlipStatusText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelDutySlipNumberText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelTravelDistanceTimeText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelIsLoading((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelDutySlipNumberColor(androidx.databinding.ObservableField<java.lang.Integer> ViewModelDutySlipNumberColor, int fieldId) {
        // ObservableField.set notifies with fieldId 0, meaning the whole value changed. Any other
        // id leaves the flags alone and returns false, so no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPickUpDateTimeText(androidx.databinding.ObservableField<java.lang.String> ViewModelPickUpDateTimeText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBookingClientCarCategory(androidx.databinding.ObservableField<java.lang.String> ViewModelBookingClientCarCategory, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDutySlipStatusText(androidx.databinding.ObservableField<java.lang.String> ViewModelDutySlipStatusText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDutySlipNumberText(androidx.databinding.ObservableField<java.lang.String> ViewModelDutySlipNumberText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTravelDistanceTimeText(androidx.databinding.ObservableField<java.lang.String> ViewModelTravelDistanceTimeText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Follows the same pattern with bit 0x40, but this value drives the visibility of
     * garageToGarageLayout instead of a text.
     */
    private boolean onChangeViewModelIsLoading(androidx.databinding.ObservableBoolean ViewModelIsLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a change that arrives while the
        // views are being written sets a fresh bit and triggers another pass rather than being
        // wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults remain when the view model or an observable is null. Texts are then set
        // to null, the colour to 0, and visibility is computed from false as GONE.
        int viewModelDutySlipNumberColorGet = 0;
        com.lanbebex.carzonrent.dutyhistory.DutyHistoryViewModel viewModel = mViewModel;
        java.lang.String viewModelPickUpDateTimeTextGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelTravelDistanceTimeText = null;
        androidx.databinding.ObservableBoolean viewModelIsLoading = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelBookingClientCarCategory = null;
        java.lang.String viewModelBookingClientCarCategoryGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelDutySlipStatusText = null;
        java.lang.String viewModelTravelDistanceTimeTextGet = null;
        java.lang.String viewModelDutySlipNumberTextGet = null;
        boolean viewModelIsLoadingGet = false;
        androidx.databinding.ObservableField<java.lang.String> viewModelPickUpDateTimeText = null;
        androidx.databinding.ObservableField<java.lang.Integer> viewModelDutySlipNumberColor = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelDutySlipNumberText = null;
        java.lang.String viewModelDutySlipStatusTextGet = null;
        int visibleGone = 0;

        // 0x1ff covers bits 0 to 8, which are all the bits that setViewModel, invalidateAll and
        // onFieldChange can set.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // Example: a change to dutySlipNumberColor sets 0x1, and 0x1 & 0x181 is nonzero, so
            // only this branch and the matching setTextColor run. The 0x80 bit from setViewModel
            // or the 0x100 bit from invalidateAll also matches.
            if ((dirtyFlags & 0x181L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.dutySlipNumberColor
                        viewModelDutySlipNumberColor = viewModel.dutySlipNumberColor;
                    }
                    // Registers even when the field is null, which drops any listener left in slot
                    // 0 from a previous observable.
                    updateRegistration(0, viewModelDutySlipNumberColor);


                    // safeUnbox turns a null Integer into 0, so an unset colour yields 0 instead
                    // of throwing NullPointerException.
                    if (viewModelDutySlipNumberColor != null) {
                        // read viewModel.dutySlipNumberColor.get()
                        viewModelDutySlipNumberColorGet = ViewDataBinding.safeUnbox(viewModelDutySlipNumberColor.get());
                    }
            }
            // The remaining observables repeat the same read, register and get steps, each keyed
            // on its own bit combined with 0x180.
            if ((dirtyFlags & 0x182L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.pickUpDateTimeText
                        viewModelPickUpDateTimeText = viewModel.pickUpDateTimeText;
                    }
                    updateRegistration(1, viewModelPickUpDateTimeText);


                    if (viewModelPickUpDateTimeText != null) {
                        // read viewModel.pickUpDateTimeText.get()
                        viewModelPickUpDateTimeTextGet = viewModelPickUpDateTimeText.get();
                    }
            }
            if ((dirtyFlags & 0x184L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.bookingClientCarCategory
                        viewModelBookingClientCarCategory = viewModel.bookingClientCarCategory;
                    }
                    updateRegistration(2, viewModelBookingClientCarCategory);


                    if (viewModelBookingClientCarCategory != null) {
                        // read viewModel.bookingClientCarCategory.get()
                        viewModelBookingClientCarCategoryGet = viewModelBookingClientCarCategory.get();
                    }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.dutySlipStatusText
                        viewModelDutySlipStatusText = viewModel.dutySlipStatusText;
                    }
                    updateRegistration(3, viewModelDutySlipStatusText);


                    if (viewModelDutySlipStatusText != null) {
                        // read viewModel.dutySlipStatusText.get()
                        viewModelDutySlipStatusTextGet = viewModelDutySlipStatusText.get();
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.dutySlipNumberText
                        viewModelDutySlipNumberText = viewModel.dutySlipNumberText;
                    }
                    updateRegistration(4, viewModelDutySlipNumberText);


                    if (viewModelDutySlipNumberText != null) {
                        // read viewModel.dutySlipNumberText.get()
                        viewModelDutySlipNumberTextGet = viewModelDutySlipNumberText.get();
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.travelDistanceTimeText
                        viewModelTravelDistanceTimeText = viewModel.travelDistanceTimeText;
                    }
                    updateRegistration(5, viewModelTravelDistanceTimeText);


                    if (viewModelTravelDistanceTimeText != null) {
                        // read viewModel.travelDistanceTimeText.get()
                        viewModelTravelDistanceTimeTextGet = viewModelTravelDistanceTimeText.get();
                    }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {

                        // isLoading is read through getIsLoading, unlike the other observables,
                        // which are read as fields.
                        if (viewModel != null) {
                            // read viewModel.isLoading
                            viewModelIsLoading = viewModel.getIsLoading();
                        }
                        updateRegistration(6, viewModelIsLoading);


                        if (viewModelIsLoading != null) {
                            // read viewModel.isLoading.get()
                            viewModelIsLoadingGet = viewModelIsLoading.get();
                        }
                if((dirtyFlags & 0x1c0L) != 0) {
                    if(viewModelIsLoadingGet) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read viewModel.isLoading.get() ? View.VISIBLE : View.GONE
                    visibleGone = ((viewModelIsLoadingGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x184L) != 0) {

            // Views are written only when a bit they depend on is set, so a single observable
            // change touches only its own view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.bookingClientCarCategory, viewModelBookingClientCarCategoryGet);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dutySlipNumberText, viewModelDutySlipNumberTextGet);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dutySlipStatusText, viewModelDutySlipStatusTextGet);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // Applies the colour read from dutySlipNumberColor to dutySlipStatusText. A null field
            // gives 0, which is a fully transparent colour.
            this.dutySlipStatusText.setTextColor(viewModelDutySlipNumberColorGet);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            // Shows garageToGarageLayout only while isLoading holds true. A missing view model or
            // isLoading observable leaves it GONE.
            this.garageToGarageLayout.setVisibility(visibleGone);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pickUpDateTimeText, viewModelPickUpDateTimeTextGet);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            // Bits 0x20 or 0x180 refresh the distance and time text. A null view model or field
            // sets the text to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.travelDistanceTimeText, viewModelTravelDistanceTimeTextGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.dutySlipNumberColor
        flag 1 (0x2L): viewModel.pickUpDateTimeText
        flag 2 (0x4L): viewModel.bookingClientCarCategory
        flag 3 (0x8L): viewModel.dutySlipStatusText
        flag 4 (0x10L): viewModel.dutySlipNumberText
        flag 5 (0x20L): viewModel.travelDistanceTimeText
        flag 6 (0x40L): viewModel.isLoading
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
        flag 9 (0x200L): viewModel.isLoading.get() ? View.VISIBLE : View.GONE
        flag 10 (0x400L): viewModel.isLoading.get() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
