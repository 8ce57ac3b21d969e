/*
 * Startup hook that loads the shared environment, then saves a buvid, and swallows any error.
 */
package com.obratix.android.buvid;

import android.content.Context;

public class BuvidInitializer {
  public static void init(Context context) {
    try {
      BuvidStore.init(context);
      BuvidStore.getInstance().saveBuvid();
    } catch (Throwable ignore) {
    }
  }
}
