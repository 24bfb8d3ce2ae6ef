/*
 * A view model tied to the Application that holds one final mediator list of completed-duty models
 * and exposes nothing else.
 */
package com.lanbebex.carzonrent.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;

import com.lanbebex.carzonrent.model.CompletedDutyModel;

import java.util.List;

public class FinishedDutyViewModel extends AndroidViewModel {
    private final MediatorLiveData<List<CompletedDutyModel>> mObservableProducts;

    public FinishedDutyViewModel(Application application) {
        super(application);
        // Because the field is final, this constructor is its only assignment, and the value
        // assigned is null.
        mObservableProducts = null;
    }
}
