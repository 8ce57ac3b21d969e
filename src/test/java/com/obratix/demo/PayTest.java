/*
 * Tests ObraTix.pay end to end under Robolectric. startPay logs in and enters a zone when none is
 * set, then calls pay on a new thread. The test then builds each activity the SDK starts, in order
 * PrePayActivity, PaymentActivity and, per method, WXPayEntryActivity or WebActivity, by taking
 * the started Intent with next. The order number is read from the cashier WebView's loaded URL,
 * and the server either marks that order paid or leaves it unpaid. A link taken from the cashier
 * page is handed to the WebView client as a tap would, and the listener writes each callback into
 * result, which awaitResult polls; most tests pay twice in a row to check both the paid and the
 * unpaid outcome.
 */
package com.obratix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obratix.android.ObraTix;
import com.obratix.android.activity.JSBridge;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.PrePayActivity;
import com.obratix.android.activity.WebActivity;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.ResourceUtil;
import com.obratix.android.wxapi.WXPayEntryActivity;
import com.obratix.stubs.GameServer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// ObraTix.pay from the game to its OrderCallbackListener, the player choosing on the stand-in's cashier page.
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Created in setUp and stopped in tearDown.
     */
    GameServer server;
    private GameActivity game;
    /**
     * The payer's uid as a long, used both for pay and for the saved user.
     */
    private long uid;
    /**
     * The latest callback as text, such as "onSuccess T-1 <order>"; startPay clears it before each
     * pay so awaitResult waits for the new answer.
     */
    private String result;
    private PaymentActivity payment;
    /**
     * Kept so the next openCashier can destroy the previous cashier before another pay starts.
     */
    private ActivityController<PaymentActivity> paymentScreen;
    /**
     * Parsed from the cashier URL in openCashier, and new for each order.
     */
    private String orderNo;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        game = SdkHost.startGame(server);
        // startPay tests this to decide whether to log in and notify a zone first, and
        // payBeforeNotifyZoneGives8001 needs it empty.
        SdkSettings.zoneId = ""; // a fresh game: no zone entered yet
        // addAccount returns the uid as a string.
        uid = Long.parseLong(server.addAccount("payer", "secret-1"));
    }

    @After
    public void tearDown() throws Exception {
        SdkHost.forgetLogin();
        // The paid answers of PayTask and WXAPIFactory are set back to false so a later test does
        // not see the value this one set.
        PayTask.answerPaid(false);
        WXAPIFactory.answerPaid(false);
        server.stop();
    }

    @Test
    public void payBeforeNotifyZoneGives8001() throws Exception {
        // Called on the test thread with no login or zone; the listener has already answered when
        // pay returns, so result is checked with no wait.
        ObraTix.getInstance().pay(uid, "payer", "role", "1", 600, 60, "T-1", "gem", "desc", "", "", "sign", listener());
        assertEquals("onError T-1 8001", result);
    }

    @Test
    public void alipayPaidGivesTheOrderNumberAndCancelledGivesFailed1000() throws Exception {
        PayTask.answerPaid(true); // Alipay says paid, and tells the game server
        openCashier();
        // Marking paid must follow openCashier, because the order number exists only once the
        // cashier page has loaded.
        server.markPaid(orderNo);
        choose("http://quickpay_alipay/");
        // onSuccess carries the game's trade number T-1 and the server's order number.
        assertEquals("onSuccess T-1 " + orderNo, awaitResult());

        // Second round in the same test: PayTask now answers unpaid and the new order is never
        // marked paid.
        PayTask.answerPaid(false);
        openCashier();
        choose("http://quickpay_alipay/");
        assertEquals("onFailed T-1 1000 支付宝交易失败", awaitResult());
    }

    @Test
    public void weChatPaidGivesTheOrderNumberAndCancelledGivesFailed1000() throws Exception {
        WXAPIFactory.answerPaid(true);
        openCashier();
        server.markPaid(orderNo);
        choose("http://quickpay_wechat/");
        // The SDK starts WXPayEntryActivity after the choice, and this activity must be built
        // before the listener gets its answer.
        weChatAnswers();
        assertEquals("onSuccess T-1 " + orderNo, awaitResult());

        WXAPIFactory.answerPaid(false);
        openCashier();
        choose("http://quickpay_wechat/");
        weChatAnswers();
        assertEquals("onFailed T-1 1000 微信支付失败", awaitResult());
    }

    @Test
    public void h5PaidGivesTheOrderNumberAndUnpaidGivesFailed1000() throws Exception {
        openCashier();
        server.markPaid(orderNo); // paid on the H5 page
        // For this link the outcome follows the server's paid state alone: paid gives onSuccess,
        // unpaid gives onFailed with the message unpaid.
        choose("http://bilipaymentresult/");
        assertEquals("onSuccess T-1 " + orderNo, awaitResult());

        openCashier();
        choose("http://bilipaymentresult/");
        assertEquals("onFailed T-1 1000 unpaid", awaitResult());
    }

    @Test
    public void payPalPaidGivesTheOrderNumberAndCancelledGivesFailed1000() throws Exception {
        openCashier();
        server.markPaid(orderNo);
        choose("http://quickpay_paypal/");
        // Type 0 with a payment id finishes the page; payPalPageClosed then returns that result to
        // the cashier.
        payPalPage().finishWithJson("{\"type\":\"0\",\"payment_id\":\"PAYID-" + orderNo + "\"}");
        payPalPageClosed();
        assertEquals("onSuccess T-1 " + orderNo, awaitResult());

        openCashier();
        choose("http://quickpay_paypal/");
        // Going back with empty JSON is the cancel path, which ends in onFailed with code 1000.
        payPalPage().goBackNativeWithJson("");
        payPalPageClosed();
        assertEquals("onFailed T-1 1000 用户取消交易", awaitResult());
    }

    @Test
    public void aMinorOverThePayLimitSeesTheLimitScreen() throws Exception {
        // Puts a pay limit on this uid, carrying the message the limit screen is expected to show.
        server.limitPay(String.valueOf(uid), "已达到本月支付上限");
        // the reporter keeps the SdkApiConfig of the first SDK this JVM started: point it at this test's server
        GameInfocReporter.apiConfig.gameInfocList = SdkApiConfig.getInstance().getGameInfocHosts();
        // With the limit in place, PrePayActivity shows the limit layout instead of moving on to
        // the cashier.
        startPay();
        ActivityController<PrePayActivity> prePayScreen =
                Robolectric.buildActivity(PrePayActivity.class, next(PrePayActivity.class)).setup();
        PrePayActivity prePay = prePayScreen.get();
        View limit = prePay.findViewById(ResourceHelper.IdRes.unpermittedMinorLayout);
        // Uses this class's waitFor, which also advances the main looper so delayed steps can run.
        waitFor(() -> limit.getVisibility() == View.VISIBLE);
        // This TextView is found by resource name through ResourceUtil, not by an IdRes constant.
        TextView text = prePay.findViewById(ResourceUtil.getResourceId(prePay, "obratix_tv_unpermitted"));
        assertEquals("已达到本月支付上限", text.getText().toString());

        // Confirming the limit screen ends the pay as a cancel.
        limit.findViewById(ResourceHelper.IdRes.btnTipUnpermittedMinorConfirm).performClick();
        assertEquals("onFailed T-1 1000 用户取消交易", awaitResult());
        // the screen reported its cancel once, with the limit's code; its destruction reports nothing more
        prePayScreen.pause().stop().destroy();
        ObraTix.getInstance().reportLog("after_pay", new HashMap<>()); // goes out after any report queued before it
        SdkHost.waitForReport(server, "after_pay");
        // Of all reports the server received, only pay reports with res 1 are kept, and exactly
        // one with code 500027 must remain.
        assertEquals(List.of("500027"), server.received("/").stream()
                .filter(r -> "pay".equals(r.get("actionname")) && "1".equals(r.get("res"))).map(r -> r.get("code")).collect(Collectors.toList()));
    }

    // --- the game and the player

    private OrderCallbackListener listener() {
        // Each callback overwrites result, so only the latest answer is seen.
        return new OrderCallbackListener() {
            public void onSuccess(String outTradeNo, String bsTradeNo) {
                result = "onSuccess " + outTradeNo + " " + bsTradeNo;
            }

            public void onFailed(String outTradeNo, ObraTixError error) {
                result = "onFailed " + outTradeNo + " " + error.getErrorCode() + " " + error.getErrorMessage();
            }

            public void onError(String outTradeNo, ObraTixError error) {
                result = "onError " + outTradeNo + " " + error.getErrorCode();
            }
        };
    }

    // logged in, in a zone, then ObraTix.pay from a game thread
    void startPay() throws Exception {
        // Only the first call in a test logs in and notifies a zone; a second pay in the same test
        // finds zoneId set and goes straight to pay.
        if (TextUtils.isEmpty(SdkSettings.zoneId)) {
            // loginWithCaptcha returns an ObraTixAuth, and its access key is saved as the user's
            // token.
            ObraTixAuth auth = SdkHost.loginWithCaptcha(game, "payer", "secret-1");
            UserParcelable user = new UserParcelable();
            user.uid_long = uid;
            user.username = "payer";
            user.access_token = auth.mAccessKey;
            // Expiry is one hour (3600 × 1000 ms) past SdkApiConfig.elapsedSinceServerTime(), so
            // the saved login stays valid for the test.
            user.expire_in = SdkApiConfig.elapsedSinceServerTime() + 3600 * 1000L;
            // The user is saved before notifyZone, so the zone is set for a logged-in user.
            new UserCache(game).saveUser(user);
            ObraTix.getInstance().notifyZone("1", "zone 1", "role-1", "role");
            // zoneId is set asynchronously after notifyZone, and until then pay answers onError
            // 8001.
            waitFor(() -> !TextUtils.isEmpty(SdkSettings.zoneId));
        }
        result = null;
        // Running pay off the test thread leaves the test thread free to build the screens pay
        // starts and to advance the looper.
        new Thread(() -> ObraTix.getInstance().pay(uid, "payer", "role", "1", 600, 60, "T-1", "gem", "desc", "",
                "", "sign", listener())).start();
    }

    // through the pre-pay check to the cashier page the new order loads
    private void openCashier() throws Exception {
        if (paymentScreen != null) {
            paymentScreen.pause().stop().destroy(); // the last cashier finished: the system destroys it
        }
        startPay();
        // The pre-pay screen is built only so that it starts the cashier; nothing on it is checked
        // here.
        Robolectric.buildActivity(PrePayActivity.class, next(PrePayActivity.class)).setup();
        paymentScreen = Robolectric.buildActivity(PaymentActivity.class, next(PaymentActivity.class)).setup();
        payment = paymentScreen.get();
        WebView webView = payment.findViewById(ResourceHelper.IdRes.webView);
        // The order is created on the server before the page loads, so the loaded URL is awaited.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // For example, a URL ending "?order_no=A12&x=1" yields A12; findFirst().get() throws if
        // the parameter is missing.
        orderNo = Pattern.compile("order_no=([^&]+)").matcher(shadowOf(webView).getLastLoadedUrl()).results()
                .findFirst().get().group(1);
    }

    // the cashier page's link for this method, as the WebView hands it to the SDK
    private void choose(String prefix) throws Exception {
        WebView webView = payment.findViewById(ResourceHelper.IdRes.webView);
        String page;
        // Robolectric's WebView fetches nothing, so the page is downloaded over HTTP from the
        // server to find its links.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Pattern.quote makes the prefix's dots and slashes literal, and the group captures the
        // whole href that starts with the prefix.
        Matcher link = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        // On no match the failure message is the whole page, showing which links it did have.
        assertTrue(page, link.find());
        // Calling the client's shouldOverrideUrlLoading hands the link to the SDK's handler, as a
        // tap on the page would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
    }

    private void weChatAnswers() throws Exception {
        Robolectric.buildActivity(WXPayEntryActivity.class, next(WXPayEntryActivity.class)).setup();
    }

    private WebActivity payPalWeb;
    private Intent payPalIntent;

    /**
     * Builds the WebActivity the cashier started and returns the object it registered as
     * BiliJsObject, through which the test gives the page's answers.
     */
    private JSBridge payPalPage() throws Exception {
        // Kept so payPalPageClosed can return the result for this same request.
        payPalIntent = next(WebActivity.class);
        payPalWeb = Robolectric.buildActivity(WebActivity.class, payPalIntent).setup().get();
        WebView webView = payPalWeb.findViewById(ResourceUtil.getResourceId(payPalWeb, "obratix_web_webview"));
        return (JSBridge) shadowOf(webView).getJavascriptInterface("BiliJsObject");
    }

    /**
     * Hands the web activity's result code and Intent back to PaymentActivity, as happens when
     * that activity returns.
     */
    private void payPalPageClosed() {
        shadowOf(payment).receiveResult(payPalIntent, shadowOf(payPalWeb).getResultCode(),
                shadowOf(payPalWeb).getResultIntent());
    }

    private String awaitResult() throws Exception {
        waitFor(() -> result != null);
        return result;
    }

    /**
     * Takes the next Intent the application started and checks that it targets cls. The array
     * keeps the Intent across polls, because getNextStartedActivity consumes it and the final
     * done.call() in waitFor would otherwise find nothing.
     */
    static Intent next(Class<? extends Activity> cls) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    // like SdkHost.waitFor, and lets the clock run for the SDK's delayed steps
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds, each sleeping 25 ms and advancing the main looper by 100 ms, which
        // comes to about 10 s of real time and 40 s of looper time.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A condition that never held fails the test here.
        assertTrue(done.call());
    }
}
