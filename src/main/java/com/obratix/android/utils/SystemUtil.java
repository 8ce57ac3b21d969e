/*
 * Helpers that read low-level device values without throwing: the trimmed first line of a file and
 * an Android system property. Both return "" in place of null on failure, so callers such as
 * MmcInfo and DeviceFingerprint use the result directly.
 */
package com.obratix.android.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class SystemUtil {

    public static String readFirstLine(File path) {
        BufferedReader bufReader = null;
        InputStream in = null;
        try {
            in = new FileInputStream(path.getAbsolutePath());
            bufReader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()));

            String line = bufReader.readLine();
            // An empty file yields "", just as a missing or unreadable one does, so callers cannot
            // tell these cases apart.
            return line == null ? "" : line.trim();
        } catch (FileNotFoundException e1) {
            // no permission, or node not exist
        } catch (IOException e2) {
            LogUtils.printExceptionStackTrace(e2);
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
        return "";
    }

    public static String getSystemProperty(String property) {
        try {
            // android.os.SystemProperties is hidden from the public SDK, so its static get(String)
            // is reached through reflection and invoked with a null receiver.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class);
            Object ret = getMethod.invoke(null, property);
            if (ret == null) {
                return "";
            }
            return ((String) ret).trim();
        } catch (Exception e1) {
        }
        return "";
    }

}
