/*
 * Drives the payment WebView. As pages load it switches between the loading, page and error views,
 * and it reports load and SSL errors. shouldOverrideUrlLoading matches a URL prefix for each
 * channel: result page, WeChat app pay, PayPal, Alipay, Heepay and WeChat H5. For a match it
 * resets the activity's channel flags, parses the rest of the URL and calls the activity's start,
 * success or failure method. The flags set here decide later whether a weixin: link is handed to
 * the WeChat app, and that happens at most once per payment.
 */
package com.obratix.android.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.model.KeyValueItem;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.WxPayParams;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.ToastUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

class PaymentWebViewClient
        extends WebViewClient {
    final PaymentActivity activity;
    /**
     * Stays null until the first intercepted navigation when the app id is "11" or "28"; for other
     * app ids it is never set.
     */
    public String firstLoadUrl = null;

    PaymentWebViewClient(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    /**
     * Runs for every resource the page requests, so the WebView is forced visible again on each
     * load unless the last load failed.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        if (!activity.loadFailed) {
            activity.webView.setVisibility(0);
            activity.bottomLayout.setVisibility(8);
        }
        // Result URLs seen as resource loads are handled here as well, with failure code 5100 here
        // and 5200 when the same URL arrives through shouldOverrideUrlLoading. A path containing
        // neither word is ignored, and the base class is not called for any result URL.
        if (url.startsWith("http://bilipaymentresult")) {
            Uri uri = Uri.parse(url);
            if (uri.getPath().contains("success")) {
                activity.onSuccess("bilipayment");
            }
            if (uri.getPath().contains("failure")) {
                activity.onFailure(uri.getQueryParameter("error_msg"), 5100, "bilipayment", "-9999", "");
            }
        } else {
            super.onLoadResource(view, url);
        }
    }

    /**
     * onPageStarted and onPageFinished show and hide the loading layout around each page load.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingLayout.setVisibility(8);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadingLayout.setVisibility(0);
    }

    /**
     * Handles a failed page load: it reports the failing URL, swaps the WebView for the bottom
     * layout and asks the user to retry or close.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            // The report is best effort, so a failure while reporting never stops the error dialog
            // from showing.
            new GameInfocReporter(activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3").reportWebLoad("6", failingUrl, errorCode, description);
        } catch (Throwable ignored) {
            // reporting is best effort
        }
        activity.webView.setVisibility(8);
        activity.bottomLayout.setVisibility(0);
        // Setting loadFailed keeps onLoadResource from making the WebView visible again until
        // Retry clears the flag.
        activity.loadFailed = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        // The dialog icon depends on the biliSdk setting.
        builder.setIcon(SdkSettings.biliSdk ? ResourceHelper.DrawableRes.biliSmallLogo : ResourceHelper.DrawableRes.sharejoyLogo);
        builder.setTitle(ResourceHelper.StringRes.alipayConfirmTitle);
        builder.setMessage(ResourceHelper.StringRes.networkError);
        builder.setPositiveButton(ResourceHelper.StringRes.alipayRedo, new PaymentNetworkRetryListener(this));
        builder.setOnCancelListener(new PaymentNetworkCancelListener(this));
        builder.setNegativeButton(ResourceHelper.StringRes.closeTitle, new PaymentNetworkCloseListener(this));
        // With the dialog non-cancelable, the user must pick Retry (reload) or Close (failure code
        // 1000).
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base class's handling of the error runs first, and by default it cancels the load;
        // the error is then only reported.
        super.onReceivedSslError(view, handler, error);
        try {
            new GameInfocReporter(activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3").reportWebLoad("6", view.getUrl(), error.getPrimaryError(), "onReceivedSslError");
        } catch (Throwable ignored) {
            // reporting is best effort
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both flags are reset on every intercepted navigation before any branch runs; the WeChat
        // app branch sets needReload back to true.
        activity.needReload = false;
        activity.wxResultReceived = false;
        // For these apps, coming back to the first loaded page leaves the payment screen
        if (SdkSettings.appId.equalsIgnoreCase("11") || SdkSettings.appId.equalsIgnoreCase("28")) {
            // The first URL intercepted is remembered. A later navigation to the same URL,
            // compared ignoring case, runs back handling and returns true to stop the load.
            if (this.firstLoadUrl == null) {
                this.firstLoadUrl = url;
            } else if (this.firstLoadUrl.equalsIgnoreCase(url)) {
                activity.onBackPressed();
                return true;
            }
        }
        activity.webView.setVisibility(0);
        activity.bottomLayout.setVisibility(8);
        // Every channel branch below first resets the channel and waiting flags, then sets only
        // the one that belongs to it. This decides how a later weixin: link is handled.
        if (url.startsWith("http://bilipaymentresult")) {
            activity.isHeepay = false;
            activity.waitingForWxPay = false;
            activity.isWechatH5 = false;
            activity.waitingForWechatH5 = false;
            Uri uri = Uri.parse(url);
            // The return value of onSuccess or onFailure becomes this method's return value.
            if (uri.getPath().contains("success")) {
                return activity.onSuccess("bilipayment");
            }
            if (uri.getPath().contains("failure")) {
                return activity.onFailure(uri.getQueryParameter("error_msg"), 5200, "bilipayment", "-9999", "");
            }
            // A result URL whose path contains neither word is loaded as a page, unless the
            // activity is already destroyed.
            if (!activity.destroyed) {
                view.loadUrl(url);
            }
            return true;
        }
        if (url.startsWith("http://quickpay_wechat/")) {
            activity.isHeepay = false;
            activity.waitingForWxPay = false;
            activity.isWechatH5 = false;
            activity.waitingForWechatH5 = false;
            activity.showCancelOnDestroy = false;
            activity.needReload = true;
            // split drops trailing empty strings, so the length is 0 only when the rest of the URL
            // consists only of '&' characters (for example "&&"). An empty rest gives one empty
            // element and ends with failure code 5401 instead.
            String[] params = url.replace("http://quickpay_wechat/", "").split("&");
            if (params.length == 0) {
                activity.onFailure("微信支付失败", 5301, "quickpay_wechat", "-9999", "");
                return true;
            }
            WxPayParams payParams = new WxPayParams();
            // Each piece is matched by substring, and the first key found wins. replace removes
            // the key name and every '=' in the piece, so "appid=wx1" gives "wx1", and a value's
            // own '=' characters are dropped too ("sign=ab==" gives "ab").
            for (String param : params) {
                if (param.contains("appid")) {
                    payParams.setPartnerId(param.replace("appid", "").replace("=", ""));
                } else if (param.contains("noncestr")) {
                    payParams.setAmount(param.replace("noncestr", "").replace("=", ""));
                } else if (param.contains("partnerid")) {
                    payParams.setOrderNo(param.replace("partnerid", "").replace("=", ""));
                } else if (param.contains("prepayid")) {
                    payParams.setProductName(param.replace("prepayid", "").replace("=", ""));
                } else if (param.contains("sign")) {
                    payParams.setExtraInfo(param.replace("sign", "").replace("=", ""));
                } else if (param.contains("timestamp")) {
                    payParams.setNotifyUrl(param.replace("timestamp", "").replace("=", ""));
                }
            }
            // WeChat pay starts, and its result is returned, only when every field checked here is
            // non-empty. Otherwise the payment fails with code 5401.
            if ((!TextUtils.isEmpty(payParams.getPartnerId())) && (!TextUtils.isEmpty(payParams.getSignInfo())) && (!TextUtils.isEmpty(payParams.getAmount())) && (!TextUtils.isEmpty(payParams.getOrderNo())) && (!TextUtils.isEmpty(payParams.getNotifyUrl())) && (!TextUtils.isEmpty(payParams.getProductName())) && (!TextUtils.isEmpty(payParams.getExtraInfo()))) {
                return activity.startWeChatPay(payParams);
            }
            activity.onFailure("微信支付失败", 5401, "quickpay_wechat", "-9999", "");
            return true;
        }
        if (url.startsWith("http://quickpay_paypal/")) {
            activity.isHeepay = false;
            activity.waitingForWxPay = false;
            activity.isWechatH5 = false;
            activity.waitingForWechatH5 = false;
            activity.showCancelOnDestroy = false;
            // The same length rule as for WeChat applies. The raw pieces go to invokePlugin
            // unparsed, and its return value is returned.
            String[] params = url.replace("http://quickpay_paypal/", "").split("&");
            if (params.length == 0) {
                activity.onFailure("paypal支付失败", 6006, "quick_paypal", "-9999", "");
                return true;
            }
            return activity.invokePlugin(params);
        }
        if (url.startsWith("http://quickpay_alipay/?")) {
            activity.isHeepay = false;
            activity.waitingForWxPay = false;
            activity.isWechatH5 = false;
            activity.waitingForWechatH5 = false;
            activity.showCancelOnDestroy = false;
            String encoded = url.replace("http://quickpay_alipay/?", "");
            // The trailing slash is stripped only on API levels above 18. The test is true when
            // the last character is '/': for "ab/", lastIndexOf returns 2 and 2 + 1 equals the
            // length 3.
            if (Build.VERSION.SDK_INT > 18) {
                int length = encoded.length();
                // drop a trailing '/'
                if (length > 0 && length == encoded.lastIndexOf('/') + 1) {
                    encoded = encoded.substring(0, length - 1);
                }
            }
            // Flag 0 is Base64.DEFAULT; the decoded bytes are read as UTF-8 to get the order
            // string handed to onAlipay.
            byte[] decoded = Base64.decode(encoded, 0);
            String orderString = "";
            try {
                orderString = new String(decoded, "UTF-8");
            } catch (Exception ignored) {
                // handled by the empty check below
            }
            // An empty decode result and an encoding error both end here with failure code 5501.
            if (TextUtils.isEmpty(orderString)) {
                activity.onFailure("支付宝交易失败", 5501, "quickpay_alipay", "-9999", "");
                return true;
            }
            return activity.onAlipay(orderString);
        }
        // Heepay sets isHeepay, which lets the first weixin: link from the Heepay page open the
        // WeChat app. This branch does not touch showCancelOnDestroy.
        if (url.startsWith("http://quickpay_heepay/")) {
            activity.isHeepay = true;
            activity.waitingForWxPay = false;
            activity.isWechatH5 = false;
            activity.waitingForWechatH5 = false;
            String query = url.replace("http://quickpay_heepay/", "");
            String[] params = query.split("&");
            if (params.length == 0) {
                activity.onFailure("微信支付失败", 7101, "quickpay_heepay", "-9999", "");
                return true;
            }
            // A new KeyValueItem replaces any previous order, so fields from an earlier Heepay
            // attempt cannot satisfy the check below.
            activity.orderInfo = new KeyValueItem();
            // The pieces are mapped as version to key, agent_id to value, agent_bill_id to label
            // and agent_bill_time to hint. The key name and every '=' are stripped, as in the
            // WeChat branch.
            for (String param : params) {
                if (param.contains("version")) {
                    activity.orderInfo.setKey(param.replace("version", "").replace("=", ""));
                } else if (param.contains("agent_id")) {
                    activity.orderInfo.setValue(param.replace("agent_id", "").replace("=", ""));
                } else if (param.contains("agent_bill_id")) {
                    activity.orderInfo.setLabel(param.replace("agent_bill_id", "").replace("=", ""));
                } else if (param.contains("agent_bill_time")) {
                    activity.orderInfo.setHint(param.replace("agent_bill_time", "").replace("=", ""));
                }
            }
            // When all four fields are present, the unchanged query is forwarded to the Heepay
            // payment page; otherwise the payment fails with code 7201.
            if ((!TextUtils.isEmpty(activity.orderInfo.getKey())) && (!TextUtils.isEmpty(activity.orderInfo.getLabel())) && (!TextUtils.isEmpty(activity.orderInfo.getHint())) && (!TextUtils.isEmpty(activity.orderInfo.getValue()))) {
                view.loadUrl("https://pay.heepay.com/Payment/Index.aspx?" + query);
                return true;
            }
            activity.onFailure("微信支付失败", 7201, "quickpay_heepay", "-9999", "");
            return true;
        }
        // Both spellings of the prefix are accepted, and the matching one is stripped from the
        // URL.
        if ((url.startsWith("http://quickpay_wechath5/")) || (url.startsWith("http://quickpay_wechatH5/"))) {
            activity.isHeepay = false;
            activity.waitingForWxPay = false;
            activity.isWechatH5 = true;
            activity.waitingForWechatH5 = false;
            activity.showCancelOnDestroy = false;
            String query;
            if (url.startsWith("http://quickpay_wechatH5/")) {
                query = url.replace("http://quickpay_wechatH5/", "");
            } else {
                query = url.replace("http://quickpay_wechath5/", "");
            }
            // Without an mweb_url parameter the payment fails at once with code 7301.
            if (!query.contains("mweb_url")) {
                activity.onFailure("微信支付失败", 7301, "quickpay_wechath5", "-9999", "");
                return true;
            }
            try {
                // The regex removes the appid, device_info and mch_id key=value& pairs, then
                // "mweb_url=" is removed and the rest is URL-decoded. For example,
                // "appid=a&mch_id=b&mweb_url=abc%2Fdef" gives "abc/def". A malformed percent
                // escape throws and is caught below as code 7401.
                String webUrl = URLDecoder.decode(Pattern.compile("appid=(.*?)&|device_info=(.*?)&|mch_id=(.*?)&").matcher(query).replaceAll("").replace("mweb_url=", ""), "UTF-8");
                String release = Build.VERSION.RELEASE;
                // On Android releases starting with "4.4", the page is opened through a script
                // redirect inside an HTML page whose base URL is the fixed origin. On other
                // releases the same origin is sent as an explicit Referer header.
                if ((!TextUtils.isEmpty(release)) && (release.startsWith("4.4"))) {
                    view.loadDataWithBaseURL("http://wechat-h5.sdk.example", "<script>window.location.href=\"" + webUrl + "\";</script>", "text/html", "utf-8", null);
                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", "http://wechat-h5.sdk.example");
                    view.loadUrl(webUrl, headers);
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
                activity.onFailure("微信支付失败", 7401, "quickpay_wechath5", "-9999", "");
            }
            return true;
        }
        // URLs without a known prefix or the weixin: scheme go to the base class, which returns
        // false, so the WebView loads them normally.
        if (!url.startsWith("weixin:")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // Hand the weixin: link to the WeChat app only once per payment
        try {
            // Example: with isHeepay true and waitingForWxPay false, WeChat is opened and the flag
            // is set. A second weixin: link then reaches the else branch, where isWechatH5 is
            // false, so it returns true without opening anything.
            if ((activity.isHeepay) && (!activity.waitingForWxPay)) {
                activity.waitingForWxPay = true;
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } else {
                // A weixin: link that arrives without a pending Heepay or WeChat H5 payment, or
                // after WeChat was already opened, is swallowed.
                if ((!activity.isWechatH5) || (activity.waitingForWechatH5)) {
                    return true;
                }
                activity.waitingForWechatH5 = true;
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, "请检查是否安装新版客户端");
            activity.onWeiPayFailure("请检查是否安装新版客户端", 7003, "-9999", "");
        }
        return true;
    }
}
