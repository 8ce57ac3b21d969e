package com.obratix.android.utils;

import android.net.Uri;
import android.text.TextUtils;

public class DomainUtils {

    /**
     * url 的主机名
     */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
