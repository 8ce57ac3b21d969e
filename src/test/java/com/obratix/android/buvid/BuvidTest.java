/*
 * Checks that BuvidInitializer produces a non-empty buvid on the first init and leaves it
 * unchanged on a second init. It also checks that BuvidFileWriter writes it to an environment file
 * that PublicEnvLoader reads back as buvid2.
 */
package com.obratix.android.buvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obratix.android.dc.buvid.file.BuvidFileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuvidTest {

    @Test
    public void buvidIsGeneratedOnceAndReadBackFromTheWrittenEnvFile() {
        // Marks external storage as mounted so that code checking the storage state treats it as
        // available under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();

        BuvidInitializer.init(context);
        String buvid = BuvidHelper.getBuvid(context);
        assertFalse(TextUtils.isEmpty(buvid));
        // A second init must not replace the value made by the first.
        BuvidInitializer.init(context);
        assertEquals(buvid, BuvidHelper.getBuvid(context));

        BuvidFileWriter.init(context);
        assertEquals(buvid, PublicEnvLoader.loadEnvironment().buvid2);
    }
}
