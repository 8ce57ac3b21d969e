/*
 * Encodes byte arrays to padded Base64 text and decodes such text back, using two lookup tables
 * that the static initializer fills once. encode walks the input in 3-byte groups and emits four
 * table characters for each, then pads a 1- or 2-byte tail with '='. decode first compacts
 * whitespace out of a char copy of the string, then turns 4-character groups into 3 bytes,
 * accepting padding only in the last group and returning null on any malformed input.
 */
package com.obratix.android.utils;

public final class Base64Codec {
   /**
    * Maps each 6-bit value 0–63 to its output character: A–Z, then a–z, then 0–9, then '+' and
    * '/'.
    */
   private static final char[] ENCODE_TABLE = new char[64];
   /**
    * Reverse of ENCODE_TABLE, indexed by character code below 128; every character outside the
    * alphabet holds -1, which isBase64Char treats as invalid.
    */
   private static final byte[] DECODE_TABLE = new byte[128];

   /**
    * Moves the non-whitespace characters to the front of the array in place and returns how many
    * were kept; characters past that count are leftovers and must be ignored. Null gives 0.
    */
   private static int stripWhitespace(char[] c) {
      if(c == null) {
         return 0;
      } else {
         int i = 0;
         int length = c.length;

         for(int k = 0; k < length; ++k) {
            char cc = c[k];
            if(!isWhitespace(cc)) {
               c[i++] = cc;
            }
         }

         return i;
      }
   }

   /**
    * Null input gives null, and an empty array gives an empty string.
    */
   public static String encode(byte[] bytes) {
      if(bytes == null) {
         return null;
      } else {
         int bitLength = bytes.length * 8;
         if(bitLength == 0) {
            return "";
         } else {
            // The output has four characters per started 3-byte group: for 4 input bytes,
            // bitLength 32 gives tripletCnt 1 and remainder 8, so finalLength is (1 + 1) * 4 = 8.
            int remainder = bitLength % 24;
            int tripletCnt = bitLength / 24;
            int finalLength = (remainder != 0?tripletCnt + 1:tripletCnt) * 4;
            char[] encoded = new char[finalLength];
            int index = 0;
            int offset = 0;

            for(int triplet = 0; triplet < tripletCnt; ++triplet) {
               byte byte0 = bytes[index++];
               byte byte1 = bytes[index++];
               byte byte2 = bytes[index++];
               byte low1 = (byte)(byte1 & 15);
               byte low0 = (byte)(byte0 & 3);
               // shifted values of negative bytes have their sign bits cleared
               byte high0 = (byte)((byte0 & 128) != 0 ? byte0 >> 2 ^ 192 : byte0 >> 2);
               byte high1 = (byte)((byte1 & 128) != 0 ? byte1 >> 4 ^ 240 : byte1 >> 4);
               byte high2 = (byte)((byte2 & 128) != 0 ? byte2 >> 6 ^ 252 : byte2 >> 6);
               // The four indexes are the 6-bit slices of the 24 bits: the top six bits of byte0,
               // its low two with byte1's top four, byte1's low four with byte2's top two, and
               // byte2's low six.
               encoded[offset++] = ENCODE_TABLE[high0];
               encoded[offset++] = ENCODE_TABLE[low0 << 4 | high1];
               encoded[offset++] = ENCODE_TABLE[low1 << 2 | high2];
               encoded[offset++] = ENCODE_TABLE[byte2 & 63];
            }

            // One leftover byte yields two characters, the second holding only its low two bits
            // shifted up, followed by two '=' (code 61) pad characters.
            if(remainder == 8) {
               byte byte0 = bytes[index];
               byte low0 = (byte)(byte0 & 3);
               byte high0 = (byte)((byte0 & 128) != 0 ? byte0 >> 2 ^ 192 : byte0 >> 2);
               encoded[offset++] = ENCODE_TABLE[high0];
               encoded[offset++] = ENCODE_TABLE[low0 << 4];
               encoded[offset] = 61;
               encoded[offset + 1] = 61;
            } else if(remainder == 16) {
               // Two leftover bytes yield three characters, the third holding byte1's low four
               // bits shifted up, followed by one '=' pad.
               byte byte0 = bytes[index];
               byte byte1 = bytes[index + 1];
               byte low1 = (byte)(byte1 & 15);
               byte low0 = (byte)(byte0 & 3);
               byte high0 = (byte)((byte0 & 128) != 0 ? byte0 >> 2 ^ 192 : byte0 >> 2);
               byte high1 = (byte)((byte1 & 128) != 0 ? byte1 >> 4 ^ 240 : byte1 >> 4);
               encoded[offset++] = ENCODE_TABLE[high0];
               encoded[offset++] = ENCODE_TABLE[high1 | low0 << 4];
               encoded[offset] = ENCODE_TABLE[low1 << 2];
               encoded[offset + 1] = 61;
            }

            return new String(encoded);
         }
      }
   }

   /**
    * Only space, carriage return, line feed and tab count as whitespace.
    */
   private static boolean isWhitespace(char c) {
      return c == 32 || c == 13 || c == 10 || c == 9;
   }

   /**
    * Returns null for null input, for a non-whitespace length not divisible by 4, for any
    * character outside the alphabet, for '=' anywhere except the last one or two places, and for
    * padded groups whose unused bits are not zero. For example, "TWE=" decodes to the two bytes 77
    * and 97.
    */
   public static byte[] decode(String string) {
      byte[] result = null;
      if(string == null) {
         return null;
      } else {
         char[] base64Data = string.toCharArray();
         // The stripped length, not the string length, drives all later indexing.
         int len = stripWhitespace(base64Data);
         if(len % 4 != 0) {
            return null;
         } else {
            int numberQuadruple = len / 4;
            // A string that is empty or holds only whitespace decodes to an empty array.
            if(numberQuadruple == 0) {
               return new byte[0];
            } else {
               // Sized as if there is no padding; padded results are copied into a shorter array.
               byte[] decodedData = new byte[numberQuadruple * 3];
               int decodedBytes = 0;
               int dataIndex = 0;
               int decodedIndex = 0;

               // Every group but the last must be four alphabet characters. After the loop,
               // decodedBytes equals the number of groups already written, which is
               // numberQuadruple - 1.
               for(; decodedBytes < numberQuadruple - 1; ++decodedBytes) {
                  char d1 = base64Data[dataIndex++];
                  if(!isBase64Char(d1)) {
                     return null;
                  }
                  char d2 = base64Data[dataIndex++];
                  if(!isBase64Char(d2)) {
                     return null;
                  }
                  char d3 = base64Data[dataIndex++];
                  if(!isBase64Char(d3)) {
                     return null;
                  }
                  char d4 = base64Data[dataIndex++];
                  if(!isBase64Char(d4)) {
                     return null;
                  }

                  // Indexing is in range because isBase64Char has already confirmed that each
                  // character is below 128 and valid.
                  byte b1 = DECODE_TABLE[d1];
                  byte b2 = DECODE_TABLE[d2];
                  byte b3 = DECODE_TABLE[d3];
                  byte b4 = DECODE_TABLE[d4];
                  // Rebuilds 8-bit bytes from four 6-bit values: for "TWE=" the values are 19, 22
                  // and 4, so the first byte is 19 << 2 | 22 >> 4 = 77.
                  decodedData[decodedIndex++] = (byte)(b1 << 2 | b2 >> 4);
                  decodedData[decodedIndex++] = (byte)((b2 & 15) << 4 | b3 >> 2 & 15);
                  decodedData[decodedIndex++] = (byte)(b3 << 6 | b4);
               }

               // the last quadruple may carry padding
               char d1 = base64Data[dataIndex++];
               if(isBase64Char(d1)) {
                  char d2 = base64Data[dataIndex++];
                  if(isBase64Char(d2)) {
                     byte b1 = DECODE_TABLE[d1];
                     byte b2 = DECODE_TABLE[d2];
                     char d3 = base64Data[dataIndex];
                     char d4 = base64Data[dataIndex + 1];
                     // With no padding, the last group gives three full bytes and the full-size
                     // buffer is returned.
                     if(isBase64Char(d3) && isBase64Char(d4)) {
                        byte b3 = DECODE_TABLE[d3];
                        byte b4 = DECODE_TABLE[d4];
                        decodedData[decodedIndex] = (byte)(b1 << 2 | b2 >> 4);
                        decodedData[decodedIndex + 1] = (byte)((b2 & 15) << 4 | b3 >> 2 & 15);
                        decodedData[decodedIndex + 2] = (byte)(b3 << 6 | b4);
                        return decodedData;
                     }
                     if(isPadding(d3) && isPadding(d4)) {
                        // With "==" only 8 bits carry data, so the low four bits of b2 must be
                        // zero; otherwise the input is rejected.
                        if((b2 & 15) != 0) {
                           return null;
                        }
                        // Copies the groups already decoded, then adds the single byte of the last
                        // group.
                        byte[] tmp = new byte[decodedBytes * 3 + 1];
                        System.arraycopy(decodedData, 0, tmp, 0, decodedBytes * 3);
                        tmp[decodedIndex] = (byte)(b1 << 2 | b2 >> 4);
                        return tmp;
                     }
                     // One '=' leaves 16 bits: for "TWE=" b3 is 4, its low two bits are 0, and the
                     // second byte is (22 & 15) << 4 | 4 >> 2 = 97.
                     if(isBase64Char(d3) && isPadding(d4)) {
                        byte b3 = DECODE_TABLE[d3];
                        if((b3 & 3) != 0) {
                           return null;
                        }
                        result = new byte[decodedBytes * 3 + 2];
                        System.arraycopy(decodedData, 0, result, 0, decodedBytes * 3);
                        result[decodedIndex] = (byte)(b1 << 2 | b2 >> 4);
                        result[decodedIndex + 1] = (byte)((b3 >> 2 & 15) | (b2 & 15) << 4);
                     }
                  }
               }
               // Still null here when the last group has a non-alphabet character in its first two
               // places, or '=' followed by an alphabet character.
               return result;
            }
         }
      }
   }

   private static boolean isPadding(char octect) {
      return octect == 61;
   }

   /**
    * The c < 128 test keeps the table index in range.
    */
   private static boolean isBase64Char(char c) {
      return c < 128 && DECODE_TABLE[c] != -1;
   }

   static {
      // Fills both tables before any method can run; every DECODE_TABLE entry not set below stays
      // -1.
      int i;
      for(i = 0; i < 128; ++i) {
         DECODE_TABLE[i] = -1;
      }

      for(i = 90; i >= 65; --i) {
         DECODE_TABLE[i] = (byte)(i - 65);
      }

      for(i = 122; i >= 97; --i) {
         DECODE_TABLE[i] = (byte)(i - 97 + 26);
      }

      for(i = 57; i >= 48; --i) {
         DECODE_TABLE[i] = (byte)(i - 48 + 52);
      }

      DECODE_TABLE[43] = 62;
      DECODE_TABLE[47] = 63;

      for(i = 0; i <= 25; ++i) {
         ENCODE_TABLE[i] = (char)(65 + i);
      }

      i = 26;

      int j;
      for(j = 0; i <= 51; ++j) {
         ENCODE_TABLE[i] = (char)(97 + j);
         ++i;
      }

      i = 52;

      for(j = 0; i <= 61; ++j) {
         ENCODE_TABLE[i] = (char)(48 + j);
         ++i;
      }

      ENCODE_TABLE[62] = 43;
      ENCODE_TABLE[63] = 47;
   }
}
