package com.dorlenex.licensing.flexnet;

import java.util.Optional;

/**
 * A {@link LicenseException} is thrown by a {@link LicenseProvider} when a {@link Feature} cannot be checked out.
 */
public class LicenseException extends SecurityException {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient because Optional is not Serializable, so the feature and error code do not survive
	 * serialization of the exception.
	 */
	private final transient Optional<Feature> feature;
	private final transient Optional<Integer> errorCode;

	/**
	 * Creates a new {@link LicenseException}
	 * 
	 * @param message
	 *            the exception message
	 * @param feature
	 *            the related feature, if applicable
	 * @param errorCode
	 *            the error code, if applicable
	 */
	public LicenseException(String message, Optional<Feature> feature, Optional<Integer> errorCode) {
		// SecurityException is unchecked, so callers are not forced by the compiler to catch this.
		super(message);
		this.feature = feature;
		this.errorCode = errorCode;
	}

	/**
	 * Gets the related {@link Feature}
	 * 
	 * @return the related {@link Feature}, if applicable.
	 */
	public Optional<Feature> getFeature() {
		return this.feature;
	}

	/**
	 * Gets the error code
	 * 
	 * @return the error code, if applicable.
	 */
	public Optional<Integer> getErrorCode() {
		return this.errorCode;
	}
}
