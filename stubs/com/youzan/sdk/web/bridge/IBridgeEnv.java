// Stand-in for the Youzan shop SDK's IBridgeEnv: the page side of a JS bridge call.
package com.youzan.sdk.web.bridge;

public interface IBridgeEnv {
}
