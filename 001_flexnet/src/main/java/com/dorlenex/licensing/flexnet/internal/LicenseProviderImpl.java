/*
 * Opens a FlexNet license source with a heartbeat listener and checks out features from it one at
 * a time. The outcome for each feature, whether a License or a LicenseException, is cached in a
 * map, so a repeated checkout returns the same License or rethrows the same exception without
 * contacting the server. When the duplicate-checkout option is active, a feature already in use by
 * the same user, host, display and version yields a License with no FlexNet license behind it.
 * Checking in a License removes it from the map through notifyCheckedIn.
 */
package com.dorlenex.licensing.flexnet.internal;

import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.Userdata;
import com.macrovision.flexlm.Userlist;
import com.dorlenex.licensing.flexnet.Feature;
import com.dorlenex.licensing.flexnet.License;
import com.dorlenex.licensing.flexnet.LicenseException;
import com.dorlenex.licensing.flexnet.LicenseProvider;
import com.dorlenex.licensing.flexnet.definition.LicenseDefinition;
import com.dorlenex.licensing.flexnet.internal.definition.LicenseDefinitionFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public class LicenseProviderImpl implements LicenseProvider {

	private final String licenseSourceData;
	private final int linger;
	/**
	 * Stays false unless the option was requested and the server answered getServerInfo in the
	 * constructor.
	 */
	private boolean ignoreDuplicateCheckoutOnServer;
	private final LicenseSource licenseSource;
	private final Supplier<Boolean> isDisconnected;
	/**
	 * Each value is either a LicenseImpl or a LicenseException; lookups rely on Feature's equals
	 * and hashCode.
	 */
	private final Map<Feature, Object> licenseCheckouts;
	private LicenseDefinition definition;

	public LicenseProviderImpl(String licenseSourceData, int linger, boolean ignoreDuplicateCheckoutOnServer)
			throws LicenseException {
		this.licenseSourceData = licenseSourceData;
		this.linger = linger;
		this.licenseCheckouts = new HashMap<>();
		HeartbeatListenerImpl heartbeatListener = new HeartbeatListenerImpl(licenseSourceData);
		// Reads the flag of the listener that is registered on the heartbeat below.
		this.isDisconnected = () -> heartbeatListener.isDisconnected();
		try {
			this.licenseSource = LicenseSource.createLicenseSource(licenseSourceData, Flexlm.createVendorInfo(),
					new ConnectionDataAdapter() {
						public void initHeartbeat(Heartbeat heartbeat) throws FlexlmException {
							heartbeat.addHeartbeatListener(heartbeatListener);
						}
					});

			if (ignoreDuplicateCheckoutOnServer) {
				// the option is only enabled if the server can report its server information
				try {
					this.licenseSource.getServerInfo();
					this.ignoreDuplicateCheckoutOnServer = true;
				} catch (Exception e) {
					// server does not support it: the option stays disabled
				}
			}

		} catch (FlexlmException e) {
			// Failures while creating the source are wrapped with no feature, and a
			// FlexlmException keeps its major code.
			throw Flexlm.createException(e);
		} catch (Exception e) {
			throw new LicenseException(e.toString(), Optional.empty(), Optional.empty());
		}
	}

	@Override
	public LicenseDefinition getLicenseDefinition() throws LicenseException {
		if (this.definition == null) {
			// Built once and cached; if creation throws, nothing is cached and the next call tries
			// again.
			this.definition = new LicenseDefinitionFactory(this.licenseSource).create();
		}
		return this.definition;
	}

	@Override
	public boolean isDisconnected() {
		return this.isDisconnected.get();
	}

	@Override
	public License checkout(Feature feature) throws LicenseException {
		// Checked before the cache, so once the connection is lost, even features already checked
		// out raise an exception here.
		if (isDisconnected()) {
			String message = new StringBuilder("Connection to the license server ")
					.append(this.licenseSourceData)
					.append(" has been lost. Contact your administrator.")
					.toString();
			throw new LicenseException(message, Optional.of(feature), Optional.empty());
		}

		// we manage already checked out features, to keep one instance of License per checked out feature,
		// and to rethrow the same exception for a feature that previously failed.
		Object value = this.licenseCheckouts.get(feature);
		if (value instanceof License) {
			return (License) value;
		} else if (value instanceof LicenseException) {
			throw (LicenseException) value;
		}

		try {
			FeatureSpecifier specifier = new FeatureSpecifier(feature.getName(), feature.getVersion());

			// A true result adds a FlexNet-less License to the cache, so its checkin never
			// contacts the server.
			if (isAlreadyCheckout(specifier)) {
				// already checked out by this user on this host: no new checkout on the server
				return createLicense(feature, Optional.empty());
			}

			com.macrovision.flexlm.License flexNetLicense = new com.macrovision.flexlm.License(specifier,
					this.licenseSource);
			flexNetLicense.setStrength(4); // maximum encryption strength
			flexNetLicense.setLinger(linger);
			flexNetLicense.checkout(1);
			return createLicense(feature, Optional.of(flexNetLicense));
		} catch (FlexlmException e) {
			// The exception is cached for this feature, so later calls rethrow it until checkinAll
			// clears the map.
			throw createLicenseException(feature, Flexlm.createException(e, feature));
		} catch (Exception e) {
			throw createLicenseException(feature,
					new LicenseException(e.toString(), Optional.of(feature), Optional.empty()));
		}
	}

	private License createLicense(Feature feature, Optional<com.macrovision.flexlm.License> flexNetLicense) {
		LicenseImpl license = new LicenseImpl(this, feature, flexNetLicense);
		this.licenseCheckouts.put(feature, license);
		return license;
	}

	private LicenseException createLicenseException(Feature feature, LicenseException e) {
		// register exception to avoid server hit next time for the same feature either, considering server parameters do
		// not change between two attempts, it should not change the result
		this.licenseCheckouts.put(feature, e);
		return e;
	}

	private boolean isAlreadyCheckout(FeatureSpecifier specifier) {
		if (!this.ignoreDuplicateCheckoutOnServer) {
			return false;
		}

		try {
			// Asks the server for this feature's users under the vendor name; a null list, a
			// different feature name, an in-use count of zero or a failed query all count as not
			// checked out.
			Userlist userList = this.licenseSource.getUserlist(Flexlm.VENDOR_NAME, specifier.getName());
			if (userList == null)
				return false;
			if (!specifier.getName().equals(userList.getFeatureName()))
				return false;
			if (userList.getInUseCount() <= 0)
				return false;

			Userdata[] userDatas = userList.getUserdata();
			if (userDatas == null)
				return false;
			if (!isMatch(specifier, userDatas))
				return false;

			return true;
		} catch (Exception e) {
			// user list not available: considered as not checked out
			return false;
		}
	}

	private static boolean isMatch(FeatureSpecifier specifier, Userdata[] userDatas) {
		// The user name, host name and display of a fresh adapter are compared with each entry
		// reported by the server.
		ConnectionDataAdapter adapter = new ConnectionDataAdapter();

		for (Userdata userData : userDatas) {
			if (isMatch(specifier, adapter, userData)) {
				return true;
			}
		}

		return false;
	}

	private static boolean isMatch(FeatureSpecifier specifier, ConnectionDataAdapter adapter, Userdata userData) {
		// All four fields must match; for example, the same user and host with a different version
		// is not a duplicate.
		if (!adapter.getUsername().equals(userData.getUsername()))
			return false;
		if (!adapter.getHostname().equals(userData.getHostname()))
			return false;
		if (!specifier.getVersion().equals(userData.getVersion()))
			return false;
		if (!adapter.getDisplay().equals(userData.getDisplay()))
			return false;
		return true;
	}

	/**
	 * Iterates over a copy because each checkin calls notifyCheckedIn, which removes entries from
	 * the live map. The final clear also drops cached exceptions and FlexNet-less Licenses, and it
	 * is skipped if any checkin throws.
	 */
	@Override
	public void checkinAll() throws LicenseException {
		// check ins
		for (Map.Entry<Feature, Object> checkout : new HashMap<>(this.licenseCheckouts).entrySet()) {
			if (checkout.getValue() instanceof License) {
				((License) checkout.getValue()).checkin();
			}
		}

		// update our map
		this.licenseCheckouts.clear();
	}

	void notifyCheckedIn(LicenseImpl license) {
		// Removes the first entry whose value equals this license; LicenseImpl does not override
		// equals, so the match is by identity.
		this.licenseCheckouts.values().remove(license);
	}

}
