package com.obratix.android.utils;

import android.net.Uri;
import android.text.TextUtils;

public class DomainUtils {

    /**
     * url 的主机名（带端口时含端口）
     */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // getPort is -1 when no port is written; a string with no host part returns "".
        return host == null ? "" : uri.getPort() == -1 ? host : host + ":" + uri.getPort();
    }
}
