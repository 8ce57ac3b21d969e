package com.obratix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obratix.android.model.SdkSettings;
import com.obratix.stubs.GameServer;

import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkApi2Test {
    private GameServer server;
    private Context context;

    @Before
    public void setUp() {
        server = GameServer.start(0);
        context = RuntimeEnvironment.getApplication();
        SdkSettings.appId = GameServer.APP_ID;
        SdkSettings.appSecret = GameServer.APP_KEY;
        SdkApiConfig.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        SdkApiConfig.instance = null;
    }

    // The setting: obratix-config.ini, written before the SDK starts, puts these hosts in front of every category.
    private SdkApi2 apiWithHosts(String hosts) throws Exception {
        JSONObject config = new JSONObject();
        for (String key : new String[]{"http_list", "https_list", "config_login_http", "config_pay_http",
                "config_reg_http_list", "config_gameinfoc"}) {
            config.put(key, hosts);
        }
        config.put("data", new JSONObject().put("free_flow_http_list", hosts));
        try (FileOutputStream out = context.openFileOutput("obratix-config.ini", Context.MODE_PRIVATE)) {
            out.write(config.toString().getBytes("UTF-8"));
        }
        return new SdkApi2(context);
    }

    @Test
    public void serverAcceptsTheQueryMapSignatureAndRefusesATamperedOne() throws Exception {
        SdkApi2 api = apiWithHosts(server.baseUrl());
        assertNotNull(api.getRsaAuth(context).mRsa.publicKey);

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
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        SdkApi2 api = apiWithHosts("http://127.0.0.1:" + deadPort + "," + server.baseUrl());

        assertEquals(uid, api.login(context, "bob", "secret-3", "0", "", null).mMid);
    }
}
