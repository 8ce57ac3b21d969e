/*
 * Runs the data SDK's report for one login at a time. onLogin stops the previous collector and
 * builds a new one, where PreDefined gets the login hosts and DataUpModel gets the app id, secret,
 * uid and token. start loads the remote config, then binds BaseService on the main thread, and
 * onServiceConnected starts the report. A collector binds only while it is still the static
 * instance.
 */
package com.obratix.android.dc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.CompleteCallback;
import com.android.data.sdk.api.ConfigManager;
import com.android.data.sdk.api.RemoteConfig;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.service.BaseService;
import com.android.data.sdk.utils.ThreadDispatcher;
import com.obratix.android.ObraTix;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity;
import com.obratix.android.model.SdkSettings;

import java.util.LinkedList;

/**
 * 数据 SDK 的入口：登录成功后绑定 BaseService，以登录的玩家上报心跳（防沉迷）
 */
public class DataCollect {
    private static DataCollect instance;

    public DataUpModel dataParamsModel;
    public ExitCallbackListener mExitListener;

    private final Context appContext;
    private final PreDefined preDefined;
    /**
     * Set only while the service is connected, and stop calls stopReport only when it is set.
     */
    private BaseService.LocalBinder binder;
    /**
     * Holds the result of bindService, so stop unbinds only a connection that was really bound.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (BaseService.LocalBinder) service;
            binder.startReport(dataParamsModel, preDefined);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true here, so a later stop still unbinds.
            binder = null;
        }
    };

    private DataCollect(Context context, String uid, String accessToken) {
        appContext = context.getApplicationContext();
        if (ObraTix.getInstance() != null) {
            mExitListener = ObraTix.getInstance().mExitListener;
        }
        // 地址与主接口的 base 类别相同（同一设置：obratix-config.ini 或服务端配置）
        SdkApiConfig apiConfig = SdkApiConfig.getInstance();
        LinkedList hosts = apiConfig.copyList(apiConfig.getLoginHosts());
        String hostList = TextUtils.join(",", hosts);
        String cdnUrl = hosts.isEmpty() ? "" : hosts.getFirst() + "/cdn.json";
        preDefined = new PreDefined(hostList, hostList, cdnUrl, BSGameAntiIndulegnceActivity.class);

        dataParamsModel = new DataUpModel(preDefined);
        dataParamsModel.setApp_id(SdkSettings.appId);
        dataParamsModel.setAppkey(SdkSettings.appSecret);
        dataParamsModel.setUid(uid);
        dataParamsModel.setAccess_key(accessToken);
    }

    public static DataCollect getInstance() {
        return instance;
    }

    /**
     * 账号或游客登录成功后调用：停止上一次登录的上报，以此玩家开始心跳
     */
    public static synchronized void onLogin(Context context, String uid, String accessToken) {
        if (instance != null) {
            instance.stop();
        }
        // Assigned before start, so the config callback finds this collector as the instance.
        instance = new DataCollect(context, uid, accessToken);
        instance.start();
    }

    private void start() {
        RemoteConfig.getInstance().init(preDefined);
        new ConfigManager(preDefined).initConfig(appContext, new CompleteCallback() {
            @Override
            public void onFinish() {
                ThreadDispatcher.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A collector that a later onLogin replaced before its config finished has
                        // already been stopped, so it must not bind now; stop would never run on
                        // it again.
                        if (instance == DataCollect.this) {
                            bound = appContext.bindService(new Intent(appContext, BaseService.class), connection, Context.BIND_AUTO_CREATE);
                        }
                    }
                });
            }
        });
    }

    private void stop() {
        // The report stops before the service is unbound.
        if (binder != null) {
            binder.stopReport();
            binder = null;
        }
        if (bound) {
            appContext.unbindService(connection);
            bound = false;
        }
    }
}
