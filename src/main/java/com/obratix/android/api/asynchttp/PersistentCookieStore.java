/*
 * Cookie store backed by one SharedPreferences string. The constructor deserializes the saved list
 * into memory, and each addCookie serializes the whole current list back.
 */
package com.obratix.android.api.asynchttp;

import android.content.Context;
import android.content.SharedPreferences;

import com.obratix.android.utils.SerializeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * A cookie store kept in SharedPreferences, so that cookies outlive the process.
 */
public class PersistentCookieStore extends BasicCookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_KEY = "cookies";

    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        this.cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        Object saved = SerializeUtil.deserialize(this.cookiePrefs.getString(COOKIE_KEY, null));
        if (saved instanceof List) {
            for (Object cookie : (List) saved) {
                // Calls super.addCookie so that restoring does not rewrite preferences once per
                // cookie; an element that isn't a Cookie throws ClassCastException here.
                super.addCookie((Cookie) cookie);
            }
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        super.addCookie(cookie);
        // apply writes asynchronously; getCookies already reflects BasicCookieStore replacing any
        // cookie with the same name, domain and path.
        this.cookiePrefs.edit().putString(COOKIE_KEY, SerializeUtil.serialize(new ArrayList(getCookies()))).apply();
    }
}
