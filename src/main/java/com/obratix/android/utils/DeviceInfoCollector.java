/*
 * Gathers build, telephony, SIM, network and screen details into one JSONObject through
 * getDeviceInfo. It reads the Build constants, the TelephonyManager obtained from the stored
 * context, and the context's display metrics.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DeviceInfoCollector {
    private Context context = null;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    /**
     * Swaps null for "" so the key is kept; a null value put into the JSONObject would leave the
     * key out.
     */
    private String nullToEmpty(String str) {

        return str == null ? "" : str;
    }

    /**
     * Any Throwable ends collection silently. The fields put so far are returned, or null if the
     * failure comes before the JSONObject is created, such as when the context is null.
     */
    public JSONObject getDeviceInfo() {
        JSONObject jsonObject = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            jsonObject = new JSONObject();
            jsonObject.put("brand", android.os.Build.BRAND);
            jsonObject.put("model", android.os.Build.MODEL);
            jsonObject.put("sdk", android.os.Build.VERSION.SDK_INT);
            jsonObject.put("release", android.os.Build.VERSION.RELEASE);
            jsonObject.put("SoftwareVersion",
                    nullToEmpty(telephonyManager.getDeviceSoftwareVersion()));
            jsonObject.put("Line1Number", nullToEmpty(telephonyManager.getLine1Number()));
            // These values are put without nullToEmpty, so a null from TelephonyManager leaves the
            // key out.
            jsonObject.put("NetworkCountryIso", telephonyManager.getNetworkCountryIso());
            jsonObject.put("NetworkOperator", telephonyManager.getNetworkOperator());
            // The operator name is URL-encoded as UTF-8 before it is stored.
            jsonObject.put("NetworkOperatorName",
                    URLEncoder.encode(telephonyManager.getNetworkOperatorName(), "UTF-8"));
            jsonObject.put("NetworkType", String.valueOf((telephonyManager.getNetworkType())));
            jsonObject.put("PhoneType", String.valueOf((telephonyManager.getPhoneType())));
            jsonObject.put("SimCountryIso", telephonyManager.getSimCountryIso());
            jsonObject.put("SimOperator", telephonyManager.getSimOperator());
            jsonObject.put("SimOperatorName", telephonyManager.getSimOperatorName());
            jsonObject.put("SimSerialNumber", nullToEmpty(telephonyManager.getSimSerialNumber()));
            jsonObject.put("SimState", "" + telephonyManager.getSimState());
            jsonObject.put("imsi", nullToEmpty(telephonyManager.getSubscriberId()));
            jsonObject.put("imei", nullToEmpty(telephonyManager.getDeviceId()));

            String telName = null;
            // The provider is picked from the subscriber id prefix: 46000 or 46002, 46001 and
            // 46003 each map to a name. An empty or null id gives "UNKNOW", and any other prefix
            // leaves telName null, so no provider key is written.
            if (!TextUtils.isEmpty(telephonyManager.getSubscriberId())) {
                if (telephonyManager.getSubscriberId().startsWith("46000")
                        || telephonyManager.getSubscriberId().startsWith("46002")) {
                    telName = "CHINA_MOBILE";
                } else if (telephonyManager.getSubscriberId().startsWith("46001")) {
                    telName = "CHINA_UNICOM";
                } else if (telephonyManager.getSubscriberId().startsWith("46003")) {
                    telName = "CHINA_TELCOM";
                }
            } else {
                telName = "UNKNOW";
            }
            // The key string includes its trailing space.
            jsonObject.put("ProvidersName ", telName);

            jsonObject.put("VoiceMailNumber", nullToEmpty(telephonyManager.getVoiceMailNumber()));
            DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
            if (displaysMetrics != null) {
                int pixelWidth = displaysMetrics.widthPixels;
                int pixelHeight = displaysMetrics.heightPixels;
                // The short side comes first, so orientation does not change the result: 1080 by
                // 1920 or 1920 by 1080 pixels at 480 dpi both give "1080*1920*480".
                String displays = Math.min(pixelWidth, pixelHeight) + "*"
                        + Math.max(pixelWidth, pixelHeight) + "*" + displaysMetrics.densityDpi;
                jsonObject.put("Display", displays);
            }

        } catch (Throwable e) {
        }
        return jsonObject;
    }
}
