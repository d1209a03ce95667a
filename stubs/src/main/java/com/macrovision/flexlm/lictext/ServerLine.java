/*
 * Stand-in for the FlexNet client library, which no registry serves: a SERVER line of a license file.
 */
package com.macrovision.flexlm.lictext;

public class ServerLine {

	private final String serverName;
	private final String hostId;

	public ServerLine(String serverName, String hostId) {
		this.serverName = serverName;
		this.hostId = hostId;
	}

	public String getServerName() {
		return this.serverName;
	}

	public String getHostIdString() {
		return this.hostId;
	}

}
