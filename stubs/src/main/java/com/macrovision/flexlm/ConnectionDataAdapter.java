/*
 * Stand-in for the FlexNet client library, which no registry serves: who this process is, and the hook that gets
 * the heartbeat of a license server connection.
 */
package com.macrovision.flexlm;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ConnectionDataAdapter {

	public String getUsername() {
		return System.getProperty("user.name");
	}

	public String getHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public String getDisplay() {
		String display = System.getenv("DISPLAY");
		return display != null ? display : "/dev/tty";
	}

	/** Called once a license server connection is made, before its heartbeat starts. */
	public void initHeartbeat(Heartbeat heartbeat) throws FlexlmException {
	}

}
