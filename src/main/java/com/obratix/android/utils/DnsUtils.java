/*
 * Picks a string derivation for a domain by numeric type, and loads a native library on demand for
 * one setup call. Failures are forwarded to a background error reporter when the device has a
 * usable network.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obratix.android.buvid.HashUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DnsUtils {

    /**
     * One worker thread, so queued error reports run one at a time, in submission order, off the
     * caller's thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Types 1 and 2 hash the domain (keyed HMAC-MD5 and plain MD5), while 3 and 4 delegate to
     * resolver classes. Any other type, including 0, yields an empty string rather than null.
     */
    public static String resolveByType(String domain, int dnsType) {
        switch (dnsType) {
            case 1: {
                return HmacMd5Util.hmacMd5("p.gamesdk.example", domain);
            }
            case 2: {
                return HashUtils.md5(domain);
            }
            case 3: {
                return HttpDnsResolver.resolve(domain);
            }
            case 4: {
                return DirectDnsResolver.resolve(domain);
            }
            default: {
                return "";
            }
        }
    }

    /**
     * The first attempt fails with a Throwable when the native library is not yet loaded. The
     * catch then loads bsutils and retries once, and only a second failure is reported.
     */
    public static void initHttpDns() {
        try {
            BSJNIUtils.httpDnsEnterprise();
        } catch (Throwable throwable) {
            try {
                System.loadLibrary("bsutils");
                BSJNIUtils.httpDnsEnterprise();
            } catch (Throwable retryError) {
                DnsUtils.reportThrowable(retryError);
            }
        }
    }

    /**
     * Drops the report silently when the throwable is null, when setAppContext has not run, or
     * when there is no available active network. Any exception while checking is swallowed, so
     * reporting never throws to the caller.
     */
    public static void reportThrowable(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        try {
            Context applicationContext = SdkUtils.getAppContext();
            if (applicationContext == null) {
                return;
            }
            NetworkInfo networkInfo = ((ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo == null) {
                return;
            }
            if (!networkInfo.isAvailable()) {
                return;
            }
            executor.execute(new ErrorReportTask(throwable, applicationContext));
        } catch (Exception exception) {
            return;
        }
    }
}
