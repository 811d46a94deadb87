package com.quavolio.evsato;

import android.app.Application;

import com.evsato.stub.server.ApiServerStandIn;
import com.quavolio.evsato.data.model.DoorListData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * What each test of the app starts from: a fresh app process and the API server stand-in at the
 * app's address, stopped after the test (after the test's own @After).
 */
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ApiServerStandIn server;

    @Before
    public void startFreshProcessAndServer() throws Exception {
        FreshProcess.reset();
        // Nor has a new process the door details fetched before.
        DoorListData.getDoorInfoList().clear();
        ScreenDriver.forgetScreens();
        server = new ApiServerStandIn(app.getString(R.string.api_server_url));
        server.start();
    }

    @After
    public void stopServiceAndServer() {
        UserSetup.destroyKService();
        server.stop();
    }
}
