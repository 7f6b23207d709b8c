/*
 * Sleeps for the given milliseconds, skipping non-positive values and ignoring interruption.
 */
package com.bririrex.app.sdk.utils;

public class VThreadUtil {

	public static void sleep(long time) {
		try {
			if (time > 0) {
				Thread.sleep(time);
			}
		} catch (InterruptedException e) {
		}
	}

}
