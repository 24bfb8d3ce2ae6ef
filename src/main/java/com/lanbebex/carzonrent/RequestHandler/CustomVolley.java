/*
 * Sends a JSON POST through one Volley queue shared by all instances and reports the parsed JSON
 * object, or the error, to a VolleyTaskListener. A constructor stores the URL, body, optional
 * header pairs and context, and builds a non-cancelable progress dialog when it is given a
 * non-null progress message. execute then shows that dialog, builds the request and queues it. The
 * dialog is dismissed in whichever callback Volley invokes, and the server's response headers are
 * merged into the delivered JSON under the key "headers".
 */
package com.lanbebex.carzonrent.RequestHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>CustomVolley for Asynchronous communication of data through HTTP URL Connection
 * <ul>
 * <li>Sends the request body as a JSON POST request</li>
 * <li>Response headers are added to the returned json contents</li>
 * </ul>
 * </p>
 */
public class CustomVolley {


    /**
     * headers and headerValue form one optional request header pair, and header1/header1Value and
     * header2/header2Value form two more; each pair is sent only when both its name and value are
     * non-null.
     */
    private String URL, headers, requestBody, msg, header1, header2, header1Value, header2Value;

    private int requestTimeout;
    private int requestFailureCount;
    private int backOffMulti;
    private Context context;
    private JsonObjectRequest jsonObjReq;
    private VolleyTaskListener listener;
    private ProgressDialog mProgDialog;
    private String headerValue;
    /**
     * Created lazily on the first execute and reused by every later instance, so all requests
     * share one dispatcher.
     */
    private static RequestQueue sQueue;


    {
        requestTimeout = 10000;
        requestFailureCount = 1;
        backOffMulti = 1;
    }

    public CustomVolley() {

    }

    /**
     * Constructor
     */
    public CustomVolley(VolleyTaskListener listener, String requestBody, String URL, String headers,
                        String headerValue, Context context) {
        // No progress dialog is built by this constructor, so execute runs without showing one.
        this.URL = URL;
        this.headers = headers;
        this.listener = listener;
        this.context = context;
        this.headerValue = headerValue;
        this.requestBody = requestBody;
    }

    /**
     * Constructor
     */

    public CustomVolley(VolleyTaskListener listener, String progressMsg, String URL, String requestBody, String headers,
                        String headerValue, Context context) {
        this.URL = URL;
        this.headers = headers;
        this.requestBody = requestBody;
        this.listener = listener;
        this.context = context;
        this.headerValue = headerValue;
        // A null message leaves mProgDialog null and execute skips the dialog;
        // setCancelable(false) keeps the user from closing it before a callback dismisses it.
        if (progressMsg != null) {
            mProgDialog = new ProgressDialog(context);
            mProgDialog.setMessage(progressMsg);
            mProgDialog.setCancelable(false);
        }
    }

    /**
     * Constructor
     */

    public CustomVolley(VolleyTaskListener listener, String progressMsg, String URL, String requestBody, String headers,
                        String headerName, String headerValue, Context context) {
        this.URL = URL;
        this.headers = headers;
        this.requestBody = requestBody;
        this.listener = listener;
        this.context = context;
        this.headerValue = headerValue;
        if (progressMsg != null) {
            mProgDialog = new ProgressDialog(context);
            mProgDialog.setMessage(progressMsg);
            mProgDialog.setCancelable(false);
        }
    }

    /**
     * Constructor
     */

    public CustomVolley(VolleyTaskListener listener, String progressMsg, String URL, String requestBody, String header1,
                        String header1Value, String header2, String header2Value, Context context) {
        // Only the header1 and header2 pairs are filled here, so headers and headerValue stay null
        // and getHeaders adds no third pair.
        this.URL = URL;
        this.header1 = header1;
        this.header2 = header2;
        this.requestBody = requestBody;
        this.listener = listener;
        this.context = context;
        this.header1Value = header1Value;
        this.header2Value = header2Value;
        if (progressMsg != null) {
            mProgDialog = new ProgressDialog(context);
            mProgDialog.setMessage(progressMsg);
            mProgDialog.setCancelable(false);
        }
    }


    public String getHeader1() {
        return header1;
    }

    public void setHeader1(String header1) {
        this.header1 = header1;
    }

    public String getHeader1Value() {
        return header1Value;
    }

    public void setHeader1Value(String header1Value) {
        this.header1Value = header1Value;
    }

    public String getHeader2() {
        return header2;
    }

    public void setHeader2(String header2) {
        this.header2 = header2;
    }

    public String getHeader2Value() {
        return header2Value;
    }

    public void setHeader2Value(String header2Value) {
        this.header2Value = header2Value;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public String getHeaderValue() {
        return headerValue;
    }

    public void setHeaderValue(String headerValue) {
        this.headerValue = headerValue;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Execute the Json Object Request
     */
    public void execute() {


        if (mProgDialog != null) {
            mProgDialog.show();
        }
        // The class lock ensures that two instances executing at once create the queue only once.
        // The application context is used so the shared queue does not hold the caller's activity.
        synchronized (CustomVolley.class) {
            if (sQueue == null) {
                sQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        RequestQueue queue = sQueue;
        try {
            // The body string is parsed before anything is queued, so malformed JSON throws
            // JSONException at this point. The URL is passed through LanbeBexFactory.onServer
            // before it is used.
            jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    com.lanbebex.carzonrent.LanbeBexFactory.onServer(URL), new JSONObject(requestBody),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            Log.d("URL ", URL);
                            Log.d("requestBody ", requestBody);
                            // Hide the progress dialog once the response arrives
                            if (mProgDialog != null) {
                                if (mProgDialog.isShowing()) {
                                    mProgDialog.dismiss();
                                }
                            }
                            Log.i("Custom Volley", "Custom Volley Response : " + response.toString());
                            listener.postExecute(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    Log.d("URL ", URL);
                    Log.i("Custom Volley", "Custom Volley error : " + error.getMessage());
                    // Here the listener runs before the dialog is dismissed, the reverse of the
                    // success path. Errors arriving here include timeouts, HTTP errors and the
                    // ParseError produced by parseNetworkResponse.
                    listener.onError(error);
                    if (mProgDialog != null) {
                        if (mProgDialog.isShowing()) {
                            mProgDialog.dismiss();
                        }
                    }


                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The puts run in order, so a custom header whose name matches an earlier key
                    // replaces it. For example, headers set to "Accept" with headerValue
                    // "text/plain" sends Accept: text/plain instead of application/json. If
                    // header1 and headers share a name, headerValue wins.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Accept", "application/json");
                    if (header1 != null && header1Value != null) {
                        params.put(header1, header1Value);
                    }
                    if (header2 != null && header2Value != null) {
                        params.put(header2, header2Value);
                    }
                    if (headers != null && headerValue != null) {
                        params.put(headers, headerValue);
                    }
                    return params;
                }

                /**
                 * Volley request will not fetch the response headers by default,
                 * so they are added to the parsed json under "headers"
                 * @param response Response from the server
                 * @return Response with headers
                 */
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {

                        Log.d("HEADERS", "" + response.headers);
                        // The charset comes from the Content-Type response header, and Volley's
                        // parser falls back to its default charset when none is given.
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        // The body must be a JSON object. An array or plain text throws
                        // JSONException, which is returned as a ParseError and reaches
                        // onErrorResponse.
                        JSONObject resp = new JSONObject(jsonString);

                        // This replaces any "headers" field the server sent itself. For example, a
                        // body {"id":5} with the header Content-Type: application/json reaches the
                        // listener as {"id":5,"headers":{"Content-Type":"application/json"}}.
                        resp.put("headers", new JSONObject(response.headers));

                        // Volley's parser builds the cache metadata from the response's caching
                        // headers.
                        return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }
            };

            // Each attempt may wait 60000 ms (60 s) before it times out, and Volley's default
            // retry count and backoff multiplier apply.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                    60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjReq.setRetryPolicy(policy);
            queue.add(jsonObjReq);

        } catch (JSONException ex) {
            // On this path nothing is queued and neither listener callback runs, so the caller
            // receives no result.
            Log.i("Custom Volley ", "Custom Volley Excpetion : " + ex.toString());
        }

    }
}
