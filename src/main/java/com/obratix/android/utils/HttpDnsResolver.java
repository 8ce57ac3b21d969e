/*
 * Looks up every address for a host and joins their text forms with semicolons, e.g. two addresses
 * A and B give "A;B".
 */
package com.obratix.android.utils;

import java.net.InetAddress;

public class HttpDnsResolver {

    /**
     * 解析域名的全部地址，以 ';' 分隔（HTTP-DNS 应答的形式）；失败时返回空串。
     * 地址由系统解析器取得。
     */
    public static String resolve(String domain) {
        try {
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                // The separator goes only before the second and later entries, so the result has
                // no leading or trailing ';'.
                if (ips.length() > 0) {
                    ips.append(';');
                }
                ips.append(address.getHostAddress());
            }
            return ips.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
