// Stand-in for the BeeCloud payment SDK's BCCallback: receives the answer of a payment.
package cn.beecloud.async;

public interface BCCallback {

    void done(BCResult result);
}
