/*
 * Maps caller-side API keys to server endpoint names and answers two separate questions about a
 * key: whether the current call count is still under the limit configured for it in SdkApiConfig,
 * and whether the endpoint appears in the configured block list. The call counter only grows
 * through incrementCount, so callers must increment it themselves for limits to take effect. A
 * separate list records which keys were marked as called.
 */
package com.obratix.android.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ApiRequestGuard {
    /**
     * Two keys, login and loginCached, both map to "login"; isApiAllowed tells them apart by the
     * original key.
     */
    static HashMap endpointNames = new HashMap();

    private ArrayList calledApis = new ArrayList();
    /**
     * One counter for the whole instance, shared by every endpoint rather than kept per endpoint.
     */
    private int callCount;

    static {
        endpointNames.put("config", "config");
        endpointNames.put("initConfig", "initConfig");
        endpointNames.put("loginConfig", "loginConfig");
        endpointNames.put("hotfix", "check_plug");
        endpointNames.put("rsa", "rsa");
        endpointNames.put("login", "login");
        endpointNames.put("loginCached", "login");
        endpointNames.put("myinfo", "user.info");
        endpointNames.put("getcountry", "country.list");
        endpointNames.put("telcheck", "check.tel");
        endpointNames.put("phonecaptcha", "account.sms.sendCaptcha");
        endpointNames.put("phoneregister", "reg.tel");
        endpointNames.put("reg", "regV3");
        endpointNames.put("order", "add.pay.order");
        endpointNames.put("queryorder", "query_pay_order");
        endpointNames.put("notifyzone", "notify.zone");
        endpointNames.put("logout", "logout");
        endpointNames.put("activate", "seal.bind");
        endpointNames.put("refreshToken", "session.renewal");
        endpointNames.put("renewToken", "session.renew");
        endpointNames.put("getCoupon", "book.game.coupon");
        endpointNames.put("verifyCoupon", "receive.game.coupon");
        endpointNames.put("touristlogin", "tourist.login");
        endpointNames.put("callCreateRole", "createrole");
        endpointNames.put("getnotice", "notice.list");
        endpointNames.put("touristbind", "bind.account");
        endpointNames.put("callLogActivate", "activate");
        endpointNames.put("callAuthenticate", "realname_auth");
        endpointNames.put("resetpwd", "reset.pwd");
        endpointNames.put("paypalVerify", "paypal_verify");
        endpointNames.put("payCondition", "can_pay");
        endpointNames.put("getFreeUrl", "getFreeUrl");
        endpointNames.put("SDKAppConfig", "SDKAppConfig");
        endpointNames.put("newRsa", "newRsa");
    }

    // A limit of -1 means no limit.
    private boolean isUnderLimit(int limit) {
        // With a limit of 3, counts 0, 1 and 2 pass and a count of 3 fails.
        return limit == -1 || this.callCount < limit;
    }


    public void incrementCount() {
        this.callCount += 1;
    }

    public boolean isApiAllowed(String apiName) {
        int switchCount;
        String mappedApi;
        boolean allowed = true;

        // An empty or unmapped key is allowed without reading any limit.
        if (TextUtils.isEmpty(apiName) || TextUtils.isEmpty(mappedApi = (String) endpointNames.get(apiName))) {
            return allowed;
        }
        if (TextUtils.equals(mappedApi, "user.info")) {
            switchCount = SdkApiConfig.getInstance().getUserinfoSwitchCount();
        } else if (!TextUtils.equals(mappedApi, "initConfig") && !TextUtils.equals(mappedApi, "config")) {
            if (TextUtils.equals(mappedApi, "loginConfig")) {
                switchCount = SdkApiConfig.getInstance().getConfigLoginSwitchTimes();
            } else if (TextUtils.equals(mappedApi, "login")) {
                // Both login keys reach this branch, so the original key picks the cached or
                // non-cached limit.
                if (TextUtils.equals(apiName, "loginCached")) {
                    switchCount = SdkApiConfig.getInstance().getLoginSwitchCacheCount();
                } else {
                    switchCount = SdkApiConfig.getInstance().getLoginSwitchNocacheCount();
                }
            } else {
                return allowed;
            }
        } else {
            switchCount = SdkApiConfig.getInstance().getDefaultSwitchCount();
        }

        return isUnderLimit(switchCount);

    }

    public boolean isApiEnabled(String apiName) {
        try {
            // An unmapped key yields null here, which matches only if the list itself holds null.
            String mappedApi = (String) endpointNames.get(apiName);
            LinkedList<String> limitRequestList = SdkApiConfig.getInstance().getLimitRequestList();
            if (limitRequestList != null && limitRequestList.contains(mappedApi)) {
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        // Any exception during the lookup leaves the endpoint enabled.
        return true;
    }

    public void markCalled(String str) {
        // Duplicates are kept, and wasCalled only checks whether a key is present.
        this.calledApis.add(str);
    }

    public boolean wasCalled(String str) {
        return this.calledApis.contains(str);
    }
}
