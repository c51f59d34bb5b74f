package com.galmebex.edn.cens.app;

import com.galmebex.edn.cens.server.StandInServer;

import org.junit.rules.ExternalResource;

import java.util.Set;

/** Runs the stand-in server for each test and points the app at it (system property cens.server). */
public class StandInServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() {
        server = StandInServer.start();
        // The property is set only once the server is running and is cleared before it stops, so a
        // later test never reads the address of a stopped server.
        System.setProperty("cens.server", server.url());
    }

    @Override
    protected void after() {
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
