/*
 * Hosts one web page in a WebView with a loading overlay and an error panel, and hands a result
 * back to the activity that started it. goWebActivity packs a url, a title and a numeric type into
 * the intent. onCreate clears cookies, reads those extras and calls setupViews, which binds the
 * views, configures the WebView and loads the url. The chrome client shows or hides the loading
 * overlay by progress. The view client uses the shared hasError flag so that a failed load keeps
 * the error panel up after the page finishes. The back and close buttons, and a back press for
 * types 0, 1 and 2, finish with result code 3002; on destroy the WebView is detached and
 * destroyed, and cookies are cleared again.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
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
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceUtil;

public class WebActivity extends BaseActivity
{
  public static final String WEB_TITLE = "title";
  public static final String WEB_TYPE = "web_type";
  public static final String WEB_URL = "url";
  Context activityContext;
  private ImageButton errorBackButton;
  private Button errorBackTextButton;
  private ImageButton errorCloseButton;
  private ImageView errorRefreshIcon;
  /**
   * Set by onReceivedError and onReceivedSslError, and cleared by onPageStarted and at the end of
   * onPageFinished, so it only describes the load in progress.
   */
  private boolean hasError;
  /**
   * Taken from the loading image's background on each progress callback; it stays null if that
   * background is not an AnimationDrawable, and then start and stop are skipped.
   */
  AnimationDrawable loadingAnimation = null;
  private ImageView loadingAnimView;
  private ImageButton loadingBackButton;
  private ImageButton loadingCloseButton;
  private TextView titleView;
  /**
   * True when the last successful page url contains "result"; onBackPressed then adds a "type_js"
   * extra to the result intent.
   */
  boolean isResultPage = false;
  LinearLayout errorLayout;
  RelativeLayout loadingLayout;
  String pageTitle;
  /**
   * Read from the "web_type" extra with a default of -1; onBackPressed only sets a result and
   * finishes for 0, 1 or 2.
   */
  int webType;
  /**
   * A new reporter is built on every load error rather than reused.
   */
  GameInfocReporter errorReporter;
  WebView webView;

  /**
   * Removes all cookies from the shared CookieManager. From API 21 this uses removeAllCookies plus
   * flush; below that a CookieSyncManager is created and started before removal and synced
   * afterwards. Any throwable is logged, not rethrown, so a cookie failure cannot stop onCreate or
   * onDestroy.
   */
  private void clearCookies(Context paramContext)
  {
    try
    {
      if (Build.VERSION.SDK_INT >= 21) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
      } else {
        CookieSyncManager localCookieSyncManager = CookieSyncManager.createInstance(paramContext);
        localCookieSyncManager.startSync();
        CookieManager localCookieManager = CookieManager.getInstance();
        localCookieManager.removeAllCookie();
        localCookieManager.removeSessionCookie();
        localCookieSyncManager.stopSync();
        localCookieSyncManager.sync();
      }
    }
    catch (Throwable localThrowable)
    {
      LogUtils.printThrowableStackTrace(localThrowable);
    }
  }

  /**
   * Binds the views by resource name through ResourceUtil, wires the six click listeners, then
   * configures the WebView. paramString is loaded last, so every client, JavaScript interface and
   * zoom setting is in place before the first request.
   */
  private void setupViews(String paramString)
  {
    this.loadingAnimView = ((ImageView)findViewById(ResourceUtil.getResourceId(this, "obratix_iv_web_loading")));
    this.loadingLayout = ((RelativeLayout)findViewById(ResourceUtil.getResourceId(this, "obratix_layoutLoading_web")));
    this.loadingBackButton = ((ImageButton)findViewById(ResourceUtil.getResourceId(this, "obratix_ib_loading_back")));
    this.loadingCloseButton = ((ImageButton)findViewById(ResourceUtil.getResourceId(this, "obratix_ib_loading_finish")));
    this.titleView = ((TextView)findViewById(ResourceUtil.getResourceId(this, "obratix_web_title")));
    this.errorRefreshIcon = ((ImageView)findViewById(ResourceUtil.getResourceId(this, "obratix_iv_error_refresh_captch")));
    this.errorLayout = ((LinearLayout)findViewById(ResourceUtil.getResourceId(this, "obratix_error_captch")));
    this.webView = ((WebView)findViewById(ResourceUtil.getResourceId(this, "obratix_web_webview")));
    this.errorBackButton = ((ImageButton)findViewById(ResourceUtil.getResourceId(this, "obratix_ib_error_back_captch")));
    this.errorCloseButton = ((ImageButton)findViewById(ResourceUtil.getResourceId(this, "obratix_ib_error_finish_captch")));
    this.errorBackTextButton = ((Button)findViewById(ResourceUtil.getResourceId(this, "bagamesdk_b_error_back_captch")));
    this.errorBackButton.setOnClickListener(new ErrorBackListener(this));
    this.errorBackTextButton.setOnClickListener(new ErrorBackTextListener(this));
    this.errorCloseButton.setOnClickListener(new ErrorCloseListener(this));
    this.errorRefreshIcon.setOnClickListener(new RefreshListener(this));
    this.loadingBackButton.setOnClickListener(new LoadingBackListener(this));
    this.loadingCloseButton.setOnClickListener(new LoadingCloseListener(this));
    this.titleView.setText(this.pageTitle);
    WebSettings localWebSettings = this.webView.getSettings();
    localWebSettings.setSupportZoom(true);
    localWebSettings.setBuiltInZoomControls(true);
    // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden on API 11 and up.
    if (Build.VERSION.SDK_INT >= 11) {
      localWebSettings.setDisplayZoomControls(false);
    }
    localWebSettings.setUseWideViewPort(true);
    localWebSettings.setJavaScriptEnabled(true);
    localWebSettings.setLoadsImagesAutomatically(true);
    localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    localWebSettings.setSupportMultipleWindows(false);
    localWebSettings.setLoadWithOverviewMode(true);
    localWebSettings.setDatabaseEnabled(true);
    localWebSettings.setDomStorageEnabled(true);
    if (Build.VERSION.SDK_INT >= 21) {
      // Value 2 is the WebView compatibility mixed-content mode, available from API 21.
      localWebSettings.setMixedContentMode(2);
    }
    this.webView.setWebViewClient(new MWebViewClient());
    this.webView.setWebChromeClient(new MWebChromeClient());
    // Exposes a JSBridge bound to this activity to page scripts under the name "BiliJsObject";
    // this needs the JavaScript setting enabled above.
    this.webView.addJavascriptInterface(new JSBridge(this), "BiliJsObject");
    this.webView.setHorizontalScrollBarEnabled(false);
    if (Build.VERSION.SDK_INT >= 11)
    {
      // Removes any objects registered under these three names, on API 11 and up where
      // removeJavascriptInterface exists.
      this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
      this.webView.removeJavascriptInterface("accessibility");
      this.webView.removeJavascriptInterface("accessibilityTraversal");
    }
    // Zoom density, text size and initial scale depend on the screen, so they are applied after
    // the general settings and before the load.
    applyWebSettings(this.webView, localWebSettings);
    this.webView.loadUrl(paramString);
  }

  /**
   * Starts WebActivity for a result with request code 3001, and the caller later receives result
   * code 3002. The extra keys match WEB_URL, WEB_TITLE and WEB_TYPE, and paramInt becomes webType.
   */
  public static void goWebActivity(Activity paramActivity, String paramString1, String paramString2, int paramInt) {
    Intent localIntent = new Intent(paramActivity, WebActivity.class);
    localIntent.putExtra("url", paramString1);
    localIntent.putExtra("title", paramString2);
    localIntent.putExtra("web_type", paramInt);
    paramActivity.startActivityForResult(localIntent, 3001);
  }

  // Chooses zoom density and initial scale from the screen density and width.
  private void applyWebSettings(WebView paramWebView, WebSettings paramWebSettings) {
    Object localObject = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics((DisplayMetrics)localObject);
    int i = ((DisplayMetrics)localObject).densityDpi;
    // Maps densityDpi to a zoom density: 240, 320 and 213 give FAR, 120 gives CLOSE, and 160 or
    // any other value gives MEDIUM. A 480 dpi screen therefore gets MEDIUM.
    if (i != 240) {
      if (i != 160) {
        if (i == 120) {
          paramWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if ((i == 320) || (i == 213)) {
          paramWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
          paramWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
      } else paramWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    }
    else paramWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

    paramWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    // Text zoom is fixed at 100 percent from API 14; older APIs use the NORMAL text size instead.
    if (Build.VERSION.SDK_INT >= 14) {
      paramWebSettings.setTextZoom(100);
    }
    else {
      paramWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
    }int j = ((WindowManager)getSystemService("window")).getDefaultDisplay().getWidth();
    // The initial scale, in percent, steps up with display width using strict thresholds. A 720 px
    // width gives 190, 480 gives 140, and exactly 300 falls through to the default 100.
    if (j > 650) {
      paramWebView.setInitialScale(190);
    } else if (j > 520) {
      paramWebView.setInitialScale(160);
    } else if (j > 450) {
      paramWebView.setInitialScale(140);
    } else if (j > 300) {
      paramWebView.setInitialScale(120);
    } else
      paramWebView.setInitialScale(100);
  }

  /**
   * Sets result 3002 and finishes only for web types 0, 1 and 2. On a result page the "type_js"
   * extra is "0" for type 0 and "2" for types 1 and 2; otherwise the intent carries no extras.
   */
  @Override
  public void onBackPressed()
  {
    Object localObject;
    if (this.webType == 0) {
      if (this.isResultPage) {
        localObject = new Intent();
        ((Intent)localObject).putExtra("type_js", "0");
      }
      else {
        localObject = new Intent();
      }setResult(3002, (Intent)localObject);
      finish();
    }
    if ((1 == this.webType) || (2 == this.webType))
    {
      if (this.isResultPage) {
        localObject = new Intent();
        ((Intent)localObject).putExtra("type_js", "2");
      }
      else {
        localObject = new Intent();
      }setResult(3002, (Intent)localObject);
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without an SDK instance the activity closes before inflating its layout, so setupViews never
    // runs and webView stays null, a case onDestroy checks.
    if (ObraTix.getInstance() == null) {
      finish();
      return;
    }
    // Cookies are cleared before the first load, so the page starts without cookies left from an
    // earlier visit.
    clearCookies(this);
    setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_web"));
    String url = getIntent().getStringExtra("url");
    this.pageTitle = getIntent().getStringExtra("title");
    this.webType = getIntent().getIntExtra("web_type", -1);
    this.activityContext = this;
    setupViews(url);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.webView != null) {
      try {
        // Detaching the WebView from its parent before destroy takes it out of the view hierarchy.
        // Any failure in this teardown is ignored, so the cookie clearing below still runs.
        if (this.webView.getParent() != null) {
          ((ViewGroup)this.webView.getParent()).removeView(this.webView);
        }
        this.webView.destroy();
        this.webView = null;
      }
      catch (Throwable localThrowable) {
      }
    }
    clearCookies(this);
  }

  class MWebChromeClient extends WebChromeClient
  {
    MWebChromeClient()
    {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
      // Activity progress uses a 0 to 10000 scale, so the WebView's 0 to 100 value is multiplied
      // by 100; for example, 45 becomes 4500.
      WebActivity.this.setProgress(newProgress * 100);
      try
      {
        if ((WebActivity.this.loadingAnimView.getBackground() instanceof AnimationDrawable))
          WebActivity.this.loadingAnimation = ((AnimationDrawable)WebActivity.this.loadingAnimView.getBackground());
      }
      catch (Throwable localThrowable) {
      }
      try {
        // At 100 the animation stops and the overlay is hidden (8 is GONE); any lower value runs
        // the animation and shows the overlay (0 is VISIBLE).
        if (newProgress == 100) {
          if (WebActivity.this.loadingAnimation != null) {
            WebActivity.this.loadingAnimation.stop();
          }
          WebActivity.this.loadingLayout.setVisibility(8);
        } else {
          if (WebActivity.this.loadingAnimation != null) {
            WebActivity.this.loadingAnimation.start();
          }
          WebActivity.this.loadingLayout.setVisibility(0);
        }
      } catch (Exception localException) {
        LogUtils.printExceptionStackTrace(localException);
      }
    }
  }

  class MWebViewClient extends WebViewClient
  {
    MWebViewClient()
    {
    }

    /**
     * If a failure was recorded during this load, the error panel stays visible and the WebView
     * stays hidden. Otherwise the page is revealed, the panel hidden and isResultPage recomputed
     * from the url. In both cases hasError is reset afterwards.
     */
    @Override
    public void onPageFinished(WebView view, String url)
    {
      if (WebActivity.this.hasError) {
        WebActivity.this.errorLayout.setVisibility(0);
      }
      else
      {
        view.setVisibility(0);
        WebActivity.this.errorLayout.setVisibility(8);
        // A url counts as a result page if "result" appears anywhere in it, query included; for
        // example ".../pay?step=result" matches.
        if (url.contains("result"))
          WebActivity.this.isResultPage = true;
        else {
          WebActivity.this.isResultPage = false;
        }
      }WebActivity.this.hasError = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);
      // Clears any error left from a previous load, so a reload started from the refresh icon can
      // show the page.
      WebActivity.this.hasError = false;
    }

    /**
     * Reports the failing url, code and description; any failure of the reporter is swallowed, so
     * the error panel is still shown. The WebView is hidden and hasError set so that
     * onPageFinished keeps the panel up.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      try
      {
        WebActivity.this.errorReporter = new GameInfocReporter(WebActivity.this.activityContext, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
        WebActivity.this.errorReporter.reportWebLoad("0", failingUrl, errorCode, description);
      }
      catch (Throwable localThrowable) {
      }
      WebActivity.this.hasError = true;
      view.setVisibility(8);
      WebActivity.this.errorLayout.setVisibility(0);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
      try
      {
        // Reports the primary SSL error code against the WebView's current url, with the fixed
        // description "onReceivedSslError".
        WebActivity.this.errorReporter = new GameInfocReporter(WebActivity.this.activityContext, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
        WebActivity.this.errorReporter.reportWebLoad("0", view.getUrl(), error.getPrimaryError(), "onReceivedSslError");
      }
      catch (Throwable localThrowable1) {
      }
      // Certificate errors are never ignored; the load is cancelled and the error view shown.
      try {
        super.onReceivedSslError(view, handler, error);
      } catch (Throwable localThrowable2) {
        LogUtils.printThrowableStackTrace(localThrowable2);
      }
      // Gives the same visible outcome as onReceivedError, and hasError stops onPageFinished from
      // revealing the page.
      view.setVisibility(8);
      WebActivity.this.errorLayout.setVisibility(0);
      WebActivity.this.hasError = true;
    }
  }

  /**
   * The back and close buttons on the error and loading panels each set result 3002 with an empty
   * intent and finish, never adding the type_js extra that onBackPressed can add.
   */
  static class ErrorBackListener implements View.OnClickListener {
    ErrorBackListener(WebActivity webActivity) {
      this.webActivity = webActivity;
    }

    final WebActivity webActivity;

    @Override
    public void onClick(View view) {
      webActivity.setResult(3002, new Intent());
      webActivity.finish();
    }
  }

  static class ErrorBackTextListener implements View.OnClickListener {
    ErrorBackTextListener(WebActivity webActivity) {
      this.webActivity = webActivity;
    }

    final WebActivity webActivity;

    @Override
    public void onClick(View view) {
      webActivity.setResult(3002, new Intent());
      webActivity.finish();
    }
  }

  static class ErrorCloseListener implements View.OnClickListener {
    ErrorCloseListener(WebActivity webActivity) {
      this.webActivity = webActivity;
    }

    final WebActivity webActivity;

    @Override
    public void onClick(View view) {
      webActivity.setResult(3002, new Intent());
      webActivity.finish();
    }
  }

  /**
   * Shows the loading overlay and hides the error panel, then reloads. The WebView, hidden by the
   * error handlers, becomes visible again only when onPageFinished sees a load without error.
   */
  static class RefreshListener implements View.OnClickListener {
    RefreshListener(WebActivity webActivity) {
      this.webActivity = webActivity;
    }

    final WebActivity webActivity;

    @Override
    public void onClick(View view) {
      webActivity.loadingLayout.setVisibility(View.VISIBLE);
      webActivity.errorLayout.setVisibility(View.GONE);
      webActivity.webView.reload();
    }
  }

  static class LoadingBackListener implements View.OnClickListener {
    LoadingBackListener(WebActivity webActivity) {
      this.webActivity = webActivity;
    }

    final WebActivity webActivity;

    @Override
    public void onClick(View view) {
      webActivity.setResult(3002, new Intent());
      webActivity.finish();
    }
  }

  static class LoadingCloseListener implements View.OnClickListener {
    LoadingCloseListener(WebActivity webActivity) {
      this.webActivity = webActivity;
    }

    final WebActivity webActivity;

    @Override
    public void onClick(View view) {
      webActivity.setResult(3002, new Intent());
      webActivity.finish();
    }
  }
}
