/*
 * Sends an error-log report. It puts the task's log text and the action name into the reporter's
 * shared parameter map, appends the map to the host URL's query with a trailing "&", and issues a
 * GET through HttpDNSConfig whose response is discarded.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

class ErrorLogRequest extends DomainFailoverRequest {

    final ErrorLogTask task;

    ErrorLogRequest(ErrorLogTask task) {
        this.task = task;
    }

    @Override
    public Object performRequest(String url) throws IOException {

        Uri parsedUrl = Uri.parse(url);
        Uri.Builder builder = parsedUrl.buildUpon();

        // The log text is stored as given, without the empty-string substitution that other
        // reports apply.
        task.manager.params.put("error_log", task.log);
        task.manager.params.put("actionname", "error_log");

        GameInfocReporter.appendParams(task.manager.params, builder);

        String url2 = builder.build().toString();
        url2 = url2 + "&";

        HttpGet httpRequest = HttpDNSConfig.queryCacheGet(url2);
        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        HttpManager.executeForString(task.manager.context, httpRequest);
        return null;
    }
}
