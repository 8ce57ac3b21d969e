package com.obratix.android.buvid;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.obratix.android.utils.SystemUtil;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressUtils {
	private static final String[] FAKE_MACS = {"00:90:4C:11:22:33"};
	private static final String[] NO_MACS = {};
	private static String cachedMac;

	/**
	 * Any non-null result, even an empty one, is returned on every later call without probing
	 * again.
	 */
	public synchronized static String getMacAddress(Context context) {
		try {
			if (cachedMac != null) {
				return cachedMac;
			}

			// Order of sources: this property, WifiManager, the interface's sysfs address file,
			// then NetworkInterface.
			cachedMac = SystemUtil.getSystemProperty("wlan.lge.wifimac");
			if (cachedMac.length() > 0) {
				return cachedMac;
			}
			if (context != null) {
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (manager != null) {
					WifiInfo info = manager.getConnectionInfo();
					if (info != null) {
						cachedMac = info.getMacAddress();
						// The platform returns this value when the real address is withheld, so it
						// is skipped.
						if (!TextUtils.isEmpty(cachedMac) && !"02:00:00:00:00:00".equals(cachedMac)) {
							return cachedMac;
						}
					}
				}
			}

			String sysNetCard = SystemUtil.getSystemProperty("wifi.interface");
			if (TextUtils.isEmpty(sysNetCard)) {
				sysNetCard = "wlan0";
			}

			cachedMac = SystemUtil.readFirstLine(new File("/sys/class/net/" + sysNetCard + "/address"));
			if (TextUtils.isEmpty(cachedMac)) {
				try {
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					while (interfaces != null) {
						if (!interfaces.hasMoreElements()) {
							break;
						}

						NetworkInterface networkInterface = interfaces.nextElement();
						if (networkInterface.getName().equalsIgnoreCase(sysNetCard)) {
							byte[] hardwareAddresses = networkInterface.getHardwareAddress();
							if (hardwareAddresses == null) {
								break;
							}

							StringBuilder stringBuilder = new StringBuilder();
							for (byte b : hardwareAddresses) {
								// Uppercase and colon-separated, e.g. bytes 0x0A, 0xFF become
								// "0A:FF" once the trailing colon is removed.
								stringBuilder.append(String.format("%02X:", b));
							}

							if (stringBuilder.length() > 0) {
								stringBuilder.deleteCharAt(stringBuilder.length() - 1);
							}

							cachedMac = stringBuilder.toString();
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
				}
			}

			return cachedMac;
		} catch (Exception ex) {
			return cachedMac;
		}
	}

	/**
	 * A null mac matches nothing and counts as valid.
	 */
	public static boolean isValidMac(String mac) {
		for (String m : FAKE_MACS) {
			if (m.equalsIgnoreCase(mac)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With NO_MACS empty this returns true for every input.
	 */
	public static boolean isNotPlaceholderMac(String macOrPlaceholder) {
		for (String m : NO_MACS) {
			if (m.equalsIgnoreCase(macOrPlaceholder)) {
				return false;
			}
		}
		return true;
	}
}
