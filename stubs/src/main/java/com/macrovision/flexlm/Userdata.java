/*
 * Stand-in for the FlexNet client library, which no registry serves: one user of a feature on a license server.
 */
package com.macrovision.flexlm;

public class Userdata {

	private final String username;
	private final String hostname;
	private final String display;
	private final String version;

	public Userdata(String username, String hostname, String display, String version) {
		this.username = username;
		this.hostname = hostname;
		this.display = display;
		this.version = version;
	}

	public String getUsername() {
		return this.username;
	}

	public String getHostname() {
		return this.hostname;
	}

	public String getDisplay() {
		return this.display;
	}

	public String getVersion() {
		return this.version;
	}

}
