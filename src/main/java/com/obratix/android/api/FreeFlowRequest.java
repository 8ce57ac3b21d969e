/*
 * Performs the GET for a FreeFlowTask: the task's code, message and source URL, plus flow details
 * when present, go into the reporter's shared params, which are then sent as query parameters to
 * the given host URL; it returns null.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

class FreeFlowRequest extends DomainFailoverRequest {
    final FreeFlowTask task;

    FreeFlowRequest(FreeFlowTask task) {
        this.task = task;
    }

    @Override
    public Object performRequest(String url) throws IOException {
        return sendReport(url);
    }

    public Void sendReport(String src) throws IOException {
        Uri.Builder builder = Uri.parse(src).buildUpon();

        // The int code is sent as its decimal text, such as -1 becoming "-1".
        task.reporter.params.put("code", task.code + "");
        task.reporter.params.put("message", task.message);
        task.reporter.params.put("source_url", task.sourceUrl);
        // With flowInfo, target_url comes from it along with flag, ip, pip and product; without
        // it, target_url repeats sourceUrl and the other flow keys are not set here.
        if (task.flowInfo != null) {
            task.reporter.params.put("flag", String.valueOf(task.flowInfo.getFlag()));
            task.reporter.params.put("ip", task.flowInfo.getIp());
            task.reporter.params.put("pip", task.flowInfo.getPip());
            task.reporter.params.put("target_url", task.flowInfo.getTargetUrl());
            task.reporter.params.put("product", String.valueOf(task.flowInfo.getProduct()));
        } else {
            task.reporter.params.put("target_url", task.sourceUrl);
        }
        task.reporter.params.put("actionname", "free_flow");

        GameInfocReporter.appendParams(task.reporter.params, builder);
        HttpGet request = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
        request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(task.reporter.context, request);
        return null;
    }
}
