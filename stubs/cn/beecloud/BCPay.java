// Stand-in for the BeeCloud payment SDK's BCPay (a payment service that can't be had: WeChat Pay is not
// there, and every payment request answers, off the calling thread as the SDK does, that it
// failed unpaid).
package cn.beecloud;

import java.util.Map;

import android.content.Context;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {

    private static BCPay instance;

    private BCPay() {
    }

    public static synchronized BCPay getInstance(Context context) {
        if (instance == null) instance = new BCPay();
        return instance;
    }

    /**
     * Always false, whereas BeeCloud's BCPay asks WeChat's API whether WeChat is installed and
     * supports payment.
     */
    public static boolean isWXAppInstalledAndSupported() {
        return false;
    }

    public static boolean isWXPaySupported() {
        return false;
    }

    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
            Map<String, String> optional, BCCallback callback) {
        answerUnpaid(callback);
    }

    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
            Map<String, String> optional, BCCallback callback) {
        answerUnpaid(callback);
    }

    private static void answerUnpaid(final BCCallback callback) {
        if (callback == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.done(new BCPayResult(BCPayResult.RESULT_FAIL, -1, "PAY_UNAVAILABLE",
                        "payment service is not available: not paid"));
            }
        }).start();
    }
}
