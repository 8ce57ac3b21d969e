/*
 * Turns a method, a URL and a parameter map into an OkHttp Request. GET parameters are appended to
 * the query string and POST parameters go into a form body, both URL-encoded as UTF-8 when encode
 * is true. Headers, when present, are copied as given.
 */
package com.android.data.sdk.net;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.Request;

import com.android.data.sdk.domain.model.HttpMethod;
import com.android.data.sdk.utils.LogUtils;

import java.net.URLEncoder;
import java.util.Map;

public class HttpRequestBuilder
{
    private HttpMethod method;
    private boolean encode = true;
    private String url;
    private Map<String, String> headers;
    private Map<String, Object> params;

    public Request build()
    {
        // Callers must handle null, which comes back when the URL is null or empty.
        if (TextUtils.isEmpty(url)) return null;
        Request.Builder builder = new Request.Builder();
        // 请求头部
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        // 拼接参数
        if (params != null && !params.isEmpty())
        {
            // For any other method, including null, the parameters are ignored and no body is set,
            // so OkHttp's builder sends a GET to the bare URL.
            if (method == HttpMethod.GET)
            {
                urlBuilder.append(url.contains("?") ? '&' : '?');
                for (Map.Entry<String, Object> entry : params.entrySet())
                {
                    urlBuilder.append(entry.getKey());
                    urlBuilder.append('=');
                    // A null map value becomes the text "null".
                    String value = String.valueOf(entry.getValue());
                    if (encode)
                    {
                        try
                        {
                            value = URLEncoder.encode(value, "UTF-8");
                        }
                        catch (Exception ex)
                        {
                            // If encoding fails, the raw value is appended unchanged.
                            LogUtils.printExceptionStackTrace(ex);
                        }
                    }
                    urlBuilder.append(value);
                    urlBuilder.append('&');
                }
                // Removes the trailing '&'; the map is non-empty here, so at least one is present.
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            }
            else if (method == HttpMethod.POST)
            {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                for (Map.Entry<String, Object> entry : params.entrySet())
                {
                    String key = entry.getKey();
                    String value = String.valueOf(entry.getValue());
                    if (encode)
                    {
                        try
                        {
                            // addEncoded tells OkHttp the value is already encoded so it is not
                            // encoded twice; the fallback add lets OkHttp do the encoding itself.
                            formBodyBuilder.addEncoded(key, URLEncoder.encode(value, "UTF-8"));
                        }
                        catch (Exception ex)
                        {
                            LogUtils.printExceptionStackTrace(ex);
                            formBodyBuilder.add(key, value);
                        }
                    }
                    else
                    {
                        formBodyBuilder.add(key, value);
                    }
                }
                builder.post(formBodyBuilder.build());
            }
        }
        // The URL is set last so that a GET request carries the query built above.
        builder.url(urlBuilder.toString());
        return builder.build();
    }

    public HttpRequestBuilder setMethod(HttpMethod method)
    {
        this.method = method;
        return this;
    }

    public HttpRequestBuilder setUrl(String url)
    {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder setParams(Map<String, Object> params)
    {
        this.params = params;
        return this;
    }
}
