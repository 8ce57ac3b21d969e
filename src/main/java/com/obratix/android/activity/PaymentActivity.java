/*
 * Runs one game payment order inside a WebView screen and hands its outcome back to a caller that
 * waits on the calling process id. onCreate copies intent extras into SdkSettings statics and the
 * PayRequest, registers a "wei_pay" broadcast receiver, and stops with error 7005 if the cached
 * user differs from the order's uid. Otherwise checkLoginAndPay sets up the WebView and starts
 * order creation. Every outcome goes through onSuccess, onFailure or their variants: each writes a
 * result string into SdkActivityHelper.pidResults under callingPid, reports it through the
 * reporter and then calls releaseAndFinish, which wakes the waiting caller. WeChat results come by
 * broadcast or by a status refresh on resume, and codes 7002 and 7004 are queried again a limited
 * number of times.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obratix.android.ObraTix;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.helper.PayFlowHelper;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.KeyValueItem;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.WxPayParams;
import com.obratix.android.ErrorMessages;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.ResourceUtil;
import com.obratix.android.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Helper classes built here with this (listeners, clients, tasks, the JS bridge) take the activity
 * itself, which is how they reach the package-private fields and callbacks below.
 */
public class PaymentActivity extends BaseActivity {
    /**
     * Created on first use in startWeChatPay and replaced on every isWeChatAvailable call.
     */
    private IWXAPI wxApi;
    private LinearLayout contentLayout;
    private ImageButton backButton;
    private TextView titleView;
    private Button confirmButton;
    /**
     * Replaced by a fresh instance in onCreate before it is registered; onDestroy unregisters
     * whichever instance this field holds.
     */
    private ReceiveBroadCast receiver = new ReceiveBroadCast();
    /**
     * Number of extra status refreshes onWeiPayFailure allows for codes 7002 and 7004; starting at
     * 2, the third such failure is published.
     */
    private int weiPayRetries = 2;
    /**
     * Number of extra result queries onFailure allows for code 7004; it works the same way as
     * weiPayRetries.
     */
    int queryRetries = 2;
    /**
     * Passed as the request type to requestCaptcha in sendPayRequest.
     */
    public static final int RQF_LOGIN = 2;
    public static final int RQF_PAY = 1;
    public static final int RQF_CODE = 128;

    /**
     * Static flag shared across instances; this class only ever resets it to false, in onCreate
     * and when the captcha screen returns.
     */
    public static boolean isPayCaptcha = false;
    /**
     * Static, so it outlives this instance: submitCaptcha stores outTradeNo here, and while it is
     * non-empty any later submitCaptcha call fails the order with "activity_reopen" instead of
     * creating it again.
     */
    public static String orderId = "";
    /**
     * Key for both SdkActivityHelper.pidResults, where the outcome string is stored, and
     * SdkActivityHelper.pidLocks, which releaseAndFinish notifies.
     */
    int callingPid;
    Context context;
    Bundle extras;

    LinearLayout bottomLayout;
    PayRequest payRequest;
    LinearLayout loadingLayout;
    GameInfocReporter reporter;
    WebView webView;
    ProgressDialog progressDialog;
    String outTradeNo;
    String bsTradeNo;
    LinearLayout loginHintLayout;
    String money = "";
    String userName = "";
    String roleName = "";
    String gameMoney = "";
    String itemName = "";
    String orderSign;
    String channelTag;
    String notifyUrl;
    KeyValueItem orderInfo;
    String extraData;
    String uidString;
    /**
     * Set by releaseAndFinish; onDestroy checks it to tell whether an outcome was already
     * published before the activity went away.
     */
    boolean destroyed = false;
    boolean loadFailed = false;
    /**
     * Set to 1 by the receiver before it queries, and reused by onFailure when it retries a 7004
     * result.
     */
    int queryType;
    /**
     * When set, onRestart reloads the page once, unless a WeChat broadcast has already arrived.
     */
    boolean needReload = false;
    boolean wxResultReceived = false;
    /**
     * Either this flag or isWechatH5 makes Back open the quit dialog instead of walking web
     * history, and each picks the channel label in onWeiPaySuccess; the pre-P branch of onResume
     * clears both.
     */
    boolean isHeepay = false;
    boolean isWechatH5 = false;
    String signKey = "";
    /**
     * While either waiting flag is set, onPause hides the progress dialog and onResume checks the
     * payment status.
     */
    boolean waitingForWxPay = false;
    boolean waitingForWechatH5 = false;
    boolean pausedForPay = false;
    /**
     * Lets onDestroy report a user cancellation when no outcome was published; it is true unless
     * something clears it.
     */
    boolean showCancelOnDestroy = true;
    /**
     * Posts the delayed PaymentResumeRefresh on API 28+.
     */
    Handler handler = new AlipayResultHandler(this);

    @Override
    public void setTheme(int themeId) {
        // The opaque theme is chosen only when targetSdk is above O (27 or higher) and the device
        // runs API 26 or 27; for example, targetSdk 28 on an API 26 device gets
        // obratix_customPaymentTheme, while targetSdk 26 on any device gets the translucent one.
        int targetSdk = getApplicationInfo().targetSdkVersion;
        String key;
        if (targetSdk > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            key = "obratix_customPaymentTheme";
        } else {
            key = "obratix_customPaymentTranslucentTheme";
        }
        super.setTheme(ResourceUtil.getStyleId(this, key));
    }

    /**
     * Starts from the order's uid and replaces it with the cached tourist uid, or with the regular
     * user uid when no tourist is logged in, whenever that cached uid is non-zero;
     * PayResultQueryTask then runs with the given query type.
     */
    void queryPayResult(int type) {
        this.uidString = String.valueOf(payRequest.uid);
        UserParcelable uu = null;
        TouristUserParceable tt = null;
        if (SdkBootstrap.utils.checkIsTouristLogined(context)) {
            TouristLoginCache cacha = new TouristLoginCache(context);
            tt = cacha.getTouristUser();
            if (tt != null && tt.uid_long != 0) {
                this.uidString = String.valueOf(tt.uid_long);
            }
        } else {
            UserCache userCache = new UserCache(context);
            uu = userCache.getUser();
            if (uu != null && uu.uid_long != 0) {
                this.uidString = String.valueOf(uu.uid_long);
            }
        }

        // Runs asynchronously, so this method returns before any result is known.
        new PayResultQueryTask(this, type).execute(new String[0]);
    }

    /**
     * Starts order creation, with a captcha model or null on the first attempt.
     */
    private void submitCaptcha(CaptchModel captchModel) {
        if (!TextUtils.isEmpty(orderId)) {
            onFailure("用户取消交易", 6001, "", "-9999", "activity_reopen");
            return;
        }
        // Set before the task starts, so a second call made while this order is in flight is
        // turned away by the check above.
        orderId = outTradeNo;
        new CreateOrderTask(this, captchModel).execute(new String[]{""});
    }

    /**
     * Sends a WeChat app-payment request built from the server's pay parameters and returns true
     * on every path, including a missing or too-old WeChat app and any exception, so the return
     * value never signals failure.
     */
    boolean startWeChatPay(WxPayParams weChatPayMessage) {
        try {
            // Stored globally so isWeChatAvailable later registers with the same app id.
            SdkSettings.wxAppId = weChatPayMessage.getPartnerId();
            // The API object is created and registered only once, so later calls reuse the first
            // app id even if new params carry a different one.
            if (this.wxApi == null) {
                this.wxApi = WXAPIFactory.createWXAPI(this, weChatPayMessage.getPartnerId());
                this.wxApi.registerApp(weChatPayMessage.getPartnerId());
            }
            if (!this.wxApi.isWXAppInstalled()) {
                Toast.makeText(this, "未安装微信无法进行微信支付", 0).show();
                return true;
            } else if (this.wxApi.isWXAppSupportAPI()) {
                // Each PayReq field is filled from the WxPayParams getter shown on its own line;
                // the assignments are one-to-one.
                PayReq req = new PayReq();
                req.appId = weChatPayMessage.getPartnerId();
                req.partnerId = weChatPayMessage.getOrderNo();
                req.prepayId = weChatPayMessage.getProductName();
                req.nonceStr = weChatPayMessage.getAmount();
                req.timeStamp = weChatPayMessage.getNotifyUrl();
                req.packageValue = "Sign=WXPay";
                req.sign = weChatPayMessage.getExtraInfo();
                this.wxApi.sendReq(req);
                return true;
            } else {
                Toast.makeText(this, "您的微信版本不支持微信支付", 0).show();
                return true;
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return true;
        }
    }

    /**
     * Returns PayFlowHelper's result unchanged.
     */
    boolean invokePlugin(String[] params) {
        return PayFlowHelper.startPayment(params, this);
    }

    /**
     * Chooses the uid the same way queryPayResult does, then runs WeChatPayStatusTask, which takes
     * no query type.
     */
    final void refreshPayStatus() {
        UserParcelable uu = null;
        this.uidString = String.valueOf(payRequest.uid);
        TouristUserParceable tt = null;
        if (SdkBootstrap.utils.checkIsTouristLogined(context)) {
            TouristLoginCache cacha = new TouristLoginCache(context);
            tt = cacha.getTouristUser();
            if (tt != null && tt.uid_long != 0) {
                this.uidString = String.valueOf(tt.uid_long);
            }
        } else {
            UserCache userCache = new UserCache(context);
            uu = userCache.getUser();
            if (uu != null && uu.uid_long != 0) {
                this.uidString = String.valueOf(uu.uid_long);
            }
        }

        new WeChatPayStatusTask(this).execute(new String[0]);
    }

    /**
     * A regular or tourist login lets the order start with no captcha; with neither, the hint
     * layout is shown together with a dialog that cannot be dismissed by Back, so
     * PaymentLoginRequiredListener decides what happens next.
     */
    private void checkLoginAndPay() {
        if (SdkBootstrap.utils.checkIsLogined(context) || SdkBootstrap.utils.checkIsTouristLogined(context)) {
            // The WebView must be configured before order creation, whose result the page may
            // show.
            setupWebView();
            submitCaptcha((CaptchModel)null);
        } else {
            loginHintLayout.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(ResourceHelper.DrawableRes.iconInfo);
            builder.setTitle("");
            builder.setMessage("充值前请先登录");
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new PaymentLoginRequiredListener(this));
            builder.show();
        }
    }

    /**
     * Builds and registers a new API object on every call, using the app id that startWeChatPay
     * last stored, and needs both an installed and a supported WeChat app.
     */
    final boolean isWeChatAvailable() {
        this.wxApi = WXAPIFactory.createWXAPI(this, SdkSettings.wxAppId);
        this.wxApi.registerApp(SdkSettings.wxAppId);
        return this.wxApi.isWXAppInstalled() && this.wxApi.isWXAppSupportAPI();
    }

    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        configureWebSettings();
        webView.addJavascriptInterface(new PaymentJsInterface(this), "android");
        webView.setWebViewClient(new PaymentWebViewClient(this));
    }

    /**
     * Used by the WeChat callbacks after they record their outcome: the activity finishes through
     * PaymentFinishRunnable 1500 ms later, not at once, and meanwhile a progress dialog blocks the
     * screen.
     */
    private void waitForPayResult() {
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        new Handler(getMainLooper()).postDelayed(new PaymentFinishRunnable(this), 1500);
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        // Only 120, 160 and 240 dpi change the zoom density; every other density keeps MEDIUM, so
        // a 480 dpi screen gets MEDIUM with the 16 px font, and a 160 dpi screen gets MEDIUM with
        // 20 px.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        if (densityDpi == 120) {
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
        } else if (densityDpi == 160) {
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        } else if (densityDpi == 240) {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }
        webSettings.setDefaultZoom(zoomDensity);
        if (densityDpi == 120 || densityDpi == 160) {
            webSettings.setDefaultFontSize(20);
        } else {
            webSettings.setDefaultFontSize(16);
        }
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(2097152);
        webSettings.setAppCachePath(context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        // File access from pages is turned off, and on API 16 and above so is access from file
        // URLs to other files or origins.
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(2);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setDrawingCacheEnabled(true);
        // Clearing the cache here makes the first load come from the network.
        webView.clearCache(true);
        webView.requestFocus();
        webView.setScrollBarStyle(33554432);
        webView.setHorizontalScrollBarEnabled(false);
        // Removes these named bridge objects so page script cannot reach them under these names;
        // only the "android" bridge is added on purpose.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * Stores a 2001 error string for the caller before releasing, the same order of steps every
     * outcome method follows.
     */
    final void finishWithError() {
        String errorMsg = "{result:-1,error_code:2001,error_msg:" + ErrorMessages.getMessage(2001) + "}";
        SdkActivityHelper.pidResults.put(Integer.valueOf(this.callingPid), errorMsg);
        releaseAndFinish();
    }

    /**
     * Callers must store their result in pidResults first, because notifyAll wakes the waiter,
     * which then reads that map.
     */
    protected void releaseAndFinish() {
        // wake up the caller waiting for this pid's result
        Integer waiter = (Integer) SdkActivityHelper.pidLocks.get(Integer.valueOf(this.callingPid));
        try {
            // notifyAll is only legal while holding the object's monitor, hence the synchronized
            // block.
            synchronized (waiter) {
                waiter.notifyAll();
            }
            // Detaching the WebView from its parent before destroy and nulling the field keep
            // later calls such as onDestroy from touching a destroyed view.
            if (this.webView != null) {
                if (this.webView.getParent() != null) {
                    ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                }
                this.webView.removeAllViews();
                this.webView.destroy();
                this.webView = null;
            }
            // Marks the outcome as published so onDestroy does not add a cancellation on top of
            // it.
            this.destroyed = true;
        } catch (Exception ex) {
            LogUtils.printExceptionStackTrace(ex);
        }
        // Runs even if the wake-up or cleanup threw, since the exception is only logged.
        finish();
    }

    /**
     * Shows progress and asks for a captcha with request type RQF_LOGIN; captchaFailed is handed
     * to PayCaptchaCallback, which handles the reply.
     */
    protected void sendPayRequest(final boolean captchaFailed) {
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        SdkBootstrap.taskLauncher.requestCaptcha(RQF_LOGIN, new PayCaptchaCallback(this, context, captchaFailed));
    }

    public void dismissLoadingView() {
        this.loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CaptchaWebActivity.WEBACFINISH) {
            CaptchModel captchModel = null;
            String typeJson = "";
            PaymentActivity.isPayCaptcha = false;
            if (resultCode == 3002) {
                if (data != null) {
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        // The "type_js" value is read but not kept.
                        data.getStringExtra("type_js");
                        typeJson = data.getStringExtra("type_json");
                    } catch (Throwable e1) {
                        onFailure("用户取消支付", 6041, "", "-9999", "");
                        typeJson = "";
                        this.reporter.reportOrder(1, this.money, this.userName, this.roleName, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, 6041, this.orderSign, "", "", e1.getMessage(), "");
                    }

                    // The progress dialog covers the resubmission, and the order is reported with
                    // code 9999 and tag "captchModel_not_null".
                    if (captchModel != null) {
                        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                        submitCaptcha(captchModel);
                        this.reporter.reportOrder(0, money, userName, roleName, gameMoney, bsTradeNo, outTradeNo, itemName, 9999, orderSign, "captchModel_not_null", "", "", "");
                        return;
                    }

                    onFailure("用户取消支付", 6011, "", "-9999", typeJson);
                    this.reporter.reportOrder(1, money, userName, roleName, gameMoney, bsTradeNo, outTradeNo, itemName, 6011, orderSign, typeJson, "", "", "");
                } else {
                    onFailure("用户取消支付", 6021, "", "-9999", "");
                    this.reporter.reportOrder(1, money, userName, roleName, gameMoney, bsTradeNo, outTradeNo, itemName, 6021, orderSign, "", "", "", "");
                }
            } else {
                onFailure("用户取消支付", 6031, "", "-9999", "");
                this.reporter.reportOrder(1, money, userName, roleName, gameMoney, bsTradeNo, outTradeNo, itemName, 6031, orderSign, "", "", "", "");
            }
        } else {
            // channelTag and signKey let the helper tie the result to this order.
            PayFlowHelper.handleActivityResult(this.channelTag, this, requestCode, resultCode, data, this.signKey);
        }
    }

    /**
     * The payment runs on AlipayThread, so true is returned at once, before the payment ends.
     */
    public boolean onAlipay(final String alipayUrl) {
        new AlipayThread(this, alipayUrl).start();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isHeepay || isWechatH5) {
            showQuitConfirmDialog();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showQuitConfirmDialog();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an SDK instance the activity finishes without storing any result.
        if(ObraTix.getInstance() == null){
            finish();
            return;
        }
        setContentView(ResourceHelper.LayoutRes.activityPayment);
        PaymentActivity.isPayCaptcha = false;
        this.context = this;
        this.extras = getIntent().getExtras();
        this.callingPid = this.extras.getInt("CallingPid");
        try {
            // These statics are shared with the rest of the SDK, so each new payment overwrites
            // the previous values.
            SdkSettings.appId = this.extras.getString("appId");
            SdkSettings.distributor = this.extras.getString("channel");
            SdkSettings.serverId = this.extras.getString("serverId");
            SdkSettings.merchantId = this.extras.getString("merchantId");
            SdkSettings.deviceId = this.extras.getString("key");
            SdkSettings.appSecret = this.extras.getString("appKey");
            // Clears any old result for this pid so the caller never reads a leftover outcome.
            SdkActivityHelper.pidResults.remove(Integer.valueOf(this.callingPid));
            this.payRequest = this.extras.getParcelable("request");
            this.outTradeNo = this.payRequest.out_trade_no;
            String serverId = this.extras.getString("serverId");
            String merchantId = this.extras.getString("merchantId");
            String versionName = "1";
            String releaseVersion = this.payRequest.version;
            String distributor = this.extras.getString("channel");
            this.money = String.valueOf(this.payRequest.money);
            this.userName = this.payRequest.username;
            this.roleName = this.payRequest.role;
            this.gameMoney = String.valueOf(this.payRequest.game_money);
            this.itemName = this.payRequest.item_name;
            this.orderSign = this.payRequest.order_sign;
            this.notifyUrl = this.payRequest.notify_url;
            // The reporter tags every later report with these ids and the fixed source value "3".
            this.reporter = new GameInfocReporter(this.context, serverId, merchantId, this.extras.getString("appId"), String.valueOf(this.payRequest.uid), versionName, releaseVersion, distributor, "3");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        // Repeated outside the try so the stale result is cleared even if reading the extras
        // threw.
        SdkActivityHelper.pidResults.remove(Integer.valueOf(this.callingPid));
        this.loginHintLayout = (LinearLayout) findViewById(ResourceHelper.IdRes.payLl);
        this.webView = (WebView) findViewById(ResourceHelper.IdRes.webView);
        this.backButton = (ImageButton) findViewById(ResourceHelper.IdRes.titleClose);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showQuitConfirmDialog();
            }
        });
        this.titleView = (TextView) findViewById(ResourceHelper.IdRes.titleContent);
        this.titleView.setText("");
        this.loadingLayout = (LinearLayout) findViewById(ResourceHelper.IdRes.layoutLoading);
        this.contentLayout = (LinearLayout) findViewById(ResourceHelper.IdRes.layoutWeb);
        this.bottomLayout = (LinearLayout) findViewById(ResourceHelper.IdRes.errorLinearLayout);
        this.confirmButton = (Button) findViewById(ResourceHelper.IdRes.idErrorRetry);
        this.confirmButton.setOnClickListener(new PaymentRetryClickListener(this));
        this.webView.setWebChromeClient(new PaymentChromeClient(this));
        this.receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        // The receiver accepts only this action, which carries the WeChat outcome.
        filter.addAction("wei_pay");
        registerReceiver(this.receiver, filter);
        this.waitingForWxPay = false;
        this.waitingForWechatH5 = false;
        String userId = "";
        UserParcelable uu = null;
        TouristUserParceable tt = null;
        // Tourist login takes precedence; for example, a cached uid 123 against an order uid 456
        // fails with 7005, while an empty or zero cached uid skips the check.
        if (SdkBootstrap.utils.checkIsTouristLogined(this.context)) {
            TouristLoginCache cacha = new TouristLoginCache(this.context);
            tt = cacha.getTouristUser();
            if (tt != null && tt.uid_long != 0) {
                userId = String.valueOf(tt.uid_long);
            }
        } else {
            UserCache userCache = new UserCache(this.context);
            uu = userCache.getUser();
            if (uu != null && uu.uid_long != 0) {
                userId = String.valueOf(uu.uid_long);
            }
        }
        // the logged-in account must be the one the order was created for
        if (!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, String.valueOf(payRequest.uid))) {
            ToastUtils.showToast(this, "");
            // The mismatch is reported through reportPayment, and onFailure then keeps code 7005
            // in the result string.
            reporter.reportPayment(1, money, userName, roleName, gameMoney, bsTradeNo, outTradeNo, itemName, 7005, String.valueOf(payRequest.uid), "");
            onFailure(ErrorMessages.getMessage(7005), 7005, "", "-9999", "uid_not_same");
            return;
        }
        // Reached only when the uid check passes.
        checkLoginAndPay();
    }

    @Override
    protected void onDestroy() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.webView != null) {
            this.webView.setWebChromeClient(null);
            this.webView.destroy();
        }
        try {
            if (this.receiver != null) {
                unregisterReceiver(this.receiver);
            }
        } catch (Throwable e) {

        }

        try {
            PayFlowHelper.release(this);
        } catch (Throwable e) {

        }

        // If no outcome was ever published (for example, the system destroyed the activity), a
        // 6001 "activity_kill" failure is stored so the waiting caller is still woken.
        if (showCancelOnDestroy && !destroyed) {
            onFailure("用户取消交易", 6001, "", "-9999", "activity_kill");
        }
        super.onDestroy();
    }

    /**
     * Returns true in every case. A 7004 with retries left queries again and publishes nothing;
     * for example, with queryRetries at 2 the first two 7004 results re-query and the third is
     * published. Only 7005 keeps its own code in the result string; every other code, 7004
     * included, is sent as 1000, while the report keeps the real code.
     */
    public boolean onFailure(String status, int errorCode, String payResult, String platformTradeNo, String thirdPartPayStatus) {
        String errorMsg;
        // an unconfirmed result is queried again a limited number of times
        if (errorCode == 7004 && this.queryRetries > 0) {
            this.queryRetries--;
            queryPayResult(queryType);
            return true;
        }

        if (errorCode == 7005) {
            errorMsg = "{result:-1,error_code:7005,error_msg:" + status + "}";
        } else {
            errorMsg = "{result:-1,error_code:1000,error_msg:" + status + "}";
        }

        SdkActivityHelper.pidResults.put(callingPid, errorMsg);
        reporter.reportOrder(1, money, userName, roleName, gameMoney, bsTradeNo, outTradeNo, itemName, errorCode, orderSign, status, payResult, thirdPartPayStatus, platformTradeNo);
        releaseAndFinish();
        return true;
    }

    /**
     * The bsTradeNo parameter hides the field: the report gets the field as its sixth argument and
     * the parameter as its twelfth.
     */
    public boolean onFailureWithThirdTradeNo(String error, int errorCode, String tradeSign, String bsTradeNo, String gameServerTradeNo) {
        String errorMsg = "{result:-1,error_code:1000,error_msg:" + error + "}";
        SdkActivityHelper.pidResults.put(callingPid, errorMsg);
        reporter.reportPaymentDetail(1, money, userName, roleName, gameMoney, this.bsTradeNo, outTradeNo, itemName, errorCode, tradeSign, error, bsTradeNo, gameServerTradeNo);
        releaseAndFinish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.waitingForWxPay || this.waitingForWechatH5) {
            ProgressDialogUtils.dismissProgressDialog();
            this.pausedForPay = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.needReload && !this.wxResultReceived) {
            this.webView.reload();
            this.needReload = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.waitingForWxPay || this.waitingForWechatH5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.pausedForPay = false;
                ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                handler.postDelayed(new PaymentResumeRefresh(this), SdkApiConfig.getInstance().getDelayMillis());
                return;
            }
            this.isHeepay = false;
            this.isWechatH5 = false;
            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            refreshPayStatus();
        }
    }

    /**
     * The success string carries both trade numbers, and the order is reported with code 9000 and
     * the given channel.
     */
    public boolean onSuccess(String payChannel) {
        String errorMsg = "{result:1,out_trade_no:" + this.outTradeNo + ",bs_trade_no:" + this.bsTradeNo + "}";
        SdkActivityHelper.pidResults.put(Integer.valueOf(this.callingPid), errorMsg);
        reporter.reportOrder(0, money, userName, roleName, gameMoney, bsTradeNo, outTradeNo, itemName, 9000, orderSign, "", payChannel, "", "");
        releaseAndFinish();
        return true;
    }

    /**
     * thirdPartPayStatus is passed where other reports pass bsTradeNo, and tradeNo where they pass
     * orderSign.
     */
    public boolean onSuccessWithThirdTradeNo(String tradeNo, String thirdPartPayStatus) {
        String errorMsg = "{result:1,out_trade_no:" + this.outTradeNo + ",bs_trade_no:" + this.bsTradeNo + "}";
        SdkActivityHelper.pidResults.put(Integer.valueOf(this.callingPid), errorMsg);
        reporter.reportPaymentDetail(0, money, userName, roleName, gameMoney, thirdPartPayStatus, outTradeNo, itemName, 9000, tradeNo, "", "", "");
        releaseAndFinish();
        return true;
    }

    /**
     * 7002 or 7004 with retries left triggers another status refresh and returns; otherwise only
     * 7004 keeps its code in the result string. The receiver passes 1001, which is never retried
     * and is published as 1000. The activity then finishes through waitForPayResult, not directly.
     */
    public void onWeiPayFailure(String error, int wxCode, String weixinTradeno, String description) {
        String errorMsg;
        // pending or unconfirmed results are queried again a limited number of times
        if ((wxCode == 7002 || wxCode == 7004) && this.weiPayRetries > 0) {
            this.weiPayRetries--;
            refreshPayStatus();
            return;
        }
        if (wxCode == 7004) {
            errorMsg = "{result:-1,error_code:7004,error_msg:" + error + "}";
        } else {
            errorMsg = "{result:-1,error_code:1000,error_msg:" + error + "}";
        }
        SdkActivityHelper.pidResults.put(callingPid, errorMsg);
        reporter.reportOrder(1, money, userName, roleName, gameMoney, bsTradeNo, outTradeNo, itemName, wxCode, orderSign, error, "", description, weixinTradeno);
        waitForPayResult();
    }

    /**
     * The channel label is empty unless the Heepay or WeChat H5 flag is still set.
     */
    public void onWeiPaySuccess() {
        String payChannel = "";
        if (this.isHeepay) {
            payChannel = "quickpay_heepay";
        } else if (this.isWechatH5) {
            payChannel = "quickpay_wechath5";
        }
        String errorMsg = "{result:1,out_trade_no:" + this.outTradeNo + ",bs_trade_no:" + this.bsTradeNo + "}";
        SdkActivityHelper.pidResults.put(Integer.valueOf(this.callingPid), errorMsg);
        reporter.reportOrder(0, money, userName, roleName, gameMoney, bsTradeNo, outTradeNo, itemName, 9000, orderSign, "", payChannel, "", "");
        waitForPayResult();
    }

    /**
     * Counterpart of dismissLoadingView.
     */
    public void showLoadingView() {
        this.loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * OK is handled by PaymentQuitConfirmListener; Cancel only closes the dialog.
     */
    public void showQuitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setIcon(ResourceHelper.DrawableRes.iconInfo);
        builder.setTitle("");
        builder.setMessage("");
        builder.setPositiveButton(android.R.string.ok, new PaymentQuitConfirmListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * An inner class, so it can read and set the activity's fields and call its callbacks.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is ignored entirely and does not set wxResultReceived.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                PaymentActivity.this.wxResultReceived = true;
                // Stays -10 if the result extra is missing or not an Integer, since the cast or
                // unboxing error is swallowed, and -10 then takes the failure branch.
                int wx_result = -10;
                String desc = "";
                String wx_result_msg = "";
                try {
                    wx_result = ((Integer) bundle.get("wei_pay_result")).intValue();
                    wx_result_msg = (String) bundle.get("wei_pay_result_message");
                } catch (Throwable e) {
                }

                // -3 and -1 are reported with code 1001 and then checked with a server query; 0 is
                // success, and any other value, such as -2 or the default -10, fails with code
                // 1001.
                if (wx_result == -3 || wx_result == -1) {
                    // the outcome is uncertain, so ask the server for it
                    desc = "" + wx_result;
                    PaymentActivity.this.reporter.reportOrder(1, PaymentActivity.this.money, PaymentActivity.this.userName, PaymentActivity.this.roleName, PaymentActivity.this.gameMoney, PaymentActivity.this.bsTradeNo, PaymentActivity.this.outTradeNo, PaymentActivity.this.itemName, 1001, PaymentActivity.this.orderSign, "", "", wx_result_msg, desc);
                    // The assignment also stores type 1 in queryType, so the 7004 retries in
                    // onFailure use the same query type.
                    PaymentActivity.this.queryPayResult(PaymentActivity.this.queryType=1);
                    return;
                } else if (wx_result == 0) {
                    PaymentActivity.this.onWeiPaySuccess();
                    return;
                } else {
                    desc = "" + wx_result;
                    PaymentActivity.this.onWeiPayFailure("微信支付失败", 1001, desc, wx_result_msg);
                    return;
                }
            }
        }
    }
}
