/*
 * Produces lowercase hex MD5 digests of UTF-8 text, which turn device identifiers into strings of
 * fixed length.
 */
package com.obratix.android.buvid;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
  public static String md5(String input) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.reset();
      messageDigest.update(input.getBytes(Charset.forName("UTF-8")));
      return toHex(messageDigest.digest());
    } catch (NoSuchAlgorithmException e) {
      return "000000000000000000000000000000000000";
    }
  }

  public static String toHex(byte[] data) {
    StringBuilder stringBuilder = new StringBuilder();
    for (byte b : data) {
      // Masking with 0xFF turns a negative byte such as -1 into 255, which prints as "ff". Values
      // below 16 get a leading zero, so 10 becomes "0a", every byte takes two characters and a
      // digest takes 32.
      int i = b & 0xFF;
      if (i < 16) {
        stringBuilder.append('0');
      }
      stringBuilder.append(Integer.toHexString(i));
    }
    return stringBuilder.toString();
  }

}
