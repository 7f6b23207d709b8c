/*
 * Managers implement init to set up resources and destroy to release them.
 */
package com.bririrex.app.sdk.bz.phone.bs;

public abstract class AbsMgr {
	public abstract void init();
	public abstract void destroy();
}
