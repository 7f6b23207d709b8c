// Stand-in for the BeeCloud payment SDK's BCResult: base of the answers it gives.
package cn.beecloud.async;

public interface BCResult {
}
