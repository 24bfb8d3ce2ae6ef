/*
 * Logs a vendor out with an HTTP GET to the LogoutAsVendor endpoint and returns the response body
 * parsed as a JSON object, or null. It follows the login task step by step: 60-second connect and
 * read timeouts, the body read line by line into one string, and the connection closed in finally.
 * Errors are logged rather than rethrown. The callback then receives the result on the UI thread.
 */
package com.lanbebex.carzonrent.aynctask;

import android.os.AsyncTask;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.ResponseListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class VendorLogoutAsyncTask extends AsyncTask<String, Integer, JSONObject> {
    private String baseFlavorUrl;

    private ResponseListener callback;

    public VendorLogoutAsyncTask(final String baseFlavorUrl,ResponseListener callback) {
        this.callback = callback;
        this.baseFlavorUrl =baseFlavorUrl;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection httpURLConnection = null;
        try {
            // The vendor id is appended without URL encoding, so it must already be valid in a
            // query string, such as a plain number.
            String query ="?carVendorId="+ params[0];
            String req = baseFlavorUrl + "/LogoutAsVendor" + query;
            URL requestUrl = new URL(req);
            httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setConnectTimeout(60000);
            // A 4xx or 5xx status makes getInputStream throw, which the catch turns into a null
            // result.
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            // Only a non-empty body is parsed; an empty reply returns null, and a body that is not
            // a JSON object throws into the catch and also gives null.
            if (result.length() > 0) {
                return new JSONObject(String.valueOf(result));
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Connection Exception :::" + e);
        } finally {
            // Disconnecting in finally releases the connection whether parsing succeeded, returned
            // early or threw.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The callback receives null for any failure, so it must check the value before reading
        // fields.
        callback.onResponseReceived(result, "");
    }
}
