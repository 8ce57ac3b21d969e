/*
 * Hosts a captcha verification page in a WebView and reports back to the launching activity
 * through an activity result. goWebActivity packs the captcha model, a failed flag and a type into
 * the intent. onCreate reads them back, picks one of two verification base URLs by type, appends a
 * query built from the model and hands the URL to initWebView, which wires the buttons, configures
 * the WebView and starts loading. The two inner clients switch between the loading, page and error
 * views as the load goes on, and they share the loadFailed flag. Every close or back path ends in
 * finishWithCancel, and cookies are wiped both before loading and on destroy.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obratix.android.ObraTix;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceUtil;

import java.net.URLEncoder;

public class CaptchaWebActivity extends BaseActivity {
    public static final String WEB_MODEL = "web_model";
    public static final String WEB_IS_FAILED = "web_is_failed";
    public static final String WEB_TYPE = "web_type";
    /**
     * Request code passed by goWebActivity, so the caller's onActivityResult can match the
     * finished captcha screen.
     */
    public static final int WEBACFINISH = 5555;
    WebView webView;
    LinearLayout errorLayout;
    RelativeLayout loadingLayout;
    Context context;
    GameInfocReporter errorLogger;
    private ImageView loadingImage;
    private ImageButton loadingCloseButton;
    private ImageButton errorCloseButton;
    private ImageButton errorBackButton;
    private Button errorBackTextButton;
    private ImageView errorRefreshButton;
    private ImageButton loadingBackButton;

    /**
     * These are filled from the intent in onCreate. buildQuery reads captchaModel and isFailed,
     * while captchaType picks the base URL, goes to the JS bridge and is sent with load-error
     * reports.
     */
    private CaptchaInfo captchaModel = null;
    private boolean isFailed = false;
    private int captchaType = 0;

    /**
     * Taken from the loading image's background on each progress callback; it stays null if that
     * background is not a frame animation, and then only the layout visibility changes.
     */
    AnimationDrawable loadingAnimation = null;

    /**
     * Set by either error callback, then read and cleared in onPageFinished, so one failed load
     * does not leave the next load showing the error view.
     */
    private boolean loadFailed;

    class MWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView progress runs from 0 to 100 while the window progress scale runs from 0 to
            // 10000, hence the factor; for example 45 becomes 4500.
            setProgress(newProgress * 100);
            try {
                if (loadingImage.getBackground() instanceof AnimationDrawable) {
                    loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
                }
            } catch (Throwable e) {
            }
            // Below 100 the spinner runs and the loading overlay covers the page; at 100 it stops
            // and the overlay hides, whether the load succeeded or not.
            try {
                if (newProgress == 100) {
                    if (null != loadingAnimation) {
                        loadingAnimation.stop();
                    }
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (null != loadingAnimation) {
                        loadingAnimation.start();
                    }
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }

    class MWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // If an error callback fired during this load, the WebView stays hidden and the error
            // panel stays up; otherwise the page is revealed.
            if (!loadFailed) {
                view.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }

            loadFailed = false;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page load starts out assuming success until an error callback says
            // otherwise.
            loadFailed = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            try {
                // A reporter is built for each error from the static SDK settings; any failure to
                // build it or send the report is swallowed, so the error view is shown regardless.
                errorLogger = new GameInfocReporter(context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, ""
                        , "1", SdkSettings.versionName, SdkSettings.distributor, "3");

                errorLogger.reportWebLoad(captchaType + "", failingUrl, errorCode,
                        description);
            } catch (Throwable e) {

            }
            // Setting the flag here keeps the later onPageFinished from showing the WebView again.
            loadFailed = true;
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {

            try {
                errorLogger = new GameInfocReporter(context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, ""
                        , "1", SdkSettings.versionName, SdkSettings.distributor, "3");

                // This callback has no failing-URL or code argument, so the report uses the
                // WebView's current URL and the primary SSL error code in their place.
                errorLogger.reportWebLoad(captchaType + "", view.getUrl(), error.getPrimaryError(),
                        "onReceivedSslError");

            } catch (Throwable e) {

            }

            // Certificate errors are never bypassed; the default handler cancels the load.
            try {
                super.onReceivedSslError(view, handler, error);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                loadFailed = true;

            } catch (Throwable e) {
                // If the default handling throws, the same state is still applied: page hidden,
                // error panel shown, flag set.
                LogUtils.printThrowableStackTrace(e);

                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                loadFailed = true;
            }

        }

    }

    /**
     * Reports a cancel to the launcher with result code JSBridge.JSBRIDGE_FINISH and type "-1"
     * under the JS bridge's type key, so the caller reads native and page-driven closes through
     * one result path.
     */
    final void finishWithCancel() {
        Intent intent = new Intent();
        intent.putExtra(JSBridge.TYPE_JS, "-1");
        setResult(JSBridge.JSBRIDGE_FINISH, intent);
        finish();
    }

    /**
     * Wipes all WebView cookies so a captcha session starts without state left from an earlier
     * one.
     */
    private void clearCookies(Context context) {
        try {
            // From API 21, CookieManager removes cookies asynchronously (the null callback ignores
            // the outcome) and flush persists the change; older versions need the
            // CookieSyncManager start, remove, stop and sync sequence.
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
    }


    @SuppressLint("NewApi")
    private void applyInitialScale(WebView webView, WebSettings settings) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WebSettings.ZoomDensity density = null;
        // Higher screen densities get a farther default zoom. The raw 320 and 213 dpi values share
        // the high-density choice, and any other density falls back to medium.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                density = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                density = WebSettings.ZoomDensity.CLOSE;
                break;
            case 320:
            case 213:
                density = WebSettings.ZoomDensity.FAR;
                break;
            default:
                density = WebSettings.ZoomDensity.MEDIUM;
                break;

        }
        settings.setDefaultZoom(density);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置字体
        if (Build.VERSION.SDK_INT >= 14) {
            settings.setTextZoom(100);
        } else {

            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        // Display.getWidth returns pixels, so the thresholds below are pixel widths. For example,
        // a screen 480 px wide passes the >450 test but not >520, and gets an initial scale of 140
        // percent.
        int screenWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();

        if (screenWidth > 650) {
            webView.setInitialScale(190);
        } else if (screenWidth > 520) {
            webView.setInitialScale(160);
        } else if (screenWidth > 450) {
            webView.setInitialScale(140);
        } else if (screenWidth > 300) {
            webView.setInitialScale(120);
        } else {
            webView.setInitialScale(100);
        }
    }


    /**
     * Binds the activity's views by resource name, wires every back and close control to
     * finishWithCancel, configures the WebView and starts loading webUrl. It must run after
     * setContentView, since all lookups go through findViewById.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView(String webUrl) {
        loadingImage = (ImageView) findViewById(ResourceUtil
                .getResourceId(this, "obratix_iv_web_loading"));
        errorLayout = (LinearLayout) findViewById(ResourceUtil
                .getResourceId(this, "obratix_error_captch"));
        errorBackButton = (ImageButton) findViewById(ResourceUtil.getResourceId(
                this, "obratix_ib_error_back_captch"));
        errorCloseButton = (ImageButton) findViewById(ResourceUtil
                .getResourceId(this, "obratix_ib_error_finish_captch"));
        errorRefreshButton = (ImageView) findViewById(ResourceUtil
                .getResourceId(this, "obratix_iv_error_refresh_captch"));
        errorBackTextButton = (Button) findViewById(ResourceUtil
                .getResourceId(this, "bagamesdk_b_error_back_captch"));
        loadingLayout = (RelativeLayout) findViewById(ResourceUtil.getResourceId(
                this, "obratix_layoutLoading_web"));
        loadingBackButton = (ImageButton) findViewById(ResourceUtil.getResourceId(
                this, "obratix_ib_loading_back"));
        webView = (WebView) findViewById(ResourceUtil.getResourceId(this,
                "obratix_web_webview_captch"));

        loadingCloseButton = (ImageButton) findViewById(ResourceUtil
                .getResourceId(this, "obratix_ib_loading_finish"));

        loadingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
                return;
            }
        });

        errorBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithCancel();
                return;
            }
        });

        errorBackTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });

        errorCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
                return;
            }
        });

        loadingCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });

        // Refresh shows the loading overlay and hides the error panel before reloading, so the
        // next progress and page callbacks decide what stays visible.
        errorRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });

        // Built-in zoom allows pinch gestures while its on-screen controls are hidden where the
        // API allows. Wide viewport plus overview mode let the page lay out at its own width and
        // then fit the screen.
        WebSettings webviewSettings = webView.getSettings();
        webviewSettings.setSupportZoom(true);
        webviewSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11) {
            webviewSettings.setDisplayZoomControls(false);
        }
        webviewSettings.setUseWideViewPort(true);
        webviewSettings.setJavaScriptEnabled(true);
        webviewSettings.setLoadsImagesAutomatically(true);
        webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webviewSettings.setSupportMultipleWindows(false);
        webviewSettings.setLoadWithOverviewMode(true);
        webviewSettings.setDatabaseEnabled(true);
        webviewSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webviewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new MWebViewClient());
        webView.setWebChromeClient(new MWebChromeClient());
        // The bridge receives this activity and the captcha type already read in onCreate, so
        // captchaType must be set before initWebView runs.
        webView.addJavascriptInterface(
                new CaptchaJSBridge(this, this.captchaType), "BiliJsObject");

        webView.setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // Scale and zoom settings are applied before loadUrl, so the first layout already uses
        // them.
        applyInitialScale(webView, webviewSettings);
        webView.loadUrl(webUrl);
    }

    /**
     * Event coordinates are relative to the window, so a point more than the scaled window touch
     * slop past the decor view's edges counts as outside. For example, with a slop of 16 and a
     * width of 720, x = 740 is outside and x = 730 is not.
     */
    private boolean isTouchOutside(Activity act, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(act).getScaledWindowTouchSlop();
        View decorView = act.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Starts the captcha screen for a result under WEBACFINISH. The model travels as a Parcelable
     * extra, and type 1 or 2 selects which verification URL onCreate loads.
     */
    public static void goWebActivity(Activity activity, CaptchaInfo model, boolean isFailed, int type) {
        Intent intent = new Intent(activity, CaptchaWebActivity.class);
        intent.putExtra(WEB_MODEL, model);
        intent.putExtra(WEB_IS_FAILED, isFailed);
        intent.putExtra(WEB_TYPE, type);
        activity.startActivityForResult(intent, WEBACFINISH);
    }

    /**
     * Builds the query from the model's own captcha type, which is separate from the intent type
     * used for the base URL. Type 1 appends challenge, gt, userid and gs as plain values. Type 2
     * URL-encodes only url, so for example a/b c becomes a%2Fb+c. A null model yields just "?". If
     * an exception is thrown, it is logged and the partly built query is still returned.
     */
    private String buildQuery(CaptchaInfo model) {
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append("?");
            if (model != null) {
                if (1 == model.getCaptchaType()) {
                    buffer.append("captcha_type=").append(model.getCaptchaType()).
                            append("&").append("challenge=").append(model.getChallenge()).append("&").append("gt=")
                            .append(model.getGt()).append("&").append("userid=").append(model.getUserId()).append("&")
                            .append("gs=").append(model.getGs());
                } else if (2 == model.getCaptchaType()) {
                    buffer.append("captcha_type=").append(model.getCaptchaType()).append("&")
                            .append("url=").append(URLEncoder.encode(model.getUrl(), "UTF-8")).append("&")
                            .append("token=").append(model.getToken());
                }
                // The flag comes from the intent. After a type-1 or type-2 query it adds
                // &failed=1; with any other model type the result is ?&failed=1.
                if (isFailed) {
                    buffer.append("&").append("failed=").append("1");
                }
            }

        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }

        return buffer.toString();
    }


    /**
     * Back acts as cancel, so the launcher receives the "-1" type result rather than the default
     * cancelled code.
     */
    @Override
    public void onBackPressed() {
        finishWithCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an SDK instance the screen closes at once, before any view or WebView is
        // created.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        // Touches outside the window must not finish this screen; onTouchEvent also consumes such
        // down events.
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }
        // Cookies are cleared before the page loads, so the captcha page does not see cookies from
        // a previous session.
        clearCookies(this);
        String webUrl = "";

        setContentView(ResourceUtil.getLayoutId(this,
                "obratix_activity_captch_web"));
        context = this;
        captchaModel = (CaptchaInfo) getIntent().getParcelableExtra(WEB_MODEL);

        isFailed = getIntent().getBooleanExtra(WEB_IS_FAILED, false);

        captchaType = getIntent().getIntExtra(WEB_TYPE, 0);

        // Only types 1 and 2 choose a base URL, and the model's query is appended to the chosen
        // one.
        if (1 == this.captchaType) {
            webUrl = SdkApiConfig.getInstance().getRiskVerifyUrl() + buildQuery(captchaModel);
        } else if (2 == this.captchaType) {
            webUrl = SdkApiConfig.getInstance().getRiskVerifyUrlPay() + buildQuery(captchaModel);
        }
        initWebView(webUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            try {
                // The WebView is detached from its parent before destroy, and the field is nulled
                // so the check above skips it next time; any error during teardown is ignored.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }

                webView.destroy();
                webView = null;
            } catch (Throwable e) {

            }

        }

        // Cookies are wiped again on the way out, so cookies set by the captcha page do not
        // outlive the screen.
        clearCookies(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN outside the window is consumed, which keeps Activity's own
        // outside-touch close from running; all other events go to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutside(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

}
