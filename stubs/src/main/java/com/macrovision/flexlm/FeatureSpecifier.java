/*
 * Stand-in for the FlexNet client library, which no registry serves: the feature and version a checkout asks for.
 */
package com.macrovision.flexlm;

public class FeatureSpecifier {

	private final String name;
	private final String version;

	public FeatureSpecifier(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return this.name;
	}

	public String getVersion() {
		return this.version;
	}

}
