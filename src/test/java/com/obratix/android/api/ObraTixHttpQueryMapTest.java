/*
 * Checks that appending a query map to a URI sorts the parameters by key and percent-encodes the
 * values. It also checks that a sign made from MD5 of that encoded query plus the secret is added.
 */
package com.obratix.android.api;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObraTixHttpQueryMapTest {

    @Test
    public void signsTheSortedEncodedQueryWithTheSecret() throws Exception {
        ObraTixHttpQueryMap map = new ObraTixHttpQueryMap();
        map.put("b", "x y!");
        map.put("a", "1");
        Uri.Builder builder = Uri.parse("http://127.0.0.1/api/client/login").buildUpon();
        map.appendToUri(builder, "key");
        Uri uri = builder.build();
        // md5("a=1&b=x%20y%21" + "key")
        assertEquals("472b2a612ddb419287edba9df799f5a0", uri.getQueryParameter("sign"));
        // The sign parameter comes last, after the sorted pairs, and a space is encoded as %20
        // rather than +.
        assertEquals("a=1&b=x%20y%21&sign=472b2a612ddb419287edba9df799f5a0", uri.getEncodedQuery());
    }
}
