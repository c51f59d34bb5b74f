package com.galmebex.edn.cens.app;

import android.os.AsyncTask;

import com.galmebex.edn.cens.server.StandInServer;

import org.junit.rules.ExternalResource;

import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs the stand-in server for each test and points the app at it (system property cens.server). */
public class StandInServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() {
        server = StandInServer.start();
        System.setProperty("cens.server", server.url());
    }

    @Override
    protected void after() {
        // A request still running would answer into the next test's main looper: let it finish first.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        System.clearProperty("cens.server");
        server.stop();
    }

    public String url() {
        return server.url();
    }

    public Set<String> pushTags(String deviceId) {
        return server.pushTags(deviceId);
    }
}
