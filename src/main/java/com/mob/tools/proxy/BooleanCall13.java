/*
 * Returns the Boolean produced by the function stored under "ciafgd"; run forwards its parameters
 * through fetch, and the result is null when nothing comes back.
 */
package com.mob.tools.proxy;

class BooleanCall13 extends DeviceInfoProxy.ProxyCall<Boolean>{
	final DeviceInfoProxy proxy;

	BooleanCall13(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	Boolean fetch(Object[] paramters) {
		return (Boolean) cast(proxy.invoke("ciafgd", paramters));
	}
	
	@Override
	Boolean run(Object[] paramters) {
		return fetch(paramters);
	}
}
