package com.dorlenex.licensing.flexnet;

import java.util.Objects;

/**
 * A feature of a FlexNet license, named and versioned as in the license definition. Two features are equal when both
 * their name and version are.
 */
public final class Feature {

	private final String name;
	private final String version;

	/**
	 * Creates a new {@link Feature}.
	 * 
	 * @param name
	 *            the feature name. Example: "CAD"
	 * @param version
	 *            the feature version. Example: "1.0"
	 */
	public Feature(String name, String version) {
		this.name = name;
		this.version = version;
	}

	/**
	 * Gets the feature name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the feature version.
	 */
	public String getVersion() {
		return this.version;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.name, this.version);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Feature other = (Feature) obj;
		return Objects.equals(this.name, other.name) && Objects.equals(this.version, other.version);
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(this.name)).append(' ').append(this.version).toString();
	}

}
