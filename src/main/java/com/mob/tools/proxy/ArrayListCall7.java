/*
 * Fetches an ArrayList by passing its parameters to the function DeviceInfoProxy stores under
 * "gtydvin"; run delegates to fetch, and the result is null when the lookup produces nothing.
 */
package com.mob.tools.proxy;

import java.util.ArrayList;

class ArrayListCall7 extends DeviceInfoProxy.ProxyCall<ArrayList>{
	final DeviceInfoProxy proxy;

	ArrayListCall7(DeviceInfoProxy proxy, Object... args) {
		proxy.super(args);
		this.proxy = proxy;
	}

	ArrayList fetch(Object[] paramters) {
		return (ArrayList) cast(proxy.invoke("gtydvin", paramters));
	}
	
	@Override
	ArrayList run(Object[] paramters) {
		return fetch(paramters);
	}
}
