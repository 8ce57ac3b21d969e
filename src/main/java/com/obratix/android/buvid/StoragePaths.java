/*
 * Builds file paths on shared external storage for the environment file, and the public methods
 * return null when storage is not mounted or an error is thrown. A candidate path lies either
 * directly under the storage root or in Documents, in a folder named after the directory string's
 * hashCode. Resolving a path creates its parent directory when it is missing.
 */
package com.obratix.android.buvid;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {

	private static String resolveFile(File dir, String name) {
		if (dir == null) {
			return null;
		}
		if (!dir.exists()) {
			// A directory that is missing and cannot be created gives no path, rather than one
			// that would fail to open.
			if (!dir.mkdirs()) {
				return null;
			}
		}
		return dir.getAbsolutePath() + File.separator + name;
	}


	public static String getDocumentsPath(String name) {
    try {
      boolean isStorageMounted = isStorageMounted();
      if (!isStorageMounted) {
        return null;
      }

      File documentsDir = getDocumentsDir();
      return resolveFile(documentsDir, name);
    } catch (Exception ignore) {
    }
		return null;
	}

	public static List listPaths(String dir, String name) {
    try {
			boolean isStorageMounted = isStorageMounted();
			if (!isStorageMounted) {
				return null;
			}

			List result = new ArrayList();
			result.add(getExternalPath(dir, name));
			// Entries can be null when a directory cannot be created. readPath then fails on that
			// entry and readRelatives goes on to the next path.
			result.add(getHashedPath(dir, name));

			return result;
		} catch (Exception ignore) {
    }
		return null;
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File getDocumentsDir() {
		// From API 19 the platform's public Documents directory is used. Older versions build a
		// folder of the same name under the storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		} else {
			return new File(Environment.getExternalStorageDirectory() + "/Documents");
		}
	}

	private static String getHashedPath(String dir, String name) {
		File documentsDir = getDocumentsDir();
		// The folder is named by the string's hashCode: "abc".hashCode() is 96354, and a negative
		// hash keeps its minus sign in the name.
		String dirHashPath = dir.hashCode() + "";
		File dirHash = new File(documentsDir, dirHashPath);

		return resolveFile(dirHash, name);
	}

	private static String getExternalPath(String dir, String name) {
		File externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + dir);
		return resolveFile(externalDir, name);
	}
}
