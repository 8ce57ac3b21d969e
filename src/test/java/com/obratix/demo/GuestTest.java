package com.obratix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.data.sdk.service.BaseService;
import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Issue 9: the guest screens (TouristActivity). The login screen's guest entry is not used here: the guest is
// signed in on the server and cached as the login screen does, then TouristActivity opens as SdkActivityHelper.openTourist
// opens it for the pid ObraTix.login waits on.
@RunWith(RobolectricTestRunner.class)
public class GuestTest {
    private static final String PHONE = "13800138000";
    private GameServer server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        // the data SDK's service answers bindService with its binder, as on a device
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaseService.class),
                Robolectric.setupService(BaseService.class).onBind(null));
        game = SdkHost.startGame(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guestLoginGivesTheGameTheGuestsUidAndToken() throws Exception {
        TouristUserParceable guest = cacheGuest();
        Bundle result = enterAsGuest(openTourist());
        assertEquals(String.valueOf(guest.uid_long), result.getString("uid"));
        assertEquals(guest.access_token, result.getString("access_token"));
    }

    @Test
    public void guestUpgradesToAPhoneAccountWithTheSmsCode() throws Exception {
        cacheGuest();
        TouristActivity tourist = openTourist();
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
        Intent login = nextStarted();
        assertEquals("tourist_bind", login.getStringExtra("intent"));
        assertEquals(PHONE, login.getStringExtra("username"));
        ObraTixAuth account = SdkBootstrap.authApi.login(game, PHONE, login.getStringExtra("password"), "", "", null);
        assertTrue(!account.mMid.isEmpty());
    }

    @Test
    public void anEmptySmsCodeSendsNoBindRequest() throws Exception {
        cacheGuest();
        TouristActivity tourist = openTourist();
        requestSmsCode(tourist);
        type(tourist, "obratix_edit_password_bind", "secret123");
        ((CheckBox) view(tourist, "obratix_id_checkboxAgree_custom")).setChecked(true);
        click(tourist, "obratix_Submit_bind");
        settle();
        assertTrue(server.received("/api/client/bind.account").isEmpty());
    }

    @Test
    public void theServersLimitEndsInTheGamesExit() throws Exception {
        TouristUserParceable guest = cacheGuest();
        enterAsGuest(openTourist());
        server.restrict(String.valueOf(guest.uid_long), "游客体验时间已到");
        Intent limit = nextStarted();
        assertEquals("touristLimit", limit.getStringExtra("intent"));
        TouristActivity tourist = Robolectric.buildActivity(TouristActivity.class, limit).setup().get();
        click(tourist, "bagamesdk_tourist_limit_close");
        assertTrue(game.exited);
    }

    // --- helpers

    // the guest signed in on the server and cached, as the login screen's guest entry leaves it
    private TouristUserParceable cacheGuest() throws Exception {
        ObraTixAuth auth = SdkBootstrap.authApi.requestLogin(game, "");
        TouristUserParceable guest = new TouristUserParceable();
        guest.uid_long = Long.parseLong(auth.mMid);
        guest.access_token = auth.mAccessKey;
        guest.is_login = true;
        new TouristLoginCache(game).saveTouristUser(guest);
        return guest;
    }

    private Bundle[] loginResult = new Bundle[1];

    // ObraTix.login waits on its pid; the guest welcome opens for that pid
    private TouristActivity openTourist() throws Exception {
        ObraTix.getInstance().login(new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                loginResult[0] = bundle;
            }

            @Override
            public void onFailed(ObraTixError error) {
                loginResult[0] = new Bundle();
            }

            @Override
            public void onError(ObraTixError error) {
                loginResult[0] = new Bundle();
            }
        });
        int pid = nextStarted().getIntExtra("CallingPid", 0);
        new SdkActivityHelper(game).openTourist(pid);
        return Robolectric.buildActivity(TouristActivity.class, nextStarted()).setup().get();
    }

    private Bundle enterAsGuest(TouristActivity tourist) throws Exception {
        click(tourist, "obratix_id_tourist_enter");
        SdkHost.waitFor(() -> loginResult[0] != null);
        // the logged-in guest's heartbeat runs (the data SDK is bound within this test)
        SdkHost.waitFor(() -> !server.received("/app/v2/time/heartbeat").isEmpty()
                || !server.received("/app/time/heartbeat").isEmpty());
        return loginResult[0];
    }

    private void requestSmsCode(TouristActivity tourist) throws Exception {
        click(tourist, "obratix_id_tourist_wel_up");
        type(tourist, "obratix_edit_username_bind", PHONE);
        click(tourist, "obratix_id_bind_obtain");
        SdkHost.waitFor(() -> server.smsCode(PHONE) != null);
        settle(); // the code-sent message shows the upgrade form again, emptied
    }

    private static void settle() throws Exception {
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() throws Exception {
        SdkHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static android.view.View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private static void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
