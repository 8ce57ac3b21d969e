/*
 * Sends a report with a caller-chosen action name and optional extra fields. Both go into the
 * reporter's shared parameter map, which is appended to the host URL's query with a trailing "&"
 * and sent as a GET whose response is discarded.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

class ReportPublicRequest extends DomainFailoverRequest {

    final ReportPublicTask task;

    ReportPublicRequest(ReportPublicTask task) {
        this.task = task;
    }

    @Override
    public Object performRequest(String url) throws IOException {
        Uri parsedUrl = Uri.parse(url);

        Uri.Builder builder = parsedUrl.buildUpon();

        // actionname is put before the extras, so an extras entry with the key "actionname"
        // replaces it.
        task.manager.params.put("actionname", task.action);

        if (task.extras != null && !task.extras.isEmpty()) {
            for (Iterator<Map.Entry> itr = task.extras.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = itr.next();
                // Keys and values are turned into text by concatenation, so a null value becomes
                // "null" and the integer 3 becomes "3".
                task.manager.params.put(entry.getKey() + "", entry.getValue() + "");
            }
        }

        GameInfocReporter.appendParams(task.manager.params, builder);

        String url2 = builder.build().toString();
        url2 = url2 + "&";
        HttpGet httpRequest = HttpDNSConfig.queryCacheGet(url2);

        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        HttpManager.executeForString(task.manager.context, httpRequest);
        return null;
    }
}
