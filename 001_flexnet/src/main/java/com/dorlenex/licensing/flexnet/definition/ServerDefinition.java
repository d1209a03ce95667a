package com.dorlenex.licensing.flexnet.definition;

import java.util.Optional;

/**
 * Definition model FlexNet for a server. A property can be unset during creation. In this case, the library quietly
 * used wildcard value, for instance, "" for {@link String}. You should favor optional methods for optional
 * properties, for instance, {@link #getHostId()}.
 */
public interface ServerDefinition {

	/**
	 * Gets the server name. Example: "licserver.example"
	 */
	String getName();

	/**
	 * Gets the expected host id.
	 */
	Optional<String> getHostId();

}
