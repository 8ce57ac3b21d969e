/*
 * Mutable pair of connect and read timeouts, in the unit given by UNIT, which is milliseconds.
 * Values are stored as given with no range checks, and the setters let a holder change them after
 * construction.
 */
package com.android.data.sdk.domain.model;

import java.util.concurrent.TimeUnit;

public class Timeout {
    public static final TimeUnit UNIT = TimeUnit.MILLISECONDS;

    private long connectTimeout;
    private long readTimeout;

    public Timeout(long connectTimeout, long readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }
}
