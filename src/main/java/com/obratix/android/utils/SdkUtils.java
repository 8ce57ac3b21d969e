/*
 * Device checks, input validators, unit conversion and login-state helpers behind the IUtils
 * interface, plus static helpers usable without an instance. Login checks read the cached account
 * from UserCache or the guest account from TouristLoginCache. They compare its expire_in and
 * long_expire_in against SdkApiConfig.elapsedSinceServerTime(). The tourist login and logout
 * methods write records back to the same caches those checks read. The static appContext must be
 * set through setAppContext before DnsUtils.reportThrowable can send anything.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class SdkUtils implements IUtils {

    /**
     * Holds the application context, not an Activity, so keeping it static does not pin a screen.
     * It is null until setAppContext runs.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        // Throws NullPointerException when context is null. A later call replaces the stored
        // context.
        appContext = context.getApplicationContext();
    }

    /**
     * 检测--判断文件是否有执行权限（s 或 x）
     */
    public static boolean hasExecutePermission(String filePath) {
        Process p = null;
        try {
            // Uses the first line of ls -l output. Index 3 of a permission string such as
            // -rwsr-xr-x is the owner execute slot, where s or x means executable. A missing file
            // gives a null or short line and thus false.
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回内容
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        } finally {
            if (p != null) {
                // Destroys the ls process on every path, including the early return.
                p.destroy();
            }
        }
        return false;
    }

    /**
     * 检测--检查设备上是否存在可执行的su文件
     *
     * @return 0:正常环境 1:风险环境
     */
    public static String getRootStatus() {
        try {
            // Returns 1 at the first su path that exists and is owner-executable. Files present
            // without that bit, or any exception, leave the result 0.
            if ((new File("/system/bin/su").exists()) && hasExecutePermission("/system/bin/su")) {
                return "1";
            }
            if ((new File("/system/xbin/su").exists()) && hasExecutePermission("/system/xbin/su")) {
                return "1";
            }
        } catch (Exception e) {
        }
        return "0";

    }

    /**
     * 获取手机的IMEI号
     *
     * @return imei
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, such as a missing permission or a null device id, is caught and leaves
            // the empty string.
            imei = tm.getDeviceId().toString();
        } catch (Throwable e) {
        }
        return imei;
    }

    /**
     * Returns null for null or empty input, otherwise distinct non-empty comma-separated items in
     * first-seen order; for example a,,b,a gives [a, b]. Input made only of commas splits to an
     * empty array, so the else branch keeps the raw input as the single item.
     */
    public static LinkedList splitToUniqueList(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        LinkedList items = new LinkedList();
        String[] splittedItems = input.split(",");
        if (splittedItems != null && splittedItems.length > 0) {
            for (String item : splittedItems) {
                if (!TextUtils.isEmpty(item) && !items.contains(item)) {
                    items.add(item);
                }
            }
        } else {
            items.add(input);
        }
        return items;
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, skipping
            // IPv6 addresses. When none exists or enumeration fails, the result is the string 0.
            for (Enumeration en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en
                        .nextElement();
                for (Enumeration enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr
                            .nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return "0";
    }

    public static String getMacAddress() {
        String macAddress = "";
        StringBuffer buf = new StringBuffer();
        NetworkInterface networkInterface = null;
        try {
            // Tries eth1 before wlan0. Each byte is printed as two upper-case hex digits plus a
            // colon, and the last colon is removed, so bytes 0x0A 0x1B give 0A:1B. A null hardware
            // address throws inside the try and yields the empty string.
            networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            macAddress = buf.toString();
        } catch (Throwable e) {
        }
        return macAddress;
    }

    @Override
    public boolean checkAccount4Bili(String accountStr) {
        // matches() needs the whole string to fit, so any 3 to 20 characters pass, with line
        // breaks excluded. A null argument throws, as in the other validators here.
        String accountReg = ".{3,20}";
        return Pattern.compile(accountReg).matcher(accountStr).matches();
    }

    @Override
    public boolean checkAccountQQ(String qq) {
        String phoneReg = "^\\d{8,11}$";// QQ号必须为8-11位数字
        return Pattern.compile(phoneReg).matcher(qq).matches();
    }

    @Override
    public boolean checkCaptcha(String captcha) {
        // Although only $ is anchored, matches() checks the whole input, so this accepts exactly 4
        // to 8 characters.
        String captchaReg = ".{4,8}$";
        return Pattern.compile(captchaReg).matcher(captcha).matches();
    }

    @Override
    public boolean checkEmail(String email) {
        String accountReg = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        return Pattern.compile(accountReg).matcher(email).matches();
    }

    @Override
    public boolean checkIsLogined(Context context) {
        try {
            // A failure reading the cache is reported as logged out instead of thrown.
            UserParcelable localUser = new UserCache(context).getUser();
            return checkIsLogined(localUser);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean checkIsLogined(UserParcelable localUser) {
        if (localUser == null) {
            return false;
        }

        // A uid of 0 means no account, even when a token is present.
        if (localUser.uid_long == 0) {
            return false;
        }

        // Valid only while the elapsed value is strictly below expire_in; at equality the session
        // counts as expired.
        if (localUser.access_token != null
                && (SdkApiConfig.elapsedSinceServerTime() < localUser.expire_in)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean checkIsTouristLogined(Context context) {
        try {
            // Cache errors are logged and reported as not logged in.
            TouristLoginCache touristCache = new TouristLoginCache(context);
            final TouristUserParceable localUser = touristCache.getTouristUser();
            return checkIsTouristLogined(localUser);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean checkIsTouristLogined(TouristUserParceable localUser) {
        if (localUser == null) {
            return false;
        }
        if (TextUtils.isEmpty(localUser.access_token) || TextUtils.isEmpty(String.valueOf(localUser.uid_long))) {
            return false;
        }
        // is_login is the flag that loginTourist sets and loginoutTourist clears, so a logged-out
        // guest fails here even with an unexpired token.
        if (!localUser.is_login) {
            return false;
        }
        // The final step delegates the uid and expiry checks, so both tourist checks agree on when
        // a token expires.
        return checkIsTouristReToken(localUser);
    }

    @Override
    public boolean checkIsTouristReToken(Context context) {
        try {
            TouristLoginCache touristCache = new TouristLoginCache(context);
            final TouristUserParceable localUser = touristCache.getTouristUser();
            return checkIsTouristReToken(localUser);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean checkIsTouristReToken(TouristUserParceable localUser) {
        // Ignores is_login, so a guest that logged out but still holds an unexpired token passes
        // this check.
        if (localUser == null) {
            return false;
        }
        if (localUser.uid_long == 0) {
            return false;
        }
        if (localUser.access_token != null
                && (SdkApiConfig.elapsedSinceServerTime() < localUser.expire_in)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 校验当前用户登录状态
     *
     * @return 1001：登录有效
     * 1002：token 已经过期，long_token有效，可用于refresh_token。
     * 1003：refresh_token 已经过期，需要重新获取refresh_token或者直接重新获取token。
     * 1004：未登陆
     */
    @Override
    public int checkLoginedStatus(Context context) {
        UserCache localUserCache = new UserCache(context);
        UserParcelable localUser = localUserCache.getUser();
        // A missing user, an empty token or uid 0 is treated as not logged in before any time is
        // compared. Unlike checkIsLogined(Context), cache errors are not caught here.
        if ((localUser == null) || (TextUtils.isEmpty(localUser.access_token)) || (localUser.uid_long == 0)) {
            return 1004;
        }
        // Example with expire_in 50 and long_expire_in 200: elapsed 30 gives 1001, 100 gives 1002
        // and 300 gives 1003. An elapsed value exactly equal to either bound matches none of the
        // strict comparisons and falls through to 1004.
        if (SdkApiConfig.elapsedSinceServerTime() < localUser.expire_in) {
            return 1001;
        } else if ((SdkApiConfig.elapsedSinceServerTime() < localUser.long_expire_in) && (SdkApiConfig.elapsedSinceServerTime() > localUser.expire_in)) {
            return 1002;
        } else if (SdkApiConfig.elapsedSinceServerTime() > localUser.long_expire_in) {
            return 1003;
        } else {
            return 1004;
        }
    }

    @Override
    public boolean checkPassword(String localpassword) {
        String passwordReg = ".{6,31}";// 密码必须为6-31位
        return Pattern.compile(passwordReg).matcher(localpassword).matches();
    }

    @Override
    public boolean checkPhone(String phone) {
        // matches() requires the whole string, so the missing ^ makes no difference: only 8 to 11
        // digits pass.
        String phoneReg = "\\d{8,11}$";// 手机号码必须为8-11位数字
        return Pattern.compile(phoneReg).matcher(phone).matches();
    }

    /**
     * 校验当前用户登录状态
     *
     * @return 1001：登录有效
     * 1002：token 已经过期，long_token有效，可用于refresh_token。
     * 1003：refresh_token 已经过期，需要重新获取refresh_token或者直接重新获取token。
     * 1004：未登陆
     */
    @Override
    public int checkTouristLoginedStatus(Context context) {
        // Same codes and boundaries as checkLoginedStatus, read from the tourist cache. is_login
        // is not consulted, so a logged-out guest with an unexpired token still gets 1001.
        TouristLoginCache touristCache = new TouristLoginCache(context);
        final TouristUserParceable localUser = touristCache.getTouristUser();
        if (localUser != null) {
            if (TextUtils.isEmpty(localUser.access_token) || (localUser.uid_long == 0)) {
                return 1004;
            }
        } else {
            return 1004;
        }

        if (SdkApiConfig.elapsedSinceServerTime() < localUser.expire_in) {
            return 1001;
        } else if ((SdkApiConfig.elapsedSinceServerTime() < localUser.long_expire_in) && (SdkApiConfig.elapsedSinceServerTime() > localUser.expire_in)) {
            return 1002;
        } else if (SdkApiConfig.elapsedSinceServerTime() > localUser.long_expire_in) {
            return 1003;
        } else {
            return 1004;
        }
    }

    @Override
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for non-negative results: 3 dp at density
        // 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public float getRawSize(Context context, int unit, float size) {
        Resources resources;
        if (context == null) {
            // Falls back to system display metrics when context is null, so the method still works
            // without a context.
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        // unit is a TypedValue.COMPLEX_UNIT_* constant; for example, COMPLEX_UNIT_DIP with size 2
        // at density 2 returns 4.0.
        return TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics());
    }

    @Override
    public UserParcelable getUserParcelable(Context context) {
        UserParcelable localUser = new UserParcelable();
        UserCache localUserCache = new UserCache(context);
        try {
            String uid = localUserCache.get("uid");
            String nickname = localUserCache.get("nickname");
            // Returns null when uid or nickname is missing. A missing or non-numeric
            // last_login_time or expire_times makes parseLong throw, which is caught and also
            // gives null, so a partial record is never returned.
            if (uid == null || uid.equals("") || TextUtils.isEmpty(nickname)) {
                return null;
            } else {
                localUser.uid_long = Long.parseLong(uid);
                localUser.username = localUserCache.get("username");
                localUser.nickname = localUserCache.get("nickname");
                localUser.last_login_time = Long.parseLong(localUserCache.get("last_login_time"));
                // The value stored under expire_times fills expire_in, the field the login checks
                // compare.
                localUser.expire_in = Long.parseLong(localUserCache.get("expire_times"));
                localUser.avatar = localUserCache.get("avatar");
                localUser.s_avatar = localUserCache.get("s_avatar");
                localUser.original_password = localUserCache.get("original_password");
                localUser.password = localUserCache.get("password");
                localUser.access_token = localUserCache.get("access_token");
                localUser.refresh_token = localUserCache.get("refresh_token");
                return localUser;
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    @Override
    public boolean isConnectingToInternet(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // True as soon as any network reports CONNECTED; it does not test whether a remote
                // host is reachable. Errors give false.
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean isRealNameAuth(Context context) {
        boolean isAuth = false;
        try {
            UserParcelable bean = new UserCache(context).getUser();
            // The login check runs first, so a null bean short-circuits to false before its field
            // is read. realname_verified must be exactly 1.
            isAuth = checkIsLogined(bean) && bean.realname_verified == 1;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return isAuth;
    }

    @Override
    public boolean isTourRealNameAuth(Context context) {
        boolean isAuth = false;
        try {
            TouristUserParceable bean = new TouristLoginCache(context).getTouristUser();
            // Uses the full tourist login check, so a guest that logged out is never counted as
            // verified.
            isAuth = checkIsTouristLogined(bean) && bean.realname_verified == 1;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return isAuth;
    }

    @Override
    public void loginTourist(Context context) {
        final TouristLoginCache touristCache = new TouristLoginCache(context);
        // A cached tourist record must exist; a null result is not handled, and the
        // NullPointerException reaches the caller.
        final TouristUserParceable touristUser = touristCache.getTouristUser();
        // Stamps last_login_time with the same clock that the expiry checks use.
        touristUser.last_login_time = SdkApiConfig.elapsedSinceServerTime();
        touristUser.is_login = true;
        touristCache.saveTouristUser(touristUser);
    }

    @Override
    public void loginout(Context context) {
        // Clears the account first, then the guest; if loginoutUser throws, the guest stays logged
        // in.
        loginoutUser(context);
        loginoutTourist(context);
    }

    @Override
    public void loginoutTourist(Context context) {
        final TouristLoginCache touristCache = new TouristLoginCache(context);
        final TouristUserParceable touristUser = touristCache.getTouristUser();
        // Only the flag and timestamp change. The guest token is kept, so checkIsTouristReToken
        // can still pass afterwards.
        touristUser.last_login_time = SdkApiConfig.elapsedSinceServerTime();
        touristUser.is_login = false;
        touristCache.saveTouristUser(touristUser);
    }

    @Override
    public void loginoutUser(Context context) {
        final UserCache cache = new UserCache(context);
        // Needs a cached user; a null one throws on the next line.
        final UserParcelable user = cache.getUser();
        final String username = user.username;
        final long uid_long = user.uid_long;
        // parseBoolean turns anything other than a case-insensitive true, including null, into
        // false. The flag is therefore saved back as the string true or false.
        final boolean remember_passwrod = Boolean.parseBoolean(user.remember_passwrod);
        final String password = user.password;
        final int realname_verified = user.realname_verified;
        final int h5_paid_download = user.h5_paid_download;
        final int h5_paid_download_sameSign = user.h5_paid_download_sameSign;
        // The fresh record keeps only uid, password, the remember flag, the real-name and h5
        // fields, and a non-empty username. Token, expiry, nickname and avatars are not copied, so
        // they keep the values a new UserParcelable starts with.
        final UserParcelable localUser = new UserParcelable();
        localUser.uid_long = uid_long;
        // original_password is set from password, not from the old original_password.
        localUser.original_password = password;
        localUser.password = password;
        localUser.remember_passwrod = String.valueOf(remember_passwrod);
        localUser.realname_verified = realname_verified;
        localUser.h5_paid_download = h5_paid_download;
        localUser.h5_paid_download_sameSign = h5_paid_download_sameSign;
        if (username != null && !username.equals("")) {
            localUser.username = username;
        }
        new UserCache(context).saveUser(localUser);
    }

    @Override
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 5 px at density 1.5 is about 3.33, and adding
        // 0.5 then truncating gives 3.
        return (int) (pxValue / scale + 0.5f);
    }
}
