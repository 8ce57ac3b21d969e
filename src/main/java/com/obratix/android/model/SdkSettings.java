/*
 * Collects process-wide SDK configuration and device facts into static fields that init fills from
 * its arguments, the app's package info, manifest meta-data, asset files and device APIs. Many
 * fields start null, so init has to run before other code reads them. The order inside init
 * matters because the distributor lookup builds its cache path from cacheFolder. Asset files are
 * read only for their first line. distributor.txt may be copied to, or replaced by, a copy under
 * the app's files directory, depending on SdkApiConfig flags. init ends by copying any user held
 * by SdkBootstrap into UserCache.
 */
package com.obratix.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.buvid.BuvidHelper;
import com.obratix.android.utils.DeviceFingerprint;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SecureKeyStore;
import com.obratix.android.utils.SdkUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class SdkSettings {
    public static String appId;
    public static String serverId;
    public static String appSecret;
    public static String loginHost;
    public static String zoneId;
    public static String extraParam;
    public static String cacheFolder;
    public static String sdkVersion;
    public static String cpuAbi; // 设备支持的cpu构架
    public static boolean biliSdk = false;
    public static String merchantId;
    /**
     * Default channel value; init replaces it through getDistributor, which also falls back to "1"
     * when distributor.txt gives nothing.
     */
    public static String distributor = "1";
    /**
     * Stays "0" until init stores the result of SdkUtils.getRootStatus.
     */
    public static String rootStatus = "0";
    public static String deviceId;
    public static String buvid; // 指纹数据
    public static String screenResolution = ""; //[x]*[y]
    public static String extText = ""; // first line of ext.txt in the assets directory
    public static String wxAppId = "";
    public static boolean paidGame = false;
    public static String constantsVersion;

    public static String versionName;
    public static String versionCode;

    /**
     * Looks up one entry in this app's manifest meta-data. It throws NameNotFoundException if the
     * package lookup fails; callers such as isPaidGame catch every exception and keep their
     * default.
     */
    public static Object getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        Object value = metaData.get(key);
        return value;
    }

    /**
     * Joins the supported ABIs into a comma-separated string, skipping blank entries and
     * "unknown". For example, {"arm64-v8a", "", "armeabi-v7a"} gives "arm64-v8a,armeabi-v7a".
     */
    private static String getCpuAbi(){
        try{
            String[] abis = null;
            // API 21 and later expose the full ABI list; older releases offer only the primary and
            // secondary ABI fields.
            if (Build.VERSION.SDK_INT >= 21) {
                abis = Build.SUPPORTED_ABIS;
            } else {
                abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            }
            StringBuilder sb = new StringBuilder();
            for(String abi:abis){
                if(!TextUtils.isEmpty(abi) && !TextUtils.equals(abi,"unknown")){
                    sb.append(abi);
                    sb.append(',');
                }
            }
            // Removes the trailing comma. If no ABI was appended, the builder is empty,
            // deleteCharAt(-1) throws, and the catch leads to the "unknown" result.
            sb.deleteCharAt(sb.length()-1);
            return sb.toString();
        }catch(Exception e){
            LogUtils.printExceptionStackTrace(e);
        }
        return "unknown";
    }

    /**
     * Fills the static settings in a fixed order, then syncs any cached user and reads the
     * paid-game flag. context should be an Activity, or screenResolution ends up "".
     */
    public static void init(Context context, String merchantId, String appId, String serverId, String appKey, String cacheFolder, String sdkVersion, boolean biliSdk, String constantsVersion) {
        SdkSettings.merchantId = merchantId;
        SdkSettings.appId = appId;
        SdkSettings.serverId = serverId;
        SdkSettings.biliSdk = biliSdk;
        SdkSettings.versionName = getVersionName(context);
        SdkSettings.versionCode = getVersionCode(context);
        SdkSettings.cacheFolder = cacheFolder;
        SdkSettings.sdkVersion = sdkVersion;
        SdkSettings.constantsVersion = constantsVersion;
        SdkSettings.appSecret = appKey;
        // cacheFolder must already be assigned here, because readDistributorFile builds the cache
        // file path from it.
        SdkSettings.distributor = getDistributor(context);
        // deviceId is set before any secure cache is opened, so SecureCache uses this key rather
        // than fetching its own.
        SdkSettings.deviceId = SecureKeyStore.getInstance(context).getSecureKey();

        String fingerprint = "";
        // Uses the device fingerprint unless it is blank after trimming or equals "|||"; in either
        // of those cases the BuvidHelper value is used.
        if(!TextUtils.isEmpty(DeviceFingerprint.getFingerprint(context).trim()) && !TextUtils.equals(DeviceFingerprint.getFingerprint(context).trim(),"|||"))
        {
            // Strips all whitespace, including tabs and line breaks, from the fingerprint before
            // storing it.
            fingerprint = DeviceFingerprint.getFingerprint(context).replaceAll("\\s*|\t|\r|\n", "");
        }
        else {
            fingerprint = BuvidHelper.getInstance(context).buvid;
        }
        SdkSettings.buvid = fingerprint;
        SdkSettings.screenResolution = getScreenResolution(context);
        SdkSettings.extText = getExtText(context);
        SdkSettings.rootStatus = SdkUtils.getRootStatus();
        cpuAbi = getCpuAbi();

        // Runs after deviceId is set, because UserCache opens a secure store encrypted with that
        // id.
        syncUserCache(context);
        paidGame = isPaidGame(context);
    }

    /**
     * Only a Boolean meta-data value counts: a manifest boolean true gives true, while a missing
     * key or a string "true" leaves the result false.
     */
    public static boolean isPaidGame(Context context) {
        boolean paid = false;
        try {
            Object value = getMetaData(context, "ObraTix_PaidGame");
            if (value != null && value instanceof Boolean) {
                paid = (boolean) value;
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return paid;
    }

    public static String readAssetFile(Context context, String file) {
        InputStreamReader inputReader = null;
        String str = "";
        try {
            inputReader = new InputStreamReader(context.getResources().getAssets().open(file), "utf-8");
        } catch (Exception e1) {
            LogUtils.printExceptionStackTrace(e1);
            try {
                inputReader = new InputStreamReader(context.getClass().getClassLoader().getResourceAsStream("assets/" + file),Charset.defaultCharset());
            } catch (Exception e2) {
                LogUtils.printExceptionStackTrace(e2);
                return str;
            }
        }
        try {
            BufferedReader bufReader = new BufferedReader(inputReader);
            str = bufReader.readLine();
            // readLine yields null for an empty file, which is turned into "" so callers never get
            // null.
            if (str == null) str = "";
            inputReader.close();
        } catch (Exception e2) {
            LogUtils.printExceptionStackTrace(e2);
        }
        return str;
    }

    /**
     * Copies the user held by SdkBootstrap.utils into the "login" store and then blanks its "uid"
     * entry; nothing is written when there is no user.
     */
    public static void syncUserCache(Context context) {
        UserParcelable user = SdkBootstrap.utils.getUserParcelable(context);
        if (user == null) {
            return;
        }
        UserCache userCache = new UserCache(context);
        userCache.saveUser(user);
        userCache.put("uid", "");
    }

    /**
     * Returns the distributor from distributor.txt or its cached copy, and "1" when that yields
     * null or an empty string.
     */
    public static String getDistributor(Context context) {
        String distributor = loadDistributor(context);
        if (!TextUtils.isEmpty(distributor)) {
            return distributor;
        }

        return "1";
    }

    /**
     * Reads the first line of an asset and keeps a copy under the files directory. The copy is
     * used in one of three ways, depending on the config flags and whether it already exists. The
     * result is null when the asset cannot be opened at all, unlike readAssetFile, which returns
     * "".
     */
    private static String readDistributorFile(Context context, String file) {
        String str = null;
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        SdkApiConfig conf = SdkApiConfig.getInstance();
        // the cached copy wins when cover-cache is off, read-cache is on and the SDK version is new enough
        boolean hasCache = !conf.isCoverCache()
                && conf.isReadCache()
                && SdkBootstrap.constants
                .getSDK_Version()
                .compareTo(
					conf.getChannelVersion()) >= 0;
        // Charsets are the reverse of readAssetFile: the AssetManager path uses the platform
        // default and the class loader fallback uses UTF-8.
        try {
            inputReader = new InputStreamReader(context.getResources()
                    .getAssets().open(file), Charset.defaultCharset());
        } catch (Exception e1) {
            try {
                inputReader = new InputStreamReader(context.getClass()
                        .getClassLoader()
                        .getResourceAsStream("assets/" + file), "utf-8");
            } catch (Exception e2) {
                LogUtils.printExceptionStackTrace(e2);
                return str;
            }
        }

        try {
            bufReader = new BufferedReader(inputReader);
            // The asset's first line is the default result; the cache handling below may replace
            // it or persist it.
            str = bufReader.readLine();
            inputReader.close();
            bufReader.close();
            BufferedWriter bufferedWriter;
            // write to cache
            String cacheFile = context.getFilesDir().getAbsolutePath() + "/" + cacheFolder
                    + "/" + context.getPackageName() + "/" + file;
            File cache = new File(cacheFile);
            if (cache.exists()) {
                // With a usable cache, a non-empty cached line overrides the asset value; an empty
                // cached line keeps the asset value.
                if (hasCache) {
                    // read data from file
                    inputReader = new InputStreamReader(new FileInputStream(cacheFile),
                            "utf8");
                    bufReader = new BufferedReader(inputReader);

                    String tempStr = bufReader.readLine();
                    if (!TextUtils.isEmpty(tempStr)) {
                        str = tempStr;
                    }
                    inputReader.close();
                    bufReader.close();
                } else if (!TextUtils.isEmpty(str)) {
                    // Without a usable cache, an existing copy is overwritten with a non-empty
                    // asset value only when cover-cache is on; otherwise it is left as it is.
                    if (conf.isCoverCache()) {
                        bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream(cacheFile),
                                "utf8"));
                        bufferedWriter.write(str);
                        bufferedWriter.close();
                    }
                }

            } else if (!TextUtils.isEmpty(str) && (cache.getParentFile().isDirectory() || cache.getParentFile().mkdirs()) && cache.createNewFile()) {
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(cacheFile), "utf8"));
                bufferedWriter.write(str);
                bufferedWriter.close();
            }

        } catch (Exception e2) {
            // An I/O failure here keeps whatever str held at that point, usually the asset value.
            LogUtils.printExceptionStackTrace(e2);
        }

        return str;
    }

    /**
     * read ext.txt from assets folder
     */
    public static String getExtText(Context context) {
        return readAssetFile(context, "ext.txt");
    }

    /**
     * Returns the manifest versionName, or "" if the package lookup fails.
     */
    private static String getVersionName(Context context) {
        String verName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return verName;
    }

    /**
     * Reads the integer versionCode, widens it to long and returns it as a decimal string, such as
     * 42 becoming "42"; the result is "0" if the lookup fails.
     */
    private static String getVersionCode(Context context) {
        long verCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            verCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return "" + verCode;
    }

    /**
     * read distributor.txt from assets folder, or from the cached copy when
     * the config allows it
     */
    private static String loadDistributor(Context context) {
        return readDistributorFile(context, "distributor.txt");
    }

    /**
     * Formats the default display size as "width*height" in pixels, such as "1080*1920". A
     * non-Activity context fails the cast, and the catch returns "".
     */
    private static String getScreenResolution(Context context) {
        String res = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            Activity activity = (Activity) context;
            Display display = activity.getWindowManager().getDefaultDisplay();

            display.getMetrics(dm);
            res = dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return res;
    }
}
