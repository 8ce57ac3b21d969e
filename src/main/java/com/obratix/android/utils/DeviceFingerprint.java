/*
 * Builds a device fingerprint from four parts joined by '|': the Wi-Fi MAC, the Bluetooth address
 * system property, the eMMC serial from MmcInfo and the serial from DeviceInfoProvider. The Wi-Fi
 * MAC, eMMC serial and extra id are fetched by synchronized getters and kept in static fields, so
 * later calls reuse them. The joined text is scrambled with a chained XOR and then Base64-encoded.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Collections;

/**
 * Generate an non-unique device fingerprint value.
 * The purpose is to generate a non-unique  device id which is not recoverable.
 * To distinguish one device from others in enough reasonable probalibity is enough
 */
public class DeviceFingerprint {

    private static String wifiMac;
    private static String mmcSerial;
    private static String extraId;

    /**
     * Returns the address of the interface named wlan0 as upper-case hex pairs joined by colons,
     * e.g. bytes 0x1A, 0xFF give "1A:FF". If no such interface has an address, or the enumeration
     * throws, the placeholder text below is returned instead.
     */
    public static String getWlanMacFromInterface() {
        String wlanMac = "can't get wifimac";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }
                StringBuilder result = new StringBuilder();
                for (byte b : macBytes) {
                    result.append(String.format("%02X:", b));
                }
                if (result.length() > 0) {
                    result.deleteCharAt(result.length() - 1);
                }
                String mac = result.toString();
                if (!TextUtils.isEmpty(mac)) {
                    wlanMac = mac;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return wlanMac;
    }

    /**
     * 获得一个基于设备信息的指纹值，非唯一id
     *
     */
    public static String getFingerprint(Context ctx) {
        StringBuffer buf = new StringBuffer();

        String wifiMac = getWifiMac(ctx);
        if (wifiMac != null) {
            // Colons are removed and the case is lowered so that isValidMac sees 12 hex digits.
            // The placeholder "can't get wifimac" stays 17 characters long and is rejected.
            wifiMac = wifiMac.replaceAll(":", "").toLowerCase();
            if (isValidMac(wifiMac)) {
                buf.append(wifiMac);
            }
        }
        // The separators are appended even when a part is missing, so each part keeps its position
        // and an all-empty result is "|||".
        buf.append('|');
        String bleMac = SystemUtil.getSystemProperty("persist.service.bdroid.bdaddr");
        if (bleMac.length() > 0) {
            bleMac = bleMac.replaceAll(":", "").toLowerCase();
            if (isValidMac(bleMac)) {
                buf.append(bleMac);
            }
        }
        buf.append('|');
        String mmcSerial = getMmcSerial();
        if (mmcSerial != null) {
            buf.append(mmcSerial.toLowerCase());
        }
        buf.append('|');
        String extraId = getExtraId();
        if (extraId != null) {
            buf.append(extraId.toLowerCase());
        }
        /*
         * encode into a printable string
         */
        if (buf.length() < 4) {
            // Reached only when all four parts are empty, because the three separators alone give
            // a length of 3. That text is returned without encoding.
            return buf.toString();
        }
        byte[] bytes = buf.toString().getBytes(Charset.defaultCharset());
        // The first byte is XORed with the low 8 bits of the length, then each byte is XORed with
        // the already changed byte before it. For "|||a" (length 4) the bytes 7C 7C 7C 61 become
        // 78 04 78 19.
        bytes[0] ^= (bytes.length & 0xff);
        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte) ((bytes[i - 1] ^ bytes[i]) & 0xff);
        }
        try {
            // Base64.DEFAULT wraps lines and ends the output with a newline, which becomes part of
            // the returned fingerprint.
            return new String(Base64.encode(bytes, Base64.DEFAULT), Charset.defaultCharset());
        } catch (Exception e) {
            return buf.toString();
        }
    }

    /**
     * Accepts only 12-character strings that are not a single repeated character, so
     * "000000000000" fails and "a1b2c3d4e5f6" passes. The characters are not checked to be hex.
     */
    private static boolean isValidMac(String mac) {
        if (mac == null || mac.length() != 12) {
            return false;
        }
        char c = mac.charAt(0);
        for (int i = 1; i < mac.length(); i++) {
            if (c != mac.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized String getMmcSerial() {
        if (mmcSerial != null) {
            return mmcSerial;
        }
        mmcSerial = MmcInfo.getEmmcSerial();
        return mmcSerial;
    }

    private static synchronized String getWifiMac(Context ctx) {
        try {
            if (wifiMac != null) {
                return wifiMac;
            }
            wifiMac = SystemUtil.getSystemProperty("wlan.lge.wifimac");
            if (wifiMac.length() > 0) {
                return wifiMac;
            }
            if (ctx == null) {
                return wifiMac;
            }
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return wifiMac;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return wifiMac;
            }
            wifiMac = wifiInfo.getMacAddress();
            // Newer Android versions report 02:00:00:00:00:00 in place of the real MAC, so that
            // value falls through to the wlan0 interface lookup, which runs on API 9 and up.
            if (!TextUtils.isEmpty(wifiMac) && !"02:00:00:00:00:00".equals(wifiMac)) {
                return wifiMac;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                wifiMac = getWlanMacFromInterface();
            }
            return wifiMac;
        } catch (Exception e) {
            return wifiMac;
        }
    }

    private static synchronized String getExtraId() {
        if (extraId != null) {
            return extraId;
        }
        extraId = DeviceInfoProvider.getSerial();
        return extraId;
    }

}
