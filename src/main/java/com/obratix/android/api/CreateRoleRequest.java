/*
 * Performs the GET for a CreateRoleTask by adding the action name, role id and code to the
 * reporter's shared params and sending them all as query parameters to the given host URL; it
 * returns null.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

class CreateRoleRequest extends DomainFailoverRequest {
    final CreateRoleTask task;

    CreateRoleRequest(CreateRoleTask task) {
        this.task = task;
    }

    @Override
    public Object performRequest(String url) throws IOException {
        return sendReport(url);
    }

    public Void sendReport(String src) throws IOException {
        Uri.Builder builder = Uri.parse(src).buildUpon();

        task.reporter.params.put("actionname", "create_role");
        task.reporter.params.put("role_id", task.roleId);
        // A null or empty code is sent as an empty string, while roleId goes in as given.
        task.reporter.params.put("code", TextUtils.isEmpty(task.code) ? "" : task.code);

        GameInfocReporter.appendParams(task.reporter.params, builder);
        HttpGet request = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
        request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(task.reporter.context, request);
        return null;
    }
}
