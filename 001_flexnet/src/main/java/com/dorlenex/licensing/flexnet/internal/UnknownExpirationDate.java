/*
 * Expiration date for licenses with no FlexNet license behind them: reported as permanent, with no
 * date and no day count.
 */
package com.dorlenex.licensing.flexnet.internal;

import com.dorlenex.licensing.flexnet.ExpirationDate;

import java.util.Date;
import java.util.Optional;

class UnknownExpirationDate implements ExpirationDate {

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public Optional<Date> getDate() {
		return Optional.empty();
	}

	@Override
	public Optional<Integer> getDaysBeforeExpiration() {
		return Optional.empty();
	}

}
