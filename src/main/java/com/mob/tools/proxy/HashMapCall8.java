/*
 * Returns the map produced by the function stored under "gcuin", forwarding its parameters; a
 * non-map result makes the cast throw ClassCastException.
 */
package com.mob.tools.proxy;

import java.util.HashMap;

class HashMapCall8 extends DeviceInfoProxy.ProxyCall<HashMap>{
	final DeviceInfoProxy proxy;

	HashMapCall8(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	HashMap fetch(Object[] paramters) {
		return (HashMap) cast(proxy.invoke("gcuin", paramters));
	}
	
	@Override
	HashMap run(Object[] paramters) {
		return fetch(paramters);
	}
}
