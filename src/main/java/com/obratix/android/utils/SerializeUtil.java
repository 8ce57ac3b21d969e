/*
 * Converts a Serializable object to a URL-encoded string with Java serialization, and back.
 * ISO-8859-1 maps each byte to exactly one character and back, so the bytes round-trip unchanged,
 * and URL encoding turns them into plain text. Null input, empty input to deserialize, or any
 * exception yields null.
 */
package com.obratix.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SerializeUtil {

    /**
     * 反序列化
     *
     * @param str 解码后的字符串
     * @return 对象
     */
    public static Object deserialize(String str) {
        if (str == null || str.length() < 1) {
            return null;
        }

        Object object = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            // Must mirror serialize in reverse order: URL-decode as UTF-8 first, then take the
            // ISO-8859-1 bytes to recover the exact stream.
            str = URLDecoder.decode(str, "UTF-8");
            byteArrayInputStream = new ByteArrayInputStream(
                    str.getBytes("ISO-8859-1"));
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            object = objectInputStream.readObject();
        } catch (Exception e) {

        }finally {
            closeQuietly(byteArrayInputStream);
            closeQuietly(objectInputStream);
        }

        return object;
    }

    /**
     * 序列化
     *
     * @param object 要序列化的对象
     * @return 序列化后的字符串
     */
    public static String serialize(Object object) {
        if (object == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        String serializeStr = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            // Each byte becomes the character with the same code. The stream's first byte 0xAC
            // becomes '¬', which URL encoding then writes as "%C2%AC".
            serializeStr = byteArrayOutputStream.toString("ISO-8859-1");
            serializeStr = URLEncoder.encode(serializeStr, "UTF-8");
        } catch (Exception e) {

        }finally {
            closeQuietly(byteArrayOutputStream);
            closeQuietly(objectOutputStream);
        }

        return serializeStr;
    }

    /**
     * Closes an InputStream, OutputStream, Writer or Reader and ignores IOException. Null and
     * objects of any other type are left alone.
     */
    public static void closeQuietly(Object obj) {
        if (obj == null) {
            return;
        }

        try {
            if (obj instanceof InputStream) {
                ((InputStream) obj).close();
            } else if (obj instanceof OutputStream) {
                ((OutputStream) obj).close();
            } else if (obj instanceof Writer) {
                ((Writer) obj).close();
            } else if (obj instanceof Reader) {
                ((Reader) obj).close();
            }
        } catch (IOException e) {
            // should not happen
        }
    }
}
