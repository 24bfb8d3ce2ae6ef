/*
 * Immutable event carrying a single show or hide flag for its subscribers.
 */
package com.lanbebex.carzonrent.event;

public class QualityDialogEvent {
    private boolean isShow;

    public QualityDialogEvent(boolean show) {
        isShow = show;
    }

    public boolean getShow() {
        return isShow;
    }

}
