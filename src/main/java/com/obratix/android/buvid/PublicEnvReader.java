/*
 * Finds and reads the shared environment file on external storage. readEnv searches in turn the
 * Documents directory under the primary name, then under the fallback name, then each configured
 * related directory under each name. It returns the first BuvidInfo that passes its checksum and
 * parses. Every read goes through readFile, which loads the whole file and hands it to
 * BuvidParser, and an error at any step becomes null so the search moves on.
 */
package com.obratix.android.buvid;

import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class PublicEnvReader {

  public static BuvidInfo readCommonPath(String fileName) {
    BuvidInfo env = null;
    // StoragePaths builds this path and may create the Documents directory on the way.
    String commonPath = StoragePaths.getDocumentsPath(fileName);
    if (commonPath != null) {
      env = readPath(commonPath);
      if (env != null) {
        LogUtils.v("Read public env from common path " + commonPath);
      }
    }
    return env;
  }

  private static BuvidInfo readFile(String path, int encryptMode) {
    InputStream inputStream = null;
    BuvidInfo buvidInfo;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      File file = new File(path);
      inputStream = new FileInputStream(file);
      // readAll closes both streams itself, so the closes in finally below run on streams that are
      // already closed.
      byte[] data = readAll(inputStream, baos);
      buvidInfo = BuvidParser.parseChecked(data, encryptMode);
    } catch (Throwable e) {
      // Returning null from the catch still runs the finally block, so the stream is closed on
      // failure as well.
      LogUtils.e("biliid.reader", "Error read from path " + path + " with " + e.getMessage());
      return null;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        baos.close();
      } catch (Throwable ignore) {

      }
    }
    return buvidInfo;
  }


  /**
   * Each step has its own catch, so a throw at one location does not stop the later ones. For
   * example, if no Documents copy exists but the second related directory holds a valid file, the
   * first two reads give null and readRelatives returns that file.
   */
  public static BuvidInfo readEnv(String fallbackFileName, String fileName) {
    BuvidInfo result = null;
    try {
      result = PublicEnvReader.readCommonPath(fileName);
    } catch (Throwable ignored) {
    }

    if (result != null) {
      return result;
    }

    try {
      result = PublicEnvReader.readCommonPath(fallbackFileName);
    } catch (Throwable ignored) {
    }

    if (result != null) {
      return result;
    }

    try {
      result = PublicEnvReader.readRelatives(fileName);
    } catch (Throwable ignored) {
    }

    if (result != null) {
      return result;
    }

    try {
      result = PublicEnvReader.readRelatives(fallbackFileName);
    } catch (Throwable ignored) {
    }
    return result;
  }

  private static List getSearchDirs() {

    // The related-apps setting is expected to be a JSON array of directory strings. Anything that
    // cannot be parsed yields an empty list, so the relative search finds nothing.
    String relativeAppsJson = SdkApiConfig.getInstance().getRelativeApps();

    try {
      JSONArray jsonArray = new JSONArray(relativeAppsJson);
      List dirs = new ArrayList();

      // At most five entries are used, so an array of eight directories is cut to its first five.
      int maxConfigCount = 5;
      int length = Math.min(jsonArray.length(), maxConfigCount);

      for (int index = 0; index < length; index++) {
        // A non-string element makes this cast throw, and the catch then discards the whole list,
        // not just that entry.
        String fullDir = (String) jsonArray.get(index);
        dirs.add(fullDir);
      }
      return dirs;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return new ArrayList();
    }
  }

  private static byte[] readAll(InputStream inputStream, ByteArrayOutputStream baos) throws IOException {
    byte[] buf = new byte[4096];
    // Reads in 4096-byte chunks until read returns -1, so the whole file is collected whatever its
    // size.
    for (; ; ) {
      int length = inputStream.read(buf);
      if (-1 == length) {
        break;
      }
      baos.write(buf, 0, length);
    }
    inputStream.close();
    baos.close();
    return baos.toByteArray();
  }

  private static BuvidInfo readRelatives(String fileName) {
    BuvidInfo env = null;

    List dirs = getSearchDirs();
    String fullDir;

    // Directories are tried in array order. Within each, the plain external path comes before the
    // hashed Documents path, and the first file that parses wins.
    for (Iterator iterator = dirs.iterator(); iterator.hasNext(); ) {
      fullDir = (String) iterator.next();
      List paths = StoragePaths.listPaths(fullDir, fileName);
      if (paths == null) {
        continue;
      }
      for (Iterator pathsIterator = paths.iterator(); pathsIterator.hasNext(); ) {
        String path = (String) pathsIterator.next();
        env = readPath(path);
        if (env != null) {
          LogUtils.v("Read public env from relatives path " + path + "--" + env.buvid2);
          return env;
        }
      }
    }
    return env;
  }

  private static BuvidInfo readPath(String path) {
    return readFile(path, 1);
  }
}
