/*
 * Runs one JSON request task against a mock HTTP server. It checks the request path and form body,
 * and that the reply reaches the success callback on the main thread.
 */
package com.galmebex.edn.cens.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTaskTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Clearing the property keeps later tests from being sent to this shut-down server.
        System.clearProperty("cens.server");
        server.shutdown();
    }

    @Test
    public void requestReachesServerAndCallbackGetsBodyOnMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"0\",\"time\":\"20240501120000\"}"));
        server.start();
        // The app URL's host is replaced by this property while its path is kept, as the recorded
        // path shows.
        System.setProperty("cens.server", server.url("/").toString());

        // One-element arrays let the anonymous callback write results that the test thread reads.
        final String[] result = new String[1];
        final boolean[] onMainThread = new boolean[1];
        JSONObject json = new JSONObject();
        json.put("appId", "cens");
        new JsonRequestTask(RuntimeEnvironment.getApplication(),
                "https://www.cens.com/censv1/api/other/getTime.jsp", "POST", json, false,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String body) {
                        result[0] = body;
                        onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
                    }

                    @Override
                    public void onFailure(String body) {
                        result[0] = "failure: " + body;
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Up to 1500 rounds of 10 ms; idling the main looper lets the callback posted there run.
        for (int i = 0; i < 1500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // takeRequest returns the first recorded request, blocking until one arrives.
        RecordedRequest request = server.takeRequest();
        assertEquals("/censv1/api/other/getTime.jsp", request.getPath());
        // The JSON goes unencoded as the value of a single data form field.
        assertEquals("data={\"appId\":\"cens\"}", request.getBody().readUtf8());
        // The delivered body ends with a newline that the mock reply did not have.
        assertEquals("{\"status\":\"0\",\"time\":\"20240501120000\"}\n", result[0]);
        assertTrue(onMainThread[0]);
    }
}
