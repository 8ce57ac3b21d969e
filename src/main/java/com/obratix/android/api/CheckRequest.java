/*
 * Performs the GET for a CheckTask: it writes the task's fields and the check action name into the
 * reporter's shared params, adds every param as a query parameter to the host URL it is handed,
 * sends it through HttpManager and returns null.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

class CheckRequest extends DomainFailoverRequest {
    final CheckTask task;
    CheckRequest(CheckTask task) {
        this.task = task;
    }

    @Override
    public Object performRequest(String url) throws IOException {
        return sendReport(url);
    }

    public Void sendReport(String src)throws IOException{
        Uri.Builder builder = Uri.parse(src).buildUpon();
        // Concatenation turns a null field into the text "null" instead of leaving it out; because
        // the map is the reporter's own, these keys remain there for caching if the send fails.
        task.reporter.params.put("res", task.result + "");
        task.reporter.params.put("local_check", task.localCheck + "");
        task.reporter.params.put("server_check", task.serverCheck + "");
        task.reporter.params.put("method", task.checkMethod + "");
        task.reporter.params.put("content", task.content + "");
        task.reporter.params.put("actionname", "check");

            GameInfocReporter.appendParams(task.reporter.params, builder);
            HttpGet request = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
            request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            HttpManager.executeForString(task.reporter.context, request);

        return null;
    }

}
