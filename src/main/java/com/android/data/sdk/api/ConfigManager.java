/*
 * Coordinates the SDK's two remote configs and its heartbeat. HttpRequester makes the network
 * calls, PrefsHelper holds a local cache, and the RemoteConfig singleton receives the parsed
 * values. CDN config is applied from the cache first and then from the network. Business config
 * comes from the network and falls back to the cache on any failure, and the cached copy is marked
 * so that it cannot change the https toggle. Heartbeat responses are parsed for anti-addiction
 * events, which may launch a tourist screen or the anti-addiction activity and may set the
 * restricted flag that stops later heartbeats.
 */
package com.android.data.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.domain.model.AntiModel;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.utils.CommonTools;
import com.android.data.sdk.utils.LogUtils;
import com.android.data.sdk.utils.PrefsHelper;
import com.android.data.sdk.utils.ThreadDispatcher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 配置管理器，主要负责网络请求及处理
 */
public class ConfigManager {
    private PreDefined defined;
    private HttpRequester requester;
    /**
     * Preference key under which the last CDN config response is stored as raw JSON text.
     */
    private final String cdnConfigKey = "CDN_CONFIG";
    private final String businessConfigKey = "BUSINESS_CONFIG";
    /**
     * Becomes true once a heartbeat reports an event with action "2" and a non-empty view. Nothing
     * in this class clears it, and while it is true sendHeartbeat returns without sending
     * anything.
     */
    public boolean restricted = false;

    public ConfigManager(PreDefined defined) {
        this.defined = defined;
        requester = new HttpRequester(defined);
    }

    /**
     * Runs on ThreadDispatcher, reads the cached CDN JSON and pushes it into RemoteConfig. With no
     * cache the empty default fails to parse and is only logged, so the built-in defaults stay in
     * place.
     */
    private void loadCachedCdnConfig(final Context context) {
        ThreadDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String cdnConfigResult = (String) PrefsHelper.get(context, cdnConfigKey, "");
                    JSONObject result = new JSONObject(cdnConfigResult);
                    applyCdnConfig(result);
                } catch (Throwable e) {
                    LogUtils.d("No network config!");
                }
            }
        });
    }

    /**
     * Business config fallback: applies the cached JSON with possibleOldVersion 1 and reports it
     * through callback.onSuccess. A missing or unparsable cache goes to callback.onError instead.
     */
    private void loadCachedBusinessConfig(Context context, ResponseCallback callback) {
        try {
            String cacheResult = (String) PrefsHelper.get(context, businessConfigKey, "");
            JSONObject result = new JSONObject(cacheResult);
            applyBusinessConfig(result, callback, 1);
        } catch (Throwable t) {
            callback.onError(t);
        }
    }

    private void saveCdnConfig(Context context, String result) {
        try {
            PrefsHelper.put(context, cdnConfigKey, result);
        } catch (Throwable t) {
            LogUtils.printThrowable(t);
        }
    }

    /**
     * Parses a heartbeat response containing data.sdk_type, data.event_list and
     * data.user_info.tour_mark. It makes two passes over event_list: the first decides whether to
     * show the tourist screen, and the second collects blocking events for the anti-addiction
     * activity. At most one activity is started per response.
     */
    private void handleAntiAddictionData(String responseString, Context context) {
        boolean needTourist = false;

        Bundle bundle = new Bundle();
        String action = "";
        String view = "";
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject dataJson = jsonObject.optJSONObject("data");

            String sdkType = dataJson.optString("sdk_type");
            JSONArray arrayJson = dataJson.optJSONArray("event_list");
            JSONObject userJson = dataJson.optJSONObject("user_info");
            String tourMark = userJson != null ? userJson.optString("tour_mark") : "";
            AntiModel antiModle = new AntiModel();
            // The tourist path is taken only when tour_mark and sdk_type are both "1" and some
            // event has action "1" or "2" with a non-empty view. The loop stops at the first
            // match, so the bundle carries that event's action and view.
            if (TextUtils.equals("1", tourMark)) { // 游客标识
                if (TextUtils.equals("1", sdkType) && arrayJson != null) {
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject event = arrayJson.optJSONObject(i);
                        action = event.optString("action");
                        view = event.optString("view");
                        // These extras are written for every event scanned. When no event matches,
                        // the last event's values stay in the bundle and are passed on to the
                        // anti-addiction activity.
                        bundle.putString("dc_action", action);
                        bundle.putString("dc_view", view);
                        bundle.putString("intent", "touristLimit");
                        if (TextUtils.equals(action, "1") || TextUtils.equals(action, "2")) {
                            if (!TextUtils.isEmpty(view)) {
                                needTourist = true;
                                break;
                            }
                        }
                    }
                }
            }
            //判断是否需要跳转
            if (needTourist) {
                startActivityByName(context, bundle, "com.obratix.android.activity.TouristActivity");
                // Returning here skips the second pass, so restricted is not set and the
                // anti-addiction activity is not launched for this response.
                return;
            }
            if (arrayJson != null && arrayJson.length() > 0) {
                for (int j = 0; j < arrayJson.length(); j++) {
                    JSONObject event = arrayJson.optJSONObject(j);
                    AntiModel model = new AntiModel();
                    model.action = event.optString("action");
                    model.view = event.optString("view");
                    // Example: events
                    // [{action:"1",view:"a"},{action:"3",view:"b"},{action:"2",view:""}] keep only
                    // the first event. restricted becomes true only for action "2" with a
                    // non-empty view.
                    if (TextUtils.equals(model.action, "1") || TextUtils.equals(model.action, "2")) {
                        if (!TextUtils.isEmpty(model.view)) {
                            if (TextUtils.equals(model.action, "2")) {
                                restricted = true; //检查到禁止游戏行为
                            }
                            antiModle.mAntiModelList.add(model);
                        }
                    }
                }
            }
            if (antiModle.mAntiModelList != null && !antiModle.mAntiModelList.isEmpty()) {
                // sdk_type is read again as an int for this extra, so a non-numeric value becomes
                // 0.
                bundle.putInt("sdkType", dataJson.optInt("sdk_type"));
                bundle.putSerializable("antiModle", antiModle);

                startActivityByClass(context, bundle, defined.getAntiAddictionActivityClass());
            }
        } catch (Throwable e) {
            LogUtils.printThrowable(e);
        }
    }

    /**
     * Synchronized on this manager so the cached apply, which runs on ThreadDispatcher, and the
     * network apply, which runs in the request callback, do not interleave their writes to
     * RemoteConfig.
     */
    private synchronized void applyCdnConfig(JSONObject result) {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        remoteConfig.applyRemoteSwitch(result);
    }

    /**
     * possibleOldVersion is 0 for a fresh network response and 1 for cached data, and RemoteConfig
     * applies the https toggle only when it is 0. An exception thrown by callback.onSuccess is
     * turned into callback.onError, so the callback can receive both.
     */
    private synchronized void applyBusinessConfig(JSONObject result, ResponseCallback callback, int possibleOldVersion) {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        remoteConfig.applyHostList(result, possibleOldVersion);
        try {
            callback.onSuccess(result.toString());
        } catch (Throwable t) {
            callback.onError(t);
        }
    }


    /**
     * Each path through this callback calls onFinish once: after applying and caching the
     * response, after a parse failure, or on a request error. The request errors include the
     * empty-URL error that HttpRequester reports at once.
     */
    private void requestNetworkConfig(final Context context, final CompleteCallback callback) {
        requester.requestCdnConfig(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    applyCdnConfig(result);
                    // The raw response is cached only after it has parsed and been applied, so an
                    // invalid body never replaces the stored copy.
                    saveCdnConfig(context, response);
                } catch (Throwable t) {
                    LogUtils.printThrowable(t);
                }
                callback.onFinish();
            }

            @Override
            public void onError(Throwable t) {
                LogUtils.d("Requesting network config fail, due to " + t.getMessage());
                callback.onFinish();
            }
        });
    }

    private void saveBusinessConfig(Context context, String result) {
        try {
            PrefsHelper.put(context, businessConfigKey, result);
        } catch (Throwable t) {
            LogUtils.printThrowable(t);
        }
    }

    public int verifyChannel(OkHttpClient okHttpClient, String schemaHost) throws IOException {
        return requester.verifyChannel(okHttpClient,schemaHost);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as the
     * application context.
     */
    public void startActivityByClass(Context context, Bundle bundle, Class cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Loads the target class by name, so it does not have to be on the compile classpath. If the
     * class is absent or the start fails, the error is printed and nothing is shown.
     */
    public void startActivityByName(Context context, Bundle bundle, String classPath) {
        try {
            Class cls = Class.forName(classPath);
            Intent intent = new Intent(context, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化网络配置，先从本地读配置，再请求服务端配置
     */
    public void initConfig(final Context context, final CompleteCallback callback) {
        // 读取本地配置
        loadCachedCdnConfig(context);
        // 请求服务端下载最新配置
        requestNetworkConfig(context, callback);
    }

    /**
     * 请求业务配置，请求出错时使用本地缓存的配置
     */
    public void requestBusinessConfig(final Context context, DataUpModel params, final ResponseCallback callback) {
        // Builds a new DataUpModel from defined, copies params into it with copyParentObject and
        // tags it "config" before turning it into the POST body, so action_name is not set on the
        // caller's params.
        DataUpModel timeModel = new DataUpModel(defined);
        CommonTools.getInstance().copyParentObject(timeModel,params);
        timeModel.setAction_name("config");
        Map<String, Object> postBody = CommonTools.getInstance().params2BodyMap(timeModel);
        requester.postTimeConfig(postBody, new ResponseCallback() {
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.optInt("code", -1) == 0) {  // code 为 0 时应用并保存配置，解析失败则使用本地缓存
                        // The config is applied, which calls the callback, before it is saved. A
                        // later save failure is only logged.
                        applyBusinessConfig(res, callback, 0);
                        saveBusinessConfig(context, response); //保存数据
                    } else {
                        loadCachedBusinessConfig(context, callback);
                    }
                } catch (Exception e) {
                    loadCachedBusinessConfig(context, callback);
                }

            }

            // A network failure also falls back to the cache. The caller therefore gets onSuccess
            // with stored data, or onError when no usable cache exists.
            public void onError(Throwable t) {
                loadCachedBusinessConfig(context, callback);
            }
        });

    }

    /**
     * Fire-and-forget GET: no callback is passed, so neither the response nor any error is
     * observed here.
     */
    public void sendRequest(final Context context, HashMap<String, Object> params) {
        // send request
        requester.requestGet(params, null);
    }

    /**
     * Skipped entirely once restricted is set. Anti-addiction handling runs on every successful
     * response, so a single heartbeat can open an activity, while failures are dropped.
     */
    public void sendHeartbeat(DataUpModel params, PreDefined defined, final Context context) {
        if (restricted) {
            return;
        }
        Map<String, Object> beatBody = CommonTools.getInstance().params2BodyMap(params);
        requester.postHeartbeat(beatBody, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                handleAntiAddictionData(response, context);
            }

            @Override
            public void onError(Throwable t) {
                // 忽略心跳上报失败
            }
        });
    }

}
