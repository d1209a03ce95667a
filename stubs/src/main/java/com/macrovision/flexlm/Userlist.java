/*
 * Stand-in for the FlexNet client library, which no registry serves: who uses a feature on a license server.
 */
package com.macrovision.flexlm;

public class Userlist {

	private final String featureName;
	private final int inUseCount;
	private final Userdata[] userdata;

	public Userlist(String featureName, int inUseCount, Userdata[] userdata) {
		this.featureName = featureName;
		this.inUseCount = inUseCount;
		this.userdata = userdata;
	}

	public String getFeatureName() {
		return this.featureName;
	}

	public int getInUseCount() {
		return this.inUseCount;
	}

	public Userdata[] getUserdata() {
		return this.userdata;
	}

}
