/*
 * Stand-in for the FlexNet client library, which no registry serves: what it needs of a vendor, its name.
 */
package com.macrovision.flexlm;

public abstract class VendorInfo {

	protected VendorInfo() throws FlexlmException {
	}

	public abstract String getVendorName();

}
