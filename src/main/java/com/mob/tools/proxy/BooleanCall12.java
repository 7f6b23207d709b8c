/*
 * Returns the Boolean produced by the function stored under "vnmt"; run forwards its parameters
 * through fetch, and the result is null when nothing comes back.
 */
package com.mob.tools.proxy;

class BooleanCall12 extends DeviceInfoProxy.ProxyCall<Boolean>{
	final DeviceInfoProxy proxy;

	BooleanCall12(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	Boolean fetch(Object[] paramters) {
		return (Boolean) cast(proxy.invoke("vnmt", paramters));
	}
	
	@Override
	Boolean run(Object[] paramters) {
		return fetch(paramters);
	}
}
