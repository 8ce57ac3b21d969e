package com.obratix.android.utils;

/**
 * Java side of the libbsutils JNI bridge (System.loadLibrary("bsutils") in ObraTix and DnsUtils).
 * Without the native library the call throws UnsatisfiedLinkError, which DnsUtils.initHttpDns catches
 * and reports.
 */
public class BSJNIUtils {

    /**
     * This is implemented in native code. It takes nothing and returns nothing.
     */
    public static native void httpDnsEnterprise();
}
