/*
 * Holds the SDK's network and feature settings: ordered host lists for each request category,
 * timeouts, switch counts, guardian tip texts, URLs and flags. Field initializers and the
 * constructor set built-in defaults. applyConfig merges the main config JSON into them and saves
 * it to obratix-config.ini, and parseConfig applies a switch JSON and saves it to
 * obratix-switch-config.ini; loadConfig and loadSwitchConfig replay those files. selectHost,
 * promoteHost and promoteHosts reorder the shared lists in place under lock. Much of the state is
 * static, so every instance shares it.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkApiConfig {

    /**
     * Fallback URLs that applyConfig restores when account_security or account_phone_mail_bind is
     * absent.
     */
    private final String defaultSecurityUrl = "https://passport" +
            ".sdkweb.example/account/game/mobile" +
            "/security.html#/";
    private final String defaultAccountBindUrl = "https://passport" +
            ".sdkweb.example/account/game/mobile" +
            "/security.html#/safety";

    /**
     * Each category keeps an http and an https list, and a getter picks one by its switch. Getters
     * return the stored list itself, so reordering the returned list changes later selections.
     */
    private LinkedList httpHostList;
    private LinkedList httpsHostList;

    private LinkedList loginHttpHostList;
    private LinkedList loginHttpsHostList;

    private LinkedList payHttpHostList;
    private LinkedList payHttpsHostList;
    private LinkedList regHttpHostList;
    private LinkedList regHttpsHostList;

    private LinkedList freeFlowHttpHostList;
    private LinkedList freeFlowHttpsHostList;

    /**
     * One list serves the gameInfoc category whatever the scheme; applyConfig merges
     * config_gameinfoc into it.
     */
    public LinkedList gameInfocList;

    /**
     * Bare IDC pay hosts that applyConfig replaces wholesale. resolveHosts searches idcPayHosts,
     * then this list, then the Gz list, and adds the scheme itself.
     */
    private LinkedList idcPayHostsSh; // 上海机房
    private LinkedList idcPayHosts;
    private LinkedList idcPayHostsGz; // 广州机房

    private int guestUpdateRealnameVerified;

    /**
     * Starts empty because noHosts is empty; parseConfig clears it and refills it from
     * android_limit_request.
     */
    private LinkedList limitRequestList;
    private String accountBindUrl;

    public boolean agreementAccepted;

    private String accountSecurityUrl;

    /**
     * 1-https，其他-http
     */
    public int httpsMode;

    public int channelCode;

    public String gameName;
    public String cpName;
    /**
     * Any non-zero value makes hasWaterMark true.
     */
    public int waterMark;

    public int dnsMode;

    public int touristRegister;

    public int namepwdRegister;

    // 登陆相关接口的https开关  1:使用https    0: 使用http
    public int loginAndroidHttps;
    public int payAndroidHttps;
    private int regAndroidHttps;

    private boolean realnameRequired;

    private boolean loginRealnameRequired;

    // 默认关联应用信息
    private String relativeApps;

    /**
     * JSON array text of app ids read by isDisableExitGame; the empty string means no app is
     * blocked.
     */
    private String disableExitGameIds;

    /**
     * Defaults for the base category. The constructor copies them into new lists, so later merges
     * and reorders leave these arrays untouched.
     */
    public static String[] httpHosts = new String[]{
            "http://p.sdkportal.example",
            "http://line3-sdk-center-login-sh" +
                    ".sdkhosts.example",
            "http://line3-sdkcenter-login.sdkvpc.example"
    };
    public static String[] httpsHosts = new String[]{
            "https://p.sdkportal.example",
            "https://line3-sdk-center-login-sh" +
                    ".sdkhosts.example",
            "https://line3-sdkcenter-login.sdkvpc.example"
    };

    /**
     * Login-category defaults: the same hosts as httpHosts, but in a different order.
     */
    private static String[] loginHttpHostsDefault = new String[]{
            "http://line3-sdk-center-login-sh" +
                    ".sdkhosts.example",
            "http://line3-sdkcenter-login.sdkvpc.example",
            "http://p.sdkportal.example"
    };
    private static String[] loginHttpsHostsDefault = new String[]{
            "https://line3-sdk-center-login-sh" +
                    ".sdkhosts.example",
            "https://line3-sdkcenter-login.sdkvpc.example",
            "https://p.sdkportal.example"
    };

    private static String[] payHttpHostsDefault = new String[]{
            "http://line3-sdk-pay-sh" +
                    ".sdkhosts.example",
            "http://line3-sdk-svr-pay.sdkhosts.example",
            "http://p.sdkportal.example"
    };
    private static String[] payHttpsHostsDefault = new String[]{
            "https://line3-sdk-pay-sh" +
                    ".sdkhosts.example",
            "https://line3-sdk-svr-pay.sdkhosts.example",
            "https://p.sdkportal.example"
    };

    private static String[] regHttpHostsDefault = new String[]{
            "http://p.sdkportal.example",
            "http://pinterface.sdkhosts.example"
    };
    private static String[] regHttpsHostsDefault = new String[]{
            "https://p.sdkportal.example",
            "https://pinterface.sdkhosts.example"
    };

    /**
     * Defaults for the sdk_app_api category, reached through getFreeFlowHosts.
     */
    private static String[] appApiHttpHostsDefault = new String[]{
            "http://line1-sdk-app-api" +
                    ".sdkhosts.example",
            "http://line3-sdk-app-api.sdkhosts.example",
    };
    private static String[] appApiHttpsHostsDefault = new String[]{
            "https://line1-sdk-app-api" +
                    ".sdkhosts.example",
            "https://line3-sdk-app-api.sdkhosts.example",
    };

    /**
     * 游戏埋点域名
     */
    public static String[] gameInfocHosts = new String[]{"https://gameinfoc.sdkhosts.example"};

    /**
     * Created lazily by getInstance. Because it is public, code can also assign it directly.
     */
    public static SdkApiConfig instance;

    private static String[] noHosts = new String[]{};

    /**
     * Set from the channelConfig section in parseConfig. coverCache only ever changes to true.
     */
    private static boolean readCache = false;
    private static String channelVersion = "1.5.4";
    private static boolean coverCache = false;

    /**
     * Static and changed only by parseFreeFlow; 1 makes getFreeFlowHosts return the https list.
     */
    private static int freeFlowAndroidHttps = 1;

    // 服务器时间与本地时间的差值
    public static long serverTimeOffset = 0;
    /**
     * Set to true by onRequestFinished when the config request completes; nothing here resets it.
     */
    public static boolean configLoaded = false;

    /**
     * Replaced by parseConfig from the switch object. The fallbacks there (1000 and 2000) differ
     * from these initial values.
     */
    public static int headConnectTimeout = 1500;
    public static int headSoTimeout = 1500;

    public static int connectTimeout = 5000;
    public static int soTimeout = 5000;

    /**
     * Switch counts and config timings read from the switch response. The -1 values stay until a
     * response supplies others.
     */
    private static int userinfoSwitchCount = 1;
    private static int loginSwitchNocacheCount = -1;
    private static int loginSwitchCacheCount = -1;
    private static int configActivateInterval = 180000;
    private static int configInitTimeout = 5000;
    private static int defaultSwitchCount = -1;
    private static int configLoginTimeout = 5000;
    private static int configLoginSwitchTimes = 0;

    /**
     * Set from the captcha section in parseConfig; captchaSkipOnce is true only when
     * android_skip_once_enable equals 1.
     */
    public static String captchaUrl;
    public static boolean captchaSkipOnce;

    /**
     * applyConfig resets the risk URLs to these defaults whenever its keys are absent.
     */
    private static String defaultRiskVerifyUrl = "https://game.sdkweb" +
            ".example/sdk/geetest/";
    private static String riskVerifyUrl = "https://game.sdkweb.example/sdk/geetest/";

    private static String defaultRiskVerifyUrlPay = "https://game.sdkweb" +
            ".example/sdk/gamepay";
    private static String riskVerifyUrlPay = "https://game.sdkweb" +
            ".example/sdk/gamepay";

    private static boolean loginExtremeTest = false;
    private static boolean threeNoAccount = false;

    private static String defaultRelativeApps =
            "[\"tv.danmaku.bili\",\"com.bilibili.qing\",\"com.bilibili.comic\"]";

    /**
     * Tip text for each integer guardian code, shared by all instances. Some texts carry a %1%
     * placeholder.
     */
    public static final Map guardianTips = new HashMap<>();
    public static String defaultGuardianTip = "请合理安排游戏时间，享受健康生活" +
            "<br/>具体规则详见官网公告";

    public static String guardianTipLoginLimit = "【健康系统】根据星云游戏健康系统规则，" +
            "<font color='#23aee5'>您在%1%无法进行游戏</font>";
    public static String guardianTipDailyLimit = "【健康系统】您今日累计游戏时间已超过%1%，根据星云游戏健康" +
            "系统规则，<font color='#23aee5'>今日已无法继续游戏</font>";

    private static String guardianCommonTip = "请合理安排游戏时间，享受健康生活" +
            "<br/>具体规则详见官网公告";

    public static int delayMillis = 5000;

    public static String defaultQuotaTip = "已达到家长给您设置的支付额度，暂时无法为您提供支付" +
            "服务，如有疑问可致电守护热线：400-555-0100" +
            "<br/><br/>共筑绿色健康游戏环境，感谢您的理解与支持";
    /**
     * Reset to defaultQuotaTip by parseParentalQuota whenever the response lacks the quota key.
     */
    private static String guardianQuotaTip = defaultQuotaTip;

    public static String defaultParentalCommonTip = "共筑绿色健康游戏环境，感谢您的理解与支持。如" +
            "有疑问可致电成长守护热线：400-555-0100";
    public static String guardianTipFlowLimit = "根据家长给您设置" +
            "的每日可玩时间段，<font color='#23aee5'>您暂时无法进行游戏</font>，与父母的亲情时间比"
            +
            "独自游戏更重要哦";
    public static String guardianTipFlowLimitParental = "根据家长给您设置" +
            "的每日可玩时长，<font color='#23aee5'>您今日已无法继续游戏</font>，与父母的亲情时间比独自" +
            "游戏更重要哦";
    // 防沉迷文案 - 家长端配置
    private static String parentalCommonTip = defaultParentalCommonTip;

    private static String defaultUserAgreementUrl = "https://game.sdkweb" +
            ".example/yhxy/";
    private static String userAgreementUrl = defaultUserAgreementUrl;

    private static String defaultPrivacyPolicyUrl = "https://game.sdkweb" +
            ".example/yszc/";
    private static String privacyPolicyUrl = defaultPrivacyPolicyUrl;

    /**
     * Creates the shared instance with httpsMode 1 on the first call and returns it afterwards.
     */
    public static SdkApiConfig getInstance() {
        if (instance == null) {
            instance = new SdkApiConfig(1);
        }
        return instance;
    }

    /**
     * Builds every host list from the built-in arrays. The httpsMode argument overrides the 1
     * assigned earlier. It also writes the four default guardian codes into the static map, so
     * each new instance resets those entries.
     */
    public SdkApiConfig(int httpsMode) {
        httpHostList = toLinkedList(httpHosts);
        httpsHostList = toLinkedList(httpsHosts);
        this.loginHttpHostList = toLinkedList(loginHttpHostsDefault);
        this.loginHttpsHostList = toLinkedList(loginHttpsHostsDefault);

        this.payHttpHostList = toLinkedList(payHttpHostsDefault);
        this.payHttpsHostList = toLinkedList(payHttpsHostsDefault);

        this.regHttpHostList = toLinkedList(regHttpHostsDefault);
        this.regHttpsHostList = toLinkedList(regHttpsHostsDefault);

        this.freeFlowHttpHostList = toLinkedList(appApiHttpHostsDefault);
        this.freeFlowHttpsHostList = toLinkedList(appApiHttpsHostsDefault);

        this.gameInfocList = toLinkedList(gameInfocHosts);
        idcPayHostsSh = new LinkedList();
        idcPayHosts = new LinkedList();
        idcPayHostsGz = new LinkedList();
        this.guestUpdateRealnameVerified = 1;

        this.limitRequestList = toLinkedList(noHosts);
        this.accountBindUrl = defaultAccountBindUrl;
        this.accountSecurityUrl = defaultSecurityUrl;

        this.httpsMode = 1;
        this.channelCode = 1;
        this.dnsMode = 1;
        this.touristRegister = 1;
        this.namepwdRegister = 0;
        this.loginAndroidHttps = 1;
        this.payAndroidHttps = 1;
        this.regAndroidHttps = 1;

        this.realnameRequired = false;
        this.loginRealnameRequired = false;

        this.gameName = "游戏名";
        this.cpName = "CP名";
        this.relativeApps = defaultRelativeApps;
        this.disableExitGameIds = "";

        this.httpsMode = httpsMode;
        guardianTips.put(500034, guardianTipLoginLimit);
        guardianTips.put(500035, guardianTipDailyLimit);
        guardianTips.put(500037, guardianTipFlowLimit);
        guardianTips.put(500038, guardianTipFlowLimitParental);
    }

    /**
     * Copies arr into a new list and skips null and empty entries, so "a,,b".split(",") gives [a,
     * b]. Entries are not trimmed: "a, b" keeps the space in " b". A null or empty array gives an
     * empty list.
     */
    public static LinkedList toLinkedList(String[] arr) {
        LinkedList<String> list = new LinkedList<>(); // 排除空字符串
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] != null && arr[i].length() > 0) {
                    list.add(arr[i]);
                }
            }
        }
        return list;
    }

    /**
     * Only the name "config" sets configLoaded; any other name is ignored.
     */
    public static void onRequestFinished(String name) {
        if (TextUtils.equals("config", name)) {
            configLoaded = true;
        }
    }

    /**
     * 若列表大小一致，直接替换列表
     */
    private void applyPriority(LinkedList originHosts, LinkedList priorityHosts) {
        // Reorders originHosts in place to follow priorityHosts. It does nothing if priorityHosts
        // is empty, originHosts is null, or priorityHosts names a host not in originHosts. Equal
        // sizes replace the list. A single priority host moves to the front: [A,B,C] with [C]
        // gives [C,A,B]. Otherwise each slot holding a priority host takes the next priority host:
        // [A,B,C,D] with [C,A] gives [C,B,A,D].
        if (priorityHosts == null || priorityHosts.size() == 0) {
            return;
        }
        if (originHosts == null) {
            return;
        }

        for (Object priorityHost : priorityHosts) {
            if (!originHosts.contains(priorityHost)) {
                // 优先级中含有未知域名，不合法
                return;
            }
        }

        int originSize = originHosts.size();
        int prioritySize = priorityHosts.size();

        if (prioritySize == originSize) {
            originHosts.clear();
            originHosts.addAll(priorityHosts);
        } else if (prioritySize == 1) { // 单个域名
            Object priority = priorityHosts.get(0);
            int first = originHosts.indexOf(priority);
            // Inserting at 0 shifts the old copy right by one, so first + 1 removes it; the size
            // stays the same.
            originHosts.add(0, priority);
            originHosts.remove(first + 1);
        } else {
            int j = 0;
            for (int i = 0; i < originSize; i++) {
                if (priorityHosts.contains(originHosts.get(i)) && j < prioritySize) {
                    originHosts.add(i, priorityHosts.get(j++));
                    originHosts.remove(i + 1);
                }
            }
        }
    }

    /**
     * Estimates the server clock from the offset set by syncServerTime. With local 10,000 and
     * server 9,000 the offset is 1,000, so a later local reading of 12,000 returns 11,000.
     */
    public static long elapsedSinceServerTime() {
        return System.currentTimeMillis() - serverTimeOffset;
    }

    /**
     * Moves each non-empty src host to the front of dest and drops its earlier copy. It walks src
     * backwards so src keeps its order at the head: dest [X,Y] with src [Y,Z] becomes [Y,Z,X].
     */
    private void mergeHosts(LinkedList src, LinkedList dest) {
        if (src == null || src.size() <= 0) {
            return;
        }
        for (int i = src.size() - 1; i >= 0; i--) {
            String host = (String) src.get(i);
            if (!TextUtils.isEmpty(host)) {
                synchronized (lock) {
                    if (dest.contains(host)) {
                        dest.remove(host);
                    }
                    dest.add(0, host);
                }
            }
        }
    }

    /**
     * Splits a comma-separated host string into a fresh list; an empty or null string gives an
     * empty list.
     */
    private LinkedList parseHostList(String hostListStr) {
        LinkedList ret = new LinkedList();
        if (!TextUtils.isEmpty(hostListStr)) {
            ret = toLinkedList(hostListStr.split(","));
        }
        return ret;
    }

    public String getRelativeApps() {
        return relativeApps;
    }

    public boolean isLoginExtremeTest() {
        return loginExtremeTest;
    }

    public boolean isThreeNoAccount() {
        return threeNoAccount;
    }

    public boolean isReadCache() {
        return readCache;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public boolean isCoverCache() {
        return coverCache;
    }

    /**
     * freeFlowAndroidHttps starts at 1, so the https list is used until parseFreeFlow reads
     * another value.
     */
    public LinkedList getFreeFlowHosts() {
        if (freeFlowAndroidHttps == 1) {
            return this.freeFlowHttpsHostList;
        }
        return this.freeFlowHttpHostList;
    }

    public LinkedList getRegHosts() {
        if (regAndroidHttps == 1) {
            return this.regHttpsHostList;
        }
        return this.regHttpHostList;
    }

    public int getConfigActivateInterval() {
        return configActivateInterval;
    }

    public int getConfigInitTimeout() {
        return configInitTimeout;
    }

    public int getDefaultSwitchCount() {
        return defaultSwitchCount;
    }

    public int getConfigLoginTimeout() {
        return configLoginTimeout;
    }

    public int getConfigLoginSwitchTimes() {
        return configLoginSwitchTimes;
    }

    /**
     * 当前切包id黑名单中则禁用退出游戏功能
     */
    public boolean isDisableExitGame() {
        // Parses disableExitGameIds as a JSON array and returns true when a string entry equals
        // SdkSettings.appId. An empty string, malformed text, or a non-string entry reached before
        // a match (the cast throws) all give false.
        try {
            if (!TextUtils.isEmpty(disableExitGameIds)) {
                JSONArray ids = new JSONArray(disableExitGameIds);
                for (int i = 0; i < ids.length(); i++) {
                    String id = (String) ids.get(i);
                    if (TextUtils.equals(id, SdkSettings.appId)) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t);
        }
        return false;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public String getGuardianQuotaTip() {
        return guardianQuotaTip;
    }

    public String getParentalCommonTip() {
        return parentalCommonTip;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    /**
     * Returns the host to try after failCount failures. It first sorts the tail of hosts into the
     * category's candidate order, choosing the candidate list as the promote methods do. With size
     * 3, failCount 0 and no rollback, all three are sorted and index 0 is returned. With failCount
     * 1, indexes 1 and 2 are sorted and index 1 is returned. rollbackLoginException shortens the
     * sorted tail by one. hosts is changed in place, and failCount must be below hosts.size() or
     * get throws.
     */
    public String selectHost(final LinkedList hosts, int failCount, String category, boolean
            rollbackLoginException) {
        synchronized (lock) {
            LinkedList<String> parseList;
            switch (category) {
                case "login":
                    parseList = getLoginAndroidHosts();
                    break;
                case "gameInfoc":
                    parseList = getGameInfocHosts();
                    break;
                case "pay":
                    parseList = getPayAndroidHosts();
                    break;
                case "sdk_app_api":
                    parseList = getFreeFlowHosts();
                    break;
                case "reg_tour":
                    parseList = getRegHosts();
                    break;
                case "config":
                    parseList = getAllLoginHosts();
                    break;
                case "base":
                default:
                    parseList = getLoginHosts();
                    break;
            }

            int size = hosts.size();

            // 需要按候选列表顺序重排的尾部域名数量
            int selectIndex;
            if (failCount != 0 && rollbackLoginException) {
                selectIndex = size - failCount - 1;
            } else {
                selectIndex = size - failCount;
            }

            // A tail shorter than two entries has nothing to sort.
            if (selectIndex >= 2) {
                int startIndex = size - selectIndex;
                int[] sortArray = new int[selectIndex];
                for (int i = startIndex; i < size; i++) {
                    String host = (String) hosts.get(i);
                    // sortArray stores each tail host's index in parseList, so sorting those
                    // indexes and writing back parseList entries puts the tail into candidate
                    // order. One unknown host stops the sort and leaves hosts unchanged.
                    int pos = parseList.indexOf(host);

                    if (pos == -1) { // 不在候选域名范围内，直接选取
                        return (String) hosts.get(failCount);
                    }
                    sortArray[i - startIndex] = pos;
                }

                Arrays.sort(sortArray);
                for (int i = startIndex; i < size; i++) {
                    // Adding at i and removing i + 1 overwrites slot i without changing the size,
                    // so the loop indexes stay valid.
                    hosts.add(i, parseList.get(sortArray[i - startIndex]));
                    hosts.remove(i + 1);
                }
            }
            return (String) hosts.get(failCount);
        }
    }

    /**
     * Copies source while holding lock, so the copy is not taken while a locked method is
     * reordering the list.
     */
    public LinkedList copyList(final LinkedList source) {
        synchronized (lock) {
            return new LinkedList(source);
        }
    }

    public void setHttpsMode(int httpsMode) {
        this.httpsMode = httpsMode;
    }

    /**
     * Replays the saved config through applyConfig, and through parseFreeFlow when the JSON has a
     * data object. Lines are joined without separators before parsing. A missing file leaves the
     * defaults in place. Because applyConfig receives the context, the parsed JSON is written back
     * to the same file.
     */
    public void loadConfig(Context context) {
        String filename = "obratix-config.ini";
        try {
            FileInputStream is = context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            String result = sb.toString();
            JSONObject json = new JSONObject(result);
            applyConfig(json, context);
            // 免流接口域名：与SDKAppConfig返回相同的data对象
            if (json.has("data")) {
                parseFreeFlow(result);
            }
        } catch (FileNotFoundException e) {
            // open failed: ENOENT (No such file or directory)
            // 忽略，这是正常情况
        } catch (IOException | JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Overwrites obratix-config.ini in app-private storage with config encoded as UTF-8.
     */
    public void saveConfig(Context context, String config) {
        String filename = "obratix-config.ini";
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(config.getBytes("UTF-8"));
            fos.close();
        } catch (FileNotFoundException e) {
            // 忽略
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Applies the switch response: timeouts, switch counts, request limits, captcha, test flags,
     * related apps, channel cache, CDN codes, guardian tips, the exit blacklist, payment delay,
     * quota tip and agreement URLs. Each section has its own try block, so one failure skips only
     * that block. A missing switch object also skips the captcha reads in the same block. With a
     * non-null context the raw result is saved.
     */
    public void parseConfig(String result, Context context) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            final JSONObject switchJson = json.getJSONObject("switch");
            // If the switch object exists but a key is missing, these fallbacks replace the
            // initial values.
            headConnectTimeout = switchJson.optInt("android_head_connect_timeout", 1000);
            headSoTimeout = switchJson.optInt("android_head_so_timeout", 1000);
            connectTimeout = switchJson.optInt("android_connect_timeout", 2000);
            soTimeout = switchJson.optInt("android_so_timeout", 2000);

            guestUpdateRealnameVerified = switchJson.optInt("guest_update_realname_verified", 1);
            userinfoSwitchCount = switchJson.optInt("userinfo_switch_count", 1);
            loginSwitchCacheCount = switchJson.optInt("login_switch_cache_count", -1);
            loginSwitchNocacheCount = switchJson.optInt("login_switch_nocache_count", -1);

            JSONArray limitArray = switchJson.optJSONArray("android_limit_request");
            // Clearing first means an absent or empty array leaves no limited requests.
            limitRequestList.clear();
            for (int i = 0; limitArray != null && i < limitArray.length(); i++) {
                String item = limitArray.optString(i);
                if (!TextUtils.isEmpty(item)) {
                    limitRequestList.add(item);
                }
            }

            // These four fall back to their current values, so a missing key keeps the previous
            // setting.
            configInitTimeout = switchJson.optInt("config_init_timeout", configInitTimeout);
            configActivateInterval = switchJson.optInt("config_activate_interval_time", configActivateInterval);
            configLoginTimeout = switchJson.optInt("config_login_timeout", configLoginTimeout);
            configLoginSwitchTimes = switchJson.optInt("config_login_switch_times", configLoginSwitchTimes);

            // A missing captcha object throws here, after the switch values are already applied,
            // and the captcha settings stay unchanged.
            final JSONObject captchaJson = json.getJSONObject("captcha");
            int captchaEnable = captchaJson.optInt("android_skip_once_enable");
            if (captchaEnable == 1) {
                captchaSkipOnce = true;
            } else {
                captchaSkipOnce = false;
            }
            captchaUrl = captchaJson.optString("captcha_url");
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }

        try {
            // json is null only if the first parse failed. Reparsing then throws again and is
            // caught, so this block is skipped.
            if (json == null) {
                json = new JSONObject(result);
            }
            final JSONObject extremeJson = json.getJSONObject("https_error_intercept_switch");
            loginExtremeTest = extremeJson.optBoolean("login_extreme_test");
            threeNoAccount = extremeJson.optBoolean("three_no_account");
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t, true);
        }

        try {
            if (json == null) {
                json = new JSONObject(result);
            }
            final JSONArray relativeAppsArray = json.optJSONArray("relative_apps");
            // Only a non-empty array replaces relativeApps; an absent or empty one keeps the
            // current value.
            if (relativeAppsArray != null && !relativeAppsArray.toString().equals("[]") && !TextUtils.isEmpty(relativeAppsArray.toString())) {
                relativeApps = relativeAppsArray.toString();
            }
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t, true);
        }

        try {
            if (json == null) {
                json = new JSONObject(result);
            }
            final JSONObject channelVersionJson = json.getJSONObject("channelConfig");
            readCache = channelVersionJson.optBoolean("readCache");
            // optString gives an empty string when version is absent, and that replaces the
            // default.
            channelVersion = channelVersionJson.optString("version");

            final JSONObject coverCacheJson = channelVersionJson.getJSONObject("coverCache");
            // The coverCache object is keyed by app id. coverCache becomes true when this app's
            // array lists the current versionName.
            final JSONArray gameIDs = coverCacheJson.optJSONArray(String.valueOf(SdkSettings.appId));
            if (null != gameIDs) {
                for (int i = 0; i < gameIDs.length(); i++) {
                    String item = gameIDs.optString(i);
                    if (TextUtils.equals(item, SdkSettings.versionName)) {
                        coverCache = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // Each of these helpers parses result again on its own, so they run even when the sections
        // above failed.
        ObraTixExceptionCode.initCDNCodeMap(result);

        parseGuardianTips(result);

        parseDisableExitGame(result);

        parseDelayMillis(result);

        parseParentalQuota(result);

        try {
            if (json == null) {
                json = new JSONObject(result);
            }
            // optJSONObject gives null when the section is absent. The exception that follows is
            // caught, and the previous URLs stay.
            JSONObject agreementJson = json.optJSONObject("user_agreement_and_privacy_policy");
            userAgreementUrl = agreementJson.optString("user_agreement_url", defaultUserAgreementUrl);
            privacyPolicyUrl = agreementJson.optString("privacy_policy_url", defaultPrivacyPolicyUrl);
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t, true);
        }

        // loadSwitchConfig passes a null context, so replaying the saved file does not write it
        // again.
        if (context != null) {
            saveSwitchConfig(context, result);
        }
    }

    /**
     * Builds a priority order from parsedHosts with its first topCount entries moved to the end,
     * then applies it to the category's stored list through applyPriority. [A,B,C] with topCount 1
     * gives [B,C,A]. parsedHosts is copied and left unchanged. topCount must not exceed its size
     * or copy.get throws.
     */
    public void promoteHosts(LinkedList parsedHosts, int topCount, String category) {
        synchronized (lock) {
            // 前topCount个域名移到列表末尾
            LinkedList sdkUserPriorityhosts = new LinkedList();
            LinkedList serverList;
            switch (category) {
                case "login":
                    serverList = getLoginAndroidHosts();
                    break;
                case "gameInfoc":
                    serverList = getGameInfocHosts();
                    break;
                case "pay":
                    serverList = getPayAndroidHosts();
                    break;
                case "sdk_app_api":
                    serverList = getFreeFlowHosts();
                    break;
                case "reg_tour":
                    serverList = getRegHosts();
                    break;
                case "config":
                    serverList = getAllLoginHosts();
                    break;
                case "base":
                default:
                    serverList = getLoginHosts();
            }

            LinkedList copy = new LinkedList(parsedHosts);
            for (int i = 0; i < topCount; i++) {
                sdkUserPriorityhosts.add(copy.get(i));
            }
            copy.removeAll(sdkUserPriorityhosts);
            copy.addAll(sdkUserPriorityhosts);

            applyPriority(serverList, copy);
        }
    }

    /**
     * Puts host first in a copy of parsedHosts and applies that order to the category's stored
     * list. [A,B,C] with host C gives [C,A,B]. applyPriority ignores the order if any of these
     * hosts is missing from the stored list.
     */
    public void promoteHost(LinkedList parsedHosts, String host, String category) {
        synchronized (lock) {
            LinkedList sdkUserPriorityhost = new LinkedList();
            LinkedList serverList;
            switch (category) {
                case "login":
                    serverList = getLoginAndroidHosts();
                    break;
                case "gameInfoc":
                    serverList = getGameInfocHosts();
                    break;
                case "pay":
                    serverList = getPayAndroidHosts();
                    break;
                case "sdk_app_api":
                    serverList = getFreeFlowHosts();
                    break;
                case "reg_tour":
                    serverList = getRegHosts();
                    break;
                case "config":
                    serverList = getAllLoginHosts();
                    break;
                case "base":
                default:
                    serverList = getLoginHosts();
            }

            // 优先使用
            sdkUserPriorityhost.addAll(parsedHosts);
            sdkUserPriorityhost.remove(host);
            sdkUserPriorityhost.addFirst(host);

            applyPriority(serverList, sdkUserPriorityhost);
        }
    }

    /**
     * The offset is local minus server time, so timestamp must use the same millisecond clock as
     * System.currentTimeMillis for elapsedSinceServerTime to mean anything. A missing timestamp
     * keeps the previous offset.
     */
    public void syncServerTime(JSONObject loginResult) {
        try {
            long serverTimestamp = loginResult.getLong("timestamp");
            serverTimeOffset = System.currentTimeMillis() - serverTimestamp;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Merges the main config response into this instance. Scalar settings and URLs are
     * overwritten, remote host lists are merged to the front of the stored lists, and the IDC pay
     * lists are replaced. With a non-null context the JSON is saved for loadConfig to replay;
     * applyConfigWithoutCache passes null to skip the save.
     */
    public void applyConfig(JSONObject json, Context context) {
        // A missing config_https gives 0, so getLoginHosts uses the http list unless the response
        // asks for https.
        setHttpsMode(json.optInt("config_https", 0));

        String httpList = json.optString("http_list");
        String httpsList = json.optString("https_list");
        this.waterMark = json.optInt("config_waterMark", 0);
        this.dnsMode = json.optInt("config_dns", 1);

        // optInt gives 0 when the key is absent, which clears the flag. Values other than 0 and 1
        // leave the flag unchanged.
        int realnameInt = json.optInt("config_realname");
        if (realnameInt == 0) {
            this.realnameRequired = false;
        } else if (realnameInt == 1) {
            this.realnameRequired = true;
        }

        int loginRealnameInt = json.optInt("config_login_realname");
        if (loginRealnameInt == 0) {
            this.loginRealnameRequired = false;
        } else if (loginRealnameInt == 1) {
            this.loginRealnameRequired = true;
        }

        int agreementStatus = json.optInt("agreement_status");
        if (agreementStatus == 0) {
            this.agreementAccepted = false;
        } else {
            this.agreementAccepted = true;
        }

        this.gameName = json.optString("game_name");
        this.cpName = json.optString("cp_name");

        // These fallbacks differ from the constructor's: a missing key makes namepwdRegister 1 and
        // the three https switches 0.
        this.touristRegister = json.optInt("config_tourist_register", 1);
        this.namepwdRegister = json.optInt("config_namepwd_register", 1);

        this.loginAndroidHttps = json.optInt("config_login_android_https", 0);
        this.payAndroidHttps = json.optInt("config_pay_android_https", 0);
        this.regAndroidHttps = json.optInt("config_reg_android_https", 0);

        this.accountBindUrl = json.optString("account_phone_mail_bind", defaultAccountBindUrl);
        this.accountSecurityUrl = json.optString("account_security", defaultSecurityUrl);

        riskVerifyUrl = json.optString("config_risk_verify_url", defaultRiskVerifyUrl);
        riskVerifyUrlPay = json.optString("config_risk_verify_url_pay", defaultRiskVerifyUrlPay);

        // 合并配置到已有sdk api
        if (httpList != null) {
            // A missing key gives an empty string from optString. It splits into one empty entry
            // that toLinkedList drops, so nothing is merged.
            LinkedList remoteHttpHosts = toLinkedList(httpList.split(","));
            if (remoteHttpHosts != null && remoteHttpHosts.size() > 0) {
                mergeHosts(remoteHttpHosts, httpHostList);
            }
        }
        if (httpsList != null) {
            LinkedList remoteHttpsHosts = toLinkedList(httpsList.split(","));
            if (remoteHttpsHosts != null && remoteHttpsHosts.size() > 0) {
                mergeHosts(remoteHttpsHosts, httpsHostList);
            }
        }

        // 合并登陆相关配置
        String listLoginHttp = json.optString("config_login_http");
        String listLoginHttps = json.optString("config_login_https");

        if (!TextUtils.isEmpty(listLoginHttp)) {
            LinkedList remoteHttpHosts = toLinkedList(listLoginHttp.split(","));
            if (remoteHttpHosts != null && remoteHttpHosts.size() > 0) {
                mergeHosts(remoteHttpHosts, loginHttpHostList);
            }
        }

        if (!TextUtils.isEmpty(listLoginHttps)) {
            LinkedList remoteHttpsHosts = toLinkedList(listLoginHttps.split(","));
            if (remoteHttpsHosts != null && remoteHttpsHosts.size() > 0) {
                mergeHosts(remoteHttpsHosts, loginHttpsHostList);
            }
        }

        // 合并gameInfoc埋点配置
        String listGameInfoc = json.optString("config_gameinfoc");
        if (!TextUtils.isEmpty(listGameInfoc)) {
            LinkedList remoteGameInfoc = toLinkedList(listGameInfoc.split(","));
            if (remoteGameInfoc != null && remoteGameInfoc.size() > 0) {
                mergeHosts(remoteGameInfoc, gameInfocList);
            }
        }

        // 合并支付接口域名信息
        String listPayHttp = json.optString("config_pay_http");
        String listPayHttps = json.optString("config_pay_https");
        if (!TextUtils.isEmpty(listPayHttp)) {
            LinkedList remoteHttpHosts = toLinkedList(listPayHttp.split(","));
            if (remoteHttpHosts != null && remoteHttpHosts.size() > 0) {
                mergeHosts(remoteHttpHosts, payHttpHostList);
            }
        }
        if (!TextUtils.isEmpty(listPayHttps)) {
            LinkedList remoteHttpsHosts = toLinkedList(listPayHttps.split(","));
            if (remoteHttpsHosts != null && remoteHttpsHosts.size() > 0) {
                mergeHosts(remoteHttpsHosts, payHttpsHostList);
            }
        }

        // 合并sdk_reg接口域名信息
        String listRegTourHttp = json.optString("config_reg_http_list");
        String listRegTourHttps = json.optString("config_reg_https_list");
        if (!TextUtils.isEmpty(listRegTourHttp)) {
            LinkedList remoteHttpHosts = toLinkedList(listRegTourHttp.split(","));
            if (remoteHttpHosts != null && remoteHttpHosts.size() > 0) {
                mergeHosts(remoteHttpHosts, regHttpHostList);
            }
        }
        if (!TextUtils.isEmpty(listRegTourHttps)) {
            LinkedList remoteHttpsHosts = toLinkedList(listRegTourHttps.split(","));
            if (remoteHttpsHosts != null && remoteHttpsHosts.size() > 0) {
                mergeHosts(remoteHttpsHosts, regHttpsHostList);
            }
        }

        // Unlike the lists above, these are replaced rather than merged, so a missing key empties
        // the list.
        String idcPayHost = json.optString("idc_pay_host");
        String idcPayHostSh = json.optString("idc_pay_host_sh");
        String idcPayHostGz = json.optString("idc_pay_host_gz");
        idcPayHosts = parseHostList(idcPayHost);
        idcPayHostsSh = parseHostList(idcPayHostSh);
        idcPayHostsGz = parseHostList(idcPayHostGz);

        if (context != null) {
            saveConfig(context, json.toString());
        }
    }

    public void setChannelCode(int channelCode) {
        this.channelCode = channelCode;
    }

    /**
     * Replays the saved switch response through parseConfig. Building a JSONObject first rejects
     * malformed content before parseConfig runs.
     */
    public void loadSwitchConfig(Context context) {
        String filename = "obratix-switch-config.ini";
        try {
            FileInputStream is = context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            String result = sb.toString();
            parseConfig(new JSONObject(result).toString(), null);  // 不再次保存
        } catch (FileNotFoundException e) {
            // open failed: ENOENT (No such file or directory)
            // 忽略，这是正常情况
        } catch (IOException | JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * An empty config returns early, so a blank response never overwrites the saved copy.
     */
    public void saveSwitchConfig(Context context, String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        String filename = "obratix-switch-config.ini";
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(config.getBytes("UTF-8"));
            fos.close();
        } catch (FileNotFoundException e) {
            // 忽略
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Fills the shared guardianTips map from minor_guardian, whose keys are numeric codes. A
     * missing object or a non-numeric key throws, and the catch restores the four built-in codes;
     * entries already copied from the response stay. The common tips are read separately and keep
     * their previous values on failure.
     */
    public void parseGuardianTips(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        JSONObject jsonConfig = null;
        try {
            jsonConfig = new JSONObject(result);
            JSONObject tips = jsonConfig.getJSONObject("minor_guardian");
            Iterator keys = tips.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String guardianTip = tips.optString(key);
                // The key "500034" becomes the Integer 500034, so it overwrites the built-in entry
                // the constructor put for that code.
                int code = Integer.valueOf(key);
                guardianTips.put(code, guardianTip);
            }
        } catch (Throwable t) {
            // 默认文案
            guardianTips.put(500034, guardianTipLoginLimit);
            guardianTips.put(500035, guardianTipDailyLimit);
            guardianTips.put(500037, guardianTipFlowLimit);
            guardianTips.put(500038, guardianTipFlowLimitParental);
            LogUtils.printThrowableStackTrace(t);
        }

        try {
            if (jsonConfig == null) {
                jsonConfig = new JSONObject(result);
            }
            JSONObject commonTip = jsonConfig.getJSONObject
                    ("minor_guardian_common_tip");
            guardianCommonTip = commonTip.optString("common_tip", defaultGuardianTip);
            // 防沉迷总文案 - 家长端配置
            parentalCommonTip = commonTip.optString("parental_minor_guardian_common_tip", defaultParentalCommonTip);
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t);
        }
    }

    public void setHttpHostList(LinkedList httpHostList) {
        this.httpHostList = httpHostList;
    }

    public void applyConfigWithoutCache(JSONObject json) {
        applyConfig(json, null);
    }

    public String getChannelCodeString() {
        return "" + channelCode;
    }

    /**
     * Only a non-empty array replaces disableExitGameIds. An absent or empty one keeps the
     * previous list, so a later response cannot clear it this way.
     */
    public void parseDisableExitGame(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            JSONArray disableExitGame = json.optJSONArray("disable_exit_gameid_android");
            if (disableExitGame != null && !disableExitGame.toString().equals("[]") && !TextUtils.isEmpty(disableExitGame.toString())) {
                // 取出禁用退出游戏的游戏ID列表
                disableExitGameIds = disableExitGame.toString();
            }
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t, true);
        }
    }

    /**
     * Reads the data object from the main config response. free_flow_android_https picks the list
     * getFreeFlowHosts returns; when absent optInt gives 0, meaning http. Each comma list is
     * merged to the front of its stored list.
     */
    public void parseFreeFlow(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonConfig = new JSONObject(result);
            JSONObject dataConfig = jsonConfig.getJSONObject("data");
            freeFlowAndroidHttps = dataConfig.optInt("free_flow_android_https");

            String freeFlowHttpList = dataConfig.optString("free_flow_http_list");
            String freeFlowHttpsList = dataConfig.optString("free_flow_https_list");
            // 合并配置到已有free flow 请求域名列表
            if (!TextUtils.isEmpty(freeFlowHttpList)) {
                LinkedList remoteHttpHosts = toLinkedList(freeFlowHttpList.split(","));
                if (remoteHttpHosts != null && remoteHttpHosts.size() > 0) {
                    mergeHosts(remoteHttpHosts, freeFlowHttpHostList);
                }
            }
            if (!TextUtils.isEmpty(freeFlowHttpsList)) {
                LinkedList remoteHttpsHosts = toLinkedList(freeFlowHttpsList.split(","));
                if (remoteHttpsHosts != null && remoteHttpsHosts.size() > 0) {
                    mergeHosts(remoteHttpsHosts, freeFlowHttpsHostList);
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }

    public boolean isHttpsMode() {
        return httpsMode == 1;
    }

    /**
     * Guards the host lists while they are merged, selected, promoted, copied or resolved.
     * selectHost and the promote methods call applyPriority only while holding it.
     */
    Object lock = new Object();

    public LinkedList resolveHosts(String orderHost) {
        synchronized (lock) {
            LinkedList hosts = new LinkedList();
            if (TextUtils.isEmpty(orderHost)) {
                return hosts;
            }
            if (idcPayHosts.contains(orderHost)) {
                hosts = idcPayHosts;
            } else if (idcPayHostsSh.contains(orderHost)) {
                hosts = idcPayHostsSh;
            } else if (idcPayHostsGz.contains(orderHost)) {
                hosts = idcPayHostsGz;
            } else {
                hosts.add(orderHost);
            }

            LinkedList httpHosts = new LinkedList();
            String prefix = payAndroidHttps == 1 ? "https://" : "http://";
            for (Object host : hosts) {
                httpHosts.add(prefix + host);
            }
            return httpHosts;
        }
    }

    public boolean hasWaterMark() {
        return waterMark != 0;
    }

    /**
     * Keeps the current delayMillis when delay_millis is absent. A missing
     * h5wepay_delaymillis_android object throws on null and is caught.
     */
    public void parseDelayMillis(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            JSONObject jsonObject = json.optJSONObject("h5wepay_delaymillis_android");
            delayMillis = jsonObject.optInt("delay_millis", delayMillis);
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t);
        }
    }

    /**
     * Always returns false.
     */
    public boolean isTestMode() {
        return false;
    }

    /**
     * A response without the key resets the tip to defaultQuotaTip rather than keeping the
     * previous text.
     */
    public void parseParentalQuota(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            guardianQuotaTip = json.optString("parental_guardianship_quota_android", defaultQuotaTip);
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t, true);
        }
    }

    public boolean isTouristRegister() {
        return touristRegister == 1;
    }

    public boolean isNamepwdRegister() {
        return namepwdRegister == 1;
    }

    /**
     * Returns the stored list, chosen by httpsMode, so callers that reorder it change later
     * selections.
     */
    public LinkedList getLoginHosts() {
        if (isHttpsMode()) {
            return httpsHostList;
        }
        return httpHostList;
    }

    /**
     * Builds a new list with the https hosts before the http hosts. Reordering it, as the config
     * category does, leaves both stored lists unchanged.
     */
    public LinkedList getAllLoginHosts() {
        LinkedList allLoginHosts = new LinkedList();
        if (httpsHostList != null && httpsHostList.size() > 0) {
            allLoginHosts.addAll(httpsHostList);
        }

        if (httpHostList != null && httpHostList.size() > 0) {
            allLoginHosts.addAll(httpHostList);
        }

        return allLoginHosts;
    }

    public String getRiskVerifyUrl() {
        return riskVerifyUrl;
    }

    public String getRiskVerifyUrlPay() {
        return riskVerifyUrlPay;
    }

    public boolean isRealnameRequired() {
        return realnameRequired;
    }

    public String getAccountBindUrl() {
        return accountBindUrl;
    }

    public String getAccountSecurityUrl() {
        return accountSecurityUrl;
    }

    public boolean isLoginRealnameRequired() {
        return loginRealnameRequired;
    }

    public boolean isAgreementAccepted() {
        return agreementAccepted;
    }

    public int getGuestUpdateRealnameVerified() {
        return guestUpdateRealnameVerified;
    }

    /**
     * The list is chosen by loginAndroidHttps, which applyConfig sets to 0 when its key is absent.
     */
    public LinkedList getLoginAndroidHosts() {
        if (loginAndroidHttps == 1) {
            return this.loginHttpsHostList;
        }
        return this.loginHttpHostList;
    }

    /**
     * payAndroidHttps also picks the scheme prefix in resolveHosts.
     */
    public LinkedList getPayAndroidHosts() {
        if (payAndroidHttps == 1) {
            return this.payHttpsHostList;
        }
        return this.payHttpHostList;
    }

    public LinkedList getGameInfocHosts() {
        return this.gameInfocList;
    }

    public LinkedList getLimitRequestList() {
        return limitRequestList;
    }

    public int getUserinfoSwitchCount() {
        return userinfoSwitchCount;
    }

    public int getLoginSwitchNocacheCount() {
        return loginSwitchNocacheCount;
    }

    public int getLoginSwitchCacheCount() {
        return loginSwitchCacheCount;
    }

    public String getGuardianCommonTip() {
        return guardianCommonTip;
    }
}
