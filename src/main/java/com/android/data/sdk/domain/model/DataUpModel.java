/*
 * Request parameters for a report: CommonTools.params2BodyMap turns each instance field, under its
 * own name, into a body entry. The constructor seeds interval_time in seconds from PreDefined's
 * millisecond interval. newReport_time and newRequest_uuid restamp the time and id, and
 * clientCountIncrease bumps the heartbeat count.
 */
package com.android.data.sdk.domain.model;

import com.android.data.sdk.PreDefined;

import java.util.UUID;

/**
 * 上报参数，各字段按字段名作为请求参数发送（见 CommonTools.params2BodyMap），
 * appkey 只用于签名，不随请求发送
 */
public class DataUpModel {
    private String app_id;
    private String uid;
    private String access_key;
    private String appkey;
    private String action_name;
    private String request_uuid;
    private long report_time;      // 毫秒
    private long interval_time;    // 秒
    private int client_count;      // 本次登录已发送的心跳次数

    public DataUpModel(PreDefined defined) {
        if (defined != null) {
            // Integer division drops the remainder: 60000 ms gives 60 and 1500 ms gives 1; with a
            // null defined, interval_time stays 0.
            interval_time = defined.getIntervalTime() / 1000L;
        }
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public void setInterval_time(long interval_time) {
        this.interval_time = interval_time;
    }

    public void newReport_time() {
        report_time = System.currentTimeMillis();
    }

    public void newRequest_uuid() {
        request_uuid = UUID.randomUUID().toString();
    }

    public void clientCountIncrease() {
        client_count++;
    }
}
