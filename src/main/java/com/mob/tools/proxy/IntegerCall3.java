/*
 * Returns the Integer produced by the function stored under "govsit"; run forwards its parameters
 * through fetch, and the result is null when nothing comes back.
 */
package com.mob.tools.proxy;

class IntegerCall3 extends DeviceInfoProxy.ProxyCall<Integer>{
	final DeviceInfoProxy proxy;

	IntegerCall3(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	Integer fetch(Object[] paramters) {
		return (Integer) cast(proxy.invoke("govsit", paramters));
	}
	
	@Override
	Integer run(Object[] paramters) {
		return fetch(paramters);
	}
}
