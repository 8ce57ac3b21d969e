/*
 * Sends a load report built only from the task's own parameter map, appended to the host URL's
 * query. Unlike the sibling requests, it adds no action name and no trailing "&". The GET response
 * is read and discarded.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

class LoadRequest extends DomainFailoverRequest {

    final LoadTask task;

    LoadRequest(LoadTask task) {
        this.task = task;
    }

    @Override
    public Object performRequest(String url) throws IOException {
        Uri parsedUrl = Uri.parse(url);

        Uri.Builder builder = parsedUrl.buildUpon();

        GameInfocReporter.appendParams(task.params, builder);

        String url2 = builder.build().toString();
        HttpGet httpRequest = HttpDNSConfig.queryCacheGet(url2);
        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(task.context, httpRequest);
        return null;
    }
}
