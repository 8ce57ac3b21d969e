/*
 * Reads and writes preference values by passing every call straight to BuvidPrefs, with no
 * handling of its own.
 */
package com.android.data.sdk.utils;

import android.content.Context;

import com.obratix.android.dc.buvid.BuvidPrefs;

/**
 * 与 BuvidPrefs 使用同一个偏好文件
 */
public class PrefsHelper {
    public static void put(Context context, String key, Object value) {
        BuvidPrefs.putPref(context, key, value);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return BuvidPrefs.getPref(context, key, defaultObject);
    }
}
