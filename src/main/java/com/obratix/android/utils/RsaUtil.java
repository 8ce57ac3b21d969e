/*
 * Encrypts a string with an RSA public key given as Base64 X.509 data and returns the ciphertext
 * as Base64, or null after logging on any failure.
 */
package com.obratix.android.utils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    /**
     * 使用rsa加密
     *
     * @param text        加密的字符串
     * @param keyBase64   Base64 编码的公钥
     */
    public static String rsaEncrypt(String text, String keyBase64) {
        try {
            PublicKey publicKey = createPublicKey("RSA", keyBase64);
            // PKCS#1 v1.5 padding limits the UTF-8 input to the key size in bytes minus 11, e.g.
            // 245 bytes for a 2048-bit key. Longer text throws and yields null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cleanBytes = cipher.doFinal(text.getBytes("UTF-8"));
            return Base64Codec.encode(cleanBytes);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return null;
    }

    private static PublicKey createPublicKey(String algorithm, String keyBase64) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] bytes = Base64Codec.decode(keyBase64);
        // The decoded bytes must form a SubjectPublicKeyInfo structure, or generatePublic throws
        // InvalidKeySpecException.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        return publicKey;
    }
}
