/*
 * Asks the GetCarStatus endpoint for a car's status with a GET request and passes the parsed JSON
 * reply to the listener. doInBackground builds the query, reads the whole body on a background
 * thread, and returns a JSONObject or null. AsyncTask then calls onPostExecute on the main thread,
 * which forwards the result with an empty second argument. Errors of any kind, and an empty body,
 * reach the listener as null.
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

public class TrackAsyncTask extends AsyncTask<String, Void, JSONObject> {

    private ResponseListener callback;
    private String baseFlavorUrl;

    public TrackAsyncTask(String baseFlavorUrl, ResponseListener callback) {
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
    }

    @Override
    protected void onPostExecute(JSONObject jsonResponse) {
        callback.onResponseReceived(jsonResponse, "");
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection httpURLConnection = null;
        try {
            String urlString = baseFlavorUrl + "/GetCarStatus";

            // Construct the query parameters
            StringBuilder sb = new StringBuilder();
            // The vendor id comes first and is always sent. The argument array still needs a
            // second element, even when no car is meant, or indexing throws and the task yields
            // null.
            sb.append("?carVendorId=").append(params[0]);

            // A null or empty car id is sent as 0. For example, ("7", "") gives
            // "?carVendorId=7&carId=0", while ("7", "42") gives "?carVendorId=7&carId=42".
            if (params[1] != null && !"".equals(params[1])) {
                sb.append("&carId=").append(params[1]);
            } else {
                sb.append("&carId=").append(0);
            }

            // Logs the full request URL, query included, before any connection is opened, so the
            // logged URL appears even when connecting fails.
            LanbeBexLogger.getInstance().getLog().info("URL ::" + urlString + sb);
            // Use URL and HttpURLConnection
            URL url = new URL(urlString + sb);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setReadTimeout(60 * 1000); // 60 seconds
            httpURLConnection.setConnectTimeout(60 * 1000); // 60 seconds
            InputStream inputStream = httpURLConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
            }

            // Reply lines are joined with no separator. An empty body yields null rather than a
            // parse exception.
            if (strBuilder.length() > 0) {
                return new JSONObject(String.valueOf(strBuilder));
            } else {
                return null;
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Connection Exception :::" + e);
            return null;
        } finally {
            // Closes the connection on every path out of the try block.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
    }

}
