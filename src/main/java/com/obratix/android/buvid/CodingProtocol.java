package com.obratix.android.buvid;

import java.security.MessageDigest;
import java.util.Arrays;

// The 8-byte check at the head of a public environment file (written by dc.buvid.file.BuvidFileWriter).
public class CodingProtocol {

  public static byte[] checksum(byte[] content) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      // Keeps the first 8 of the 16 MD5 digest bytes; that is the file's check size.
      return Arrays.copyOf(messageDigest.digest(content), 8);
    } catch (Exception e) {
      return new byte[8];
    }
  }
}
