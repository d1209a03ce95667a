/*
 * Stand-in for the FlexNet client library, which no registry serves: told of the heartbeat's checks.
 */
package com.macrovision.flexlm;

public interface HeartbeatListener {

	/** A check of the server failed; the heartbeat tries again. */
	void reconnectAttempted(HeartbeatEvent event);

	/** The retry limit is reached; the heartbeat stops. */
	void reconnectFailed(HeartbeatEvent event);

	/** The server answers again after failed checks. */
	void reconnectSucceeded(HeartbeatEvent event);

}
