package com.obratix.demo;

import static com.obratix.demo.LoginScreensTest.agree;
import static com.obratix.demo.LoginScreensTest.click;
import static com.obratix.demo.LoginScreensTest.launch;
import static com.obratix.demo.LoginScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obratix.android.ObraTix;
import com.obratix.android.activity.CaptchaJSBridge;
import com.obratix.android.activity.CaptchaWebActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.PrePayActivity;
import com.obratix.android.activity.RegisterActivity;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.ResourceHelper.IdRes;
import com.obratix.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The captchas the server asks for: the web risk captcha on pay, the image captcha on sending an SMS code and on
// the user-name register; from ObraTix against the game server's stand-in.
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {
    /**
     * Reuses PayTest's setup and server, so the pay steps here run as they do in PayTest.
     */
    private final PayTest pay = new PayTest();
    private GameServer server;
    private final Result result = new Result();

    @Before
    public void setUp() throws Exception {
        pay.setUp();
        server = pay.server;
    }

    @After
    public void tearDown() throws Exception {
        pay.tearDown();
    }

    @Test
    public void payWebCaptchaCreatesTheOrderWithTheAnswer() throws Exception {
        // Code 200000 on the order asks for a captcha; the queued start_captcha answer supplies
        // its parameters.
        server.answerNext("add.pay.order", "{\"code\":200000,\"message\":\"captcha needed\"}");
        server.answerNext("start_captcha", "{\"code\":0,\"captcha_type\":1,\"gt\":\"g1\",\"challenge\":\"c1\","
                + "\"gt_user_id\":\"u1\",\"gs\":\"1\"}");
        pay.startPay();
        // Screens are not created automatically; each is built from the next intent the SDK
        // started.
        Robolectric.buildActivity(PrePayActivity.class, PayTest.next(PrePayActivity.class)).setup();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                PayTest.next(PaymentActivity.class)).setup().get();
        CaptchaWebActivity captcha = launch(CaptchaWebActivity.class);
        // The captcha WebView id is looked up by name.
        WebView web = captcha.findViewById(captcha.getResources()
                .getIdentifier("obratix_web_webview_captch", "id", captcha.getPackageName()));
        ((CaptchaJSBridge) shadowOf(web).getJavascriptInterface("BiliJsObject")).finishWithResult(
                "{\"status\":1,\"captcha_type\":1,\"challenge\":\"c1\",\"validate\":\"v1\",\"seccode\":\"s1\",\"userid\":\"u1\"}");
        // Hands the captcha screen's result to the payment screen, which then sends the order
        // again.
        shadowOf(payment).callOnActivityResult(CaptchaWebActivity.WEBACFINISH, shadowOf(captcha).getResultCode(),
                shadowOf(captcha).getResultIntent());
        WebView cashier = payment.findViewById(IdRes.webView);
        PayTest.waitFor(() -> shadowOf(cashier).getLastLoadedUrl() != null);
        assertTrue(shadowOf(cashier).getLastLoadedUrl().contains("order_no="));
        // Index 1 is the second order request, the one sent after the captcha; the first was
        // refused.
        assertEquals("v1", server.received("/api/client/add.pay.order").get(1).get("validate"));
    }

    // the image captcha panel shows the server's image; typing it submits the step again
    private static void passImageCaptcha(Login_RegActivity reg) throws Exception {
        // Waits until the image itself has loaded, not only until the panel is shown.
        SdkHost.waitFor(() -> reg.findViewById(IdRes.captchaLayout).getVisibility() == View.VISIBLE
                && ((ImageView) reg.findViewById(IdRes.captchaImg)).getDrawable() instanceof BitmapDrawable);
        // Typed in lower case; the assertions after each use expect the server to receive "AB12".
        type(reg, IdRes.captchaEdit, "ab12");
        click(reg, IdRes.captchaLogin);
    }

    @Test
    public void smsImageCaptchaResendsTheCode() throws Exception {
        // A queued answer covers only the next such request, so the send after the captcha goes
        // through.
        server.answerNext("account.sms.sendCaptcha", "{\"code\":-105,\"message\":\"captcha needed\"}");
        ObraTix.getInstance().register(result);
        Login_RegActivity reg = launch(Login_RegActivity.class);
        type(reg, IdRes.editUsernameReg, "13800138000");
        agree(reg, IdRes.idCheckboxAgreeLayoutRegisterSubmit);
        click(reg, IdRes.idRegBtnNext);
        passImageCaptcha(reg);
        // Both must hold: the stub sent a code, and the screen moved on to the register form.
        SdkHost.waitFor(() -> server.smsCode("13800138000") != null
                && reg.findViewById(IdRes.registerSubmitLayout).getVisibility() == View.VISIBLE);
        assertEquals("AB12", server.received("/api/client/account.sms.sendCaptcha").get(1).get("captcha"));
    }

    @Test
    public void registerImageCaptchaResubmitsTheRegister() throws Exception {
        server.answerNext("regV3", "{\"code\":-105,\"message\":\"captcha needed\"}");
        ObraTix.getInstance().register(result);
        Login_RegActivity reg = launch(Login_RegActivity.class);
        click(reg, IdRes.idOtherReg);
        type(reg, IdRes.editUsernameRegUname, "newplayer");
        type(reg, IdRes.editPasswordRegUname, "secret123");
        agree(reg, IdRes.idCheckboxAgreeLayoutRegisterUname);
        click(reg, IdRes.submitRegUname);
        passImageCaptcha(reg);
        SdkHost.waitFor(() -> reg.findViewById(IdRes.pointLayout).getVisibility() == View.VISIBLE);
        // Confirming the success panel is what delivers the register result to the listener.
        click(reg, IdRes.loginPointDetermine);
        SdkHost.waitFor(() -> result.bundle != null);
        assertTrue(result.bundle.getString("result").contains("\"result\":\"1\""));
        assertEquals("AB12", server.received("/api/client/regV3").get(1).get("captcha"));
    }

    // the phone register screen, opened with the extras the SDK gives its screens: the image captcha asked for before
    // the SMS code; a try the server refuses lets go of the screen, the next sends the code and shows the register form
    @Test
    public void registerScreenImageCaptchaSendsTheCode() throws Exception {
        server.answerNext("account.sms.sendCaptcha", "{\"code\":-105,\"message\":\"captcha needed\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("intent", "register").putExtra("appId", SdkSettings.appId)
                .putExtra("channel", SdkSettings.distributor).putExtra("serverId", SdkSettings.serverId)
                .putExtra("merchantId", SdkSettings.merchantId).putExtra("key", SdkSettings.deviceId)
                .putExtra("appKey", SdkSettings.appSecret);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(reg, IdRes.editUsernameReg, "13800138000");
        click(reg, IdRes.idRegBtnNext);
        SdkHost.waitFor(() -> reg.findViewById(IdRes.captchaLayout).getVisibility() == View.VISIBLE);
        // A second refusal is queued so the first typed answer fails.
        server.answerNext("account.sms.sendCaptcha", "{\"code\":-105,\"message\":\"captcha needed\"}");
        type(reg, IdRes.editCaptcha, "zz99");
        click(reg, IdRes.captchaLogin);
        // After the refused try the request count is two and the progress dialog is gone.
        SdkHost.waitFor(() -> server.received("/api/client/account.sms.sendCaptcha").size() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        type(reg, IdRes.editCaptcha, "ab12");
        click(reg, IdRes.captchaLogin);
        SdkHost.waitFor(() -> reg.findViewById(IdRes.registerSubmitLayout).getVisibility() == View.VISIBLE);
        // Index 2 is the third request, the one after two refusals.
        assertEquals("AB12", server.received("/api/client/account.sms.sendCaptcha").get(2).get("captcha"));
    }
}
