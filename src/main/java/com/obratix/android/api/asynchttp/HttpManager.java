/*
 * Sends an HttpUriRequest synchronously with a fresh Apache client per call. executeForBytes
 * builds the client with SdkApiConfig timeouts, attaches a PersistentCookieStore, requires status
 * 200 and returns the body bytes. executeForString decodes those bytes as UTF-8. The client's
 * connections are shut down when each call ends, so no client is reused.
 */
package com.obratix.android.api.asynchttp;

import android.content.Context;

import com.obratix.android.api.SdkApiConfig;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The SDK's HTTP transport (Apache HttpClient). Requests carry the cookies kept in preferences.
 */
public class HttpManager {

    public static HttpClient createClient(int connectTimeout, int soTimeout) {
        HttpParams params = new BasicHttpParams();
        // Both timeouts are in milliseconds: setConnectionTimeout bounds the TCP connect, and
        // setSoTimeout bounds the wait between received bytes.
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        return new DefaultHttpClient(params);
    }

    // A non-200 answer is an IOException, so that DomainFailoverRequest moves on to the next host.
    public static byte[] executeForBytes(Context context, HttpUriRequest request) throws IOException {
        // A new client for each request; the cast holds because createClient returns a
        // DefaultHttpClient.
        DefaultHttpClient client = (DefaultHttpClient) createClient(SdkApiConfig.connectTimeout, SdkApiConfig.soTimeout);
        // Loads the saved cookies from preferences and saves any cookies the server sets.
        client.setCookieStore(new PersistentCookieStore(context));
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new IOException("HTTP " + status + " " + request.getURI());
            }
            HttpEntity entity = response.getEntity();
            // A response without an entity yields an empty array, not null, so executeForString
            // then returns an empty string.
            return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
        } finally {
            // Runs on success, on a non-200 status and on exceptions alike, and only after the
            // body has been read.
            client.getConnectionManager().shutdown();
        }
    }

    public static String executeForString(Context context, HttpUriRequest request) throws IOException {
        return new String(executeForBytes(context, request), "UTF-8");
    }
}
