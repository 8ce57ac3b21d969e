/*
 * Reads two device identifiers, the telephony device ID and ANDROID_ID, and keeps each in a static
 * field once a non-empty value is found, so later calls skip the system lookup. A failure of any
 * kind becomes an empty string instead of an exception.
 */
package com.obratix.android.buvid;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class AndroidIdUtils {
	private static String imeiCache;

	public static String getImei(Context context) {
		// An empty cache counts as a miss, so a device that reports no ID is asked again on every
		// call.
		if (!TextUtils.isEmpty(imeiCache)) {
			return imeiCache;
		}

		String imei;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				imei = telephonyManager.getDeviceId();
			} else {
				imei = "";
			}
		} catch (Throwable ignore) {
			imei = "";
		}

		// A non-empty ID that isValidImei rejects is cached as the empty string.
		imeiCache = TextUtils.isEmpty(imei) || isValidImei(imei) ? imei : "";

		return imeiCache;
	}

	public static boolean isValidImei(String imei) {
		return !"000000000000000".equals(imei) && !"00000000000000".equals(imei);
	}

	private static String androidIdCache;

	public static String getAndroidId(Context context) {
		if (!TextUtils.isEmpty(androidIdCache)) {
			return androidIdCache;
		}

		String androidId = "";
		try {
			androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable ignore) {
		}

		androidIdCache = androidId;
		return androidId;
	}
}
