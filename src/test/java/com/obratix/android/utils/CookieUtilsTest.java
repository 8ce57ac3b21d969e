/*
 * Checks that CookieUtils.buildCookieStore copies the site's SESSDATA cookie for the given game
 * domain. It also checks that a later build uses the site cookie current at that time, not the
 * copy made earlier.
 */
package com.obratix.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obratix.android.api.asynchttp.PersistentCookieStore;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieUtilsTest {

    /**
     * A session cookie on the site domain with root path; calls differ only in its value.
     */
    private static BasicClientCookie siteCookie(String value) {
        BasicClientCookie cookie = new BasicClientCookie("SESSDATA", value);
        cookie.setDomain(".videosite.example");
        cookie.setPath("/");
        return cookie;
    }

    @Test
    public void eachStoreCarriesTheSitesCurrentCookieForTheGameToo() {
        Context context = RuntimeEnvironment.getApplication();
        new PersistentCookieStore(context).addCookie(siteCookie("first"));
        CookieUtils.buildCookieStore(context, ".game.example");
        // Replaces the site cookie after a game store has already been built from the cookie with
        // value first.
        new PersistentCookieStore(context).addCookie(siteCookie("second")); // a later login

        List<Cookie> cookies = CookieUtils.buildCookieStore(context, ".game.example").getCookies();
        // Two cookies, one per domain, and both must carry second, so the earlier game copy
        // holding first must not survive the rebuild.
        assertEquals(2, cookies.size());
        for (Cookie cookie : cookies) {
            assertEquals("second", cookie.getValue());
        }
    }
}
