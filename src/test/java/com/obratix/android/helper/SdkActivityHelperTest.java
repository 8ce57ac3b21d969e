/*
 * Runs SdkActivityHelper against a demo game started on a local GameServer. One test makes the
 * server refuse the init call and checks that onFailed fires. The other opens three screens in a
 * row through one helper and checks that extras given for an earlier screen do not carry over into
 * later intents.
 */
package com.obratix.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.demo.GameActivity;
import com.obratix.demo.SdkHost;
import com.obratix.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityHelperTest {
    private GameServer server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        game = SdkHost.startGame(server);
    }

    @After
    public void tearDown() throws Exception {
        SdkHost.forgetLogin();
        server.stop();
    }

    @Test
    public void anInitTheServerRefusesIsReportedAsFailed() throws Exception {
        // The next initConfig request gets code -400, which must reach onFailed rather than
        // onSuccess.
        server.answerNext("initConfig", "{\"code\":-400,\"message\":\"bad request\"}");
        // A one-element array lets the anonymous listener record which callback ran.
        String[] result = new String[1];
        new SdkActivityHelper(game).init(new InitCallbackListener() {
            @Override
            public void onSuccess() {
                result[0] = "onSuccess";
            }

            @Override
            public void onFailed() {
                result[0] = "onFailed";
            }
        }, "initConfig");
        // Waits for either callback, then checks which one it was.
        SdkHost.waitFor(() -> result[0] != null);
        assertEquals("onFailed", result[0]);
    }

    @Test
    public void aScreenOpenedLaterByTheSameHelperGetsNoneOfTheEarlierCallsKeys() throws Exception {
        // Emptying the started-activity queue first leaves only this test's three intents, in call
        // order.
        while (shadowOf(game.getApplication()).getNextStartedActivity() != null) {
            // the screens the start opened
        }
        SdkActivityHelper helper = new SdkActivityHelper(game);
        helper.openTouristBind(1, "13800000000", "secret");
        helper.openLoginSwitchUser(1, true);
        helper.openTourist(1);
        // Skips the tourist-bind intent.
        shadowOf(game.getApplication()).getNextStartedActivity();
        Intent switchUser = shadowOf(game.getApplication()).getNextStartedActivity();
        assertTrue(switchUser.getBooleanExtra("isSwitchUser", false));
        // The password given to openTouristBind must not remain in the switch-user intent.
        assertFalse(switchUser.hasExtra("password"));
        // The tourist screen's intent must not keep isSwitchUser from the call before it.
        assertFalse(shadowOf(game.getApplication()).getNextStartedActivity().hasExtra("isSwitchUser"));
    }
}
