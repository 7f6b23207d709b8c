/*
 * Returns the Boolean produced by the function stored under "cird"; run forwards its parameters
 * through fetch, and the result is null when nothing comes back.
 */
package com.mob.tools.proxy;

class BooleanCall10 extends DeviceInfoProxy.ProxyCall<Boolean>{
	final DeviceInfoProxy proxy;

	BooleanCall10(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	Boolean fetch(Object[] paramters) {
		return (Boolean) cast(proxy.invoke("cird", paramters));
	}
	
	@Override
	Boolean run(Object[] paramters) {
		return fetch(paramters);
	}
}
