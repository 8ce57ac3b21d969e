/*
 * Base class for encrypted key-value stores. Each subclass supplies a file name and a compression
 * flag, and gets two SecurePreferences instances. One is its own file, keyed with
 * SdkSettings.deviceId. The other is the compressed "bili_access_token" file, keyed with this
 * package's name and reached through the token methods. Subclasses add typed save and load methods
 * on top of put/get and putToken/getToken.
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.utils.SecurePreferences;
import com.obratix.android.utils.SecureKeyStore;

public abstract class SecureCache {
    private String cacheNamespace;

    private SecurePreferences prefs;

    private SecurePreferences tokenPrefs;

    public SecureCache(Context context, String fileName, boolean isCompress) {
        Context appCtx = context.getApplicationContext();
        // cacheNamespace has no initializer, so at this point it takes the package name. That
        // makes every subclass open the token store with the same key.
        if (TextUtils.isEmpty(cacheNamespace)) {
            cacheNamespace = SecureCache.class.getPackage().getName();
        }

        try {
            // Fetches the device key itself when SdkSettings.init has not run yet, so a cache
            // opened early still uses the same key that init would store.
            if (TextUtils.isEmpty(SdkSettings.deviceId)) {
                SdkSettings.deviceId = SecureKeyStore.getInstance(appCtx)
                        .getSecureKey();
            }
            prefs = new SecurePreferences(appCtx, fileName,
                    SdkSettings.deviceId, isCompress);

            if (tokenPrefs == null) {
                tokenPrefs = new SecurePreferences(appCtx,
                        "bili_access_token", cacheNamespace, true);
            }
        } catch (Exception e) {
        }
    }

    public void clear() {
        prefs.clear();
    }

    public void put(String key, String val) {
        prefs.putValue(key, val);
    }

    public void clearToken() {
        tokenPrefs.clear();
    }

    public void putToken(String key, String val) {
        tokenPrefs.putValue(key, val);
    }

    public String get(String key) {
        return prefs.getValue(key);
    }

    public String getToken(String key) {
        return tokenPrefs.getValue(key);
    }

}
