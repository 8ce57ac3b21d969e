/*
 * Sends a login report. It writes the task's result, code and message plus the action name into
 * the reporter's shared parameter map, appends the map to the host URL's query with a trailing
 * "&", and issues a GET through HttpDNSConfig whose response body is discarded.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

class LoginRequest extends DomainFailoverRequest {

    final LoginReportTask task;

    LoginRequest(LoginReportTask task) {
        this.task = task;
    }

    @Override
    public Object performRequest(String url) throws IOException {

        Uri parsedUrl = Uri.parse(url);

        Uri.Builder builder = parsedUrl.buildUpon();

        // The int fields become strings, so res 0 and code -1 give "0" and "-1". A null or empty
        // message is sent as empty.
        task.manager.params.put("res", task.res + "");
        task.manager.params.put("code", task.code + "");
        task.manager.params.put("message", TextUtils.isEmpty(task.message) ? "" : task.message);
        task.manager.params.put("actionname", "login");
        GameInfocReporter.appendParams(task.manager.params, builder);

        String url2 = builder.build().toString();
        url2 = url2 + "&";
        HttpGet httpRequest = HttpDNSConfig.queryCacheGet(url2);

        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        HttpManager.executeForString(task.manager.context, httpRequest);
        return null;
    }
}
