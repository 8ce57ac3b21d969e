/*
 * Builds and sends the SDK's HTTP calls with OkHttp: a CDN config GET, a generic GET to a game
 * info URL, signed POSTs for the business config and the heartbeat, and a blocking channel check.
 * Hosts and timeouts are read from the RemoteConfig singleton on each call, so RemoteConfig.init
 * must have run first, and later remote changes take effect on the next request. Each request gets
 * its own OkHttpClient with OkHttp's connection-failure retry turned off, and only the two POSTs
 * add a RetryInterceptor. Signing strips appkey from the params, uses it as the key over the
 * sorted values and adds the result as sign.
 */
package com.android.data.sdk.api;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.domain.model.HttpMethod;
import com.android.data.sdk.domain.model.RuntimeThread;
import com.android.data.sdk.domain.model.SchemaHostList;
import com.android.data.sdk.domain.model.Timeout;
import com.android.data.sdk.net.HttpCallExecutor;
import com.android.data.sdk.net.HttpRequestBuilder;
import com.android.data.sdk.net.RetryInterceptor;
import com.android.data.sdk.utils.LogUtils;
import com.android.data.sdk.utils.SignUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 接口请求器，负责向服务端请求
 */
public class HttpRequester {
    private PreDefined defined;
    /**
     * Taken from the static data key GAME_INFO_URL (and GAME_INFO_URL_NET for the next field).
     * Each stays null when its key is absent and is passed as-is to selectUrl.
     */
    private String gameInfoUrl;
    private String gameInfoUrlNet;

    /**
     * Instantiates a new http requester.
     *
     * @param defined the defined
     */
    HttpRequester(PreDefined defined) {
        this.defined= defined;
        if(defined!=null && defined.getStaticData()!=null && !defined.getStaticData().isEmpty()){
            if(defined.getStaticData().containsKey("GAME_INFO_URL")){
                gameInfoUrl = defined.getStaticData().get("GAME_INFO_URL").toString();
            }
            if(defined.getStaticData().containsKey("GAME_INFO_URL_NET")){
                gameInfoUrlNet = defined.getStaticData().get("GAME_INFO_URL_NET").toString();
            }
        }
    }
    /**
     * Builds the string to sign. Keys are sorted in natural String order, item_name and item_desc
     * are skipped regardless of case, and the values are concatenated with no separator. Example:
     * {b:"2", a:"1", item_name:"x"} gives "12".
     */
    public static String joinSortedValues(Map<String, Object> params) {
        List<String> keys = new ArrayList(params.keySet());
        Collections.sort(keys);

        String data = "";

        for(int i = 0; i < keys.size(); ++i) {
            String key = (String)keys.get(i);
            if (key != null && !key.equalsIgnoreCase("item_name") && !key.equalsIgnoreCase("item_desc")) {
                Object valObj = params.get(key);
                String val = valObj.toString();
                if (val != null) {
                    data = data + val;
                }
            }
        }

        return data;
    }

    /**
     * The sign is computed before it is put into the map, so it never covers itself. The map is
     * changed in place: it loses appkey and gains sign.
     */
    private static void addSign(Map<String, Object> params) {
        String sign = computeSign(params);
        params.put("sign", sign);
    }

    /**
     * appkey is removed before joining, so the key itself is not part of the signed string; it is
     * then used as the signing key.
     */
    private static String computeSign(Map<String, Object> params) {
        Object appKey = params.get("appkey");
        if(params.containsKey("appkey")){
            params.remove("appkey");
        }
        String original = joinSortedValues(params);
        return SignUtils.sign(original, appKey.toString());
    }

    /**
     * Synchronous: blocks the calling thread until the response arrives and returns only the HTTP
     * status code. The response is closed so its connection is released, and network failures
     * surface as IOException.
     */
    public  int verifyChannel(OkHttpClient okHttpClient, String schemaHost) throws IOException {
        String verifyUrl = schemaHost + "/app/verify.channel";
        Request request = new HttpRequestBuilder()
                .setUrl(verifyUrl)
                .setMethod(HttpMethod.GET)
                .build();
        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        int code = response.code();
        response.close();
        return code;
    }
    /**
     * 拉取CDN远程配置
     *
     * @param callback callback
     */
    public void requestCdnConfig(ResponseCallback callback) {
        // With no PreDefined or an empty CDN URL, the error goes straight to callback.onError on
        // the calling thread and no request is made.
        if (defined == null || TextUtils.isEmpty(defined.getCDNUrl())) {
            RuntimeException ex = new RuntimeException("cdn config url is empty!");
            LogUtils.printExceptionStackTrace(ex);
            callback.onError(ex);
            return;
        }

        HttpCallExecutor executor = new HttpCallExecutor.Builder()
                .setAsync(true)
                .setRuntimeThread(RuntimeThread.EXECUTOR, callback)
                .build();

        Request request = new HttpRequestBuilder()
                .setUrl(defined.getCDNUrl())
                .setMethod(HttpMethod.GET)
                .build();
        Timeout commonTimeout = RemoteConfig.getInstance().getCommonTimeout();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(commonTimeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(commonTimeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .build();

        executor.execute(client, request);
    }

    /**
     * 请求并解析响应
     *
     * @param params get params
     * @param callback callback
     */
    public void requestGet(Map<String, Object> params, ResponseCallback callback) {
        // The callback may be null, as ConfigManager.sendRequest passes it. The URL is the host
        // list's choice between the two game info URLs.
        String url = RemoteConfig.getInstance().getHostList()
                .selectUrl(gameInfoUrl,gameInfoUrlNet);

        HttpCallExecutor executor = new HttpCallExecutor.Builder()
                .setAsync(true)
                .setRuntimeThread(RuntimeThread.MAIN, callback)
                .build();

        Request request = new HttpRequestBuilder()
                .setUrl(url)
                .setMethod(HttpMethod.GET)
                .setParams(params)
                .build();
        Timeout commonTimeout = RemoteConfig.getInstance().getCommonTimeout();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(commonTimeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(commonTimeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .build();

        executor.execute(client, request);
    }

    /**
     * 向服务端请求配置
     *
     * @param params   up params
     * @param callback callback
     */
    public void postTimeConfig(Map<String, Object> params, ResponseCallback callback) {
        // 安全加签
        try {
            // Signing is attempted only for a non-empty appkey. If appkey is missing, its toString
            // throws, the empty catch swallows the exception and the request goes out unsigned.
            Object appKey = params.get("appkey");
            if (!TextUtils.isEmpty(appKey.toString())) {
                addSign(params);;
            }
        } catch (Throwable t) {
        }
        // appkey is removed on every path, so it is never sent in the body.
        if(params.containsKey("appkey")){
            params.remove("appkey");
        }

        // Config requests use bestConfigSchemaHost, while the heartbeat uses bestSchemaHost.
        String url = RemoteConfig.getInstance().getHostList()
                .bestConfigSchemaHost() + "/app/time/conf";
        HttpCallExecutor executor = new HttpCallExecutor.Builder()
                .setAsync(true)
                .setRuntimeThread(RuntimeThread.MAIN, callback)
                .build();

        Request request = new HttpRequestBuilder()
                .setUrl(url)
                .setMethod(HttpMethod.POST)
                .setParams(params).build();

        Timeout commonTimeout = RemoteConfig.getInstance().getCommonTimeout();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(commonTimeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(commonTimeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new RetryInterceptor(defined))
                .build();

        executor.execute(client, request);
    }

    public void postHeartbeat(Map<String, Object> params, ResponseCallback callback){
        try {
            // Same signing and appkey stripping as postTimeConfig.
            Object appKey = params.get("appkey");
            if (!TextUtils.isEmpty(appKey.toString())) {
                addSign(params);;
            }
        } catch (Throwable t) {
        }
        if(params.containsKey("appkey")){
            params.remove("appkey");
        }
        SchemaHostList hostList = RemoteConfig.getInstance().getHostList();
        String heartUrl = hostList .bestSchemaHost()+ "/app/time/heartbeat";
        // The v2 heartbeat path is used whenever an anti-addiction activity class is configured,
        // the same class ConfigManager launches from heartbeat responses.
        if(defined.getAntiAddictionActivityClass() != null){
            heartUrl = hostList .bestSchemaHost()+ "/app/v2/time/heartbeat";
        }


        HttpCallExecutor executor = new HttpCallExecutor.Builder()
                .setAsync(true)
                .setRuntimeThread(RuntimeThread.MAIN, callback)
                .build();

        Request request = new HttpRequestBuilder()
                .setUrl(heartUrl)
                .setMethod(HttpMethod.POST)
                .setParams(params).build();

        Timeout commonTimeout = RemoteConfig.getInstance().getCommonTimeout();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(commonTimeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(commonTimeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new RetryInterceptor(defined))
                .build();

       executor.execute(client, request);
    }
}
