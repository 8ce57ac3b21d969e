/*
 * Wraps one private SharedPreferences file. Each public call maps the caller's key through hashKey
 * and the value through encrypt or decrypt, all using the keyBytes derived in the constructor.
 * Writes use commit, so they are finished when the method returns. Values written under another
 * secureKey hash to different names and are simply not found. isCompress must match the setting
 * used when the values were written.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obratix.android.buvid.HashUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密存储的 SharedPreferences：键为 HmacSHA256 摘要，值为 AES/CBC 密文（IV 在前，Base64 编码）。
 * 密钥由 secureKey 的 SHA-256 得到；isCompress 时值先 GZIP 压缩再加密。
 */
public class SecurePreferences {

    /**
     * PKCS5 padding rounds up to 16-byte blocks, e.g. a 5-byte value encrypts to 16 bytes and a
     * 16-byte value to 32.
     */
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /**
     * Equals the AES block size; decrypt takes the first 16 decoded bytes as the IV.
     */
    private static final int IV_LENGTH = 16;

    private final SharedPreferences prefs;
    /**
     * 32 bytes from SHA-256, used both as the 256-bit AES key and as the HMAC key.
     */
    private final byte[] keyBytes;
    private final boolean isCompress;

    public SecurePreferences(Context context, String prefsName, String secureKey, boolean isCompress) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.isCompress = isCompress;
        try {
            // A null secureKey throws here, and the exception is rethrown wrapped in
            // IllegalStateException.
            this.keyBytes = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void putValue(String key, String value) {
        // A null value makes encrypt return null, and putString with null acts like remove for
        // that key.
        prefs.edit().putString(hashKey(key), encrypt(value)).commit();
    }

    public String getValue(String key) {
        // A missing key gives null from getString, and decrypt passes that null straight through.
        return decrypt(prefs.getString(hashKey(key), null));
    }

    public void removeValue(String key) {
        prefs.edit().remove(hashKey(key)).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    /**
     * HMAC output depends only on keyBytes and the key, so put, get and remove all reach the same
     * stored name.
     */
    private String hashKey(String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
            return HashUtils.toHex(mac.doFinal(key.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] plain = value.getBytes("UTF-8");
            if (isCompress) {
                plain = gzip(plain);
            }
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each write means the same value stored twice gives different
            // stored text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            // Layout is IV then ciphertext, e.g. a 5-byte value gives 16 + 16 = 32 bytes before
            // Base64.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64Codec.encode(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // 无法解密（如密钥已变）时按不存在处理，返回 null
    private String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64Codec.decode(stored);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
            // Stored text shorter than 16 bytes, or a padding mismatch, throws here and ends as
            // null.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            if (isCompress) {
                plain = gunzip(plain);
            }
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            // not reported: the reporter itself reads these preferences
            return null;
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        // close writes the GZIP trailer; calling toByteArray before it would give truncated data
        // that gunzip cannot read.
        gzip.close();
        return bos.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = gzip.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        gzip.close();
        return bos.toByteArray();
    }
}
