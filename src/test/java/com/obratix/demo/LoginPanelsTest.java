/*
 * Exercises the login screen's secondary panels. Each test prepares the server with answerNext, a
 * new account or a real-name requirement, then logs in through openLogin and waits for the panel's
 * layout to become visible. It fills in and submits the panel, then checks the uid in the login
 * callback and the fields the server recorded for the follow-up request.
 */
package com.obratix.demo;

import static com.obratix.demo.LoginScreensTest.click;
import static com.obratix.demo.LoginScreensTest.launch;
import static com.obratix.demo.LoginScreensTest.openLogin;
import static com.obratix.demo.LoginScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.obratix.android.activity.CaptchaJSBridge;
import com.obratix.android.activity.CaptchaWebActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.utils.ResourceHelper.IdRes;
import com.obratix.stubs.GameServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The login screen's other panels (web captcha, activation code, password recovery, real name), from ObraTix.login
// against the game server's stand-in.
@RunWith(RobolectricTestRunner.class)
public class LoginPanelsTest {
    private GameServer server;
    /**
     * The login callback shared by each test. JUnit creates a new test object for every test
     * method, so each test gets a fresh one.
     */
    private final Result result = new Result();

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        SdkHost.startGame(server);
    }

    @After
    public void tearDown() throws Exception {
        SdkHost.forgetLogin();
        server.stop();
    }

    /**
     * Only fills in the fields and submits. Callers then wait for whatever panel or result the
     * scripted answer leads to.
     */
    private Login_RegActivity loginAs(String username, String password) throws Exception {
        Login_RegActivity login = openLogin(result);
        type(login, IdRes.editUsernameLogin, username);
        type(login, IdRes.editPasswordLogin, password);
        click(login, IdRes.buttonLogin);
        return login;
    }

    private static void waitShown(Login_RegActivity a, int id) throws Exception {
        SdkHost.waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void webCaptchaResubmitsTheLogin() throws Exception {
        String uid = server.addAccount("player1", "secret123");
        // The first login answer asks for a captcha, and the captcha start answer has captcha_type
        // 1, which here leads to CaptchaWebActivity. The second login, sent after the captcha,
        // gets the server's normal answer.
        server.answerNext("login", "{\"code\":200000,\"message\":\"captcha needed\"}");
        server.answerNext("start_captcha", "{\"code\":0,\"captcha_type\":1,\"gt\":\"g1\",\"challenge\":\"c1\","
                + "\"gt_user_id\":\"u1\",\"gs\":\"1\"}");
        Login_RegActivity login = loginAs("player1", "secret123");
        CaptchaWebActivity captcha = launch(CaptchaWebActivity.class);
        // the captcha page calls the JS bridge once the user has passed it
        WebView web = captcha.findViewById(captcha.getResources()
                .getIdentifier("obratix_web_webview_captch", "id", captcha.getPackageName()));
        ((CaptchaJSBridge) shadowOf(web).getJavascriptInterface("BiliJsObject")).finishWithResult(
                "{\"status\":1,\"captcha_type\":1,\"challenge\":\"c1\",\"validate\":\"v1\",\"seccode\":\"s1\",\"userid\":\"u1\"}");
        // The captcha screen's result is passed back to the login screen by hand under the request
        // code WEBACFINISH. This makes the login screen resubmit the login with the validate
        // value.
        shadowOf(login).callOnActivityResult(CaptchaWebActivity.WEBACFINISH, shadowOf(captcha).getResultCode(),
                shadowOf(captcha).getResultIntent());
        SdkHost.waitFor(() -> result.bundle != null);
        assertEquals(uid, result.bundle.getString("uid"));
        // Index 1 is the resubmitted login, and index 0 is the one answered with the captcha
        // demand.
        assertEquals("v1", server.received("/api/client/login").get(1).get("validate"));
    }

    @Test
    public void activationCodeCompletesTheLogin() throws Exception {
        String uid = server.addAccount("player1", "secret123");
        long expires = System.currentTimeMillis() + 86400000L;
        // The 500001 answer carries a uid and a key that expire one day ahead, yet the login stops
        // at the activation panel. The code entered there is then sent to seal.bind.
        server.answerNext("login", "{\"code\":500001,\"uid\":\"" + uid + "\",\"access_key\":\"key1\",\"expires\":"
                + expires + "}");
        Login_RegActivity login = loginAs("player1", "secret123");
        waitShown(login, IdRes.activateLayout);
        type(login, IdRes.editActivate, "ACT12345");
        click(login, IdRes.buttonActivate);
        SdkHost.waitFor(() -> result.bundle != null);
        assertEquals(uid, result.bundle.getString("uid"));
        assertEquals("ACT12345", server.received("/api/client/seal.bind").get(0).get("activation"));
    }

    @Test
    public void passwordRecoveryBySmsCode() throws Exception {
        String phone = "13800138000";
        String uid = server.addAccount(phone, "oldpass123");
        Login_RegActivity login = openLogin(result);
        // no click on the login panel opens the recovery panel: the screen's own message 1002 does
        Field handler = Login_RegActivity.class.getDeclaredField("mainHandler");
        // mainHandler is private, so reflection is used to reach it. Renaming that field, or
        // changing what message 1002 does, breaks this test.
        handler.setAccessible(true);
        ((Handler) handler.get(login)).sendEmptyMessage(1002);
        waitShown(login, IdRes.resetPwdLayout);
        type(login, IdRes.editUsernameResetPwd, phone);
        click(login, IdRes.idResetPwdObtain);
        SdkHost.waitFor(() -> server.smsCode(phone) != null);
        type(login, IdRes.editCaptchaResetPwd, server.smsCode(phone));
        type(login, IdRes.editPasswordResetPwd, "newpass456");
        click(login, IdRes.determineResetPwd);
        // Waits for the SDK's toast after a successful reset. The new password is then proven by a
        // normal login on the same screen.
        SdkHost.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        type(login, IdRes.editUsernameLogin, phone);
        type(login, IdRes.editPasswordLogin, "newpass456");
        click(login, IdRes.buttonLogin);
        SdkHost.waitFor(() -> result.bundle != null);
        assertEquals(uid, result.bundle.getString("uid"));
    }

    @Test
    public void realNameFormAtLogin() throws Exception {
        // The real-name requirement is set before the game starts again, after setUp's earlier
        // start, so this start picks it up.
        server.requireRealName();
        SdkHost.startGame(server);
        String uid = server.addAccount("player1", "secret123");
        Login_RegActivity login = loginAs("player1", "secret123");
        waitShown(login, IdRes.authenticationLayout);
        type(login, IdRes.editAuthenticationName, "张三");
        type(login, IdRes.editAuthenticationIdNumber, "110101199003074514");
        click(login, IdRes.authenticationSubmit);
        waitShown(login, IdRes.authSuccessLayout);
        click(login, IdRes.authSuccessConfirm);
        SdkHost.waitFor(() -> result.bundle != null);
        assertEquals(uid, result.bundle.getString("uid"));
        // The ID number typed into the form is expected unchanged as id_card on the realname_auth
        // request.
        assertEquals("110101199003074514", server.received("/api/client/realname_auth").get(0).get("id_card"));
    }
}
