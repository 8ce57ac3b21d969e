package com.obratix.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.SdkUtils;
import com.obratix.stubs.GameServer;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskLauncherTest {
    private GameServer server;
    private Context context;

    // Keeps what the task handed to the listener.
    public static class Result extends TaskCallBackListener {
        public Bundle success;
        public Bundle failed;
        public boolean finished;

        public Result(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            success = bundle;
        }

        @Override
        public void onFailed(Bundle bundle) {
            failed = bundle;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    // Starts the SDK against the stand-in: the host setting is the saved config obratix-config.ini,
    // which SdkApi2 loads when SdkBootstrap.initSdk creates it.
    public static Activity startSdk(GameServer server) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkApiConfig.instance = null;
        JSONObject config = new JSONObject();
        for (String key : new String[]{"http_list", "config_login_http", "config_pay_http", "config_reg_http_list",
                "config_gameinfoc"}) {
            config.put(key, server.baseUrl());
        }
        try (FileOutputStream out = activity.openFileOutput("obratix-config.ini", Context.MODE_PRIVATE)) {
            out.write(config.toString().getBytes("UTF-8"));
        }
        SdkSettings.appId = GameServer.APP_ID;
        SdkSettings.appSecret = GameServer.APP_KEY;
        SdkUtils.setAppContext(activity);
        SdkBootstrap.initSdk(activity);
        return activity;
    }

    // AsyncTask results arrive on the main looper.
    public static Result await(Result result) throws InterruptedException {
        for (int i = 0; i < 300 && !result.finished; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.finished);
        return result;
    }

    public static Result loginWithCaptcha(Context context, String username, String password) throws InterruptedException {
        Result result = new Result(context);
        SdkBootstrap.activityHelper.loginWithCaptcha(username, password, "0", "", null, result);
        return await(result);
    }

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        context = startSdk(server).getApplicationContext();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkApiConfig.instance = null;
    }

    @Test
    public void loginWithCaptchaGivesTheAuthForTheRightPasswordAndTheServersCodeForAWrongOne() throws Exception {
        String uid = server.addAccount("alice", "secret-1");

        Result ok = loginWithCaptcha(context, "alice", "secret-1");
        assertNull(ok.failed);
        ObraTixAuth auth = ok.success.getParcelable("auth");
        assertEquals(uid, auth.mMid);
        assertNotNull(auth.mAccessKey);

        Result wrong = loginWithCaptcha(context, "alice", "secret-2");
        assertNull(wrong.success);
        assertEquals(ObraTixExceptionCode.E_PASSWORD_ERROR, wrong.failed.getInt("e_code"));
    }

    @Test
    public void registerWithPhoneGivesTheNewAccountsUid() throws Exception {
        String phone = "13800000001";
        Result sms = new Result(context);
        SdkBootstrap.activityHelper.bindSms(phone, "", "86", "", sms);
        assertTrue(await(sms).success.getBoolean("result"));

        Result register = new Result(context);
        SdkBootstrap.activityHelper.registerWithPhone(phone, "86", "nick", server.smsCode(phone), "secret-3", register);
        String uid = await(register).success.getString("request");

        ObraTixAuth auth = loginWithCaptcha(context, phone, "secret-3").success.getParcelable("auth");
        assertEquals(auth.mMid, uid);
    }
}
