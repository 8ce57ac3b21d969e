/*
 * Turns stored bytes into a BuvidInfo. The first 8 bytes are a checksum over the rest, and the
 * rest is decoded as JSON with buvid and buvid2 fields only when CodingProtocol.checksum of it
 * equals those 8 bytes. A mismatch, input that is too short or a parse error each yields null.
 */
package com.obratix.android.buvid;

import java.util.Arrays;

import org.json.JSONObject;

public class BuvidParser {

  public static BuvidInfo parseJson(String json, int encryptMode) {
    BuvidInfo info;
    try {
      info = new BuvidInfo();
      JSONObject jsonObject = new JSONObject(json);
      // optString gives an empty string for a missing key, so a valid JSON object without these
      // fields still produces a non-null info.
      info.buvid = jsonObject.optString("buvid");
      info.buvid2 = jsonObject.optString("buvid2");
    } catch (Throwable ignore) {
      info = null;
    }
    return info;
  }

  public static BuvidInfo parseChecked(byte[] data, int encryptMode) {
    // Eight or fewer bytes leave no content after the checksum, so the input is rejected.
    if (data == null || data.length <= 8) {
      return null;
    }
    byte[] checkSumBytes = Arrays.copyOfRange(data, 0, 8);
    byte[] contentBytes = Arrays.copyOfRange(data, 8, data.length);
    if (checkSumMatched(contentBytes, checkSumBytes)) {
      return parseBytes(contentBytes, encryptMode);
    }
    return null;
  }

  private static boolean checkSumMatched(byte[] contentBytes, byte[] checkSumBytes) {
    byte[] actualChecksum = CodingProtocol.checksum(contentBytes);
    return Arrays.equals(actualChecksum, checkSumBytes);
  }

  private static BuvidInfo parseBytes(byte[] data, int encryptMode) {
    return parseJson(new String(data), encryptMode);
  }
}
