package com.bririrex.app.sdk.transport;

public final class R {
	private R() {
		
	}
}
