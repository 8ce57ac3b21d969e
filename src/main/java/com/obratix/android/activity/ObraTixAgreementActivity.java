/*
 * Shows the service agreement or the privacy policy in a WebView, choosing the URL from the type
 * extra set by showAgreement. onCreate binds the views, configures the WebView, attaches a chrome
 * client and MWebViewClient, then loads the page and checks connectivity. The shared loadFailed
 * flag tracks failure. Error callbacks, error-like page titles and the offline check set it and
 * swap the WebView for the error layout; onPageStarted clears it, and onPageFinished shows the
 * page only if it stayed clear. The refresh button reloads, and load and SSL errors are reported
 * through GameInfocReporter.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.ResourceUtil;

/**
 * 注释：用户协议浏览页面
 */
public class ObraTixAgreementActivity extends BaseActivity {
  public static final String TYPE_SERVICE = "type_service";
  public static final String TYPE_PRIVACY = "type_privacy";
  WebView webView;
  TextView titleView;
  private ImageButton backButton;
  private Context context;
  private String url = "";
  private String agreementType;

  LinearLayout errorLayout;
  LinearLayout loadingLayout;
  private ImageView refreshButton;
  AnimationDrawable loadingAnimation = null;
  ImageView loadingView;

  /**
   * Set by any failure path and read in onPageFinished; cleared at the start and end of each page
   * load.
   */
  boolean loadFailed;

  // 错误统计
  GameInfocReporter errorReporter;

  private void configureWebView() {
    WebSettings settings = webView.getSettings();
    // Reads url as it is at call time. onCreate calls this method before it assigns url, so the
    // field is still "" here and JavaScript ends up enabled.
    if (url.startsWith("file://")) {
      settings.setJavaScriptEnabled(false);
    } else {
      settings.setJavaScriptEnabled(true);
    }
    settings.setLoadsImagesAutomatically(true);

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int dens = metrics.densityDpi;
    WebSettings.ZoomDensity zoomDens = WebSettings.ZoomDensity.MEDIUM;
    // Densities other than 120, 160 and 240 keep MEDIUM. applyZoomAndScale sets the default zoom
    // again afterwards, so its mapping is the one that stays.
    switch (dens) {
      case DisplayMetrics.DENSITY_LOW:// 120
        zoomDens = WebSettings.ZoomDensity.CLOSE;
        break;
      case DisplayMetrics.DENSITY_MEDIUM:// 160
        zoomDens = WebSettings.ZoomDensity.MEDIUM;
        break;
      case DisplayMetrics.DENSITY_HIGH:// 240
        zoomDens = WebSettings.ZoomDensity.FAR;
        break;
    }
    settings.setDefaultZoom(zoomDens);
    // The default font is 20 on 120 and 160 dpi screens and 16 on all others.
    settings.setDefaultFontSize(dens == DisplayMetrics.DENSITY_LOW
      || dens == DisplayMetrics.DENSITY_MEDIUM ? 20 : 16);

    settings.setDomStorageEnabled(true);// 开启本地DOM存储
    settings.setPluginState(WebSettings.PluginState.OFF);
    settings.setDefaultTextEncodingName("utf-8");

    webView.setLongClickable(true);
    webView.setScrollbarFadingEnabled(true);
    webView.setDrawingCacheEnabled(true);
    webView.requestFocus();
    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    webView.setHorizontalScrollBarEnabled(false);

    if (Build.VERSION.SDK_INT >= 11) {
      // Removes these named objects in case the WebView registered them, so page script cannot
      // reach them.
      webView.removeJavascriptInterface("searchBoxJavaBridge_");
      webView.removeJavascriptInterface("accessibility");
      webView.removeJavascriptInterface("accessibilityTraversal");
    }
    applyZoomAndScale(webView, settings);
  }

  // 自适应屏幕：关键代码
  private void applyZoomAndScale(WebView webView, WebSettings settings) {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    int density120 = 120;
    int density240 = 240;
    int density320 = 320;
    int density213 = 213;

    int density = metrics.densityDpi;
    WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
    // Here 213, 240 and 320 dpi get FAR, 160 gets MEDIUM, 120 gets CLOSE, and any other density
    // gets MEDIUM.
    if (density == density240) {
      zoomDensity = WebSettings.ZoomDensity.FAR;
    } else if (density == DisplayMetrics.DENSITY_DEFAULT) {// 160
      zoomDensity = WebSettings.ZoomDensity.MEDIUM;
    } else if (density == density120) {
      zoomDensity = WebSettings.ZoomDensity.CLOSE;
    } else if (density == density320 || density == density213) {
      zoomDensity = WebSettings.ZoomDensity.FAR;
    } else {
      zoomDensity = WebSettings.ZoomDensity.MEDIUM;
    }
    settings.setDefaultZoom(zoomDensity);

    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    if (Build.VERSION.SDK_INT >= 14) {
      // Fixes text zoom at 100%, so the system font-size setting does not rescale the page.
      settings.setTextZoom(100);
    } else {
      settings.setTextSize(WebSettings.TextSize.NORMAL);
    }

    Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
      .getDefaultDisplay();
    int webWidth = dis.getWidth();
    // Sets the initial scale in percent from the display width in pixels. For example, 720 gives
    // 190, 600 gives 160, 480 gives 140 and 320 gives 120. A width of 300 or less gives 100,
    // because each test is strictly greater-than.
    if (webWidth > 650) {
      webView.setInitialScale(190);
    } else if (webWidth > 520) {
      webView.setInitialScale(160);
    } else if (webWidth > 450) {
      webView.setInitialScale(140);
    } else if (webWidth > 300) {
      webView.setInitialScale(120);
    } else {
      webView.setInitialScale(100);
    }
  }

  /**
   * 创建Activity时调用
   */
  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Leaves before setContentView when no SDK instance exists, so the ResourceHelper ids below
    // are never used without one.
    if (ObraTix.getInstance() == null) {
      finish();
      return;
    }
    setContentView(ResourceHelper.LayoutRes.activityAgreement);
    context = this;
    webView = (WebView) findViewById(ResourceHelper.IdRes.agreementWebView);
    titleView = (TextView) findViewById(ResourceHelper.IdRes.agreementTitlerTitle);
    backButton = (ImageButton) findViewById(ResourceHelper.IdRes.idButtonBack);
    agreementType = getIntent().getStringExtra("type");

    // These views are looked up by resource name at run time instead of through ResourceHelper.
    errorLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(context, "obratix_linearLayoutError_ag"));
    loadingLayout = (LinearLayout) findViewById(ResourceUtil
      .getResourceId(context, "obratix_linearLayoutLoad_ag"));
    refreshButton = (ImageView) findViewById(ResourceUtil
      .getResourceId(context, "obratix_iv_error_refresh_captch_ag"));
    loadingView = (ImageView) findViewById(ResourceUtil.getResourceId(context, "obratix_iv_web_loading_ag"));
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        finish();
      }
    });
    configureWebView();

    // Retry shows the loading layout and reloads. If the new load does not fail, onPageFinished
    // makes the WebView visible again.
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        webView.reload();
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Activity progress runs from 0 to 10000, so the percentage is multiplied by 100; 100
        // becomes 10000.
        ObraTixAgreementActivity.this.setProgress(newProgress * 100);
        try {
          // Takes the loading animation from the view's background when it is an
          // AnimationDrawable; when loadingAnimation is still null, the start and stop calls are
          // skipped.
          if (loadingView.getBackground() instanceof AnimationDrawable) {
            loadingAnimation = (AnimationDrawable) loadingView
              .getBackground();
          }
        } catch (Throwable t) {
        }
        try {
          if (newProgress == 100) { // 如果加载完成
            if (loadingAnimation != null) {
              loadingAnimation.stop();
            }
            loadingLayout.setVisibility(View.GONE);
            titleView.setText(webView.getTitle());
            // A finished page whose title contains 404, 500 or Error leaves the title bar empty.
            if (webView.getTitle().contains("404") || webView.getTitle().contains("500")
              || webView.getTitle().contains("Error")) {
              titleView.setText("");
            }
          } else {
            if (loadingAnimation != null) {
              loadingAnimation.start();
            }
            loadingLayout.setVisibility(View.VISIBLE);
          }
        } catch (Exception e) {
          LogUtils.printExceptionStackTrace(e);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        try {
          // The same title markers count as a failed load: the page is hidden and the error layout
          // shown until a later load finishes without failing.
          if ((title.contains("404") || title.contains("500") || title.contains("Error"))) {
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loadFailed = true;
            titleView.setText("");
          }
        } catch (Throwable t) {
        }
      }
    });
    webView.setWebViewClient(new MWebViewClient());
    // Only the two known types set url; any other type, or none, leaves it "", and that empty
    // string is what gets loaded.
    if (TextUtils.equals(agreementType, TYPE_SERVICE)) {
      // 服务协议
      url = SdkApiConfig.getInstance().getUserAgreementUrl();
    }
    if (TextUtils.equals(agreementType, TYPE_PRIVACY)) {
      // 隐私政策
      url = SdkApiConfig.getInstance().getPrivacyPolicyUrl();
    }
    webView.loadUrl(url);
    try {
      // Runs after loadUrl. With no connection the error layout appears at once; any failure of
      // the check itself is ignored.
      if (!SdkBootstrap.utils.isConnectingToInternet(context)) {
        titleView.setText("");
        loadFailed = true;
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
      }
    } catch (Throwable e) {
    }
  }

  class MWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Each new load starts as not failed, so a failure from the previous page does not carry
      // over.
      loadFailed = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Error callbacks during this load have already hidden the page, so this branch only reveals
      // it when none fired. The flag is then cleared for the next load.
      if (!loadFailed) {
        view.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
      } else {
        errorLayout.setVisibility(View.VISIBLE);
      }
      loadFailed = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Every link, whatever its scheme, loads in this same WebView, and returning true keeps the
      // system from handling it elsewhere.
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      try {
        // Reporting sits in its own try block, so a failure to build or send the report does not
        // stop the error display below.
        errorReporter = new GameInfocReporter(context, SdkSettings.serverId,
          SdkSettings.merchantId,
          SdkSettings.appId, "", "1", SdkSettings.versionName,
          SdkSettings.distributor, "3");
        errorReporter.reportWebLoad(agreementType + "", view.getUrl(),
          error.getPrimaryError(), "onReceivedSslError");
      } catch (Throwable t) {
      }
      try {
        // 证书校验失败时不继续加载，显示错误页
        super.onReceivedSslError(view, handler, error);
        view.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadFailed = true;
      } catch (Throwable t) {
        // If the base call throws, the error is logged and the same error display and flag are
        // still applied.
        LogUtils.printThrowableStackTrace(t);
        view.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadFailed = true;
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
      try {
        errorReporter = new GameInfocReporter(context, SdkSettings.serverId,
          SdkSettings.merchantId,
          SdkSettings.appId, "", "1", SdkSettings.versionName,
          SdkSettings.distributor, "3");
        errorReporter.reportWebLoad(agreementType + "", failingUrl,
          errorCode, description);
      } catch (Throwable t) {
      }
      titleView.setText("");
      loadFailed = true;
      view.setVisibility(View.GONE);
      errorLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onDestroy() {
    // Closes any progress dialog still open through the shared utility before the activity is torn
    // down.
    ProgressDialogUtils.dismissProgressDialog();
    super.onDestroy();
    if (webView != null) {
      try {
        // Detaches the WebView from its parent before destroying it, then drops the reference; any
        // failure in this cleanup is ignored.
        if (webView.getParent() != null)
          ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        webView = null;
      } catch (Throwable t) {
      }
    }
  }
}
