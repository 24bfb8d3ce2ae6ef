/*
 * Sends a vendor's onboarding details, such as name, address, PAN and bank account data, to the
 * server as a JSON object in a POST body. The parsed reply, or null on any failure, goes to the
 * listener on the main thread. VendorId is always written. The other fields are added only when
 * non-null, so a caller can update a subset.
 */
package com.lanbebex.carzonrent.aynctask;

import android.os.AsyncTask;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.ResponseListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * This class will update onboard vendor data on server.
 */
public class OnBoardVendorAsyncTask extends AsyncTask<String, Integer, JSONObject> {

    private ResponseListener callback;
    private String baseFlavorUrl;

    public OnBoardVendorAsyncTask(String baseFlavorUrl, ResponseListener callback) {
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection httpCon = null;
        try {
            String url = baseFlavorUrl + "/UpdateVendorDetails";
            JSONObject authParams = new JSONObject();
            // Callers pass six positions: 0 VendorId, 1 VendorName, 2 VendorAddress, 3 PANNumber,
            // 4 AccountNumber and 5 IFSCCode. Use null for any field to skip; a shorter array
            // throws and yields null.
            authParams.put("VendorId", params[0]);
            if (params[1] != null)
                authParams.put("VendorName", params[1]);
            if (params[2] != null)
                authParams.put("VendorAddress", params[2]);
            if (params[3] != null)
                authParams.put("PANNumber", params[3]);
            if (params[4] != null)
                authParams.put("AccountNumber", params[4]);
            if (params[5] != null)
                authParams.put("IFSCCode", params[5]);
            LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurAsyncTask:::url::"+url);
            // Only the vendor id is logged, so the account and PAN values in the body are kept out
            // of the log.
            LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurAsyncTask:::VendorId::"+params[0]);

            URL urlObj = new URL(url);
            httpCon = (HttpURLConnection) urlObj.openConnection();
            httpCon.setRequestMethod("POST");
            httpCon.setReadTimeout(60000);
            httpCon.setConnectTimeout(60000);
            httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpCon.setRequestProperty("Content-Language", "en-US");

            httpCon.setUseCaches(false);
            httpCon.setDoInput(true);
            httpCon.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(httpCon.getOutputStream());
            // The body is encoded as UTF-8 bytes, so names and addresses in any script are sent
            // intact.
            wr.write(String.valueOf(authParams).getBytes("UTF-8"));
            wr.flush();
            wr.close();

            //Get Response
            InputStream in = httpCon.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                total.append(line);
                // The '\r' appended after each line does not disturb JSON parsing.
                total.append('\r');
            }
            rd.close();
            // No empty-body check exists here. An empty reply throws, and the catch turns it into
            // null.
            return new JSONObject(String.valueOf(total));
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Connection Exception :::"+e);
        } finally {
            // Disconnects on every path.
            if (httpCon != null)
                httpCon.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Called on the main thread with the server's reply, or null when the update could not be
        // confirmed.
        callback.onResponseReceived(result, "");
    }

}
