/*
 * Stand-in for the FlexNet client library, which no registry serves: one report of the heartbeat.
 */
package com.macrovision.flexlm;

public class HeartbeatEvent {

	private final int retryAttempts;

	HeartbeatEvent(int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}

	/** The count of failed checks in a row, up to this event. */
	public int getRetryAttempts() {
		return this.retryAttempts;
	}

}
