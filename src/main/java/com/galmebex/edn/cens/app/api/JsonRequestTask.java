/*
 * Runs one HTTP request off the main thread and delivers the response text to a Callback on the
 * main thread. The constructor fixes URL, method, body and whether a spinner dialog is shown.
 * onPreExecute shows the dialog, doInBackground calls request, and onPostExecute passes the result
 * to handleResult, which dismisses the dialog and chooses onSuccess or onFailure. A null result
 * means the request threw; any other text, including a non-200 status code, counts as success. As
 * with any AsyncTask, each instance can execute only once.
 */
package com.galmebex.edn.cens.app.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class JsonRequestTask extends AsyncTask {
    private Context context;
    private ProgressDialog progressDialog;
    private boolean showProgress = false;
    private String url;
    private String method = "GET";
    private JSONObject requestBody;
    private Callback callback;

    public interface Callback {
        void onSuccess(String result);

        void onFailure(String result);
    }

    public JsonRequestTask(Context mContext, String queryUrl, String requestMethod, JSONObject jsonData, boolean pShowProgress, Callback pCallback) {
        context = mContext;
        url = queryUrl;
        method = requestMethod;
        requestBody = jsonData;
        callback = pCallback;
        showProgress = pShowProgress;

        // The dialog is created only when both a context and showProgress are present; every later
        // dialog step checks it for null.
        if (context != null && showProgress) {
            progressDialog = new ProgressDialog(context);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress && progressDialog != null) {
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Params are unused; callers pass none or an empty String array.
        return request();
    }

    /**
     * The uri arguments are ignored; the target always comes from the url field, passed through
     * AppConfig.getServerUrl.
     */
    protected String request(String... uri) {
        try {
            URL sitevisitURL = new URL(AppConfig.getServerUrl(url));
            HttpURLConnection urlConnection = (HttpURLConnection) sitevisitURL.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod(method);
            // Only connecting is bounded, at 8000 ms; no read timeout is set here.
            urlConnection.setConnectTimeout(8000);

            if (method.equals("POST") && requestBody != null) {
                urlConnection.setDoOutput(true);
                // The JSON goes out as one form-style field named data, so a body of {"appId":"x"}
                // is sent as data={"appId":"x"}.
                String data = "data=" + requestBody.toString();
                byte[] outputBytes = data.getBytes("UTF-8");

                urlConnection.getOutputStream().write(outputBytes);
            }

            // getResponseCode sends the request if needed and blocks until the status line
            // arrives.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // A non-200 status is returned as its code in text, so a 404 reaches onSuccess as
                // "404".
                return String.valueOf(responseCode);
            }

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline appended, which leaves
                // a trailing one at the end.
                sb.append(line + "\n");
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ec) {
                    ec.printStackTrace();
                }
            }
            if (bufReader != null) {
                try {
                    Log.d("GetJsonAsyncTask", "bufReader close in doInBackground.");
                    bufReader.close();
                } catch (IOException ec) {
                    ec.printStackTrace();
                }
            }

            if (urlConnection != null) {
                Log.d("GetJsonAsyncTask", "urlConnection disconnect in doInBackground.");
                urlConnection.disconnect();
            }

            return sb.toString();
        } catch (MalformedURLException e) {
            // onPostExecute reports the failure on the main thread.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Log.d("GetJsonAsyncTask", "doInBackground in finally.");
        }
    }

    @Override
    protected void onPostExecute(Object d) {
        handleResult((String) d);
    }

    protected void handleResult(String result) {
        // AsyncTask's own onPostExecute does nothing, so this call does not affect the result.
        super.onPostExecute(result);

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // The dialog's context wraps the Activity it was created with; unwrapping it lets
                // the code skip dismissal while that Activity is finishing or destroyed, when its
                // window may already be gone.
                Context baseContext = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
                if (baseContext instanceof Activity) {
                    Activity activity = (Activity) baseContext;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                }
            }
            // Cleared after the first result, so a repeated call never touches the dialog again.
            progressDialog = null;
        }

        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                // The failure argument is the literal text "null", not a null reference.
                callback.onFailure("null");
            }
        }
    }
}
