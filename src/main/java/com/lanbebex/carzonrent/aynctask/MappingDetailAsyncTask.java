/*
 * Fetches car-to-chauffeur mapping data for one vendor with a GET request. The body is parsed into
 * a JSON object and handed to the listener on the main thread; null is delivered on any failure or
 * on an empty body.
 */
package com.lanbebex.carzonrent.aynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.ResponseListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MappingDetailAsyncTask extends AsyncTask<String, Integer, JSONObject> {

    private ResponseListener callback;
    private String baseFlavorUrl;

    public MappingDetailAsyncTask(String baseFlavorUrl, ResponseListener callback) {
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection httpCon = null;
        try {
            String url;
            String queryParam = "";

            // params[0] is appended unencoded as CarVendorId. Version is a constant 124 sent on
            // every call whatever the arguments, so "7" gives "?CarVendorId=7&Version=124".
            queryParam += "?" + "CarVendorId" + "=" + params[0];
            queryParam += "&" + "Version" + "=" + 124;
            url = baseFlavorUrl + "/GetDataForCarChauffeurMapping_New" + queryParam;
            URL urlObj = new URL(url);
            Log.d("DDDDDDD", "doInBackground: " + url);
            httpCon = (HttpURLConnection) urlObj.openConnection();
            httpCon.setRequestMethod("GET");
            httpCon.setReadTimeout(60000);
            httpCon.setConnectTimeout(60000);
            InputStream in = httpCon.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null)
                total.append(line);

            // An empty body skips parsing and reaches the null return.
            if (total.length() > 0)
                return new JSONObject(String.valueOf(total));
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Connection Exception :::"+e);
        } finally {
            // Disconnects in every case, including after the return inside the try.
            if (httpCon != null)
                httpCon.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The listener gets the raw parsed object, or null.
        callback.onResponseReceived(result, "");
    }

}
