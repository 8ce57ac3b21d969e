/*
 * Stand-in for Alipay's result wrapper (com.alipay.android.app.lib.Result): reads the status out of the map
 * that PayTask.payV2 returns.
 */
package com.alipay.android.app.lib;

import java.util.Map;

public class Result {
    private String resultStatus;

    public Result(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
