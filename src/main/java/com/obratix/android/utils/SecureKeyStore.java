/*
 * Keeps one device key per app under "secure_key" in the "bili_key" shared preferences.
 * getSecureKey builds it once and stores it, so later runs read it back. getInstance hands out a
 * shared instance.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 获取并存储设备的安全标识
 */

public class SecureKeyStore {

    private static volatile SecureKeyStore instance;//单例

    private String secureKey;

    public SecureKeyStore() {
    }

    private Context context;

    public SecureKeyStore(Context context) {
        // The application context is stored in place of the given one, so the long-lived singleton
        // does not reference a short-lived Activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("bili_key", Context.MODE_PRIVATE);
    }

    public SharedPreferences prefs;

    /**
     * Uses double-checked locking on the volatile field. Only the first call's context is used,
     * and later arguments are ignored.
     */
    public static SecureKeyStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SecureKeyStore.class) {
                if (instance == null) {
                    instance = new SecureKeyStore(context);
                }
            }
        }
        return instance;
    }

    private String getAndroidId() {
        try {
            return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e1) {
            return null;
        }
    }

    // 依次尝试缓存、已存储值、设备号、用户识别码、android_id 和随机 UUID
    public String getSecureKey() {
        if (!TextUtils.isEmpty(secureKey)) {
            return secureKey;
        }
        // 读取存储的序列号
        secureKey = getSavedKey();
        if (!TextUtils.isEmpty(secureKey)) {
            return secureKey;
        }
        // Because || stops at the first true test, each assignment runs only while the earlier
        // sources gave an empty value. The winning value stays in secureKey and is written to
        // preferences.
        if (!TextUtils.isEmpty(secureKey = getDeviceId())
                || !TextUtils.isEmpty(secureKey = getSubscriberId())
                || !TextUtils.isEmpty(secureKey = getAndroidId())
                || !TextUtils.isEmpty(secureKey = UUID.randomUUID().toString())) {
            saveSecureKey(secureKey);
            return secureKey;
        }
        return null;

    }

    //存储序列号
    public void saveSecureKey(String secureKey) {
        // commit() writes synchronously and blocks the calling thread until the disk write ends.
        prefs.edit().putString("secure_key", secureKey).commit();
    }

    //获取存储的序列号
    public String getSavedKey() {
        return prefs.getString("secure_key", "");
    }

    public String getSubscriberId() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e1) {
            return null;
        }
    }

    public String getDeviceId() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e1) {
            return null;
        }
    }

    public void clearSecureKey() {
        // Setting "" makes the next getSecureKey skip the cache and the cleared preference, so it
        // builds the key again.
        secureKey = "";
        prefs.edit().remove("secure_key").commit();
    }
}
