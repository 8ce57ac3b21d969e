/*
 * Signs a string with a key by delegating to CryptoUtils.sign.
 */
package com.android.data.sdk.utils;

import com.obratix.android.utils.CryptoUtils;

public class SignUtils {
    public static String sign(String original, String key) {
        return CryptoUtils.sign(original, key);
    }
}
