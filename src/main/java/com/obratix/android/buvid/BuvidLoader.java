/*
 * Computes the buvid and stores it upper-cased in the owner's cache, under the same class lock
 * that getBuvid reads with.
 */
package com.obratix.android.buvid;

import android.content.Context;

class BuvidLoader
    implements Runnable {
  final Context context;
  final Buvid owner;

  BuvidLoader(Buvid owner, Context context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public void run() {
    String buvid = Buvid.generateBuvid(context).toUpperCase();
    synchronized (Buvid.class) {
      owner.buvidCache = buvid;
    }
  }
}
