/*
 * Holds the preset values a data SDK instance is built from: raw comma-separated http and https
 * address lists, a CDN configuration address, an activity class for the anti-addiction prompt, and
 * an extra data map. The constructor stores its four arguments as given, with no parsing, trimming
 * or null checks. Timeouts and intervals are not constructor inputs: each instance copies them
 * from ConstantTime, so changing them means changing those constants.
 */
package com.android.data.sdk;

import com.android.data.sdk.constant.ConstantTime;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据 SDK 的预置配置：地址列表、CDN 配置地址、超时、心跳间隔及防沉迷页面
 */
public class PreDefined {
    private String defaultHttpList;
    private String defaultHttpsList;
    private String cdnUrl;
    private Class antiAddictionActivityClass;
    /**
     * Created empty with each instance and never replaced, so the same map lives as long as this
     * object.
     */
    private final Map<String, Object> staticData = new HashMap<String, Object>();

    /**
     * Final and set when the fields are initialized, so these six values are identical in every
     * PreDefined instance.
     */
    private final int defaultCommonConnTimeout = ConstantTime.DEFAULT_COMMON_CONNECT_TIMEOUT;
    private final int defaultCommonReadTimeout = ConstantTime.DEFAULT_COMMON_READ_TIMEOUT;
    private final int defaultSniffConnTimeout = ConstantTime.DEFAULT_SNIFF_CONNECT_TIMEOUT;
    private final int defaultSniffReadTimeout = ConstantTime.DEFAULT_SNIFF_READ_TIMEOUT;
    private final long intervalTime = ConstantTime.DEFAULT_TIME_INTERVAL;
    private final long minimumIntervalTime = ConstantTime.MINIMUM_TIME_INTERVAL;

    /**
     * @param defaultHttpList            以逗号分隔的 http 地址列表
     * @param defaultHttpsList           以逗号分隔的 https 地址列表
     * @param cdnUrl                     CDN 配置地址
     * @param antiAddictionActivityClass 防沉迷提示页面
     */
    public PreDefined(String defaultHttpList, String defaultHttpsList, String cdnUrl, Class antiAddictionActivityClass) {
        this.defaultHttpList = defaultHttpList;
        this.defaultHttpsList = defaultHttpsList;
        this.cdnUrl = cdnUrl;
        this.antiAddictionActivityClass = antiAddictionActivityClass;
    }

    public String getDefaultHttpList() {
        return defaultHttpList;
    }

    public String getDefaultHttpsList() {
        return defaultHttpsList;
    }

    public String getCDNUrl() {
        return cdnUrl;
    }

    public Class getAntiAddictionActivityClass() {
        return antiAddictionActivityClass;
    }

    /**
     * Returns the live map, not a copy, so an entry one caller puts in is seen by every later
     * caller of this getter.
     */
    public Map<String, Object> getStaticData() {
        return staticData;
    }

    public int getDefaultCommonConnTimeout() {
        return defaultCommonConnTimeout;
    }

    public int getDefaultCommonReadTimeout() {
        return defaultCommonReadTimeout;
    }

    public int getDefaultSniffConnTimeout() {
        return defaultSniffConnTimeout;
    }

    public int getDefaultSniffReadTimeout() {
        return defaultSniffReadTimeout;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public long getMinimumIntervalTime() {
        return minimumIntervalTime;
    }
}
