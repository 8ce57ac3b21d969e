/*
 * Writes a value through SecurePreferences and reads it back through a second instance with the
 * same file name and key. Then it inspects the raw SharedPreferences file named login to check
 * that neither the key name nor any part of the value is stored in readable form.
 */
package com.obratix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void keepsAValueAcrossInstancesWithoutStoringItInClear() {
        Context context = RuntimeEnvironment.getApplication();
        new SecurePreferences(context, "login", "device-key", true).putValue("user", "alice:pa55word");

        assertEquals("alice:pa55word", new SecurePreferences(context, "login", "device-key", true).getValue("user"));

        Map<String, ?> stored = context.getSharedPreferences("login", Context.MODE_PRIVATE).getAll();
        // One put must leave exactly one stored pair, so no plain copy sits beside the encoded
        // entry.
        assertEquals(1, stored.size());
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            assertFalse(entry.getKey().contains("user"));
            assertFalse(String.valueOf(entry.getValue()).contains("alice"));
            assertFalse(String.valueOf(entry.getValue()).contains("pa55word"));
        }
    }
}
