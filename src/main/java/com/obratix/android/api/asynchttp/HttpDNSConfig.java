package com.obratix.android.api.asynchttp;

import org.apache.http.client.methods.HttpGet;

/**
 * Builds the GET for a URL. No HTTP-DNS resolver is present, so every host (an IP literal and localhost included)
 * goes out unchanged.
 */
public class HttpDNSConfig {

    public static HttpGet queryCacheGet(String url) {
        return new HttpGet(url);
    }
}
