/*
 * Sends a custom log action and its parameter map through GameInfocReporter on a worker thread,
 * using an empty uid.
 */
package com.obratix.android;

import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.utils.LogUtils;

import java.util.Map;

class ReportLogThread extends Thread {

    private final ObraTix sdk;

    private final String reportContent;

    private final Map params;

    ReportLogThread(ObraTix sdk, String reportContent, Map params) {
        this.sdk = sdk;
        this.reportContent = reportContent;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            // Any Throwable, errors included, is logged and dropped, so a failed report never
            // reaches the caller.
            new GameInfocReporter(this.sdk.mActivity, "").reportParams(reportContent, params);
        } catch (Throwable throwable) {
            LogUtils.printThrowableStackTrace(throwable);
        }
    }

}
