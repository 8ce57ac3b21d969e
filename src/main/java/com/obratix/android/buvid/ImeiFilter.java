/*
 * Rejects IDs that match a fixed list of placeholder values, compared without regard to case; any
 * other value, null included, passes.
 */
package com.obratix.android.buvid;

public final class ImeiFilter {

  private static final String[] FAKE_IMEIS = {"012345678912345", "812345678912345"};

  public static boolean isValidImei(String imei) {
    for (String fakeImei : FAKE_IMEIS) {
      if (fakeImei.equalsIgnoreCase(imei)) {
        return false;
      }
    }
    return true;
  }

}
