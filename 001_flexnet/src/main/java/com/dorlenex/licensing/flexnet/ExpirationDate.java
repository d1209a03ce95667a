package com.dorlenex.licensing.flexnet;

import java.util.Date;
import java.util.Optional;

/**
 * An expiration date for a given {@link Feature}.
 */
public interface ExpirationDate {

	/**
	 * Returns true if the expiration date is permanent.
	 */
	boolean isPermanent();

	/**
	 * Gets the expiration date, as a {@link Date}.
	 */
	Optional<Date> getDate();

	/**
	 * Gets the expiration date, as the numbers of days before it expires.
	 */
	Optional<Integer> getDaysBeforeExpiration();

}
