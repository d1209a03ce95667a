/*
 * Stand-in for the FlexNet client library, which no registry serves. It only holds a vendor's public key text: the
 * stand-in verifies no signature with it.
 */
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

public class FlexlmPublicKey implements PublicKey {

	private static final long serialVersionUID = 1L;

	private final String vendor;
	private final String hex;

	public FlexlmPublicKey(String vendor, String hex) {
		this.vendor = vendor;
		this.hex = hex;
	}

	@Override
	public String getAlgorithm() {
		return "FlexNet";
	}

	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public byte[] getEncoded() {
		return null;
	}

}
