/*
 * Returns the String produced by the function stored under "gocnty"; run forwards its parameters
 * through fetch, and the result is null when nothing comes back.
 */
package com.mob.tools.proxy;

class StringCall28 extends DeviceInfoProxy.ProxyCall<String>{
	final DeviceInfoProxy proxy;

	StringCall28(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	String fetch(Object[] paramters) {
		return (String) cast(proxy.invoke("gocnty", paramters));
	}
	
	@Override
	String run(Object[] paramters) {
		return fetch(paramters);
	}
}
