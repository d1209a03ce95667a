/*
 * Represents one checkout made through LicenseProviderImpl, optionally backed by a FlexNet
 * license; an empty one means the feature was already in use by this user on this host. Checking
 * in releases the FlexNet license first and only then tells the provider to drop this license from
 * its cache.
 */
package com.dorlenex.licensing.flexnet.internal;

import com.macrovision.flexlm.FlexlmException;
import com.dorlenex.licensing.flexnet.ExpirationDate;
import com.dorlenex.licensing.flexnet.Feature;
import com.dorlenex.licensing.flexnet.License;
import com.dorlenex.licensing.flexnet.LicenseException;

import java.util.Optional;

class LicenseImpl implements License {

	private final LicenseProviderImpl provider;
	private final Feature feature;
	private final Optional<com.macrovision.flexlm.License> flexNetLicense;
	/**
	 * Built on the first getExpirationDate call and reused afterward.
	 */
	private ExpirationDate expirationDate;

	LicenseImpl(LicenseProviderImpl provider, Feature feature, Optional<com.macrovision.flexlm.License> flexNetLicense) {
		this.provider = provider;
		this.feature = feature;
		this.flexNetLicense = flexNetLicense;
	}

	@Override
	public Feature getFeature() {
		return feature;
	}

	@Override
	public ExpirationDate getExpirationDate() throws LicenseException {
		if (expirationDate == null) {
			if (this.flexNetLicense.isPresent()) {
				this.expirationDate = new ExpirationDateImpl(this.flexNetLicense.get().getFeature().getExpirationDateObject());
			} else {
				// Without a FlexNet license there is no date to read, so the license reports
				// itself as permanent.
				this.expirationDate = new UnknownExpirationDate();
			}
		}
		return this.expirationDate;
	}

	@Override
	public void checkin() throws LicenseException {
		if (!flexNetLicense.isPresent()) {
			// not really checked out
			return;
		}

		try {
			this.flexNetLicense.get().checkin();
			// Reached only after a successful FlexNet checkin, so a failed checkin leaves this
			// license cached in the provider.
			this.provider.notifyCheckedIn(this);
		} catch (FlexlmException e) {
			throw Flexlm.createException(e, getFeature());
		} catch (Exception e) {
			throw new LicenseException(e.toString(), Optional.of(getFeature()), Optional.empty());
		}
	}

	@Override
	public String toString() {
		return this.feature.toString();
	}

}
