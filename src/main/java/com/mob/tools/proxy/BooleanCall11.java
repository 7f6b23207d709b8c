/*
 * Returns the Boolean produced by the function stored under "scwls"; run forwards its parameters
 * through fetch, and the result is null when nothing comes back.
 */
package com.mob.tools.proxy;

class BooleanCall11 extends DeviceInfoProxy.ProxyCall<Boolean>{
	final DeviceInfoProxy proxy;

	BooleanCall11(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	Boolean fetch(Object[] paramters) {
		return (Boolean) cast(proxy.invoke("scwls", paramters));
	}
	
	@Override
	Boolean run(Object[] paramters) {
		return fetch(paramters);
	}
}
