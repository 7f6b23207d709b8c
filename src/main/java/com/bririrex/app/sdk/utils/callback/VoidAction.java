/*
 * Callback contract for an action taking no arguments and returning nothing.
 */
package com.bririrex.app.sdk.utils.callback;

public interface VoidAction {
	void invoke();
}
