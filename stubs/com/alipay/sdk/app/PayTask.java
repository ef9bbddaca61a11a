/*
 * Stand-in for Alipay's payment task (the billing service is not rebuilt). It takes no money:
 * every order is answered "6001" (the payer left the cashier) unless a test's own call to
 * answer() sets another status ("9000" paid, "8000" waiting for the result, "4000" failed). The
 * reply map holds the status under "resultStatus" and, when paid, the order under "result".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String UNPAID = "6001";
    private static volatile String status = UNPAID;
    private static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that the following orders get. */
    public static void answer(String resultStatus) {
        status = resultStatus;
    }

    /** The order string of the last payV2 call. */
    public static String lastOrder() {
        return lastOrder;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        String answer = status;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        // No "memo" entry is returned, unlike Alipay's payV2, whose result map also carries memo.
        result.put("result", "9000".equals(answer) ? orderInfo : "");
        return result;
    }
}
