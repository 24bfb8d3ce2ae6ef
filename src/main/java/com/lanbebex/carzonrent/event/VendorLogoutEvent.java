/*
 * Event with no payload; its type alone is the signal to subscribers.
 */
package com.lanbebex.carzonrent.event;

public class VendorLogoutEvent {

    public VendorLogoutEvent() {
    }

}
