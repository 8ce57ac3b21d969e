/*
 * Reads the device serial from Build.SERIAL and returns an empty string when it is null or equals
 * Build.UNKNOWN.
 */
package com.obratix.android.utils;

import android.os.Build;

public class DeviceInfoProvider {

    /**
     * 设备序列号，作为指纹的附加部分；系统不提供时返回空串（同 MmcInfo.getEmmcSerial）
     */
    public static String getSerial() {
        String serial = Build.SERIAL;
        if (serial == null || Build.UNKNOWN.equals(serial)) {
            return "";
        }
        return serial;
    }
}
