/*
 * Contract for a ksoap2 SOAP request: createRequest, plus getters for its SoapObject and URL.
 */
package com.lanbebex.carzonrent.listener;

import org.ksoap2.serialization.SoapObject;

public interface RequestListener {
    void createRequest();
    SoapObject getRequest();
    String getUrl();
}
