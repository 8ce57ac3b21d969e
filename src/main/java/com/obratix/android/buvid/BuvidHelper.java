package com.obratix.android.buvid;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.dc.buvid.BuvidPrefs;
import com.obratix.android.dc.buvid.file.BuvidRecord;

// The stored buvid and the shared u3dTag/dc_* markers, kept by dc.buvid.BuvidPrefs.
public class BuvidHelper {
  private static BuvidHelper instance = null;

  // the stored buvid, null when none is stored
  public String buvid;
  // the stored buvid, else the one generated for this device
  public String deviceId;

  private BuvidHelper() {
  }

  public static BuvidHelper getInstance(Context context) {
    synchronized (BuvidHelper.class) {
      if (instance == null) {
        instance = new BuvidHelper();
      }
      instance.buvid = getBuvid(context);
      instance.deviceId = TextUtils.isEmpty(instance.buvid) ? Buvid.getInstance().getBuvid(context) : instance.buvid;
      return instance;
    }
  }

  public static String getBuvid(Context context) {
    BuvidRecord record = BuvidPrefs.loadBuvidRecord(context);
    return record == null ? null : record.curBuvid;
  }

  public static void setBuvid(Context context, String buvid) {
    BuvidPrefs.saveBuvid(context, buvid);
  }

  public static void putValue(Context context, String key, String value) {
    BuvidPrefs.putPref(context, key, value);
  }

  public static void remove(Context context, String key) {
    BuvidPrefs.removePref(context, key);
  }

  public static void removeKey(Context context, String key) {
    remove(context, key);
  }
}
