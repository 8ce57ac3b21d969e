/*
 * Sends an "anti" report carrying the parent task's status as "code" and its info as "message". It
 * writes these into the reporter's shared parameter map, appends the whole map to the host URL's
 * query, adds a trailing "&" and issues a GET whose response is read and dropped.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

class AntiReportRequest extends DomainFailoverRequest {

    final AntiIndulgenceTask parent;

    AntiReportRequest(AntiIndulgenceTask parent) {
        this.parent = parent;
    }

    @Override
    public Object performRequest(String url) throws IOException {
        Uri parsedUrl = Uri.parse(url);

        Uri.Builder builder = parsedUrl.buildUpon();

        // A null or empty status or info becomes an empty string, so both keys are sent in every
        // request.
        parent.reporter.params.put("code", TextUtils.isEmpty(parent.status) ? "" : parent.status);
        parent.reporter.params.put("message", TextUtils.isEmpty(parent.info) ? "" : parent.info);
        parent.reporter.params.put("actionname","anti");

        GameInfocReporter.appendParams(parent.reporter.params, builder);

        String url2 = builder.build().toString();
        url2 = url2 + "&";

        HttpGet httpRequest = HttpDNSConfig.queryCacheGet(url2);

        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        HttpManager.executeForString(parent.reporter.context, httpRequest);
        return null;
    }
}
