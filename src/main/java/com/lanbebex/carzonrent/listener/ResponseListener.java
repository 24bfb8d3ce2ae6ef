/*
 * Callback that takes an untyped response object plus a request identifier string.
 */
package com.lanbebex.carzonrent.listener;

public interface ResponseListener {
    void onResponseReceived(Object response, String mRequestIdentifier);
}
