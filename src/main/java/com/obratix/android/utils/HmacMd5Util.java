package com.obratix.android.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

import com.obratix.android.buvid.HashUtils;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 带有 Hmac 算法及 UTF-8 字符码转换的工具类
 */

public class HmacMd5Util {
    /**
     * 计算 HmacMD5 摘要，返回小写十六进制字符串
     *
     * @param key    密钥
     * @param values 需要计算摘要的字符串
     */

    public static String hmacMd5(String key, String values) {
        //根据给定的字节数组构造一个密钥,第二个参数指定一个密钥算法的名称。
        //根据字节数组生成密钥
        SecretKey secretKey = new SecretKeySpec(key.getBytes(Charset.defaultCharset()), "HmacMD5");
        Mac mac;
        try {
            // 生成一个指定 Mac 算法 的 Mac 对象
            mac = Mac.getInstance(secretKey.getAlgorithm());
            // 用给定密钥初始化 Mac 对象
            mac.init(secretKey);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
        try {
            byte[] digest;
            digest = mac.doFinal(values.getBytes("utf-8"));
            return HashUtils.toHex(digest).toLowerCase(Locale.getDefault());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
