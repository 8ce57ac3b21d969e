/*
 * Drives the SDK's login and register screens as a player would, under Robolectric, against a
 * GameServer started on a free port for each test. Each test calls ObraTix.login or
 * ObraTix.register with the shared Result and launches the activities that call leads to:
 * NoticeActivity and then Login_RegActivity for login, Login_RegActivity alone for register. It
 * then fills EditTexts and clicks views by resource id, and waits until the Result, a toast or the
 * server's recorded requests show the outcome. setUp and tearDown give every test a fresh server,
 * a started game and a cleared login, so one test's account never reaches the next.
 */
package com.obratix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.utils.ResourceHelper.IdRes;
import com.obratix.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The login and register screens, driven from ObraTix.login / ObraTix.register against the game server's stand-in.
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Created anew in setUp and stopped in tearDown.
     */
    private GameServer server;
    /**
     * Filled by the SDK's callbacks after a click's server round trip, so tests poll its fields
     * with SdkHost.waitFor instead of reading them at once.
     */
    private final Result result = new Result();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so runs never clash on a fixed one.
        server = GameServer.start(0);
        // Every ObraTix call in these tests relies on the game having been started against this
        // server first.
        SdkHost.startGame(server);
    }

    @After
    public void tearDown() throws Exception {
        // The saved login is cleared before the server stops, so the next test begins logged out.
        SdkHost.forgetLogin();
        server.stop();
    }

    /**
     * Hands back the created activity from the controller that SdkHost.launch returns.
     */
    static <T extends Activity> T launch(Class<T> cls) throws Exception {
        return SdkHost.launch(cls).get();
    }

    /**
     * Login goes through the notice screen first, so NoticeActivity is launched before the login
     * form that the caller gets back.
     */
    static Login_RegActivity openLogin(Result result) throws Exception {
        ObraTix.getInstance().login(result);
        launch(NoticeActivity.class);
        return launch(Login_RegActivity.class);
    }

    /**
     * Sets the text directly, with no key events; a wrong id makes findViewById return null and
     * the cast call fail with NullPointerException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener on this thread; any request it starts finishes later,
     * which is why each click is followed by a wait.
     */
    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    @Test
    public void passwordLoginHandsTheAccountToTheGame() throws Exception {
        // addAccount returns the uid the server assigned, which the login answer must carry back.
        String uid = server.addAccount("player1", "secret123");
        // Captured before logging in so the last assertion can show that login replaces the
        // DataCollect instance.
        DataCollect dataBefore = DataCollect.getInstance();
        Login_RegActivity login = openLogin(result);
        type(login, IdRes.editUsernameLogin, "player1");
        type(login, IdRes.editPasswordLogin, "secret123");
        click(login, IdRes.buttonLogin);
        SdkHost.waitFor(() -> result.bundle != null);
        assertEquals(uid, result.bundle.getString("uid"));
        // Token, nickname, expiry and refresh token come from the server, so only their presence
        // is checked.
        assertTrue(!result.bundle.getString("access_token").isEmpty());
        assertTrue(!result.bundle.getString("nickname").isEmpty());
        assertTrue(!result.bundle.getString("expire_times").isEmpty());
        assertTrue(!result.bundle.getString("refresh_token").isEmpty());
        // assertNotSame compares identity: the DataCollect instance after login must be a
        // different object.
        assertNotSame(dataBefore, DataCollect.getInstance());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.addAccount("player1", "secret123");
        Login_RegActivity login = openLogin(result);
        type(login, IdRes.editUsernameLogin, "player1");
        type(login, IdRes.editPasswordLogin, "wrong-pass");
        click(login, IdRes.buttonLogin);
        // The request can be recorded before the toast appears, so both are awaited before the
        // toast text is read.
        SdkHost.waitFor(() -> !server.received("/api/client/login").isEmpty() && ShadowToast.getLatestToast() != null);
        // the SDK shows its own text for the server's error code 500002
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the screen open: the game gets neither a Bundle nor an error.
        assertNull(result.bundle);
        assertNull(result.error);
    }

    @Test
    public void emptyPasswordSendsNoRequest() throws Exception {
        server.addAccount("player1", "secret123");
        Login_RegActivity login = openLogin(result);
        type(login, IdRes.editUsernameLogin, "player1");
        type(login, IdRes.editPasswordLogin, "");
        click(login, IdRes.buttonLogin);
        // There is no event to wait for when nothing should happen, so a fixed pause gives a stray
        // request time to arrive before checking that none did.
        Thread.sleep(300);
        assertTrue(server.received("/api/client/login").isEmpty());
        assertNull(result.bundle);
    }

    /**
     * The checkbox is searched inside the given layout, because the phone and the user-name
     * register forms each hold a checkbox with this same id.
     */
    static void agree(Activity a, int layoutId) {
        ((CheckBox) a.findViewById(layoutId).findViewById(IdRes.idCheckboxAgreeCustom)).setChecked(true);
    }

    @Test
    public void registerByPhoneWithSmsCode() throws Exception {
        // Register opens Login_RegActivity directly, without the notice screen that login goes
        // through.
        ObraTix.getInstance().register(result);
        Login_RegActivity reg = launch(Login_RegActivity.class);
        type(reg, IdRes.editUsernameReg, "13800138000");
        agree(reg, IdRes.idCheckboxAgreeLayoutRegisterSubmit);
        // Next asks the server for an SMS code; the wait below needs both the code stored for this
        // number and the submit layout shown.
        click(reg, IdRes.idRegBtnNext);
        SdkHost.waitFor(() -> server.smsCode("13800138000") != null
                && reg.findViewById(IdRes.registerSubmitLayout).getVisibility() == View.VISIBLE);
        // The code is read back from the server, the same value the player would have received.
        type(reg, IdRes.editCaptcha, server.smsCode("13800138000"));
        type(reg, IdRes.editNicenameReg, "nick1");
        type(reg, IdRes.editPasswordReg, "secret123");
        click(reg, IdRes.submitReg);
        SdkHost.waitFor(() -> result.bundle != null);
        // The result string holds the server's raw JSON; the check looks for a result field equal
        // to "1" inside it.
        assertTrue(result.bundle.getString("result").contains("\"result\":\"1\""));
        // The first request recorded on the phone register path must carry the typed number as
        // tel.
        assertEquals("13800138000", server.received("/api/client/reg.tel").get(0).get("tel"));
    }

    @Test
    public void registerByUserName() throws Exception {
        ObraTix.getInstance().register(result);
        Login_RegActivity reg = launch(Login_RegActivity.class);
        // Switches the form from phone registration to user-name registration.
        click(reg, IdRes.idOtherReg);
        type(reg, IdRes.editUsernameRegUname, "newplayer");
        type(reg, IdRes.editPasswordRegUname, "secret123");
        agree(reg, IdRes.idCheckboxAgreeLayoutRegisterUname);
        click(reg, IdRes.submitRegUname);
        // After submit a point layout appears, and its confirm button must be clicked before the
        // game receives the result.
        SdkHost.waitFor(() -> reg.findViewById(IdRes.pointLayout).getVisibility() == View.VISIBLE);
        click(reg, IdRes.loginPointDetermine);
        SdkHost.waitFor(() -> result.bundle != null);
        assertTrue(result.bundle.getString("result").contains("\"result\":\"1\""));
        assertEquals("newplayer", server.received("/api/client/regV3").get(0).get("username"));
    }

    @Test
    public void noticeIsShownThenTheLoginScreen() throws Exception {
        // answerNext shapes only the next notice.list reply: a notice with open_login 1, so
        // dismissing it leads on to the login form.
        server.answerNext("notice.list", "{\"code\":0,\"open_login\":1,\"has_notice\":1,\"type\":1,\"content\":\"news\"}");
        ObraTix.getInstance().login(result);
        NoticeActivity notice = launch(NoticeActivity.class);
        SdkHost.waitFor(() -> notice.findViewById(IdRes.noticeLayout).getVisibility() == View.VISIBLE);
        // The shown notice text is the content field of that reply.
        assertEquals("news", ((TextView) notice.findViewById(IdRes.idNoticeContent)).getText().toString());
        click(notice, IdRes.idNoticeBtn);
        // The test ends once the login form can be launched after the notice button.
        launch(Login_RegActivity.class);
    }

    @Test
    public void loginClosedByTheServerEndsIn91001() throws Exception {
        // With open_login 0, dismissing the notice does not lead to the login form; the game
        // instead gets an error with code 91001.
        server.answerNext("notice.list", "{\"code\":0,\"open_login\":0,\"has_notice\":1,\"type\":1,\"content\":\"closed\"}");
        ObraTix.getInstance().login(result);
        NoticeActivity notice = launch(NoticeActivity.class);
        SdkHost.waitFor(() -> notice.findViewById(IdRes.noticeLayout).getVisibility() == View.VISIBLE);
        click(notice, IdRes.idNoticeBtn);
        SdkHost.waitFor(() -> result.error != null);
        assertEquals(91001, result.error.getErrorCode());
    }
}
