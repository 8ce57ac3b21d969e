/*
 * Checks SDK start-up against a GameServer that is started before each test and stopped after it.
 * The test launches GameActivity with that server's address and then checks both the init callback
 * and the requests the server recorded.
 */
package com.obratix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obratix.android.api.SdkApiConfig;
import com.obratix.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: the example host initialises the SDK against the game server's stand-in.
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initializeCallsOnSuccessWithTheServersConfig() throws Exception {
        GameActivity game = SdkHost.startGame(server);
        assertEquals("onSuccess", game.initResult);
        // The activate request is polled for rather than expected at once. After it arrives, the
        // first login host must be the server URL that GameActivity.writeSetting saved.
        SdkHost.waitFor(() -> !server.received("/api/client/activate").isEmpty());
        assertEquals(server.baseUrl(), SdkApiConfig.getInstance().getLoginHosts().getFirst());
        assertFalse(server.received("/api/client/initConfig").isEmpty());
    }
}
