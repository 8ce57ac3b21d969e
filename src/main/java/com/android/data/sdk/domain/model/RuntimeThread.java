package com.android.data.sdk.domain.model;

/**
 * 请求回调运行的线程
 */
public enum RuntimeThread {
    /**
     * Callbacks run on MAIN, EXECUTOR or CALLER, as chosen.
     */
    MAIN,     // 主线程
    EXECUTOR, // 执行请求的后台线程
    CALLER    // 发起请求的线程
}
