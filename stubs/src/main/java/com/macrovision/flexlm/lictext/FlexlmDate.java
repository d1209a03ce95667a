/*
 * Stand-in for the FlexNet client library, which no registry serves: an expiration date, "permanent" or d-mmm-yyyy.
 */
package com.macrovision.flexlm.lictext;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FlexlmDate {

	private static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("d-MMM-yyyy").toFormatter(Locale.ENGLISH);

	private final String text;
	/** Null for a permanent date. */
	private final LocalDate date;

	public FlexlmDate(String text) {
		this.text = text;
		this.date = "permanent".equalsIgnoreCase(text) ? null : LocalDate.parse(text, FORMAT);
	}

	/** The day the license expires, null for a permanent date. */
	public Calendar getCalendar() {
		return this.date == null ? null : GregorianCalendar.from(this.date.atStartOfDay(ZoneId.systemDefault()));
	}

	public int daysUntilExpiration() {
		if (this.date == null) {
			throw new IllegalStateException("A permanent date does not expire");
		}
		return (int) ChronoUnit.DAYS.between(LocalDate.now(), this.date);
	}

	@Override
	public String toString() {
		return this.date == null ? "permanent" : this.text;
	}

}
