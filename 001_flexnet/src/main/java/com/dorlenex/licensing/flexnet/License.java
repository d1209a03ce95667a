package com.dorlenex.licensing.flexnet;

/**
 * A checked out {@link License} for a given {@link Feature} acquired from a {@link LicenseProvider}.
 */
public interface License {

	/**
	 * Gets the {@link Feature} for this {@link License}.
	 */
	Feature getFeature();

	/**
	 * Gets the {@link ExpirationDate} for this {@link License}.
	 * 
	 * @throws LicenseException
	 *             if the date cannot be acquired, for instance, if the license is not valid anymore.
	 */
	ExpirationDate getExpirationDate() throws LicenseException;

	/**
	 * Checks this {@link License} for a given {@link Feature} back in.
	 * 
	 * @throws LicenseException
	 *             if the license can no longer be managed.
	 */
	void checkin() throws LicenseException;

}
