/*
 * Runs the function stored under "gbtrstt" with the forwarded parameters for its side effect; run
 * delegates to fetch, and the returned Void carries no data.
 */
package com.mob.tools.proxy;

class VoidCall3 extends DeviceInfoProxy.ProxyCall<Void>{
	final DeviceInfoProxy proxy;

	VoidCall3(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	Void fetch(Object[] paramters) {
		return (Void) cast(proxy.invoke("gbtrstt", paramters));
	}
	
	@Override
	Void run(Object[] paramters) {
		return fetch(paramters);
	}
}
