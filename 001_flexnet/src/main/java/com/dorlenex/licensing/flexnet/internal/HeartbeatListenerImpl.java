/*
 * Receives heartbeat events for one license source and logs each reconnection outcome with the
 * source text. It records a failed reconnection in a flag that LicenseProviderImpl reads through
 * isDisconnected.
 */
package com.dorlenex.licensing.flexnet.internal;

import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;

class HeartbeatListenerImpl implements HeartbeatListener {

	private final String licenseSource;
	private boolean disconnected;

	HeartbeatListenerImpl(String licenseSource) {
		this.licenseSource = licenseSource;
	}

	public boolean isDisconnected() {
		return disconnected;
	}

	@Override
	public void reconnectAttempted(HeartbeatEvent event) {
		String message = new StringBuilder("Reconnection failed to license server ").append(this.licenseSource).toString();
		System.err.println(message);
	}

	@Override
	public void reconnectFailed(HeartbeatEvent event) {
		// Set only here and never cleared in this class, so once true, isDisconnected keeps
		// returning true for this listener.
		this.disconnected = true;
		String message = new StringBuilder("Reconnection failed to license server ").append(this.licenseSource).toString();
		System.err.println(message);
	}

	@Override
	public void reconnectSucceeded(HeartbeatEvent event) {
		String message = new StringBuilder("Reconnection succeeded to license server ").append(this.licenseSource).toString();
		System.out.println(message);
	}

}
