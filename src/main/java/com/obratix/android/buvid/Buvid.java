/*
 * Derives an identifier string for the device, and the singleton keeps it in a cache.
 * generateBuvid tries its sources in order: telephony ID, Wi-Fi MAC, ANDROID_ID, then a random
 * UUID. It returns a two-letter prefix that marks the source, three check characters and 32 hex
 * characters. getBuvid only reads the cache and leaves filling it to BuvidLoader.
 */
package com.obratix.android.buvid;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

final public class Buvid {

  private static class InstanceHolder {
    private final static Buvid INSTANCE = new Buvid();
  }

  public static final Buvid getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private Buvid() {
  }

  private static String extractCheckCode(String hashMd5) {
    try {
      // Takes the characters at positions 2, 12 and 22. For example, a hash that starts "ab3"
      // gives '3' as the first check character, and any input shorter than 23 characters gives
      // "000".
      return "" + hashMd5.charAt(2) + hashMd5.charAt(12) + hashMd5.charAt(22);
    } catch (IndexOutOfBoundsException e) {
      return "000";
    }
  }

  public static String generateBuvid(Context context) {
    // first try from imei
    try {
      String imei = AndroidIdUtils.getImei(context);
      if (!TextUtils.isEmpty(imei) && ImeiFilter.isValidImei(imei)) {
        String imeiMd5 = HashUtils.md5(imei);
        // The result is 2 + 3 + 32 = 37 characters long.
        return ("XZ" + extractCheckCode(imeiMd5) + imeiMd5);
      }
    } catch (Throwable ignore) {
    }

    // then try from wifi mac address
    String mac = MacAddressUtils.getMacAddress(context);
    if (!TextUtils.isEmpty(mac) && MacAddressUtils.isValidMac(mac)) {
      String macMd5 = HashUtils.md5(mac);
      return ("XY" + extractCheckCode(macMd5) + macMd5);
    }

    // use android id to generate
    String androidId = AndroidIdUtils.getAndroidId(context);
    if (!TextUtils.isEmpty(androidId) && MacAddressUtils.isNotPlaceholderMac(androidId)) {
      String androidIdMd5 = HashUtils.md5(androidId);
      return ("XX" + extractCheckCode(androidIdMd5) + androidIdMd5);
    }

    // if android id absent, generate a random one
    String uuid = UUID.randomUUID().toString().replace("-", "");
    return ("XW" + extractCheckCode(uuid) + uuid);
  }

  String buvidCache = "";

  public String getBuvid(Context context) {
    String buvid;
    synchronized (Buvid.class) {
      buvid = TextUtils.isEmpty(buvidCache) ? "" : buvidCache;
    }
    if (TextUtils.isEmpty(buvid)) {
      // After handing a BuvidLoader to TaskRunner, the cache is read again at once. The returned
      // value is whatever the loader has stored by then, which is empty if it has not run yet.
      TaskRunner.execute(2, new BuvidLoader(this, context));
      synchronized (Buvid.class) {
        buvid = buvidCache;
      }
    }
    return buvid;
  }

}
