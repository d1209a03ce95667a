package com.dorlenex.licensing.flexnet;

import com.dorlenex.licensing.flexnet.definition.LicenseDefinition;
import com.dorlenex.licensing.flexnet.internal.LicenseProviderImpl;

import java.util.Objects;

/**
 * Provides {@link License} for {@link Feature}.
 * <p/>
 * A {@link LicenseProvider} is not thread safe.
 */
public interface LicenseProvider {

	/**
	 * Builder class for {@link LicenseProvider}. Create an instance of {@link LicenseProvider} using the
	 * {@link LicenseProvider#forSource(String)} method then final call to {@link #build()}:
	 * 
	 * <pre>
	 * {@code
	 * LicenseProvider provider = LicenseProvider.forSource("44123@localhost").build();
	 * }
	 * </pre>
	 */
	class Builder {

		private final String licenseSource;
		/**
		 * Stays 0 unless set, and is passed unchanged to every checkout made by the built
		 * provider.
		 */
		private int linger;
		/**
		 * This is only a request; the provider turns it on only if the server answers a server
		 * information query.
		 */
		private boolean ignoreDuplicateCheckoutOnServer;

		private Builder(String licenseSource) {
			this.licenseSource = licenseSource;
		}

		/**
		 * Sets the linger time in secondes, 0 by default.
		 * 
		 * @param linger
		 *            the linger time in secondes
		 * @return this instance
		 */
		public Builder linger(int linger) {
			this.linger = linger;
			return this;
		}

		/**
		 * Sets whether the license provider should not checkout a feature if the same license has already been checked
		 * out on the same machine by the same user and display.
		 * <p>
		 * In contexts where an application creates different processes each wanting to acquire a license, the
		 * {@link LicenseProvider#checkout(Feature)} call using the same license file may fail if a license feature can
		 * only be checked out once, even if originating from the same application on the same machine. This option is
		 * useful in these cases. It is only enabled if the license server supports querying its server information.
		 * 
		 * @param value
		 *            whether duplicate checkouts on the server are ignored
		 * @return this instance
		 */
		public Builder ignoreDuplicateCheckoutOnServer(boolean value) {
			this.ignoreDuplicateCheckoutOnServer = value;
			return this;
		}

		/**
		 * Creates a new {@link LicenseProvider} instance based on the given arguments.
		 * 
		 * @return the new {@link LicenseProvider}
		 * @throws LicenseException
		 *             in case of exception, including error during the creation of the {@link LicenseProvider}.
		 */
		public LicenseProvider build() throws LicenseException {
			// Building connects to the license source, which is why it can throw LicenseException.
			return new LicenseProviderImpl(this.licenseSource, this.linger, this.ignoreDuplicateCheckoutOnServer);
		}

	}

	/**
	 * Creates a new {@link LicenseProvider.Builder} with the given source.
	 * 
	 * @param licenseSource
	 *            the license source (host/port). Example: "44123@localhost"
	 * @return a new {@link LicenseProvider.Builder}
	 */
	static Builder forSource(String licenseSource) {
		// A null source fails here, with NullPointerException, before any builder exists; other
		// source values are only checked by build().
		Objects.requireNonNull(licenseSource, "License source must not be null");
		return new Builder(licenseSource);
	}

	/**
	 * Check if connection has been lost to the license source.
	 */
	boolean isDisconnected();

	/**
	 * Gets the definition model for this FlexNet license. This getter allows to acquire license details as their
	 * definition in the license file.
	 * 
	 * @return the {@link LicenseDefinition}
	 * @throws LicenseException
	 *             in case of error when acquiring the definition. In this case, consider using
	 *             {@link #checkout(Feature)} first or consider contacting your license administrator.
	 */
	LicenseDefinition getLicenseDefinition() throws LicenseException;

	/**
	 * Checks out one license for a given {@link Feature}.
	 * 
	 * @throws LicenseException
	 *             if the license can not be checked out.
	 */
	License checkout(Feature feature) throws LicenseException;

	/**
	 * Checks in all {@link License} previously acquired from {@link #checkout(Feature)} for all given {@link Feature}.
	 * 
	 * @throws LicenseException
	 *             if some licenses can no longer be managed.
	 */
	void checkinAll() throws LicenseException;

}
