/*
 * Returns the Integer produced by the function stored under "gsnbtns"; run forwards its parameters
 * through fetch, and the result is null when nothing comes back.
 */
package com.mob.tools.proxy;

class IntegerCall4 extends DeviceInfoProxy.ProxyCall<Integer>{
	final DeviceInfoProxy proxy;

	IntegerCall4(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	Integer fetch(Object[] paramters) {
		return (Integer) cast(proxy.invoke("gsnbtns", paramters));
	}
	
	@Override
	Integer run(Object[] paramters) {
		return fetch(paramters);
	}
}
