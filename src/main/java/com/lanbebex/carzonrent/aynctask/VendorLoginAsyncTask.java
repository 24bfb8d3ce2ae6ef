/*
 * Logs a vendor user in by issuing an HTTP GET to the LoginAsVendor_New endpoint and parsing the
 * whole response body as one JSON object. The user id and password are URL-encoded into the query
 * string along with a fixed Version value. The finally block closes the connection in every path.
 * Any exception, including a body that is not a JSON object, is logged and yields null.
 * onPostExecute logs a non-null result and hands the object, or null, to the callback on the UI
 * thread.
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
import java.net.URLEncoder;

import org.json.JSONObject;

public class VendorLoginAsyncTask extends AsyncTask<String, Integer, JSONObject> {
    private String baseFlavorUrl;

    private ResponseListener callback;

    public VendorLoginAsyncTask(final String baseFlavorUrl,ResponseListener callback) {
        this.callback = callback;
        this.baseFlavorUrl =baseFlavorUrl;

    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection httpURLConnection = null;
        try {
            // URL-encoding keeps characters such as spaces or & in the id from breaking the query;
            // for example "a b&c" becomes "a+b%26c".
            String query ="?vendorUserId=" + URLEncoder.encode(params[0], "UTF-8");
            // A null or empty password is sent as the literal 0 rather than left out, so the
            // vendorPassword parameter is always present.
            if (params[1]!=null && !"".equals(params[1])) {
                query+="&vendorPassword=" + URLEncoder.encode(params[1], "UTF-8");
            }else{
               query+="&vendorPassword=0";
            }
            query+= "&Version=124";
            String request = baseFlavorUrl + "/LoginAsVendor_New" + query;
            URL requestUrl = new URL(request);
            // The query carries the password, so only the endpoint is logged
            Log.d("requestURL",baseFlavorUrl + "/LoginAsVendor_New");
            httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setConnectTimeout(60000);
            // getInputStream throws for HTTP error statuses such as 4xx and 5xx, which lands in
            // the catch and gives a null result.
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line = "";

            // readLine drops line breaks, so lines are joined without separators; JSON tolerates
            // this because line breaks between tokens are only whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            // An empty body skips the parser and falls through to the final return null.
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
        if (result != null)
            Log.d("Response Vendor Login",result.toString());
        // The callback receives the parsed object or null and must check for null before reading
        // fields.
        callback.onResponseReceived(result, "");
    }
}
