/*
 * Runs the SDK's API client against a local GameServer, with host lists supplied through
 * obratix-config.ini in app storage. Each test starts a fresh server and sets the app id and
 * secret to the server's. It also clears the cached SdkApiConfig singleton, and tearDown stops the
 * server and clears the singleton again. The tests cover signature checking, failover across hosts
 * and the error when no host answers. They also cover reading a partial config, parcelling an auth
 * object, and the speed check that reorders DNS records.
 */
package com.obratix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.obratix.android.api.checknetspeed.NetSpeedChecker;
import com.obratix.android.model.SdkSettings;
import com.obratix.demo.SdkHost;
import com.obratix.stubs.GameServer;
import com.qiniu.android.dns.Record;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkApiClientTest {
    private GameServer server;
    private Context context;

    @Before
    public void setUp() {
        server = GameServer.start(0);
        context = RuntimeEnvironment.getApplication();
        SdkSettings.appId = GameServer.APP_ID;
        SdkSettings.appSecret = GameServer.APP_KEY;
        // Setting the singleton to null means a config left by an earlier test is not reused here.
        SdkApiConfig.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        SdkApiConfig.instance = null;
    }

    // The setting: obratix-config.ini, written before the SDK starts, puts these hosts in front of every category.
    private SdkApiClient apiWithHosts(String hosts) throws Exception {
        // Every host-list key, plus free_flow_http_list nested under data, gets the same
        // comma-separated string. Whichever category a call uses therefore sees the same hosts in
        // the same order.
        JSONObject config = new JSONObject();
        for (String key : new String[]{"http_list", "https_list", "config_login_http", "config_pay_http",
                "config_reg_http_list", "config_gameinfoc"}) {
            config.put(key, hosts);
        }
        config.put("data", new JSONObject().put("free_flow_http_list", hosts));
        try (FileOutputStream out = context.openFileOutput("obratix-config.ini", Context.MODE_PRIVATE)) {
            out.write(config.toString().getBytes("UTF-8"));
        }
        return new SdkApiClient(context);
    }

    @Test
    public void serverAcceptsTheQueryMapSignatureAndRefusesATamperedOne() throws Exception {
        SdkApiClient api = apiWithHosts(server.baseUrl());
        // A correct signature yields an RSA public key from the server.
        assertNotNull(api.getRsaAuth(context).mRsa.publicKey);

        // Appending one character to the secret makes the client sign with a key the server does
        // not have, and the server's refusal must surface as E_API_SIGN_INVALID.
        SdkSettings.appSecret = GameServer.APP_KEY + "0";
        try {
            api.getRsaAuth(context);
            fail();
        } catch (ObraTixExceptionCode e) {
            assertEquals(ObraTixExceptionCode.E_API_SIGN_INVALID, e.mCode);
        }
    }

    @Test
    public void aDeadFirstHostFailsOverToTheNextOneOfItsCategory() throws Exception {
        String uid = server.addAccount("bob", "secret-3");
        // The first host is a port just released by deadPort, so connecting to it fails and the
        // login must be served by the second host.
        SdkApiClient api = apiWithHosts("http://127.0.0.1:" + deadPort() + "," + server.baseUrl());

        // The returned mMid must equal the uid the server assigned when the account was added.
        assertEquals(uid, api.login(context, "bob", "secret-3", "0", "", null).mMid);
    }

    /**
     * Binds a server socket to a free port, reads the port number and closes the socket on return.
     * Connections to that port are then expected to be refused.
     */
    private static int deadPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void aHostThatAnswersTheProbeWithAnErrorIsPassedOverForTheNextOne() throws Exception {
        String uid = server.addAccount("carol", "secret-4");
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // no routes: 404
        other.start();
        try {
            // The order is dead port, then the 404 server, then GameServer. The client must pass
            // over both a refused connection and a host that answers with an error.
            SdkApiClient api = apiWithHosts("http://127.0.0.1:" + deadPort() + ",http://127.0.0.1:"
                    + other.getAddress().getPort() + "," + server.baseUrl());
            assertEquals(uid, api.login(context, "carol", "secret-4", "0", "", null).mMid);
        } finally {
            // Stops the extra server even when the assertion fails; delay 0 stops it at once.
            other.stop(0);
        }
    }

    @Test
    public void noHostAnsweringIsReportedAsANetworkError() throws Exception {
        // With a single dead host there is nothing to fail over to.
        SdkApiClient api = apiWithHosts("http://127.0.0.1:" + deadPort());
        try {
            api.sendVerifyCode(context, "13800000000", "", "86", "");
            fail();
        } catch (ObraTixExceptionCode e) {
            assertEquals("请检查网络", e.getErrorMessage());
        }
    }

    @Test
    public void aConfigWithoutTheLimitListIsStillRead() throws Exception {
        SdkApiClient api = apiWithHosts(server.baseUrl());
        // The queued config reply has a switch section and a captcha section but no limit list;
        // fetchConfig must still apply both.
        server.answerNext("config", new JSONObject().put("code", 0)
                .put("switch", new JSONObject().put("config_login_switch_times", 2))
                .put("captcha", new JSONObject().put("captcha_url", "http://captcha.example/")).toString());
        api.fetchConfig(context);
        assertEquals(2, SdkApiConfig.getInstance().getConfigLoginSwitchTimes());
        assertEquals("http://captcha.example/", SdkApiConfig.captchaUrl);
    }

    @Test
    public void anAuthPassedInAParcelKeepsItsRealNameState() {
        ObraTixAuth auth = new ObraTixAuth();
        auth.realname_verified = 1;
        Parcel parcel = Parcel.obtain();
        auth.writeToParcel(parcel, 0);
        // Rewinding is needed; without it createFromParcel would start reading from the end of the
        // written data.
        parcel.setDataPosition(0);
        assertEquals(1, ((ObraTixAuth) ObraTixAuth.CREATOR.createFromParcel(parcel)).realname_verified);
    }

    @Test
    public void theSpeedCheckTimesEveryAddressAndPutsAnUnreachableOneLast() throws Exception {
        // Two DNS records for the same domain, one at a dead port and one at GameServer's port.
        Record dead = new Record();
        dead.value = "127.0.0.1:" + deadPort();
        Record live = new Record();
        live.value = "127.0.0.1:" + server.port();
        Record[] records = {dead, live};
        HashMap<String, Record[]> domains = new HashMap<>();
        domains.put("api.example", records);
        Message[] result = new Message[1];
        // The handler runs on the main looper and copies the message, because the original is
        // recycled after handleMessage returns.
        NetSpeedChecker.getInstance().checkSpeed(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = Message.obtain(msg);
            }
        }, domains, "api.example");
        // Polls until the handler has stored a message, meaning the check has finished.
        SdkHost.waitFor(() -> result[0] != null);
        // checkSpeed reorders the array in place, putting the reachable record first. It gives the
        // unreachable record 999999999 as its request time.
        assertSame(live, records[0]);
        assertEquals(999999999L, dead.requestime);
    }
}
