/*
 * Helpers for the app's private files: reading and writing whole files through the context,
 * closing streams quietly, and checking whether a parameter payload fits the cache before it is
 * stored.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.http.util.EncodingUtils;

/**
 * 
 * @Description 文件操作工具类
 *
 */
public class FileUtils {

    /**
     * 读文件
     */
    public static String readFile(Context context, String fileName) {
        FileInputStream in = null;

        try {
            in = context.openFileInput(fileName);
            // Assumes available() reports the whole file size and that one read fills the buffer.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            return EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {

        } finally {
            closeQuietly(in);
        }

        // Reached on any exception, including a missing file.
        return "";
    }

    /**
     * 写文件
     */
    public static void writeFile(Context context, String fileName, String writeStr) {
        FileOutputStream out = null;

        try {
            // MODE_PRIVATE replaces any earlier content of the file.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            byte[] bytes = writeStr.getBytes(Charset.defaultCharset());

            // Failures, including a null writeStr, are swallowed and give the caller no signal.
            out.write(bytes);
        } catch (Exception e) {

        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 关闭流
     */
    public static void closeQuietly(Object closeable) {
        // Accepts any object. Only the four stream and character types are closed, anything else
        // is ignored, and an IOException from close is swallowed.
        if (closeable == null) {
            return;
        }

        try {
            if (closeable instanceof InputStream) {
                ((InputStream) closeable).close();
            } else if (closeable instanceof OutputStream) {
                ((OutputStream) closeable).close();
            } else if (closeable instanceof Writer) {
                ((Writer) closeable).close();
            } else if (closeable instanceof Reader) {
                ((Reader) closeable).close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * 是否还有空间来缓存
     */
    public static boolean hasSpaceForCache(Context context, String allParams) {
        File cacheFile = context.getFilesDir();
        String cacheFilePath = "collectApi_params_cache";
        File usedFreeSpace = new File(cacheFile, cacheFilePath);
        // Length of the existing cache file, which is 0 when the file does not exist.
        long usedSize = usedFreeSpace.length();

        long paramsSize = 0;
        try {
            // allParams must not be null, because only the encoding exception is caught.
            paramsSize = allParams.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Restrict the max size of the cache.
        final long MAX_CACHE_SIZE = 5 * 1024 * 1024; // 5M
        // MAX_CACHE_SIZE is 5 * 1024 * 1024 = 5,242,880 bytes.
        if (paramsSize > MAX_CACHE_SIZE) {
            // The params is bigger than MAX_CACHE_SIZE.
            return false;
        }

        try {
            StatFs statFs = new StatFs(cacheFile.getPath());
            long blockSize = statFs.getBlockSize();
            // The limit is free space plus the current cache file's size: 1,000 free blocks of
            // 4,096 bytes and a 100,000-byte cache allow up to 4,196,000 bytes. blockSize is a
            // long, so the product is computed in long.
            if (paramsSize > (statFs.getAvailableBlocks() * blockSize + usedSize)) {
                return false;
            }
        } catch (IllegalArgumentException e) {
        }

        // If StatFs rejects the path, the free-space test is skipped and only the size cap
        // applies.
        return true;

    }
}
