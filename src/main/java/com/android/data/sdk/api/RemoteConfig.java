/*
 * Process-wide holder of network settings: the schema host list, the common and sniff timeouts,
 * the relative apps JSON and the IDs of games whose exit dialog is disabled. init seeds these from
 * PreDefined. applyRemoteSwitch (CDN config) and applyHostList (business config) then overwrite
 * only the fields present in a response. The getters hand out the live Timeout and SchemaHostList
 * objects, so every holder sees later in-place updates.
 */
package com.android.data.sdk.api;

import android.text.TextUtils;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.constant.ConstantTime;
import com.android.data.sdk.domain.model.SchemaHostList;
import com.android.data.sdk.domain.model.Timeout;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile RemoteConfig instance = null;
    private static String defaultRelativeApps = null;

    /**
     * Null until init receives a non-null PreDefined; applyHostList, and applyRemoteSwitch when a
     * https toggle is present, dereference it.
     */
    private SchemaHostList hostList;

    private Timeout sniffTimeout;
    /**
     * Holds the ConstantTime defaults until init replaces the object; remote updates then change
     * it in place.
     */
    private Timeout commonTimeout = new Timeout(ConstantTime.DEFAULT_COMMON_CONNECT_TIMEOUT, ConstantTime.DEFAULT_COMMON_READ_TIMEOUT);

    /**
     * Raw JSON array text, parsed again on each isGameExitDisabled call. An empty value means no
     * game is disabled.
     */
    private String disableExitGameIds = "";
    private String relativeApps;

    private RemoteConfig() {
        sniffTimeout = new Timeout(ConstantTime.DEFAULT_SNIFF_CONNECT_TIMEOUT, ConstantTime.DEFAULT_SNIFF_READ_TIMEOUT);
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化默认值
     *
     * @param defaultConfig default config
     */
    public void init(PreDefined defaultConfig) {
        // A null PreDefined leaves the constructor defaults in place and the host list null.
        if (defaultConfig != null) {
            hostList = new SchemaHostList(defaultConfig.getDefaultHttpList(),
                    defaultConfig.getDefaultHttpsList());
            commonTimeout = new Timeout(defaultConfig.getDefaultCommonConnTimeout(),defaultConfig.getDefaultCommonReadTimeout());
            sniffTimeout = new Timeout(defaultConfig.getDefaultSniffConnTimeout(), defaultConfig.getDefaultSniffReadTimeout());
        }
        // DEFAULT_RELATIVE_APPS sets both the static default and the current value.
        if (defaultConfig != null && defaultConfig.getStaticData() != null && !defaultConfig.getStaticData().isEmpty() && defaultConfig.getStaticData().containsKey("DEFAULT_RELATIVE_APPS")) {
            relativeApps = defaultRelativeApps = defaultConfig.getStaticData().get("DEFAULT_RELATIVE_APPS").toString();
        }
    }

    /**
     * Reads the CDN config's switch object. A missing or zero timeout keeps the current value, and
     * a missing https toggle, read with default -1, keeps the current toggle. Example:
     * {switch:{android_connect_timeout:5}} changes only the common connect timeout.
     */
    public void applyRemoteSwitch(JSONObject json) {
        JSONObject switchConf = json.optJSONObject("switch");
        if (switchConf != null) {

            // http timeout
            int httpConnTimeout = switchConf.optInt("android_connect_timeout");
            int httpReadTimeout = switchConf.optInt("android_read_timeout");

            // sniff timeout
            int sniffConnTimeout = switchConf.optInt("android_verify_connect_timeout");
            int sniffReadTimeout = switchConf.optInt("android_verify_read_timeout");

            // https toggle
            int httpsToggle = switchConf.optInt("android_switch_https_v2", -1);

            // timeout process
            if (httpConnTimeout != 0) {
                commonTimeout.setConnectTimeout(httpConnTimeout);
            }
            if (httpReadTimeout != 0) {
                commonTimeout.setReadTimeout(httpReadTimeout);
            }
            if (sniffConnTimeout != 0) {
                sniffTimeout.setConnectTimeout(sniffConnTimeout);
            }
            if (sniffReadTimeout != 0) {
                sniffTimeout.setReadTimeout(sniffReadTimeout);
            }

            // https process
            if (httpsToggle != -1) {
                hostList.setHttpsToggle(httpsToggle);
            }
        }

        JSONArray relativeAppJson = json.optJSONArray("relative_apps");
        // Only a non-empty relative_apps array replaces the current value, so [] or a missing key
        // keeps the previous one.
        if(relativeAppJson!=null &&!relativeAppJson.toString().equals("[]") &&!TextUtils.isEmpty(relativeAppJson.toString())){
            relativeApps = relativeAppJson.toString();
        }
        applyDisableExitList(json);
    }

    /**
     * Empty or missing host lists keep the current ones. The https toggle is applied only from a
     * fresh network response (possibleOldVersion 0), never from the cached copy.
     */
    public void applyHostList(JSONObject configObj, int possibleOldVersion) {
        String httpList = configObj.optString("config_android_http_list");
        String httpsList = configObj.optString("config_android_https_list");
        int httpsToggle = configObj.optInt("android_https_switch", -1);

        if (!TextUtils.isEmpty(httpList)) {
            hostList.setHttpList(httpList);
        }
        if (!TextUtils.isEmpty(httpsList)) {
            hostList.setHttpsList(httpsList);
        }

        if (httpsToggle != -1 && possibleOldVersion == 0) {
            hostList.setHttpsToggle(httpsToggle);
        }
    }

    /**
     * 当前游戏是否被禁止在退登录的时候调出退出弹框
     *
     * @param gameId 游戏ID
     * @return 是否禁止
     */
    public boolean isGameExitDisabled(String gameId) {
        // Example: with ["101","202"] stored, gameId "202" returns true. A non-string entry
        // reached before a match fails the cast, and the method returns false.
        try {
            if (TextUtils.isEmpty(disableExitGameIds)) {
                return false;
            }
            JSONArray array = new JSONArray(disableExitGameIds);
            for (int i = 0; i < array.length(); i++) {
                if (TextUtils.equals((String) array.get(i), gameId)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public Timeout getCommonTimeout() {
        return commonTimeout;
    }

    /**
     * 禁止在退出登录时弹出退出框的游戏列表
     */
    public void applyDisableExitList(JSONObject configObj) {
        // A missing or empty array keeps the previous list, so an update can replace the list but
        // never empty it.
        try {
            JSONArray array = configObj.optJSONArray("disable_exit_gameid_android");
            if(array!=null &&!array.toString().equals("[]")
                    &&!TextUtils.isEmpty(array.toString())){
                disableExitGameIds = array.toString();
            }
        } catch (Throwable t) {
        }
    }

    public SchemaHostList getHostList() {
        return hostList;
    }

    public Timeout getSniffTimeout() {
        return sniffTimeout;
    }

    public String getRelativeApps() {
        return relativeApps;
    }
}
