/*
 * Resolves a host name through InetAddress and returns one address as text, or "" if the lookup
 * throws.
 */
package com.obratix.android.utils;

import java.net.InetAddress;

public class DirectDnsResolver {

    /**
     * 用系统 DNS 解析域名，返回第一个地址；失败时返回空串
     */
    public static String resolve(String domain) {
        try {
            return InetAddress.getByName(domain).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
