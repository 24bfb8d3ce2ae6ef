/*
 * Uploads the local log file through LanbeBexUtility.uploadLogFile, then posts the returned URL
 * together with car id and car status as JSON to the UpdateLogFileDetails endpoint. Both steps run
 * in doInBackground, so the upload is also off the main thread. The post is sent only after an
 * upload that returned a non-empty URL. onPostExecute forwards the parsed reply, or null, to the
 * listener with an empty second argument.
 */
package com.lanbebex.carzonrent.aynctask;

import android.os.AsyncTask;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateLogFileDetailsAsyncTask extends AsyncTask<String, Integer, JSONObject> {

    private ResponseListener callback;
    private String baseFlavorUrl;

    public UpdateLogFileDetailsAsyncTask(String baseFlavorUrl, ResponseListener callback) {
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
            String logFileUrl = LanbeBexUtility.uploadLogFile();
            // A null or empty upload result returns null before any connection exists, so the
            // finally block skips disconnect and the listener gets null. An exception thrown by
            // the upload is caught below with the same null result.
            if (logFileUrl == null || logFileUrl.length() == 0) return null;

            String urlString = baseFlavorUrl + "/UpdateLogFileDetails";

            JSONObject jsonObject = new JSONObject();
            // Needs at least two arguments, car id then car status.
            jsonObject.put("CarId", params[0]);
            jsonObject.put("CarStatus", params[1]);
            jsonObject.put("LogUrl", logFileUrl);

            LanbeBexLogger.getInstance().getLog().info("UpdateLogFileDetails:::url::" + urlString);
            LanbeBexLogger.getInstance().getLog().info("UpdateLogFileDetails:::JSONOBJECT::" + jsonObject);
            // Use URL and HttpURLConnection
            URL url = new URL(urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setReadTimeout(60 * 1000); // 60 seconds
            // The connect timeout is three minutes, longer than the one-minute read timeout.
            httpURLConnection.setConnectTimeout(180 * 1000); // 180 seconds
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Language", "en-US");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
            wr.writeBytes(String.valueOf(jsonObject));
            wr.flush();
            // Closing the output stream finishes the request body before the reply is read.
            wr.close();

            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
                // The '\r' after each line is whitespace to the JSON parser, so multi-line replies
                // parse.
                strBuilder.append('\r');
            }
            reader.close();

            // An empty reply throws here, and the catch maps it to null.
            return new JSONObject(String.valueOf(strBuilder));
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("UpdateLogFileDetails::Connection Exception :::" + e);
            return null;
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
    }

}
