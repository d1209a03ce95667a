package com.dorlenex.licensing.flexnet.definition;

import java.util.Collection;
import java.util.Optional;

/**
 * Definition model FlexNet for the license in its entirety. You should favor optional methods for optional
 * properties, for instance, {@link #getServer()} or {@link #getFeature(String)}.
 */
public interface LicenseDefinition {

	/**
	 * Returns true if this is a server definition. If server-based, then the definition has a least one
	 * {@link ServerDefinition} returned from {@link #getServer()}.
	 */
	boolean isServerBased();

	/**
	 * Gets the {@link ServerDefinition} for this license
	 */
	Optional<ServerDefinition> getServer();

	/**
	 * Gets all {@link FeatureDefinition} for this license
	 */
	Collection<FeatureDefinition> getFeatures();

	/**
	 * Gets the {@link FeatureDefinition} for the given feature name. The argument's case-sensitivity must match the
	 * feature name's case-sensitivity in the license definition. Feature names and all other attributes in the
	 * definition are case-sensitive, except for a mixed national language string.
	 * 
	 * @param name
	 *            Argument is case-sensitive.
	 */
	Optional<FeatureDefinition> getFeature(String name);

}
