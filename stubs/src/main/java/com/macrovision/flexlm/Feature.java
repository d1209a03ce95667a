/*
 * Stand-in for the FlexNet client library, which no registry serves: a feature as a license source defines it.
 */
package com.macrovision.flexlm;

import com.macrovision.flexlm.lictext.FlexlmDate;

public interface Feature {

	/** False for a line that defines no feature of its own, such as a PACKAGE line. */
	boolean isAFeature();

	String getName();

	String getVersion();

	/** The licensed count, 0 when uncounted. */
	int getIntCount();

	String getHostIdString();

	FlexlmDate getExpirationDateObject();

}
