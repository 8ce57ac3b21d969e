/*
 * An OkHttp interceptor that fails over across scheme-and-host addresses from remote config when a
 * call does not return 200 or throws IOException. After each failure HostProber finds the next
 * address that passes a probe. The request is then rewritten to that scheme, host and port,
 * keeping its path and query, and retried. A 200 from any URL other than the config endpoint
 * reports the winning scheme, host and port to sortSchemaHosts. Requests for "/app/time/conf" draw
 * on the separate config host list.
 */
package com.android.data.sdk.net;

import android.net.Uri;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.RemoteConfig;
import com.android.data.sdk.domain.model.SchemaHostList;

import java.io.IOException;
import java.util.ArrayList;

public class RetryInterceptor implements Interceptor
{
    private PreDefined preDefined;

    public RetryInterceptor(PreDefined preDefined)
    {
        this.preDefined = preDefined;
    }

    private Request rewriteHost(String schemaHost, Request originalRequest)
    {
        if (!TextUtils.isEmpty(schemaHost))
        {
            // 对请求的url进行重写
            Uri uri = Uri.parse(schemaHost);
            // A null or empty schemaHost leaves the request unchanged.
            if (uri != null)
            {
                int port = uri.getPort() != -1 ? uri.getPort() : HttpUrl.defaultPort(uri.getScheme());
                HttpUrl newUrl = originalRequest.url()
                        .newBuilder()
                        .scheme(uri.getScheme())
                        .host(uri.getHost())
                        .port(port)
                        .build();
                originalRequest = originalRequest
                        .newBuilder()
                        .url(newUrl)
                        .build();
            }
        }
        return originalRequest;
    }

    private Response interceptWithRetry(Chain chain) throws IOException
    {
        Request originalRequest = chain.request();
        SchemaHostList hostList = RemoteConfig.getInstance().getHostList();
        HostProber hostProber = new HostProber(preDefined);
        ArrayList<String> addresses;
        try
        {
            String url = originalRequest.url().toString();
            if (url.contains("/app/time/conf"))
            {
                addresses = hostList.getConfigSchemaHostList();
            }
            else
            {
                addresses = hostList.getSchemaHostList();
            }
        }
        catch (Throwable ignore)
        {
            // Any failure while choosing the list falls back to the general host list.
            addresses = hostList.getSchemaHostList();
        }
        // The first attempt uses the request's own URL, not addresses.get(0), so retries start
        // probing from index 1.
        int idx = 0;
        do
        {
            try
            {
                Response response = chain.proceed(originalRequest);
                if (response.code() == 200)
                {
                    HttpUrl httpUrl = originalRequest.url();
                    if (!originalRequest.url().toString().contains("/app/time/conf"))
                    {
                        hostList.sortSchemaHosts(httpUrl.scheme(), httpUrl.host(), httpUrl.port());
                    }
                    return response;
                }
                // 不为200，则重试请求
                if (idx < addresses.size() - 1)
                {
                    // A retry happens only while a later address exists. For example, with 3
                    // addresses a 500 leads to a probe from 1; if that retry fails too, probing
                    // resumes from 2, and after index 2 the last response is returned. The failing
                    // response is closed only when a replacement is found; otherwise it is
                    // returned open to the caller.
                    idx += 1;
                    idx = hostProber.findAvailableHost(idx, addresses);
                    if (idx < addresses.size())
                    {
                        response.close();
                        String schemaHost = addresses.get(idx);
                        originalRequest = rewriteHost(schemaHost, originalRequest);
                        continue;
                    }
                }
                return response;
            }
            catch (IOException ex)
            {
                if (idx < addresses.size() - 1)
                {
                    // 网络异常，请求重试
                    idx += 1;
                    // The same failover as above; when no later address passes its probe, the
                    // original IOException is rethrown.
                    idx = hostProber.findAvailableHost(idx, addresses);
                    if (idx < addresses.size())
                    {
                        String schemaHost = addresses.get(idx);
                        originalRequest = rewriteHost(schemaHost, originalRequest);
                        continue;
                    }
                }
                throw ex;
            }
        }
        while (idx < addresses.size());
        // Each continue happens with idx below the size, so the loop leaves only through a return
        // or a throw.
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        return interceptWithRetry(chain);
    }
}
