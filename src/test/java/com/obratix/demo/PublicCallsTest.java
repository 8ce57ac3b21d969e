/*
 * Calls ObraTix's public API as a game would, then checks the callbacks, the saved state and the
 * requests the GameServer recorded. Tests start the game on demand through sdk(). logIn saves a
 * logged-in user straight into UserCache, skipping the login screens, and call reads one listener
 * answer. The exit tests coordinate with the SDK's ExitThread through the lock it shares with the
 * exit screen, and the licence tests run a full password login through LicenseAgreementActivity.
 */
package com.obratix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.activity.ExitActivity;
import com.obratix.android.activity.LicenseAgreementActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.api.UserAuthRefresher;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.ResourceHelper.IdRes;
import com.obratix.stubs.GameServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// ObraTix's other public calls, from the game's side, against the game server's stand-in.
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private GameServer server;
    private GameActivity game;
    /**
     * Uid of the account loginThroughLicence creates, compared with the uid in the login answer.
     */
    private String frankUid;

    @Before
    public void setUp() throws Exception {
        // Only the server starts here; the game starts in sdk(), so a test can change the server
        // first, as loginThroughLicence does with requireAgreement.
        server = GameServer.start(0);
    }

    @After
    public void tearDown() throws Exception {
        SdkHost.forgetLogin();
        server.stop();
    }

    private ObraTix sdk() throws Exception {
        game = SdkHost.startGame(server);
        return ObraTix.getInstance();
    }

    /**
     * Saves a logged-in user without any login request. realname becomes realname_verified, and 1
     * makes isRealNameAuth answer "true". The token is one the server never issued.
     */
    private UserParcelable logIn(int realname) {
        UserParcelable user = new UserParcelable();
        user.uid_long = Long.parseLong(server.addAccount("erin", "secret-3"));
        user.username = "erin";
        user.nickname = "erin";
        user.access_token = "token-1";
        // One hour (3600 × 1000 ms) past SdkApiConfig.elapsedSinceServerTime(), so the saved login
        // counts as current.
        user.expire_in = SdkApiConfig.elapsedSinceServerTime() + 3600 * 1000L;
        user.realname_verified = realname;
        new UserCache(game).saveUser(user);
        return user;
    }

    /**
     * Waits for either answer but returns only the Bundle, which is null after an error, so
     * callers reading it expect success.
     */
    private static Bundle call(java.util.function.Consumer<CallbackListener> job) throws Exception {
        Result r = new Result();
        job.accept(r);
        SdkHost.waitFor(() -> r.bundle != null || r.error != null);
        return r.bundle;
    }

    // the game's exit thread, once it waits for the exit screen's answer
    private static Thread exitThreadWaiting() throws Exception {
        // Threads are matched by the ExitThread class name and kept only once WAITING, that is,
        // blocked until the exit screen answers.
        Thread[] found = new Thread[1];
        SdkHost.waitFor(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().equals("com.obratix.android.ExitThread") && t.getState() == Thread.State.WAITING) {
                    found[0] = t;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private boolean exit(boolean confirm) throws Exception {
        boolean[] exited = {false};
        // onExit sets the flag only when the player confirms.
        sdk().exit(() -> exited[0] = true);
        ActivityController<ExitActivity> screen = SdkHost.launch(ExitActivity.class);
        Thread thread = exitThreadWaiting();
        // The lock is looked up by the CallingPid extra of the exit screen's Intent, with 0 when
        // the extra is missing.
        Integer lock = SdkActivityHelper.pidLocks.get(screen.get().getIntent().getIntExtra("CallingPid", 0));
        synchronized (lock) { // the game's thread reads the answer after the screen is gone: onDestroy must keep it
            screen.get().findViewById(confirm ? IdRes.idGameoutComfirm : IdRes.idGameoutCancel).performClick();
            screen.pause().stop().destroy();
        }
        // Join waits at most 5 s; a thread still alive after that means the exit hung.
        thread.join(5000);
        assertFalse(thread.isAlive());
        return exited[0];
    }

    @Test
    public void exitConfirmCallsOnExit() throws Exception {
        assertTrue(exit(true));
    }

    @Test
    public void exitCancelDoesNotCallOnExit() throws Exception {
        assertFalse(exit(false));
    }

    @Test
    public void logoutEndsTheLoginAndStopsTheTokenRefresher() throws Exception {
        ObraTix sdk = sdk();
        // Started with the saved user, so logout has a running refresher to stop.
        UserAuthRefresher refresher = new UserAuthRefresher(game, logIn(0));
        refresher.start();
        // logout answers result 1 and clears the refresher's running flag.
        assertEquals(1, call(sdk::logout).getInt("result"));
        assertFalse(refresher.running);
        refresher.interrupt(); // ends its 60 s wait
        // isLogin reports the string "false", not a boolean.
        assertEquals("false", call(sdk::isLogin).getString("logined"));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsTheUserOutAndCallsOnAccountInvalid() throws Exception {
        boolean[] invalid = {false};
        ObraTix sdk = sdk();
        sdk.setAccountListener(() -> invalid[0] = true);
        UserAuthRefresher refresher = new UserAuthRefresher(game, logIn(0)); // "token-1": the server never gave it
        refresher.start();
        refresher.interrupt(); // ends the first 60 s wait at once
        // The refresh fails because the server never issued token-1, which logs the user out and
        // calls the account listener.
        SdkHost.waitFor(() -> invalid[0]);
        assertEquals("false", call(sdk::isLogin).getString("logined"));
        // The refresher then ends instead of waiting again.
        refresher.join(5000);
        assertFalse(refresher.isAlive());
    }

    @Test
    public void isLoginGetUserInfoAndIsRealNameAuthReadTheSavedAccount() throws Exception {
        ObraTix sdk = sdk();
        // With no user saved yet, isLogin answers "false".
        assertEquals("false", call(sdk::isLogin).getString("logined"));
        UserParcelable user = logIn(1);
        assertEquals("true", call(sdk::isLogin).getString("logined"));
        Bundle info = call(sdk::getUserInfo);
        assertEquals(String.valueOf(user.uid_long), info.getString("uid"));
        assertEquals("token-1", info.getString("access_token"));
        assertEquals("true", call(sdk::isRealNameAuth).getString("isRealNameAuth"));
    }

    @Test
    public void notifyZoneSendsTheZoneAndLetsPayStart() throws Exception {
        ObraTix sdk = sdk();
        logIn(0);
        sdk.notifyZone("7", "zone seven", "hero", "42");
        // The zone is sent asynchronously, so the test waits for the server to record it.
        SdkHost.waitFor(() -> !server.received("/api/client/notify.zone").isEmpty());
        assertEquals("7", server.received("/api/client/notify.zone").get(0).get("zone_id"));
        // zoneId is the value pay checks before it goes on.
        assertEquals("7", SdkSettings.zoneId);
    }

    @Test
    public void createRoleIsSentOncePerInstall() throws Exception {
        ObraTix sdk = sdk();
        logIn(0);
        sdk.createRole("hero", "42");
        // The first send leaves the file collectApi_create_role behind; the second createRole
        // finds it and sends nothing.
        SdkHost.waitFor(() -> game.getFileStreamPath("collectApi_create_role").exists());
        sdk.createRole("hero", "42");
        // A fixed pause, because no event marks a request that never comes.
        Thread.sleep(500);
        assertEquals(1, server.received("/api/client/createrole").size());
    }

    @Test
    public void reportLogSendsTheGamesMapToTheAnalyticsHost() throws Exception {
        Map<String, String> log = new HashMap<>();
        log.put("level", "12");
        ObraTix sdk = sdk();
        // the reporter keeps the SdkApiConfig of the first SDK this JVM started: point it at this test's server
        GameInfocReporter.apiConfig.gameInfocList = SdkApiConfig.getInstance().getGameInfocHosts();
        sdk.reportLog("level_up", log);
        SdkHost.waitForReport(server, "level_up");
        // The map's entries travel in the same report as actionname.
        assertTrue(server.received("/").stream()
                .anyMatch(p -> "level_up".equals(p.get("actionname")) && "12".equals(p.get("level"))));
    }

    @Test
    public void getFreeUrlGivesTheListenerTheUrl() throws Exception {
        sdk();
        // getFreeUrl is static and takes the Context; its answer carries the URL back as
        // target_url.
        Bundle b = call(l -> ObraTix.getFreeUrl(game, "http://video.example/a.mp4", "ext", "0", l));
        assertEquals("http://video.example/a.mp4", b.getString("target_url"));
        assertFalse(server.received("/api/getFreeUrl").isEmpty());
    }

    @Test
    public void theIdsHaveTheirValues() throws Exception {
        ObraTix sdk = sdk();
        assertFalse(ObraTix.getSdkDeviceId(game).isEmpty());
        // Both the channel id and the SDK type are "1" in this setup.
        assertEquals("1", ObraTix.getChannelId(game));
        assertEquals("1", ObraTix.getSdkType());
        assertFalse(sdk.sdkVersion().isEmpty());
    }

    // a password login on a game whose config asks for the licence; the user agrees or declines
    private Result loginThroughLicence(boolean agree) throws Exception {
        // requireAgreement must precede sdk(), which starts the game.
        server.requireAgreement();
        frankUid = server.addAccount("frank", "secret-4");
        Result result = new Result();
        sdk().login(result);
        // Login goes through the notice screen before the login form.
        SdkHost.launch(NoticeActivity.class);
        Login_RegActivity login = SdkHost.launch(Login_RegActivity.class).get();
        ((EditText) login.findViewById(IdRes.editUsernameLogin)).setText("frank");
        ((EditText) login.findViewById(IdRes.editPasswordLogin)).setText("secret-4");
        login.findViewById(IdRes.buttonLogin).performClick();
        // With the agreement required, the login click opens the licence screen instead of
        // finishing the login.
        LicenseAgreementActivity licence = SdkHost.launch(LicenseAgreementActivity.class).get();
        assertTrue(((TextView) licence.findViewById(IdRes.licenseContent)).getText().toString().contains("用户许可协议"));
        licence.findViewById(agree ? IdRes.licenseAgree : IdRes.licenseDisagree).performClick();
        // The licence screen's result code goes to the login screen with request code 9001 and no
        // data Intent.
        shadowOf(login).callOnActivityResult(9001, shadowOf(licence).getResultCode(), null);
        SdkHost.waitFor(() -> result.bundle != null || result.error != null);
        // the data SDK starts after the login: let its service connect within this test
        SdkHost.waitFor(() -> !server.received("/app/time/heartbeat").isEmpty()
                || !server.received("/app/v2/time/heartbeat").isEmpty() || result.error != null);
        return result;
    }

    @Test
    public void acceptingTheLicenceCompletesTheLogin() throws Exception {
        Result result = loginThroughLicence(true);
        assertEquals(frankUid, result.bundle.getString("uid"));
    }

    @Test
    public void decliningTheLicenceEndsTheLoginWith6002() throws Exception {
        // Declining ends the login with error 6002 and no Bundle.
        assertEquals(6002, loginThroughLicence(false).error.getErrorCode());
    }
}
