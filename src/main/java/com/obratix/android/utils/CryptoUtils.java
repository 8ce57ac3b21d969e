package com.obratix.android.utils;

import com.obratix.android.buvid.HashUtils;

import java.security.MessageDigest;

public class CryptoUtils {

    /**
     * 签名：小写十六进制 MD5(data + secret)，与 ObraTixHttpQueryMap 的签名同一形式
     *
     * @param data   需要签名的字符串
     * @param secret 密钥
     */
    public static String sign(String data, String secret) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HashUtils.toHex(md5.digest((data + secret).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
