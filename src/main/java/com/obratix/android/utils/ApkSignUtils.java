/*
 * Hashes the running package's first signing certificate with MD5 and hex-encodes the digest,
 * returning an empty string on any failure.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obratix.android.buvid.HashUtils;

import java.security.MessageDigest;

public class ApkSignUtils {

    /**
     * 应用签名证书的 MD5（小写十六进制）；取不到时返回空串
     */
    public static String getApkSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Only signatures[0] is used, so with several signers only the first counts; an empty
            // array throws here and yields "".
            return HashUtils.toHex(md5.digest(info.signatures[0].toByteArray()));
        } catch (Exception e) {
            // not reported through LogUtils: the report itself asks for the apk sign
            return "";
        }
    }
}
