/*
 * Checks that CryptoUtils.sign changes with the secret and matches a known MD5 for fixed input.
 */
package com.obratix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CryptoUtilsTest {

    @Test
    public void signChangesWithTheKey() {
        // Any fixed string serves here; only the key differs between the two signs.
        String data = "req-1" + "42" + "1700000000" + "1";

        assertNotEquals(CryptoUtils.sign(data, "app-secret"), CryptoUtils.sign(data, "other-secret"));
        // md5("abc" + "k")
        assertEquals("babad3b67677da9135692fe7adcc423c", CryptoUtils.sign("abc", "k"));
    }
}
