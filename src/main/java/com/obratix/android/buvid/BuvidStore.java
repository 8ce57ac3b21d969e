/*
 * Saves a buvid through BuvidHelper. init must run first, because it loads EnvCache and records
 * the Context that every later call uses. saveBuvid prefers buvid2 from the shared environment,
 * then buvid. Only when both are empty does it fall back to a generated value from Buvid, and only
 * if BuvidHelper has nothing stored yet.
 */
package com.obratix.android.buvid;

import android.content.Context;
import android.text.TextUtils;

public class BuvidStore {
    private static BuvidStore instance = null;
    private static Context context = null;

    private BuvidStore() {
    }

    public static BuvidStore getInstance() {
        BuvidStore buvidStore;
        synchronized (BuvidStore.class) {
            if (instance == null) {
                instance = new BuvidStore();
            }
            buvidStore = instance;
        }
        return buvidStore;
    }

    private void saveGeneratedBuvidIfAbsent() {
        try {
            // A null from BuvidHelper means nothing is stored. Buvid may still hand back an empty
            // value on this call, and in that case nothing is saved.
            if (BuvidHelper.getBuvid(context) == null) {
                String buvid = Buvid.getInstance().getBuvid(context);
                if (!TextUtils.isEmpty(buvid)) {
                    BuvidHelper.setBuvid(context, buvid);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    public static void init(Context context) {
        EnvCache.init();
        BuvidStore.context = context;
    }

    public void saveBuvid() {
        String buvid = EnvCache.getBuvid2();
        if (TextUtils.isEmpty(buvid)) {
            buvid = EnvCache.getBuvid();
        }
        if (!TextUtils.isEmpty(buvid)) {
            BuvidHelper.setBuvid(context, buvid);
        } else {
            saveGeneratedBuvidIfAbsent();
        }
    }

}
