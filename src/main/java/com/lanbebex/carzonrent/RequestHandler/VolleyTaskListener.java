package com.lanbebex.carzonrent.RequestHandler;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 *<p>
 * This is a interface which is used for callbacks of HTTP requests
 *</p>
 */
public interface VolleyTaskListener {
    /**
     * This method is used to add request specific content after the completion of HTTP request
     * @param response response received after HTTP request is executed
     */
    void postExecute(JSONObject response);

    /**
     * This is used to handle error scenarios.
     * @param error this denotes error received after HTTP request is executed
     */
    void onError(VolleyError error);

}
