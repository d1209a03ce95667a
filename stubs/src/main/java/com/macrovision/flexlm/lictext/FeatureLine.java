/*
 * Stand-in for the FlexNet client library, which no registry serves: a FEATURE or INCREMENT line
 * ("FEATURE name vendor version expiry count [KEY=value ...]", count "uncounted" or 0 when uncounted), or a PACKAGE
 * line ("PACKAGE name vendor ..."), which defines no feature of its own.
 */
package com.macrovision.flexlm.lictext;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FlexlmException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeatureLine implements Feature {

	/** A word, whose quoted parts may hold spaces. */
	private static final Pattern WORD = Pattern.compile("(?:[^\\s\"]+|\"[^\"]*\")+");

	private final String text;
	private boolean feature;
	private String name;
	private String vendor;
	private String version;
	private int count;
	private String hostId;
	private FlexlmDate expiration;

	public FeatureLine(String text) throws FlexlmException {
		this.text = text;
		List<String> words = new ArrayList<>();
		Matcher matcher = WORD.matcher(text);
		while (matcher.find()) {
			words.add(matcher.group().replace("\"", ""));
		}
		try {
			this.feature = !"PACKAGE".equalsIgnoreCase(words.get(0));
			this.name = words.get(1);
			this.vendor = words.get(2);
			if (!this.feature) {
				return;
			}
			this.version = words.get(3);
			this.expiration = new FlexlmDate(words.get(4));
			this.count = "uncounted".equalsIgnoreCase(words.get(5)) ? 0 : Integer.parseInt(words.get(5));
			for (String word : words.subList(6, words.size())) {
				if (word.toUpperCase().startsWith("HOSTID=")) {
					this.hostId = word.substring("HOSTID=".length());
				}
			}
		} catch (RuntimeException e) {
			throw new FlexlmException(-2, 0);
		}
	}

	@Override
	public boolean isAFeature() {
		return this.feature;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public String getVendor() {
		return this.vendor;
	}

	@Override
	public String getVersion() {
		return this.version;
	}

	@Override
	public int getIntCount() {
		return this.count;
	}

	@Override
	public String getHostIdString() {
		return this.hostId;
	}

	@Override
	public FlexlmDate getExpirationDateObject() {
		return this.expiration;
	}

	/** The line as the license file gives it. */
	@Override
	public String toString() {
		return this.text;
	}

}
