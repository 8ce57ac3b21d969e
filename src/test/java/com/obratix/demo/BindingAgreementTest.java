/*
 * Drives the login screen of a demo game started on a local GameServer through the web pages it
 * opens. A page's answer is simulated by calling finishWithJson on the JS bridge registered on the
 * page's WebView. The web screen's result code and intent are then passed to the login screen's
 * onActivityResult.
 */
package com.obratix.demo;

import static com.obratix.demo.LoginScreensTest.click;
import static com.obratix.demo.LoginScreensTest.launch;
import static com.obratix.demo.LoginScreensTest.openLogin;
import static com.obratix.demo.LoginScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.obratix.android.activity.JSBridge;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.ObraTixAgreementActivity;
import com.obratix.android.activity.WebActivity;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.utils.ResourceHelper.IdRes;
import com.obratix.android.utils.ResourceUtil;
import com.obratix.stubs.GameServer;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Secure binding with its bind page, the account-security page, and the user agreement and privacy pages.
@RunWith(RobolectricTestRunner.class)
public class BindingAgreementTest {
    private GameServer server;
    /**
     * Holder that the login flow fills; the binding test waits until its bundle is set.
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
     * Finds a page's WebView by the resource name obratix_web_webview in that activity.
     */
    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(ResourceUtil.getResourceId(a, "obratix_web_webview"));
    }

    // the page calls its JS bridge; the screen that opened it gets the page's result
    private static void pageAnswers(WebActivity web, Login_RegActivity login, String json) {
        ((JSBridge) shadowOf(webView(web)).getJavascriptInterface("BiliJsObject")).finishWithJson(json);
        // Passes the web screen's own result code and intent, so the login screen sees exactly
        // what the bridge call set.
        shadowOf(login).callOnActivityResult(Login_RegActivity.WEBACFINISH, shadowOf(web).getResultCode(),
                shadowOf(web).getResultIntent());
    }

    @Test
    public void secureBindingOpensTheBindPageThenTheLoginGoesOn() throws Exception {
        String uid = server.addAccount("player1", "secret123");
        Login_RegActivity login = openLogin(result);
        // "forgot password" opens the account-security page; its page sends the player back to the login panel
        click(login, IdRes.textviewLoginForgetPwd);
        WebActivity security = launch(WebActivity.class);
        // The page loaded must be the account-security URL from the shared config.
        assertEquals(SdkApiConfig.getInstance().getAccountSecurityUrl(), shadowOf(webView(security)).getLastLoadedUrl());
        pageAnswers(security, login, "{\"type\":\"0\"}");

        // Error code 500031 on the next login makes the login screen show the secure-binding panel
        // instead of finishing.
        server.answerNext("login", "{\"code\":500031,\"message\":\"bind a phone or mail\"}");
        type(login, IdRes.editUsernameLogin, "player1");
        type(login, IdRes.editPasswordLogin, "secret123");
        click(login, IdRes.buttonLogin);
        // The login reply is handled asynchronously, so the test polls until the panel becomes
        // visible.
        SdkHost.waitFor(() -> login.findViewById(IdRes.secureBindingLayout).getVisibility() == View.VISIBLE);
        // Choosing mail is what puts type=2 into the bind URL checked below.
        click(login, IdRes.bindingMail);
        WebActivity bind = launch(WebActivity.class);
        String url = shadowOf(webView(bind)).getLastLoadedUrl();
        // The bind URL carries type, the plain username and the password as query parameters, in
        // that order.
        String prefix = SdkApiConfig.getInstance().getAccountBindUrl() + "?type=2&username=player1&password=";
        assertTrue(url, url.startsWith(prefix));
        // the password goes RSA-encrypted and URL-encoded
        String password = url.substring(prefix.length());
        String encrypted = URLDecoder.decode(password, "UTF-8");
        assertFalse(encrypted.contains("secret123"));
        // Re-encoding the decoded value must give the same text, which shows the password was
        // URL-encoded exactly once.
        assertEquals(URLEncoder.encode(encrypted, "UTF-8"), password);

        // Type 2 with status 1 reports a finished binding, after which the login goes on to a
        // result.
        pageAnswers(bind, login, "{\"type\":\"2\",\"status\":\"1\"}");
        SdkHost.waitFor(() -> result.bundle != null);
        assertEquals(uid, result.bundle.getString("uid"));
        // Two login requests reach the server: the refused first one and the one after binding.
        assertEquals(2, server.received("/api/client/login").size());
    }

    @Test
    public void agreementLinksOpenTheUserAgreementAndPrivacyPages() throws Exception {
        Login_RegActivity login = openLogin(result);
        // Both agreement links sit inside the register form's agreement checkbox layout.
        View agree = login.findViewById(IdRes.idCheckboxAgreeLayoutRegisterSubmit);
        // Each link opens its own agreement screen, whose WebView must load the matching URL from
        // the shared config.
        agree.findViewById(IdRes.idButtonAgreementCustom).performClick();
        ObraTixAgreementActivity service = launch(ObraTixAgreementActivity.class);
        assertEquals(SdkApiConfig.getInstance().getUserAgreementUrl(),
                shadowOf((WebView) service.findViewById(IdRes.agreementWebView)).getLastLoadedUrl());
        agree.findViewById(IdRes.idButtonAgreementPrivacy).performClick();
        ObraTixAgreementActivity privacy = launch(ObraTixAgreementActivity.class);
        assertEquals(SdkApiConfig.getInstance().getPrivacyPolicyUrl(),
                shadowOf((WebView) privacy.findViewById(IdRes.agreementWebView)).getLastLoadedUrl());
    }
}
