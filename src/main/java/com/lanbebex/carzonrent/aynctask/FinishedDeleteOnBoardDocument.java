/*
 * Posts a JSON object built from the params to the REST server at a path named by the operation,
 * and turns the reply into a JSONObject for the listener. doInBackground does the whole exchange
 * on a worker thread and returns null on any failure, including fewer than three params, a network
 * error or a reply that is not a JSON object. onPostExecute hands that result to the callback on
 * the main thread.
 */
package com.lanbebex.carzonrent.aynctask;

import android.os.AsyncTask;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.util.ServerUtilities;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.ResponseListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Closes an onboarding document section ("FinishedVendorOnboardingDocument") or deletes one of
 * its pages ("DeleteVendorOnboardingDocument") on the server. Params: identifier, onboarding type,
 * document type and, for a delete, the page number (null otherwise).
 */
public class FinishedDeleteOnBoardDocument extends AsyncTask<String, Integer, JSONObject> {

    private ResponseListener callback;
    private String operationName;

    public FinishedDeleteOnBoardDocument(String operationName, ResponseListener callback) {
        this.operationName = operationName;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection httpCon = null;
        try {
            // operationName is appended as the last path segment of the REST base URL for the
            // current server.
            String url = LanbeBexFactory.onServer(ServerUtilities.SERVER_URL_REST) + "/" + operationName;
            JSONObject authParams = new JSONObject();
            authParams.put("Identifier", params[0]);
            authParams.put("OnBoardType", params[1]);
            authParams.put("DocumentType", params[2]);
            // PageId is sent only when a fourth param is given and is not null, so a finish call
            // can pass three params or a null fourth.
            if (params.length > 3 && params[3] != null)
                authParams.put("PageId", params[3]);
            LanbeBexLogger.getInstance().getLog().info("FinishedDeleteOnBoardDocument:::url::" + url);
            LanbeBexLogger.getInstance().getLog().info("FinishedDeleteOnBoardDocument:::JSONOBJECT::" + authParams);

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
            // The JSON text itself is written as the request body.
            wr.writeBytes(String.valueOf(authParams));
            wr.flush();
            wr.close();

            //Get Response
            InputStream in = httpCon.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                total.append(line);
                // Reply lines are joined with carriage returns, which JSON parsing treats as
                // whitespace.
                total.append('\r');
            }
            rd.close();
            return new JSONObject(String.valueOf(total));
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Connection Exception :::" + e);
        } finally {
            // Runs after a success or a failure, so the connection is released either way.
            if (httpCon != null)
                httpCon.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The callback gets null when the request failed.
        callback.onResponseReceived(result, "");
    }
}
