package com.obratix.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.data.sdk.service.BaseService;
import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.CollectApiManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.dc.DataCollect;
import com.obratix.stubs.GameServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Test helper: a fresh SDK in the example host, and waiting while the main looper runs.
public final class SdkHost {
    private static BaseService dataService;

    private SdkHost() {
    }

    /**
     * Resets the SDK's static singletons by reflection, so every test gets a fresh SDK bound to
     * its own server.
     */
    public static GameActivity startGame(GameServer server) throws Exception {
        Field instance = ObraTix.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Cleared so the new SDK builds its config again from this test's server.
        SdkApiConfig.instance = null;
        forgetLogin();
        // a completed login binds the data SDK's service: Robolectric binds no real service, hand it the binder
        if (dataService != null) {
            // Closes the previous test's service before a new one is set up.
            dataService.onDestroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        dataService = Robolectric.setupService(BaseService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaseService.class),
                dataService.onBind(null));
        // CollectApiManager keeps the first application's context for the process: give it this test's
        Field appContext = CollectApiManager.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("server", server.baseUrl());
        // setup() runs create, start and resume, so the game's initialize runs here; the wait
        // covers its asynchronous answer.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        waitFor(() -> game.initResult != null);
        return game;
    }

    // a login of an earlier test must not bind its data SDK report into this one: the report's answer may reach the
    // main looper after that test, even while the next one sets up, so each test's @After calls this too
    public static void forgetLogin() throws Exception {
        Field dataCollect = DataCollect.class.getDeclaredField("instance");
        dataCollect.setAccessible(true);
        dataCollect.set(null, null);
    }

    // the SDK's login task, as the login screen starts it: the auth the server answers
    public static ObraTixAuth loginWithCaptcha(Context context, String username, String password) throws Exception {
        Bundle[] success = new Bundle[1];
        SdkBootstrap.taskLauncher.loginWithCaptcha(username, password, "0", "", null, new TaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                success[0] = bundle;
            }
        });
        waitFor(() -> success[0] != null);
        // Null if the success bundle holds no "auth".
        return success[0].getParcelable("auth");
    }

    // the analytics reports go out one at a time, after those still queued: wait until this one reached the server
    static void waitForReport(GameServer server, String actionname) throws InterruptedException {
        // At most 240 × 250 ms, that is 60 s. It never fails by itself, so the caller must assert.
        for (int i = 0; i < 240 && server.received("/").stream().noneMatch(p -> actionname.equals(p.get("actionname"))); i++) {
            Thread.sleep(250);
        }
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 400 × 25 ms, that is 10 s plus looper time. Idling the main looper runs what
        // background threads posted to it.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout fails the test here.
        assertTrue(done.call());
    }

    // the host's part: launch the next activity of this class that the SDK started
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes the intent, so started activities of other classes
            // are dropped while waiting.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(cls, next[0]).setup();
    }
}
