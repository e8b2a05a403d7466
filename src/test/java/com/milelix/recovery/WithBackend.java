package com.milelix.recovery;

import org.junit.After;
import org.junit.Before;

import standin.BackendStandIn;

/** Tests that talk to the backend: its stand-in runs around each test, with recovery.api at it. */
abstract class WithBackend {
    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn(BackendStandIn.seed());
        System.setProperty("recovery.api", backend.url());
    }

    @After
    public void stopBackend() {
        System.setProperty("recovery.api", "http://127.0.0.1:1");
        backend.close();
    }
}
