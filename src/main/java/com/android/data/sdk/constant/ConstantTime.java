/*
 * Millisecond timing constants: the common and address-probe connect and read timeouts, the thread
 * pool keep-alive, and the heartbeat interval with its floor.
 */
package com.android.data.sdk.constant;

/**
 * 时间常量，单位均为毫秒
 */
public class ConstantTime {
    /**
     * 5000 ms is five seconds; the probe timeouts below are shorter, so a dead address is given up
     * after 1.5 s.
     */
    public static final int DEFAULT_COMMON_CONNECT_TIMEOUT = 5000;
    public static final int DEFAULT_COMMON_READ_TIMEOUT = 5000;

    // 探测可用地址时的超时
    public static final int DEFAULT_SNIFF_CONNECT_TIMEOUT = 1500;
    public static final int DEFAULT_SNIFF_READ_TIMEOUT = 1500;

    public static final long DEFAULT_THREAD_POOL_KEEP_ALIVE_TIME = 60000L;

    // 心跳间隔，服务端的 recRate 可以改变它，但不低于最小间隔
    public static final long DEFAULT_TIME_INTERVAL = 60000L;
    public static final long MINIMUM_TIME_INTERVAL = 1000L;
}
