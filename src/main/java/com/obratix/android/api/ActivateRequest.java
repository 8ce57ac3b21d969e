/*
 * Builds and sends the activation report. It adds an action name and code to the reporter's shared
 * parameter map, appends the whole map to the query of the host URL passed in, and issues a GET
 * whose response body is read and discarded. ActivateTask runs it and caches the same map on
 * failure.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

class ActivateRequest extends DomainFailoverRequest {

    final ActivateTask task;

    ActivateRequest(ActivateTask task) {
        this.task = task;
    }

    @Override
    public Object performRequest(String url) throws IOException {
        Uri parsedUrl = Uri.parse(url);
        Uri.Builder builder = parsedUrl.buildUpon();

        task.manager.params.put("actionname", "activate");
        // A null or empty code is sent as an empty value, so the "code" key is present in every
        // activation request.
        task.manager.params.put("code", TextUtils.isEmpty(task.code) ? "" : task.code);

        GameInfocReporter.appendParams(task.manager.params, builder);

        String urll = builder.build().toString() + "&";
        HttpGet httpRequest = HttpDNSConfig.queryCacheGet(urll);
        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(task.manager.context, httpRequest);
        return null;
    }
}
