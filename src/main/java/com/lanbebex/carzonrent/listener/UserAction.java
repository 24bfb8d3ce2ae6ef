/*
 * Contract for screen refresh, preference update, app-status update and taking a greenrobot
 * EventBus.
 */
package com.lanbebex.carzonrent.listener;

import org.greenrobot.eventbus.EventBus;

public interface UserAction {

    void updateScreen();

    void updateSharedPreferences();

    void setEventBus(EventBus eventBus);

    void updateAppStatus();
}
