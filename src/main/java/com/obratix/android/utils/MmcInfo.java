/*
 * Finds the MMC device whose block directory holds mmcblk0 under /sys/bus/mmc/devices and returns
 * its serial and name files joined as "serial@name", with a leading "0x" removed. The result is
 * cached in the static field under the class lock, including "" when nothing is found, so later
 * calls skip the scan.
 */
package com.obratix.android.utils;

import java.io.File;

public class MmcInfo {

    static String serial = null;//缓存mmc序列号

    public static String getEmmcSerial() {
        synchronized (MmcInfo.class) {
            if (serial != null) {
                return serial;
            }
            File mmcDevices = new File("/sys/bus/mmc/devices");
            if (!mmcDevices.exists()) {
                serial = "";
                return serial;
            }
            File[] devices = mmcDevices.listFiles();
            if (devices == null || devices.length == 0) {
                serial = "";
                return serial;
            }
            StringBuffer sb = new StringBuffer();
            for (File device : devices) {
                File blockDev = new File(device, "block");
                File[] blocks = blockDev.listFiles();
                if (blocks == null || blocks.length == 0) {
                    continue;
                }
                for (File block : blocks) {
                    if (block.getName().equals("mmcblk0")) {
                        // readFirstLine yields "" for a file that can't be read, so a missing
                        // serial still gives "@name".
                        sb.append(SystemUtil.readFirstLine(new File(device, "serial")));
                        sb.append('@');
                        sb.append(SystemUtil.readFirstLine(new File(device, "name")));
                        serial = sb.toString();
                        if (serial.startsWith("0x")) {
                            serial = serial.substring(2);
                        }
                        return serial;
                    }
                }
            }
            serial = "";
            return serial;
        }
    }
}
