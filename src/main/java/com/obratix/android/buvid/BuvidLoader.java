package com.obratix.android.buvid;

import android.content.Context;

class BuvidLoader
    implements Runnable {
  final Context context;
  final Buvid owner;

  BuvidLoader(Buvid paramBuvid, Context paramContext) {
    owner = paramBuvid;
    context = paramContext;
  }

  @Override  // java.lang.Runnable
  public void run() {
    String str = Buvid.generateBuvid(context).toUpperCase();
    synchronized (Buvid.class) {
      owner.buvidCache = str;
      return;
    }
  }
}
