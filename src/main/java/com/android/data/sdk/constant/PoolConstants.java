/*
 * Core and maximum thread counts, 2 and 8, for a thread pool.
 */
package com.android.data.sdk.constant;

public class PoolConstants {
    public static final int CORE_POOL_SIZE = 2;
    public static final int MAXIMUM_POOL_SIZE = 8;
}
