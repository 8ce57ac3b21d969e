/*
 * Collects the common device, app and account parameters for analytics reports and queues each
 * kind of report as a task on one static single-thread executor. The tasks add their own fields to
 * this instance's params map and send the whole map to the game-info hosts, so a reporter used for
 * several reports carries keys from earlier ones, along with any request_id set on it. When a send
 * fails the map goes to cacheParams, which keeps a size-bounded serialized list in a file;
 * reportCached queues a LoadTask for a given map. Queued reports from every reporter run one at a
 * time in submission order.
 */
package com.obratix.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.buvid.AndroidIdUtils;
import com.obratix.android.model.FlowInfo;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.UserCache;
import com.obratix.android.utils.ApkSignUtils;
import com.obratix.android.utils.DeviceInfoCollector;
import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.SdkUtils;
import com.obratix.android.utils.SerializeUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GameInfocReporter {

    public static final ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Raw map written both by callers (setRequestId, reportError) and by the tasks on the executor
     * thread.
     */
    public Map params;
    public Context context;
    public final String createRoleAction = "collectApi_create_role";
    public final String activateAction = "collectApi_activate";
    /**
     * Both codes default to "5" and keep it when loadDeviceInfo cannot place the carrier or
     * connection.
     */
    public String operator = "5";
    public String networkType = "5";
    public String model = "";
    public String osVersion = "";
    private DeviceInfoCollector deviceInfoReader;
    public static final SdkApiConfig apiConfig = SdkApiConfig.getInstance();

    /**
     * Computed by the first constructor that finds it null and reused by every later instance.
     */
    public static String apkSign = null;


    /**
     * The empty uid is used only when neither a normal nor a tourist login is found.
     */
    public GameInfocReporter(Context context) {
        this(context, "");
    }

    public GameInfocReporter(Context context, String uid) {
        this(context, SdkSettings.serverId, SdkSettings.merchantId,
                SdkSettings.appId, uid, "1", SdkSettings.versionName, SdkSettings.distributor, "3");
    }

    /**
     * Light constructor: params hold only sdk_ver, sdk_type, udid and apk_sign, and no device info
     * is loaded.
     */
    public GameInfocReporter(Context context, String sdkType, String sdkVer, String udid) {
        this.context = context;
        params = new HashMap();
        params.put("sdk_ver", sdkVer);
        params.put("sdk_type", sdkType);
        params.put("udid", udid);

        if (null == apkSign) {
            apkSign = ApkSignUtils.getApkSign(GameInfocReporter.this.context);
        }
        params.put("apk_sign", apkSign);

    }

    public GameInfocReporter(Context context, String serverId, String merchantId, String appId, String uid, String sdk_log_type,
                             String ver, String channelId, String platformType) {
        this.context = context;
        this.params = new HashMap();
        // Must run before the puts below, since net, operators, model and pf_ver read the fields
        // it sets.
        loadDeviceInfo();
        this.params.put("server_id", serverId);
        this.params.put("merchant_id", merchantId);
        this.params.put("app_id", appId);

        // A logged-in normal user wins over a tourist, and the uid argument is only a fallback;
        // e.g. tourist uid 42 with "7" passed yields "42". A cached uid of 0 is still used, since
        // "0" is not empty.
        boolean checkIsLogined = SdkBootstrap.utils.checkIsLogined(context);
        boolean checkIsTouristLogined = SdkBootstrap.utils.checkIsTouristLogined(context);

        String currentUid = null;
        if (checkIsLogined) {
            UserCache userCache = new UserCache(context);
            long currentUid_name = userCache.getUser().uid_long;
            currentUid = String.valueOf(currentUid_name);
        } else if (checkIsTouristLogined) {
            TouristLoginCache touristCache = new TouristLoginCache(context);
            long currentUid_name = touristCache.getTouristUser().uid_long;
            currentUid = String.valueOf(currentUid_name);
        }
        String confirmUid;
        if (!TextUtils.isEmpty(currentUid)) {
            confirmUid = currentUid;
        } else {
            confirmUid = uid;
        }
        this.params.put("uid", confirmUid);
        // udid comes from SdkSettings.buvid and sdk_ver from SdkSettings.sdkVersion, while the ver
        // argument goes under its own key.
        this.params.put("udid", SdkSettings.buvid);
        this.params.put("sdk_log_type", sdk_log_type);
        this.params.put("ver", ver);
        this.params.put("channel_id", channelId);
        this.params.put("platform_type", platformType);
        this.params.put("net", this.networkType);
        this.params.put("operators", this.operator);
        this.params.put("model", this.model);
        this.params.put("pf_ver", this.osVersion);
        this.params.put("sdk_ver", SdkSettings.sdkVersion);
        this.params.put("isRoot", SdkSettings.rootStatus);
        this.params.put("support_abis", SdkSettings.cpuAbi);
        this.params.put("sdk_type", "1");
        this.params.put("version_code", SdkSettings.versionCode);
        // Missing values are sent as empty strings; each getter is called again to read the value
        // after the check.
        this.params.put("mac", TextUtils.isEmpty(SdkUtils.getMacAddress()) ? "" : SdkUtils.getMacAddress());
        this.params.put("imei", TextUtils.isEmpty(SdkUtils.getImei(context)) ? "" : SdkUtils.getImei(context));
        this.params.put("android_id", TextUtils.isEmpty(AndroidIdUtils.getAndroidId(context)) ? "" : AndroidIdUtils.getAndroidId(context));
        // Stamped when the reporter is built, not when a queued report is sent.
        this.params.put("client_timestamp", System.currentTimeMillis() + "");
        this.params.put("brand", getBrand(context));

        if (null == apkSign) {
            apkSign = ApkSignUtils.getApkSign(GameInfocReporter.this.context);
        }
        this.params.put("apk_sign", apkSign);
        addAdExt(params);

        this.params.put("dp", SdkSettings.screenResolution);


    }

    /**
     * Fills operator, model, osVersion and networkType; every failed lookup, including a null
     * device-info object, is swallowed and leaves the earlier value.
     */
    private void loadDeviceInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        deviceInfoReader = new DeviceInfoCollector(context);
        JSONObject devInfo = deviceInfoReader.getDeviceInfo();
        String st = "UNKNOWN";
        try {
            st = devInfo.getString("ProvidersName ");
        } catch (Exception e) {
        }
        // Only the three listed carrier names change operator; any other name keeps "5".
        if (!st.equals("UNKNOWN")) {
            if (st.equals("CHINA_MOBILE")) {
                this.operator = "1";
            } else if (st.equals("CHINA_UNICOM")) {
                this.operator = "2";
            } else if (st.equals("CHINA_TELCOM")) {
                this.operator = "3";
            }
        }

        try {
            this.model = devInfo.getString("model");
        } catch (Exception e) {
        }

        try {
            this.osVersion = devInfo.getString("release");
        } catch (Exception e) {
        }

        if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting())) {
            int nType = activeNetworkInfo.getType();
            // Type 0 is a mobile connection and type 1 Wi-Fi in ConnectivityManager's numbering;
            // subtypes follow TelephonyManager, so GPRS gives "1", EDGE "2", the listed UMTS,
            // EVDO, HSPA and eHRPD codes "3", and anything else, such as LTE (13), "5".
            if (nType == 0) {
                switch (activeNetworkInfo.getSubtype()) {
                    case 1:
                        networkType = "1";
                        break;
                    case 2:
                        networkType = "2";
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        networkType = "3";
                        break;
                    default:
                        networkType = "5";
                        break;
                }

            } else if (nType == 1) {
                networkType = "4";
            }
        }
    }

    /**
     * Adds ad_ext only when SdkSettings.extText is non-empty, so otherwise the key is absent
     * rather than blank.
     */
    public static void addAdExt(Map paramMap){
        String extText = SdkSettings.extText;
        if(TextUtils.isEmpty(extText))
            return;
        paramMap.put("ad_ext", extText);
    }

    /**
     * Static counterpart of the network part of loadDeviceInfo, returning the same codes for a
     * given context.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        String networkType = "5";

        if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting())) {
            int nType = activeNetworkInfo.getType();
            if (nType == 0) {
                switch (activeNetworkInfo.getSubtype()) {
                    case 1:
                        networkType = "1";
                        break;
                    case 2:
                        networkType = "2";
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        networkType = "3";
                        break;
                    default:
                        break;
                }

            } else if (nType == 1) {
                networkType = "4";
            }
        }
        return networkType;
    }

    /**
     * Same carrier mapping as loadDeviceInfo, but returns the code directly; unknown or unreadable
     * carriers give "5".
     */
    public static String getOperatorType(Context context) {
        DeviceInfoCollector deviceInfoReader = new DeviceInfoCollector(context);
        JSONObject devInfo = deviceInfoReader.getDeviceInfo();
        String st = "UNKNOWN";
        try {
            st = devInfo.getString("ProvidersName ");
        } catch (Exception e) {
        }
        if (!st.equals("UNKNOWN")) {
            if (st.equals("CHINA_MOBILE")) {
                return "1";
            }
            if (st.equals("CHINA_UNICOM")) {
                return "2";
            }
            if (st.equals("CHINA_TELCOM")) {
                return "3";
            }
        }
        return "5";
    }


    /**
     * Every value must be a String or null: the cast is unchecked, so any other type fails with
     * ClassCastException as it is read. Parameter order follows the HashMap and is unspecified.
     */
    static void appendParams(Map params, Uri.Builder builder) {
        for (Map.Entry<String, String> item : ((Set<Map.Entry<String, String>>) params.entrySet())) {
            builder.appendQueryParameter(item.getKey(), item.getValue());
        }
    }

    /**
     * Builds a fresh DeviceInfoCollector per call and returns an empty string when the key is
     * missing or the lookup fails; getBrand and getOsVersion work the same way.
     */
    public static String getDeviceModel(Context context) {
        DeviceInfoCollector deviceInfoReader = new DeviceInfoCollector(context);
        JSONObject devInfo = deviceInfoReader.getDeviceInfo();
        String model = "";
        try {
            model = devInfo.getString("model");
        } catch (Exception e) {
        }

        return model;
    }

    public static String getBrand(Context context) {
        DeviceInfoCollector deviceInfoReader = new DeviceInfoCollector(context);
        JSONObject devInfo = deviceInfoReader.getDeviceInfo();

        String brand = "";

        try {
            brand = devInfo.getString("brand");
        } catch (Exception e) {
        }
        return brand;
    }


    public static String getOsVersion(Context context) {
        DeviceInfoCollector deviceInfoReader = new DeviceInfoCollector(context);
        JSONObject devInfo = deviceInfoReader.getDeviceInfo();

        String osVersion = "";

        try {
            osVersion = devInfo.getString("release");
        } catch (Exception e) {
        }
        return osVersion;
    }

    public void reportEvent(final int res, final String username, final int code, final String message) {
        // The Thread wrapper is never started; the executor's worker calls its run, which runs the
        // task.
        executor.execute(
                new Thread(new LoginReportTask(this, res, code, message)));

    }

    public void reportFreeFlow(final int code, final String message, final String sourceUrl, final FlowInfo flowInfo) {
        executor.execute(
                new Thread(new FreeFlowTask(this, code, message, sourceUrl, flowInfo)));

    }

    public void reportPayment(int res, String totalFee, String userName, String roleName, String gameMoney, String rechargeOrderNo,
                              String outTradeNo, String subject, int code, String externalUid, String message) {
        // ExternalUidPayTask takes the order numbers and subject before gameMoney, an order
        // different from this method's parameters.
        executor.execute(
                new Thread(new ExternalUidPayTask(this, res, totalFee, rechargeOrderNo, outTradeNo, subject, gameMoney,
                        code, message, externalUid)));

    }

    public void reportPaymentDetail(int res, String totalFee, String userName, String roleName, String gameMoney, String rechargeOrderNo,
                                    String outTradeNo, String subject, int code, String paymentId, String message, String originMessage, String originCode) {
        executor.execute(
                new Thread(new PaymentIdPayTask(this, res, totalFee, rechargeOrderNo, outTradeNo, subject, gameMoney,
                        code, message, originMessage, originCode, paymentId)));

    }

    public void reportOrder(int res, String totalFee, String userName, String roleName, String gameMoney, String rechargeOrderNo,
                            String outTradeNo, String subject, int code, String orderSign, String message, String payMethod, String originMessage, String originCode) {

        executor.execute(
                new Thread(new RechargePayTask(this, res, totalFee, rechargeOrderNo, outTradeNo, subject, gameMoney,
                        code, message, payMethod, originCode, originMessage, orderSign)));

    }

    /**
     * Queues a LoadTask with the map and context passed in, not this reporter's own params.
     */
    public void reportCached(Context context, Map params) {
        executor.execute(
                new Thread(new LoadTask(this, params, context)));

    }

    /**
     * 添加拉链参数
     */
    public void setRequestId(String requestId) {
        // The request id is stored in the shared params, so it goes with every later report from
        // this reporter; null or empty becomes an empty string, and any error is swallowed.
        try {
            if (params == null) {
                return;
            }
            if (!TextUtils.isEmpty(requestId)) {
                params.put("request_id", requestId);

            } else {
                params.put("request_id", "");
            }


        } catch (Throwable e) {

        }
    }

    public void reportAntiIndulgence(final String status, final String info) {

        executor.execute(
                new Thread(new AntiIndulgenceTask(this, status, info)));

    }

    public void reportWebLoad(final String webType, final String webUrl, final int code, final String message) {

        executor.execute(
                new Thread(new WebLoadTask(this, webType, webUrl, code, message)));

    }

    public void reportCreateRole(final String roleName, final String roleId, final String code) {
        executor.execute(
                new Thread(new CreateRoleTask(this, roleId, code)));

    }

    public void reportCheck(String result, String localCheck, String serverCheck, String checkMethod, String content) {
        executor.execute(
                new Thread(new CheckTask(this, result, localCheck, serverCheck, checkMethod, content)));

    }

    public void reportParams(final String actionname, final Map params) {


        // The given map is handed to ReportPublicTask separately from this reporter's own params.
        executor.execute(
                new Thread(new ReportPublicTask(this, actionname, params)));

    }


    public void reportRegister(final int res, final String username, final int code, final String message) {
        executor.execute(
                new Thread(new RegTask(this, res, code, message)));

    }

    /**
     * 将参数保存到缓存。
     *
     * @param context
     * @param params
     */
    public synchronized void cacheParams(Context context, Map params) {
        String oldLogs = FileUtils.readFile(context, "collectApi_params_cache");
        Object objs = SerializeUtil.deserialize(oldLogs);
        // The cache must deserialize to a LinkedList or null; any other type throws
        // ClassCastException here, outside the try, and reaches the caller.
        LinkedList oldList = (LinkedList) objs;
        if (oldList == null) {
            oldList = new LinkedList();
        }

        // A null map returns here, after the read, so the file is left unchanged.
        if (params == null) {
            return;
        }

        try {
            // The map object itself is appended and its contents are captured only when serialized
            // below.
            oldList.add(params);
            // 读写文件
            String newLogs;
            while (true) { // 保证缓存后的日志不超过缓存大小
                newLogs = SerializeUtil.serialize(oldList);
                if (FileUtils.hasSpaceForCache(context, newLogs)) {
                    break;
                }
                // Drops the oldest entries one at a time until the serialized list fits; e.g. with
                // three entries too large, the first is removed and the two left are serialized
                // again. If even an empty list does not fit, removeFirst throws and, being caught,
                // nothing is written.
                oldList.removeFirst();
            }

            FileUtils.writeFile(context, "collectApi_params_cache", newLogs);
        } catch (Exception e) {
        }

    }

    public void reportActivate(String code) {
        executor.execute(
                new Thread(new ActivateTask(this, code)));

    }


    public void reportErrorLog(String log) {

        executor.execute(
                new Thread(new ErrorLogTask(this, log)));

    }


    /**
     * Unlike the other report methods this sends nothing and runs on the caller's thread: it tags
     * the shared params as an error log and only caches them, leaving error_log and actionname in
     * params for later reports.
     */
    public void reportError(String message) {
        params.put("error_log", message);
        params.put("actionname", "error_log");

        GameInfocReporter.this.cacheParams(context, params);

    }


}
