/*
 * Gives view models one observable loading flag, false at start, that data-bound views can watch.
 */
package com.lanbebex.carzonrent.base;

import androidx.databinding.ObservableBoolean;

public class BaseViewModel {

    private final ObservableBoolean mIsLoading = new ObservableBoolean(false);

    public ObservableBoolean getIsLoading() {
        return mIsLoading;
    }
}
