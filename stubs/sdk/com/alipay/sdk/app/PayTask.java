// Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry). No payment is
// made: pay answers as Alipay does when the user cancels, unless a test has set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The answer of a cancelled payment, in Alipay's result form. */
    public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String sResult = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * This stub ignores both arguments and returns at once; Alipay's pay blocks until the user
     * finishes.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        return sResult;
    }

    /** Only tests call this: sets the answer pay gives; null sets the unpaid answer again. */
    public static void setResult(String result) {
        sResult = result != null ? result : UNPAID;
    }
}
