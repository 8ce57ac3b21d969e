/*
 * Stand-in for Alipay's SDK PayTask (com.alipay.sdk.app): no real payment.
 * payV2 answers at once with the map the real one returns (keys resultStatus, result, memo), and the status is
 * "6001", user cancelled. Only a test's own answerPaid(true) makes it "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean answerPaid;

    /**
     * Test hook: true makes every later payV2 answer paid ("9000"); false, the default, cancelled ("6001").
     */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", answerPaid ? "" : "用户取消");
        return result;
    }
}
