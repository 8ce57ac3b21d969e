/*
 * Tests the login flows that need a remembered or prepared account, using the screen helpers from
 * LoginScreensTest. Most tests first log in once by password so the account sits in the SDK's
 * caches. They then change that cache or queue a scripted server answer with answerNext, and call
 * ObraTix.login again through openLogin, collecting the callback in the shared result field.
 * Screens the SDK starts are built with launch, and their results are passed back to the login
 * screen by hand.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.activity.WelcomeActivity;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UsernameCache;
import com.obratix.android.utils.ResourceHelper.DrawableRes;
import com.obratix.android.utils.ResourceHelper.IdRes;
import com.obratix.android.widget.UserAutoViewAdapter;
import com.obratix.stubs.GameServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

// The login jobs around a known account: auto-login, the account list, the coupon notice, the paid-download
// check and the one-click login, each from ObraTix.login against the game server's stand-in.
@RunWith(RobolectricTestRunner.class)
public class LoginAccountsTest {
    private GameServer server;
    private GameActivity game;
    /**
     * The callback of the login under test. passwordLogin uses its own Result so that its first
     * login does not fill this one.
     */
    private final Result result = new Result();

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

    /**
     * Leaves the account and its token in the SDK's caches for the login that follows.
     */
    private void passwordLogin(String user, String password) throws Exception {
        Result first = new Result();
        Login_RegActivity login = openLogin(first);
        type(login, IdRes.editUsernameLogin, user);
        type(login, IdRes.editPasswordLogin, password);
        click(login, IdRes.buttonLogin);
        SdkHost.waitFor(() -> first.bundle != null);
    }

    @Test
    public void rememberedAccountLogsInWithARefreshedToken() throws Exception {
        String uid = server.addAccount("player1", "secret123");
        passwordLogin("player1", "secret123");
        // the remembered token has run out: the next login renews it through the server
        UserCache cache = new UserCache(game);
        UserParcelable user = cache.getUser();
        user.expire_in = 0;
        // The change must be saved back with saveUser, because the next login reads the cache and
        // not this object.
        cache.saveUser(user);
        autoLoginThroughTheWelcome();
        assertEquals(uid, result.bundle.getString("uid"));
        assertFalse(server.received("/api/client/session.renewal").isEmpty());
    }

    @Test
    public void rememberedAccountWithAValidTokenLogsInAgainAtOnce() throws Exception {
        String uid = server.addAccount("player1", "secret123");
        passwordLogin("player1", "secret123");
        WelcomeActivity welcome = autoLoginThroughTheWelcome();
        assertEquals(uid, result.bundle.getString("uid"));
        // No session.renewal request was made, which shows the cached token was used as it was.
        assertTrue(server.received("/api/client/session.renewal").isEmpty());
        // the account has no avatar URL: the welcome shows the default head
        ImageView avatar = welcome.findViewById(IdRes.idWelcomeAvatar);
        SdkHost.waitFor(() -> avatar.getDrawable() != null);
        assertEquals(DrawableRes.defaultHead, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    private WelcomeActivity autoLoginThroughTheWelcome() throws Exception {
        Login_RegActivity login = openLogin(result);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // Three seconds of main-looper time run the welcome's self-closing delay. Its result is
        // then passed to the login screen by hand, because Robolectric does not deliver it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the welcome closes itself
        assertTrue(welcome.isFinishing());
        shadowOf(login).receiveResult(welcome.getIntent(), shadowOf(welcome).getResultCode(), null);
        // The wait also ends on an error, so a failed login stops it and the assertions that
        // follow report the failure.
        SdkHost.waitFor(() -> result.bundle != null || result.error != null);
        return welcome;
    }

    @Test
    public void accountListFillsTheRememberedPasswordAndDeletes() throws Exception {
        String uid = server.addAccount("player1", "secret123");
        passwordLogin("player1", "secret123");
        Result out = new Result();
        // Logs out and waits for the callback, so the next login starts from the login panel.
        ObraTix.getInstance().logout(out);
        SdkHost.waitFor(() -> out.bundle != null);
        Login_RegActivity login = openLogin(result);
        // Both fields are cleared so that the password checked later can only have come from the
        // account list.
        type(login, IdRes.editUsernameLogin, "");
        type(login, IdRes.editPasswordLogin, "");
        click(login, IdRes.switchImg);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = popup.findViewById(IdRes.idUsernameList);
        UserAutoViewAdapter accounts = (UserAutoViewAdapter) list.getAdapter();
        assertEquals("player1", accounts.getItem(0));
        // Picking the first row fills in the remembered password. Deleting that row then empties
        // the username cache, yet the filled-in fields still log in.
        list.performItemClick(null, 0, 0);
        assertEquals("secret123", ((EditText) login.findViewById(IdRes.editPasswordLogin)).getText().toString());
        accounts.getView(0, null, list).findViewById(IdRes.idItemUseraotuDel).performClick();
        assertTrue(new UsernameCache(game).getUnamePwdMap().mUNamepwdMap.isEmpty());
        click(login, IdRes.buttonLogin);
        SdkHost.waitFor(() -> result.bundle != null);
        assertEquals(uid, result.bundle.getString("uid"));
    }

    // a returning guest: the first login makes the guest, the second signs it in again and asks for a coupon
    private Login_RegActivity guestsCouponNotice() throws Exception {
        // first collects the login that creates the guest. Only the second login, into result,
        // should meet the coupon answer queued between the two.
        Result first = new Result();
        click(openLogin(first), IdRes.textviewLoginTouristLogin);
        SdkHost.waitFor(() -> first.bundle != null);
        // answerNext scripts only the next book.game.coupon answer, so the coupon layout appears
        // only for the login that follows.
        server.answerNext("book.game.coupon", "{\"code\":0,\"has_coupon\":1,\"coupon_no\":\"C1\",\"title\":\"Gift\","
                + "\"item_name\":\"gems x\",\"item_desc\":\"d\",\"coupon_status\":0,\"used_begin_time\":\"a\","
                + "\"used_end_time\":\"b\"}");
        Login_RegActivity login = openLogin(result);
        SdkHost.waitFor(() -> login.findViewById(IdRes.couponLayout).isShown());
        return login;
    }

    @Test
    public void backOnAGuestsCouponNoticeGoesOnToTheGuestsWelcome() throws Exception {
        // Backing out of the notice skips the coupon but still leads to the guest welcome, whose
        // enter button finishes the login.
        guestsCouponNotice().onBackPressed();
        click(launch(TouristActivity.class), IdRes.idTouristEnter);
        SdkHost.waitFor(() -> result.bundle != null);
        assertTrue(!result.bundle.getString("uid").isEmpty());
    }

    @Test
    public void couponNoticeIsShownAndItsConfirmCompletesTheLogin() throws Exception {
        Login_RegActivity login = guestsCouponNotice();
        assertEquals("Gift", ((TextView) login.findViewById(IdRes.textviewCouponTitle)).getText().toString());
        click(login, IdRes.buttonCoupon);
        TouristActivity welcome = launch(TouristActivity.class);
        // The confirm sends the coupon number from the scripted answer, C1, to
        // receive.game.coupon.
        assertEquals("C1", server.received("/api/client/receive.game.coupon").get(0).get("coupon_no"));
        click(welcome, IdRes.idTouristEnter);
        SdkHost.waitFor(() -> result.bundle != null);
        assertTrue(!result.bundle.getString("uid").isEmpty());
    }

    @Test
    public void paidDownloadCheckEndsBlockedAccountInTheGamesExit() throws Exception {
        String uid = server.addAccount("player1", "secret123");
        // the server's login answer: this account has not bought the paid download
        server.answerNext("login", "{\"code\":0,\"uid\":\"" + uid + "\",\"access_key\":\"k1\",\"expires\":"
                + (System.currentTimeMillis() + 86400000L) + ",\"h5_paid_download\":0,\"h5_paid_download_sign\":\"s\"}");
        Login_RegActivity login = openLogin(result);
        // no one-click app installed: the normal login panel
        assertEquals(View.GONE, login.findViewById(IdRes.oneClickLoginLayout).getVisibility());
        type(login, IdRes.editUsernameLogin, "player1");
        type(login, IdRes.editPasswordLogin, "secret123");
        click(login, IdRes.buttonLogin);
        SdkHost.waitFor(() -> login.findViewById(IdRes.tipPaidLayout).getVisibility() == View.VISIBLE);
        click(login, IdRes.btnTipPaidConfirm);
        SdkHost.waitFor(() -> game.exited);
        // The login callback never fires, because the confirm on the paid-download tip ends in the
        // game's exit instead.
        assertTrue(result.bundle == null);
    }

    @Test
    public void oneClickLoginThroughTheInstalledAccountApp() throws Exception {
        String uid = server.addAccount("player1", "secret123");
        // The key is fetched straight from the auth API so that the account app's answer can carry
        // a real key for this account.
        String accessKey = SdkBootstrap.authApi.login(game, "player1", "secret123", "", "", null).mAccessKey;
        // the account app is installed: its SSO screen takes the authorize action
        ComponentName sso = new ComponentName("tv.danmaku.bili", "tv.danmaku.bili.activities.login.SSOActivity");
        // Registering the activity and its authorize filter in the shadow package manager makes
        // the one-click panel visible on the login screen.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(sso);
        packages.addIntentFilterForActivity(sso, new IntentFilter("tv.danmaku.bili.action.AUTHORIZE"));
        Login_RegActivity login = openLogin(result);
        assertEquals(View.VISIBLE, login.findViewById(IdRes.oneClickLoginLayout).getVisibility());
        click(login, IdRes.buttonOneClickLogin);
        // Robolectric records the authorize Intent without running it. The test answers it with
        // RESULT_OK and the key, as the account app would.
        Intent authorize = shadowOf(login).getNextStartedActivity();
        assertEquals(sso, authorize.getComponent());
        // the account app answers with the account's key
        shadowOf(login).receiveResult(authorize, Activity.RESULT_OK, new Intent().putExtra("access_key", accessKey));
        SdkHost.waitFor(() -> result.bundle != null);
        assertEquals(uid, result.bundle.getString("uid"));
    }
}
