/*
 * Drives the data-collection login and heartbeat flow against a local GameServer. BaseService is
 * bound through Robolectric, and hosts are loaded from obratix-config.ini. After
 * DataCollect.onLogin, each test polls the main looper until heartbeats arrive or an activity
 * starts. The tests check that an unrestricted reply opens nothing and that a restriction opens
 * BSGameAntiIndulegnceActivity with the server's text. They also check that a dead first host is
 * passed over and that confirming the screen exits the game. A separate test checks that a
 * synchronous HttpCallExecutor returns its connection to the pool.
 */
package com.obratix.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.data.sdk.domain.model.AntiModel;
import com.android.data.sdk.domain.model.RuntimeThread;
import com.android.data.sdk.net.HttpCallExecutor;
import com.android.data.sdk.service.BaseService;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity;
import com.obratix.android.model.SdkSettings;
import com.obratix.demo.GameActivity;
import com.obratix.demo.SdkHost;
import com.obratix.stubs.GameServer;

import java.io.FileOutputStream;
import java.net.ServerSocket;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {
    /**
     * Path under which GameServer records heartbeat requests.
     */
    private static final String HEARTBEAT = "/app/v2/time/heartbeat";

    private Application app;
    private GameServer server;
    private BaseService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = GameServer.start(0);
        SdkApiConfig.instance = null;
        SdkSettings.appId = "100";
        SdkSettings.appSecret = "app-secret";
        // Robolectric binds no real service: hand it the service's binder
        service = Robolectric.setupService(BaseService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaseService.class),
                service.onBind(new Intent(app, BaseService.class)));
    }

    @After
    public void tearDown() throws Exception {
        SdkHost.forgetLogin();
        service.onDestroy();
        server.stop();
    }

    // the setting the main API reads: obratix-config.ini, loaded as SdkApiClient.initSdk loads it
    private void pointHostsAt(String httpList) throws Exception {
        // httpList is spliced raw into the JSON text, so it must contain no quote or backslash;
        // several hosts are separated by commas.
        FileOutputStream out = app.openFileOutput("obratix-config.ini", Context.MODE_PRIVATE);
        out.write(("{\"config_https\":0,\"http_list\":\"" + httpList + "\"}").getBytes("UTF-8"));
        out.close();
        // Loading here puts the hosts into the shared SdkApiConfig before onLogin runs.
        SdkApiConfig.getInstance().loadConfig(app);
    }

    /**
     * Alternately runs the main looper's pending work and checks for a started activity, sleeping
     * 50 ms between rounds. Returns the first intent found, or null once millis have passed.
     */
    private Intent awaitStartedActivity(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Asserts that the intent targets BSGameAntiIndulegnceActivity. Then returns the view text of
     * the first entry in the AntiModel passed under the extra key antiModle.
     */
    private static String message(Intent intent) {
        assertEquals(BSGameAntiIndulegnceActivity.class.getName(), intent.getComponent().getClassName());
        AntiModel anti = (AntiModel) intent.getSerializableExtra("antiModle");
        return anti.mAntiModelList.get(0).view;
    }

    @Test
    public void heartbeatWithoutRestrictionOpensNoScreen() throws Exception {
        pointHostsAt(server.baseUrl());

        DataCollect.onLogin(app, "1002", "token-1002");

        // Waits up to 15 s for at least two heartbeats, so the test sees a repeated request and
        // not only the first one.
        long end = System.currentTimeMillis() + 15000;
        while (server.received(HEARTBEAT).size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the loop lets any activity start queued by the last reply happen
        // before asserting that none was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received(HEARTBEAT).size() >= 2);
        assertEquals("1002", server.received(HEARTBEAT).get(0).get("uid"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedFirstHostFailsOverToTheNext() throws Exception {
        // Opens and closes a socket to get a port that is expected to refuse connections.
        ServerSocket socket = new ServerSocket(0);
        int deadPort = socket.getLocalPort();
        socket.close();
        // The assertion below can only pass if a heartbeat for uid 1003 reached the live second
        // host.
        server.restrict("1003", "limit");
        pointHostsAt("http://127.0.0.1:" + deadPort + "," + server.baseUrl());

        DataCollect.onLogin(app, "1003", "token-1003");

        Intent intent = awaitStartedActivity(15000);
        assertNotNull(intent);
        assertEquals("limit", message(intent));
    }

    @Test
    public void restrictionInAReplyWithoutUserInfoOpensTheScreen() throws Exception {
        pointHostsAt(server.baseUrl());
        // The queued reply has sdk_type and event_list but no user info; action 2 with view limit
        // must still open the screen.
        server.answerNext(HEARTBEAT, "{\"code\":0,\"data\":{\"sdk_type\":\"1\","
                + "\"event_list\":[{\"action\":\"2\",\"view\":\"limit\"}]}}");

        DataCollect.onLogin(app, "1005", "token-1005");

        Intent intent = awaitStartedActivity(15000);
        assertNotNull(intent);
        assertEquals("limit", message(intent));
    }

    @Test
    public void replyWithoutACallbackReleasesItsConnection() {
        OkHttpClient client = new OkHttpClient();
        // Runs the call synchronously with no callback. The pool holds one idle connection
        // afterwards only if the response was closed.
        new HttpCallExecutor.Builder().setAsync(false).setRuntimeThread(RuntimeThread.EXECUTOR, null).build()
                .execute(client, new Request.Builder().url(server.baseUrl() + "/cdn.json").build());
        assertEquals(1, client.connectionPool().idleConnectionCount());
    }

    @Test
    public void confirmingTheRestrictionExitsThroughTheGamesListener() throws Exception {
        // Starts the demo game so there is a game activity whose exit the screen's button can
        // trigger.
        GameActivity game = SdkHost.startGame(server);
        server.restrict("1004", "今日游戏时间已达上限");

        DataCollect.onLogin(app, "1004", "token-1004");

        // Builds the restriction screen from the intent the SDK started and runs it through setup,
        // bringing it to the resumed state.
        BSGameAntiIndulegnceActivity screen = Robolectric.buildActivity(BSGameAntiIndulegnceActivity.class,
                awaitStartedActivity(15000)).setup().get();
        // The screen shows one of two themes, and the submit button id is chosen from whichever
        // layout is visible. For example, theme one gives bagamesdk_dc_themeone_anti_submit.
        String theme = screen.findViewById(id(screen, "obratix_dc_themeone")).getVisibility() == View.VISIBLE ? "one" : "two";
        screen.findViewById(id(screen, "bagamesdk_dc_theme" + theme + "_anti_submit")).performClick();
        assertTrue(game.exited);
    }

    /**
     * Resolves a view id from its resource name in the screen's package; getIdentifier returns 0
     * when no such id exists.
     */
    private static int id(BSGameAntiIndulegnceActivity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }
}
