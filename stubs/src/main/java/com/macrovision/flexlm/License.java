/*
 * Stand-in for the FlexNet client library, which no registry serves: a license asked of a license source. No
 * stand-in source grants one, so checkout() always fails with the source's error.
 */
package com.macrovision.flexlm;

public class License {

	private final FeatureSpecifier specifier;
	private final LicenseSource source;
	private int strength;
	private int linger;
	private Feature feature;

	public License(FeatureSpecifier specifier, LicenseSource source) {
		this.specifier = specifier;
		this.source = source;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public void setLinger(int linger) {
		this.linger = linger;
	}

	public void checkout(int count) throws FlexlmException {
		this.feature = this.source.checkout(this.specifier, count);
	}

	public void checkin() throws FlexlmException {
		// the stand-in sources grant nothing, so there is nothing to give back to them
		this.feature = null;
	}

	/** The feature granted by the last checkout, null when none is held. */
	public Feature getFeature() {
		return this.feature;
	}

}
