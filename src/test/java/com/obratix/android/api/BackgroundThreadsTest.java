package com.obratix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.model.PaypalOrderInfo;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.task.TaskLauncherTest;
import com.obratix.android.utils.SecurePreferences;
import com.obratix.stubs.GameServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundThreadsTest {
    private static final String PAYPAL_VERIFY = "/api/client/paypal_verify";

    private GameServer server;
    private Activity activity;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        activity = TaskLauncherTest.startSdk(server);
        context = activity.getApplicationContext();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkApiConfig.instance = null;
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsTheUserOutAndCallsOnAccountInvalid() throws Exception {
        ObraTix.initialize(false, activity, GameServer.MERCHANT_ID, GameServer.APP_ID, GameServer.SERVER_ID,
                GameServer.APP_KEY, new InitCallbackListener() {
                    public void onSuccess() {
                    }

                    public void onFailed() {
                    }
                }, new ExitCallbackListener() {
                    public void onExit() {
                    }
                });
        final boolean[] invalid = {false};
        ObraTix.getInstance().setAccountListener(() -> invalid[0] = true);
        String uid = server.addAccount("carol", "secret-1");
        UserParcelable user = new UserParcelable();
        user.uid_long = Long.parseLong(uid);
        user.username = "carol";
        user.access_token = "revoked-token";
        user.expire_in = SdkApiConfig.elapsedSinceServerTime() + 3600 * 1000L;
        new UserCache(context).saveUser(user);
        assertTrue(SdkBootstrap.utils.checkIsLogined(context));

        UserAuthRefresher refresher = new UserAuthRefresher(context, user);
        refresher.start();
        refresher.interrupt(); // ends the first 60 s wait at once
        waitUntil(() -> invalid[0]);

        assertFalse(SdkBootstrap.utils.checkIsLogined(context));
        refresher.join(5000);
        assertFalse(refresher.isAlive());
    }

    @Test
    public void aPaypalOrderTheServerReportsPendingIsQueuedAndCheckedAgainUntilFinal() throws Exception {
        String uid = server.addAccount("dave", "secret-2");
        ObraTixAuth auth = TaskLauncherTest.loginWithCaptcha(context, "dave", "secret-2").success.getParcelable("auth");
        String token = auth.mAccessKey;
        String orderNo = SdkBootstrap.authApi.createOrder(context, token, uid, uid, "dave", "role", "T-1", "100", "10",
                "item", "desc", "", "", "", null)[1];
        PaypalOrderInfo order = new PaypalOrderInfo(orderNo, "PAYID-1");
        order.setHost("127.0.0.1:" + server.port());
        PaypalVerifyQueue queue = new PaypalVerifyQueue(context);
        final SecurePreferences stored = new SecurePreferences(context, "obratix_paypal_order", SdkSettings.deviceId, false);

        // unpaid: each of the queue's 5 checks answers pending; the order stays queued, saved for the next start
        queue.savePendingOrder(order);
        waitUntil(() -> server.received(PAYPAL_VERIFY).size() >= 5);
        assertEquals(orderNo, server.received(PAYPAL_VERIFY).get(4).get("recharge_order_no"));
        assertNotNull(stored.getValue("paypal_verify"));

        // paid: the queue of the next start checks it again, gets the final answer and drops it
        server.markPaid(orderNo);
        new PaypalVerifyQueue(context).resumeAll();
        waitUntil(() -> stored.getValue("paypal_verify") == null);
        assertNull(stored.getValue("paypal_verify"));
    }
}
