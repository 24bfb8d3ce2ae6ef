/*
 * Verifies an OTP for a chauffeur mobile-number update by sending an HTTP GET to
 * VerifyOTPForChauffeurMobileUpdate and returning the JSON object from the body. Car id, car
 * status and OTP are taken from the arguments in that order and placed in the query string without
 * URL encoding. The reply is read whole and parsed if it is not empty, then handed to the callback
 * on the UI thread. A network failure, an error status or a body that is not JSON is logged and
 * produces null.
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

public class VerifyOTPAsyncTask extends AsyncTask<String, Integer, JSONObject> {
    private ResponseListener callback;
    private String baseFlavorUrl;

    public VerifyOTPAsyncTask(final String baseFlavorUrl, ResponseListener callback) {
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection httpURLConnection = null;
        try {
            // Values are joined raw; for example CarId 7, status 2 and OTP 1234 give
            // "?CarId=7&CarStatus=2&OTP=1234", and characters such as & or spaces would corrupt
            // the query.
            String query = "?CarId=" + params[0] + "&CarStatus=" + params[1] + "&OTP=" + params[2];
            String request = baseFlavorUrl+ "/VerifyOTPForChauffeurMobileUpdate" + query;
            // The OTP is left out of the logged URL
            LanbeBexLogger.getInstance().getLog().info("VerifyOTPForChauffeurMobileUpdate::URL::"+baseFlavorUrl+ "/VerifyOTPForChauffeurMobileUpdate" + "?CarId=" + params[0] + "&CarStatus=" + params[1]);
            URL requestUrl = new URL(request);
            httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
            httpURLConnection.setRequestMethod("GET");
            // Each timeout is 60 seconds, so a stalled server can hold the background thread for
            // up to a minute while connecting and again while reading.
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setConnectTimeout(60000);
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            // An empty body skips parsing and returns null; a malformed one throws into the catch
            // and also gives null.
            if (result.length() > 0) {
                return new JSONObject(String.valueOf(result));
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Connection Exception :::" + e);
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The callback receives null on any failure, with an empty second argument as in the other
        // tasks.
        callback.onResponseReceived(result, "");
    }
}
