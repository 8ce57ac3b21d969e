/*
 * Drives the guest flows through the SDK's own screens. Each test starts a server and the host
 * game, steps through the notice, login and guest screens by finding view ids by name and clicking
 * them, and then checks the SDK callbacks and the requests the server recorded. Robolectric
 * records the Activities the SDK starts without running them, so the helpers take the next started
 * Intent and build that Activity by hand. tearDown clears the cached login so a guest created in
 * one test is not the returning guest of the next.
 */
package com.obratix.demo;

import static com.obratix.demo.LoginScreensTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.PrePayActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The guest screens (TouristActivity), from ObraTix.login choosing the guest entry on the login screen,
// and the guest's pay gate from ObraTix.pay.
@RunWith(RobolectricTestRunner.class)
public class GuestTest {
    /**
     * The phone number used both for the SMS code request and for the bind. The server's SMS code
     * is looked up under this number.
     */
    private static final String PHONE = "13800138000";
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
    public void guestLoginGivesTheGameTheGuestsUidAndToken() throws Exception {
        Bundle result = enterAsGuest();
        // the token is the server's for that uid
        assertEquals(result.getString("uid"), SdkBootstrap.authApi.getMyInfo(game, result.getString("access_token")).mMid);
    }

    @Test
    public void guestUpgradesToAPhoneAccountWithTheSmsCode() throws Exception {
        TouristActivity tourist = openTourist();
        // requestSmsCode leaves the upgrade form emptied, so the code, the password and the
        // consent checkbox are filled only after it returns.
        requestSmsCode(tourist);
        type(tourist, "obratix_edit_captcha_bind", server.smsCode(PHONE));
        type(tourist, "obratix_edit_password_bind", "secret123");
        ((CheckBox) view(tourist, "obratix_id_checkboxAgree_custom")).setChecked(true);
        click(tourist, "obratix_Submit_bind");
        // the server's config asks an upgraded guest for the real name first
        SdkHost.waitFor(() -> view(tourist, "obratix_touristAuthLayout").isShown());
        type(tourist, "obratix_edit_authentication_name", "张三");
        type(tourist, "obratix_edit_authentication_id_number", "110101199003074514");
        click(tourist, "obratix_authentication_submit");
        SdkHost.waitFor(() -> view(tourist, "auth_successLayout").isShown());
        click(tourist, "bagamesdk_auth_success_comfirm");
        // The SDK passes the new credentials back to the login screen in this Intent. Logging in
        // with its password through the auth API shows that the bind made a real account.
        Intent login = nextStarted();
        assertEquals("tourist_bind", login.getStringExtra("intent"));
        assertEquals(PHONE, login.getStringExtra("username"));
        ObraTixAuth account = SdkBootstrap.authApi.login(game, PHONE, login.getStringExtra("password"), "", "", null);
        assertTrue(!account.mMid.isEmpty());
    }

    @Test
    public void anEmptySmsCodeSendsNoBindRequest() throws Exception {
        TouristActivity tourist = openTourist();
        // The code field is left blank on purpose. settle gives any background request time to
        // reach the server before the test asserts that none did.
        requestSmsCode(tourist);
        type(tourist, "obratix_edit_password_bind", "secret123");
        ((CheckBox) view(tourist, "obratix_id_checkboxAgree_custom")).setChecked(true);
        click(tourist, "obratix_Submit_bind");
        settle();
        assertTrue(server.received("/api/client/bind.account").isEmpty());
    }

    @Test
    public void theServersLimitEndsInTheGamesExit() throws Exception {
        Bundle guest = enterAsGuest();
        // the logged-in guest's heartbeat runs (the data SDK is bound within this test)
        SdkHost.waitFor(() -> !server.received("/app/v2/time/heartbeat").isEmpty()
                || !server.received("/app/time/heartbeat").isEmpty());
        // After the server restricts this uid, the SDK starts the guest screen with intent
        // touristLimit. Closing that screen must reach the game's exit callback.
        server.restrict(guest.getString("uid"), "游客体验时间已到");
        Intent limit = nextStarted();
        assertEquals("touristLimit", limit.getStringExtra("intent"));
        // The started Intent is built into a TouristActivity by hand so that its close button can
        // be clicked.
        TouristActivity tourist = Robolectric.buildActivity(TouristActivity.class, limit).setup().get();
        click(tourist, "bagamesdk_tourist_limit_close");
        assertTrue(game.exited);
    }

    @Test
    public void aGuestsPayOpensTheUpgradeScreenAndDoesNotPay() throws Exception {
        // The login bundle carries uid as a string, but pay takes a long.
        long uid = Long.parseLong(enterAsGuest().getString("uid"));
        startPay(uid);
        // add.pay.order answers -15: a guest may not recharge
        Intent gate = PayTest.next(TouristActivity.class);
        assertEquals("touristpay", gate.getStringExtra("intent"));
        TouristActivity tourist = Robolectric.buildActivity(TouristActivity.class, gate).setup().get();
        assertTrue(view(tourist, "obratix_touristPayLayout").isShown());
        // No order callback has fired and no further screen has been started, so the guest stops
        // at the upgrade prompt.
        assertNull(payResult);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    // "authpay" takes the uid from the account's cache (TouristActivity.submitRealName): an account, not a guest
    @Test
    public void theRealNameGateResumesThePay() throws Exception {
        long uid = Long.parseLong(server.addAccount("payer", "secret123"));
        Result result = new Result();
        ObraTix.getInstance().login(result);
        launch(NoticeActivity.class);
        Activity login = launch(Login_RegActivity.class);
        type(login, "obratix_edit_username_login", "payer");
        type(login, "obratix_edit_password_login", "secret123");
        click(login, "obratix_buttonLogin");
        SdkHost.waitFor(() -> result.bundle != null);
        // Only the next add.pay.order answer is the real-name code. The order sent again after the
        // form gets the server's normal answer.
        server.answerNext("add.pay.order", "{\"code\":200003,\"message\":\"real name needed\"}");
        startPay(uid);
        Intent gate = PayTest.next(TouristActivity.class);
        assertEquals("authpay", gate.getStringExtra("intent"));
        TouristActivity tourist = Robolectric.buildActivity(TouristActivity.class, gate).setup().get();
        type(tourist, "obratix_edit_authentication_name", "张三");
        type(tourist, "obratix_edit_authentication_id_number", "110101199003074514");
        click(tourist, "obratix_authentication_submit");
        // once the real name is accepted the same order goes to the cashier again, now accepted
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, PayTest.next(PaymentActivity.class))
                .setup().get();
        // The cashier loads in the payment WebView, and its last loaded URL shows that the order
        // went through. No order callback has fired yet.
        WebView webView = payment.findViewById(ResourceHelper.IdRes.webView);
        PayTest.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/cashier?order_no="));
        assertNull(payResult);
    }

    // --- helpers

    // ObraTix.login, the guest entry on the login screen
    private Bundle enterAsGuest() throws Exception {
        // The login callback is collected in a Result. The notice and login screens the SDK starts
        // are built in turn before the guest entry is clicked.
        Result result = new Result();
        ObraTix.getInstance().login(result);
        launch(NoticeActivity.class);
        Activity login = launch(Login_RegActivity.class);
        click(login, "obratix_textview_login_toursitLogin");
        SdkHost.waitFor(() -> result.bundle != null);
        return result.bundle;
    }

    // a returning guest: ObraTix.login signs the cached guest in and opens the guest welcome
    private TouristActivity openTourist() throws Exception {
        enterAsGuest();
        // The first call creates and caches the guest. This second login, whose Result is not
        // read, reaches the guest welcome screen.
        ObraTix.getInstance().login(new Result());
        launch(NoticeActivity.class);
        launch(Login_RegActivity.class);
        return launch(TouristActivity.class);
    }

    /**
     * Written by the pay thread's callback and read on the test thread, hence volatile. A null
     * value means no callback has fired yet.
     */
    private volatile String payResult;

    // in a zone, then ObraTix.pay from a game thread, through the pre-pay check to the order request
    private void startPay(long uid) throws Exception {
        // Pay needs a zone. The test waits until SdkSettings.zoneId is set before calling pay.
        ObraTix.getInstance().notifyZone("1", "zone 1", "role-1", "role");
        PayTest.waitFor(() -> !TextUtils.isEmpty(SdkSettings.zoneId));
        // pay is called from a separate thread. This leaves the test thread free to build the
        // PrePay screen and then the Payment screen, in the order the call starts them.
        new Thread(() -> ObraTix.getInstance().pay(uid, "guest", "role", "1", 600, 60, "T-1", "gem", "desc", "",
                "", "sign", new OrderCallbackListener() {
                    public void onSuccess(String outTradeNo, String bsTradeNo) {
                        payResult = "onSuccess";
                    }

                    public void onFailed(String outTradeNo, ObraTixError error) {
                        payResult = "onFailed " + error.getErrorCode();
                    }

                    public void onError(String outTradeNo, ObraTixError error) {
                        payResult = "onError " + error.getErrorCode();
                    }
                })).start();
        Robolectric.buildActivity(PrePayActivity.class, PayTest.next(PrePayActivity.class)).setup();
        Robolectric.buildActivity(PaymentActivity.class, PayTest.next(PaymentActivity.class)).setup();
    }

    private void requestSmsCode(TouristActivity tourist) throws Exception {
        click(tourist, "obratix_id_tourist_wel_up");
        type(tourist, "obratix_edit_username_bind", PHONE);
        click(tourist, "obratix_id_bind_obtain");
        // The code is read back from the server's record, and later steps type it in from there.
        SdkHost.waitFor(() -> server.smsCode(PHONE) != null);
        settle(); // the code-sent message shows the upgrade form again, emptied
    }

    private static void settle() throws Exception {
        // A fixed 300 ms sleep lets background requests finish. Idling the main looper afterwards
        // runs whatever they posted to it.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() throws Exception {
        // Waits for a started Intent and then removes it from the queue, so the next call sees the
        // one after it.
        SdkHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static android.view.View view(Activity activity, String id) {
        // Resolves the id by name at run time from the app's resources. If no id has that name,
        // getIdentifier gives 0.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idling the main looper after the click runs any work the click posted before the test
        // checks the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
