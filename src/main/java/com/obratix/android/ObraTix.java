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
    static Object sLock;
    static boolean sInitDone;
    private static ObraTix instance;
    boolean mRoleCreated;
    public ExitCallbackListener mExitListener;
    private Handler mHandler;
    Activity mActivity;
    public AccountCallBackListener mAccountCallBack;

    static {
        ObraTix.sLock = new Object();
    }

    private ObraTix(final boolean b, final Activity activity, final String s, final String s2, final String s3, final String s4, final InitCallbackListener initCallbackListener, final ExitCallbackListener exitListener) {
        super();
        try {
            System.loadLibrary("bsutils");
        } catch (Throwable t) {
        }
        SdkSettings.appId = s2;
        SdkUtils.setAppContext(activity);
        SdkBootstrap.initSdk(activity);
        final IConstant constants = SdkBootstrap.constants;
        DnsUtils.initHttpDns();
        BuvidInitializer.init(activity);
        this.mActivity = activity;
        this.mExitListener = exitListener;
        final SdkActivityHelper sdkActivityHelper = new SdkActivityHelper(this.mActivity);
        SdkSettings.init(activity, s, s2, s3, s4, constants.getSDK_NAME(), constants.getSDK_Version(), constants.isBiliSDK(), constants.getVersion());
        sdkActivityHelper.loadConfigAsync();
        this.mHandler = new Handler(this.mActivity.getMainLooper());
        CollectApiManager.init(activity);
        sdkActivityHelper.init(new InitCallbackWrapper(this, initCallbackListener), "initConfig");
    }

    public static String getChannelId(final Activity activity) {
        final String file = SdkSettings.readAssetFile(activity, "distributor.txt");
        final String s = "1";
        String id = s;
        if (!TextUtils.isEmpty((CharSequence) file)) {
            id = file;
        }
        return id;
    }

    public static void getFreeUrl(final Activity activity, final String s, final String s2, final String s3, final CallbackListener callbackListener) {
        new Thread(new FreeUrlRunnable(activity, s, s2, s3, callbackListener)).start();
    }

    public static ObraTix getInstance() {
        return ObraTix.instance;
    }

    public static String getSdkDeviceId(Activity activity) {
        String ret_uid = SdkSettings.buvid;

        if (TextUtils.isEmpty((CharSequence) ret_uid) || TextUtils.equals((CharSequence) ret_uid, (CharSequence) "|||")) {
            return BuvidHelper.getInstance(activity).deviceId;
        }
        return ret_uid;
    }

    public static String getSdkType() {
        return "1";
    }

    public static ObraTix initialize(final boolean b, final Activity activity, final String s, final String s2, final String s3, final String s4, final InitCallbackListener initCallbackListener, final ExitCallbackListener exitCallbackListener) {
        if (ObraTix.instance == null) {
            ResourceHelper.init(activity.getApplicationContext());
            ObraTix.instance = new ObraTix(b, activity, s, s2, s3, s4, initCallbackListener, exitCallbackListener);
        }
        return ObraTix.instance;
    }

    protected void showNetworkErrorDialog(final CallbackListener callbackListener) {
        this.mHandler.post((Runnable) new NetworkErrorDialog(this, callbackListener));
    }

    @Override
    public void createRole(final String s, final String s2) {
        this.mRoleCreated = false;
        new CreateRoleThread(this, s, s2).start();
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

    public void notifyZone(final String s, final String s2, final String s3, final String s4) {
        new NotifyZoneThread(this, s, s2, s4, s3).start();
    }

    @Override
    public void pay(final long n, final String s, final String s2, final String s3, final int n2, final int n3, final String s4, final String s5, final String s6, final String s7, final String s8, final String s9, final OrderCallbackListener orderCallbackListener) {
        final GameInfocReporter reporter = new GameInfocReporter(this.mActivity, SdkSettings.gameName, SdkSettings.gameChannel, SdkSettings.appId, String.valueOf(n), "1", SdkSettings.versionName, SdkSettings.distributor, "3");
        reporter.reportOrder(0, String.valueOf(n2), s, s2, String.valueOf(n3), "", s4, s5, 9999, s9, "startPay", "", "", "-9999");
        if (!TextUtils.isEmpty((CharSequence) SdkSettings.serverHost)) {
            new PayThread(this, n, s, s2, s3, n2, n3, s4, s5, s6, s7, s8, s9, orderCallbackListener).start();
            return;
        }
        orderCallbackListener.onError(s4, new ObraTixError(8001, ErrorMessages.getMessage(8001)));
        reporter.reportOrder(0, String.valueOf(n2), s, s2, String.valueOf(n3), "", s4, s5, 8001, s9, "not_notify_zone", "", "", "-9999");
    }

    @Override
    public void register(final CallbackListener callbackListener) {
        new RegisterThread(this, callbackListener).start();
    }

    public void reportLog(final String s, final Map map) {
        new ReportLogThread(this, s, map).start();
    }

    public String sdkVersion() {
        return SdkBootstrap.constants.getSDK_Version();
    }

    @Override
    public void setAccountListener(final AccountCallBackListener mAccountCallBack) {
        this.mAccountCallBack = mAccountCallBack;
    }
}
