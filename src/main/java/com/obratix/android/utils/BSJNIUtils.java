package com.obratix.android.utils;

/**
 * Java side of the libbsutils JNI bridge (System.loadLibrary("bsutils") in ObraTix and DnsUtils).
 * The native library is not part of this tree: without it the call throws UnsatisfiedLinkError,
 * which DnsUtils.initHttpDns catches and reports.
 */
public class BSJNIUtils {

    public static native void httpDnsEnterprise();
}
