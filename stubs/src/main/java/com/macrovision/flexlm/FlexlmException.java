/*
 * Stand-in for the FlexNet client library, which no registry serves. The stand-in has no catalogue of message texts,
 * so getMessage() has none to give and throws; callers fall back on the major and minor codes.
 */
package com.macrovision.flexlm;

import java.util.MissingResourceException;

public class FlexlmException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int major;
	private final int minor;

	public FlexlmException(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public String getMessage() {
		throw new MissingResourceException("No message text in the stand-in FlexNet client", getClass().getName(),
				Integer.toString(this.major));
	}

	public int getMajor() {
		return this.major;
	}

	public int getMinor() {
		return this.minor;
	}

	@Override
	public String toString() {
		return getClass().getName() + " (" + this.major + "," + this.minor + ")";
	}

}
