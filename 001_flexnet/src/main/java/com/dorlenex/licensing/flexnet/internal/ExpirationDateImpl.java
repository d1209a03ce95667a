/*
 * Adapts a FlexNet FlexlmDate to the ExpirationDate interface; each query asks the wrapped date
 * and turns any exception into false or an empty Optional rather than letting it propagate.
 * Equality and hashing both go through the wrapped date.
 */
package com.dorlenex.licensing.flexnet.internal;

import com.macrovision.flexlm.lictext.FlexlmDate;
import com.dorlenex.licensing.flexnet.ExpirationDate;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;

public class ExpirationDateImpl implements ExpirationDate {

	private final FlexlmDate date;

	public ExpirationDateImpl(FlexlmDate date) {
		this.date = date;
	}

	/**
	 * Hashed from the text form, so two instances whose dates print the same text get the same
	 * hash.
	 */
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ExpirationDateImpl other = (ExpirationDateImpl) obj;
		if (isPermanent() != other.isPermanent()) {
			return false;
		}
		return Objects.equals(this.date, other.date);
	}

	@Override
	public boolean isPermanent() {
		try {
			// Permanence is detected only by the date's text being exactly "permanent"; any
			// failure reading it counts as not permanent.
			return "permanent".equals(this.date.toString());
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Optional<Date> getDate() {
		try {
			return Optional.of(this.date.getCalendar().getTime());
		} catch (Exception e) {
			return Optional.empty();
		}
	}

	@Override
	public Optional<Integer> getDaysBeforeExpiration() {
		try {
			return Optional.of(this.date.daysUntilExpiration());
		} catch (Exception e) {
			return Optional.empty();
		}
	}

	@Override
	public String toString() {
		return this.date.toString();
	}

}
