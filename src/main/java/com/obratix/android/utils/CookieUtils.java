/*
 * Loads the persisted cookies and, for each one scoped to .videosite.example, adds a cloned copy
 * scoped to a second domain, then writes the full list back into the same store.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.PersistentCookieStore;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 游戏内的cookieStore需要同时包含主站和游戏站作用域下的cookie
 */
public class CookieUtils {
    public static List cookies;

    /**
     * A null or empty domain sends the copies to .gamesite.example. Only the clone's domain is
     * changed, so the originals keep their scope.
     */
    public static PersistentCookieStore buildCookieStore(Context context, String domain) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        // The public static field keeps the list returned here, including the clones appended
        // below.
        cookies = cookieStore.getCookies();

        for (int i = 0; i < cookies.size(); i++) {
            if (((Cookie) cookies.get(i)).getDomain().equalsIgnoreCase(".videosite.example")) {
                BasicClientCookie newCookie = null;
                try {
                    newCookie = (BasicClientCookie) ((BasicClientCookie) cookies.get(i)).clone();
                    if(!TextUtils.isEmpty(domain)) {
                        newCookie.setDomain(domain);
                    } else {
                        newCookie.setDomain(".gamesite.example");
                    }
                    cookies.add(newCookie);
                } catch (CloneNotSupportedException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
        // Stores every entry in the list, originals and clones alike.
        for (Object o : cookies) {
            cookieStore.addCookie((Cookie) o);
        }
        return cookieStore;
    }
}
