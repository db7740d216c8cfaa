// Stand-in for the Alipay SDK (com.alipay.sdk.app), which no package registry serves.
// The Alipay app is not here: pay() records the order string and answers with a result string
// "resultStatus={6001};memo={...};result={}" (6001 = cancelled, unpaid) unless a test has set the
// next status with setNextResultStatus (used once). Called off the main thread, as the real one.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static volatile String lastOrderInfo;
    public static volatile int payCount;

    private static volatile String sNextStatus = "6001";

    /** The resultStatus the next pay() answers with, e.g. "9000" paid, "8000" awaiting. */
    public static void setNextResultStatus(String status) {
        sNextStatus = status;
    }

    public static void reset() {
        lastOrderInfo = null;
        payCount = 0;
        sNextStatus = "6001";
    }

    /**
     * The activity is ignored here; the real PayTask uses it to show Alipay's payment screens.
     */
    public PayTask(Activity activity) {
    }

    /**
     * This returns at once, opens nothing and ignores isShowPayLoading, whereas the real call
     * blocks while the user pays in Alipay.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        payCount++;
        String status = sNextStatus;
        sNextStatus = "6001";
        String memo;
        if ("9000".equals(status)) {
            memo = "paid";
        } else if ("8000".equals(status)) {
            memo = "awaiting confirmation";
        } else if ("6001".equals(status)) {
            memo = "cancelled by user";
        } else {
            memo = "failed";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
