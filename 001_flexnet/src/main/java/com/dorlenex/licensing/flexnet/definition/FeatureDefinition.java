package com.dorlenex.licensing.flexnet.definition;

import com.dorlenex.licensing.flexnet.ExpirationDate;

import java.util.Optional;

/**
 * Definition model FlexNet for a feature. A property can be unset during creation. In this case, the library quietly
 * used wildcard value, for instance, "" for {@link String}. Example: version="1.0" in license file would be
 * {@link #getVersion()} at "1.0" in this definition, but version="" in license file would be {@link #getVersion()} at
 * "" in this definition. You should favor optional methods for optional properties, for instance,
 * {@link #getCount()} or {@link #getHostId()}.
 */
public interface FeatureDefinition {

	/**
	 * Gets the feature name. Example: "CAD"
	 */
	String getName();

	/**
	 * Gets the expected version. Example: "1.0"
	 */
	String getVersion();

	/**
	 * Gets the expected host id.
	 */
	Optional<String> getHostId();

	/**
	 * Returns true if the feature is uncounted.
	 */
	boolean isUncounted();

	/**
	 * Gets the count. Should not be expected when {@link #isUncounted()} is true.
	 */
	Optional<Integer> getCount();

	/**
	 * Gets the expiration date.
	 */
	ExpirationDate getExpirationDate();

}
