/*
 * Keeps an http address list and an https address list, each parsed from a comma-separated string,
 * plus a toggle that picks the current one. The getters return copies, while sortSchemaHosts
 * reorders the stored current list in place so that the last successful address comes first. Every
 * public method locks the instance, so sorting and reading never interleave.
 */
package com.android.data.sdk.domain.model;

import android.text.TextUtils;

import okhttp3.HttpUrl;

import java.util.ArrayList;

/**
 * 数据上报的地址列表（scheme://host[:port]），按 https 开关选用 http 或 https 列表
 */
public class SchemaHostList {
    private ArrayList<String> httpList = new ArrayList<String>();
    private ArrayList<String> httpsList = new ArrayList<String>();
    /**
     * Only 1 selects https; any other value selects http.
     */
    private int httpsToggle = 0; // 1 为 https

    public SchemaHostList(String httpList, String httpsList) {
        setHttpList(httpList);
        setHttpsList(httpsList);
    }

    /**
     * Drops empty pieces but doesn't trim them: "a,,b" gives [a, b], and null or "" gives an empty
     * list.
     */
    private static ArrayList<String> parseList(String list) {
        ArrayList<String> hosts = new ArrayList<String>();
        if (!TextUtils.isEmpty(list)) {
            for (String host : list.split(",")) {
                if (!TextUtils.isEmpty(host)) {
                    hosts.add(host);
                }
            }
        }
        return hosts;
    }

    private ArrayList<String> currentList() {
        return httpsToggle == 1 ? httpsList : httpList;
    }

    public synchronized void setHttpList(String list) {
        httpList = parseList(list);
    }

    public synchronized void setHttpsList(String list) {
        httpsList = parseList(list);
    }

    public synchronized void setHttpsToggle(int httpsToggle) {
        this.httpsToggle = httpsToggle;
    }

    /**
     * 心跳等请求使用的地址，上次请求成功的地址在最前
     */
    public synchronized ArrayList<String> getSchemaHostList() {
        return new ArrayList<String>(currentList());
    }

    public synchronized String bestSchemaHost() {
        ArrayList<String> list = currentList();
        return list.isEmpty() ? "" : list.get(0);
    }

    /**
     * 配置请求使用的地址：当前协议的列表，其后为另一协议中不重复的地址
     */
    public synchronized ArrayList<String> getConfigSchemaHostList() {
        // With toggle 1, https [s1, s2] and http [h1, s1], the result is [s1, s2, h1]; duplicates
        // are matched as exact strings.
        ArrayList<String> list = new ArrayList<String>(currentList());
        for (String host : httpsToggle == 1 ? httpList : httpsList) {
            if (!list.contains(host)) {
                list.add(host);
            }
        }
        return list;
    }

    public synchronized String bestConfigSchemaHost() {
        ArrayList<String> list = getConfigSchemaHostList();
        return list.isEmpty() ? "" : list.get(0);
    }

    /**
     * 将请求成功的地址移到当前列表最前
     */
    public synchronized void sortSchemaHosts(String scheme, String host, int port) {
        ArrayList<String> list = currentList();
        for (int i = 0; i < list.size(); i++) {
            HttpUrl url = HttpUrl.parse(list.get(i));
            if (url != null && TextUtils.equals(url.scheme(), scheme)
                    && TextUtils.equals(url.host(), host) && url.port() == port) {
                list.add(0, list.remove(i));
                return;
            }
        }
    }

    /**
     * 按 https 开关在两个完整地址中选一个
     */
    public synchronized String selectUrl(String url, String urlNet) {
        // Any toggle other than 1 returns urlNet.
        return httpsToggle == 1 ? url : urlNet;
    }
}
