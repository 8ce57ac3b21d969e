/*
 * Forwards the given context to BuvidFileWriter.init, the only step this initializer performs.
 */
package com.obratix.android.dc.buvid;

import android.content.Context;

import com.obratix.android.dc.buvid.file.BuvidFileWriter;

public class BuvidInitializer {
    public static void initFiles(Context context) {
        BuvidFileWriter.init(context);
    }
}
