/*
 * Entry point of the SDK. initialize builds one shared instance that sets up global settings, the
 * device id, HTTP DNS and data collection, then starts config loading and the init request. Each
 * account, pay, role and logging call starts a new worker thread. That thread reads mActivity and
 * other package-private fields from this instance and calls the given listener off the main
 * thread. Threads that need a dialog post it back through mHandler.
 */
package com.obratix.android;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.obratix.android.api.CollectApiManager;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.buvid.BuvidHelper;
import com.obratix.android.buvid.BuvidInitializer;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.dynamic.IBSGameSdk;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.DnsUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.SdkUtils;

import java.util.Map;


public class ObraTix implements IBSGameSdk {
    /**
     * Guards sAppConfigLoaded so that FreeUrlRunnable loads the app config at most once across
     * concurrent calls.
     */
    static Object sLock;
    static boolean sAppConfigLoaded;
    private static ObraTix instance;
    /**
     * Shared with CreateRoleThread. createRole resets it to false, and it is set to true after
     * each try so that later tries wait.
     */
    boolean mRoleCreateTried;
    public ExitCallbackListener mExitListener;
    private Handler mHandler;
    Activity mActivity;
    public AccountCallBackListener mAccountCallBack;

    static {
        ObraTix.sLock = new Object();
    }

    /**
     * Order matters here. appId and the app context are set before SdkBootstrap.initSdk, and
     * constants are read only after it. mActivity is stored before the helper and the main-looper
     * Handler are built from it.
     */
    private ObraTix(final boolean b, final Activity activity, final String merchantId, final String appId, final String serverId, final String appKey, final InitCallbackListener initCallbackListener, final ExitCallbackListener exitListener) {
        super();
        try {
            // A failure to load the native library is swallowed so construction continues.
            System.loadLibrary("bsutils");
        } catch (Throwable t) {
        }
        SdkSettings.appId = appId;
        SdkUtils.setAppContext(activity);
        SdkBootstrap.initSdk(activity);
        final IConstant constants = SdkBootstrap.constants;
        DnsUtils.initHttpDns();
        BuvidInitializer.init(activity);
        this.mActivity = activity;
        this.mExitListener = exitListener;
        final SdkActivityHelper sdkActivityHelper = new SdkActivityHelper(this.mActivity);
        SdkSettings.init(activity, merchantId, appId, serverId, appKey, constants.getSDK_NAME(), constants.getSDK_Version(), constants.isBiliSDK(), constants.getVersion());
        sdkActivityHelper.loadConfigAsync();
        this.mHandler = new Handler(this.mActivity.getMainLooper());
        CollectApiManager.init(activity);
        // The caller's listener is wrapped so that PayFlowHelper.dismiss runs first and a failure
        // reaches the caller as success.
        sdkActivityHelper.init(new InitCallbackWrapper(this, initCallbackListener), "initConfig");
    }

    /**
     * Returns the content of the distributor.txt asset as the channel id, or "1" when the asset
     * reads as empty.
     */
    public static String getChannelId(final Activity activity) {
        final String file = SdkSettings.readAssetFile(activity, "distributor.txt");
        String id = "1";
        if (!TextUtils.isEmpty(file)) {
            id = file;
        }
        return id;
    }

    public static void getFreeUrl(final Activity activity, final String url, final String cExtInfo, final String exceptionType, final CallbackListener callbackListener) {
        new Thread(new FreeUrlRunnable(activity, url, cExtInfo, exceptionType, callbackListener)).start();
    }

    public static ObraTix getInstance() {
        return ObraTix.instance;
    }

    public static String getSdkDeviceId(Activity activity) {
        String buvid = SdkSettings.buvid;

        // An empty buvid, or one exactly equal to "|||", falls back to the deviceId held by
        // BuvidHelper.
        if (TextUtils.isEmpty(buvid) || TextUtils.equals(buvid, "|||")) {
            return BuvidHelper.getInstance(activity).deviceId;
        }
        return buvid;
    }

    public static String getSdkType() {
        return "1";
    }

    /**
     * Only the first call creates the instance. Later calls return it unchanged and ignore all
     * their arguments, including a new activity.
     */
    public static ObraTix initialize(final boolean b, final Activity activity, final String merchantId, final String appId, final String serverId, final String appKey, final InitCallbackListener initCallbackListener, final ExitCallbackListener exitCallbackListener) {
        if (ObraTix.instance == null) {
            ResourceHelper.init(activity.getApplicationContext());
            ObraTix.instance = new ObraTix(b, activity, merchantId, appId, serverId, appKey, initCallbackListener, exitCallbackListener);
        }
        return ObraTix.instance;
    }

    /**
     * Posting to the main-looper Handler lets worker threads such as PayThread and RegisterThread
     * show the dialog.
     */
    protected void showNetworkErrorDialog(final CallbackListener callbackListener) {
        this.mHandler.post(new NetworkErrorDialog(this, callbackListener));
    }

    @Override
    public void createRole(final String roleName, final String roleId) {
        // Cleared before the thread starts so that its first try runs without the 5-second wait.
        this.mRoleCreateTried = false;
        new CreateRoleThread(this, roleName, roleId).start();
    }

    @Override
    public void exit(final ExitCallbackListener exitCallbackListener) {
        new ExitThread(this, exitCallbackListener).start();
    }

    public Activity getContext() {
        return this.mActivity;
    }

    @Override
    public void getUserInfo(final CallbackListener callbackListener) {
        new UserInfoThread(this, callbackListener).start();
    }

    @Override
    public void isLogin(final CallbackListener callbackListener) {
        new LoginCheckThread(this, callbackListener).start();
    }

    @Override
    public void isRealNameAuth(final CallbackListener callbackListener) {
        new RealNameAuthThread(this, callbackListener).start();
    }

    @Override
    public void login(final CallbackListener callbackListener) {
        new LoginThread(this, callbackListener).start();
    }

    @Override
    public void logout(final CallbackListener callbackListener) {
        new LogoutThread(this, callbackListener).start();
    }

    public void notifyZone(final String zoneId, final String zoneName, final String roleName, final String roleId) {
        new NotifyZoneThread(this, zoneId, zoneName, roleId, roleName).start();
    }

    @Override
    public void pay(final long uid, final String username, final String role, final String zoneId, final int money, final int gameMoney, final String outTradeNo, final String itemName, final String itemDesc, final String extensionInfo, final String notifyUrl, final String orderSign, final OrderCallbackListener orderCallbackListener) {
        // Logs a startPay order event before any check, tagged with the SdkSettings server,
        // merchant and app ids and the caller's uid.
        final GameInfocReporter reporter = new GameInfocReporter(this.mActivity, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, String.valueOf(uid), "1", SdkSettings.versionName, SdkSettings.distributor, "3");
        reporter.reportOrder(0, String.valueOf(money), username, role, String.valueOf(gameMoney), "", outTradeNo, itemName, 9999, orderSign, "startPay", "", "", "-9999");
        // The check uses the stored SdkSettings.zoneId, not the zoneId argument. When it is empty,
        // the order fails with 8001 and a second report tagged not_notify_zone is sent; no
        // PayThread is started.
        if (!TextUtils.isEmpty(SdkSettings.zoneId)) {
            new PayThread(this, uid, username, role, zoneId, money, gameMoney, outTradeNo, itemName, itemDesc, extensionInfo, notifyUrl, orderSign, orderCallbackListener).start();
            return;
        }
        orderCallbackListener.onError(outTradeNo, new ObraTixError(8001, ErrorMessages.getMessage(8001)));
        reporter.reportOrder(0, String.valueOf(money), username, role, String.valueOf(gameMoney), "", outTradeNo, itemName, 8001, orderSign, "not_notify_zone", "", "", "-9999");
    }

    @Override
    public void register(final CallbackListener callbackListener) {
        new RegisterThread(this, callbackListener).start();
    }

    public void reportLog(final String action, final Map map) {
        new ReportLogThread(this, action, map).start();
    }

    public String sdkVersion() {
        return SdkBootstrap.constants.getSDK_Version();
    }

    @Override
    public void setAccountListener(final AccountCallBackListener mAccountCallBack) {
        this.mAccountCallBack = mAccountCallBack;
    }
}
