package com.dorlenex.licensing.flexnet;

import com.dorlenex.licensing.flexnet.definition.LicenseDefinition;
import com.dorlenex.licensing.flexnet.internal.LicenseProviderImpl;

import java.util.Collection;
import java.util.Objects;

/**
 * Provide access to features from a FlexNet license.
 * <p>
 * Please refer to FlexNet documentation for further information on features such as floating licenses.
 */
public interface LicenseProvider {

  /**
   * Builds a LicenseProvider instance.
   */
  public static class Builder {

    /**
     * Never null: forSource rejects null before this constructor can run. An empty string is not
     * rejected here.
     */
    private final String licenseSource;
    /**
     * Defaults to 0 and is passed unchanged to every checkout made by the built provider.
     */
    private int linger;
    /**
     * Defaults to false. Even when true, the provider only turns duplicate detection on if the
     * server answers at build time.
     */
    private boolean ignoreDuplicateCheckoutOnServer;

    /**
     * Private, so instances only come from forSource, which performs the null check.
     */
    private Builder(String licenseSource) {
      this.licenseSource = licenseSource;
    }

    /**
     * Set a linger period, in seconds.
     * <p>
     * A linger period indicates an amount of time Flexlm will keep the used license after the application stop manipulating it. As a consequence, the license will be automatically
     * checked-in after linger timeout.
     * <p>
     * The default value is no linger (ie, 0 second).
     * @param linger the linger period, in seconds
     * @return this builder
     */
    public Builder linger(int linger) {
      // No range check: a negative value is passed through as given.
      this.linger = linger;
      return this;
    }

    /**
     * Set if Flexlm should ignore an already checkout license, when checkout occurs on the server from a project not managed by Codestream, for example a legacy STP desktop application.
     *
     * @param value true to ignore duplicate checkout, false otherwise
     * @return this builder
     */
    public Builder ignoreDuplicateCheckoutOnServer(boolean value) {
      this.ignoreDuplicateCheckoutOnServer = value;
      return this;
    }

    /**
     * Creates the LicenseProvider instance from this builder
     *
     * @return a new LicenseProvider instance
     * @throws LicenseException if the license source cannot be created
     */
    public LicenseProvider build() throws LicenseException {
      // Each call creates an independent provider with its own license source, heartbeat listener
      // and checkout table. Failure to create the license source surfaces here as a
      // LicenseException.
      return new LicenseProviderImpl(this.licenseSource, this.linger, ignoreDuplicateCheckoutOnServer);
    }
  }

  /**
   * Start a fluent builder for LicenseProvider instance.
   *
   * @param licenseSource a string representing the Flexnet license to be used.
   *          <p>
   *          Examples of supported formats:
   *          <ul>
   *          <li>On-node license file: "path/to/license.lic"
   *          <li>Remote-node license file: "flx@path/to/license.lic"
   *          <li>Port-at-host connection to network server: "port@host"
   *          <li>Distributed multi-server with port and host: "port@host1;port@host2;port@host3"
   *          <li>Single host with port: "port@host"
   *          <li>Single host without port: "@host"
   *          </ul>
   * @return the builder
   */
  public static Builder forSource(String licenseSource) {
    // Fails fast with a NullPointerException at the start of the chain rather than later at build
    // time.
    Objects.requireNonNull(licenseSource, "License source must not be null");
    return new Builder(licenseSource);
  }

  /**
   * Indicates whether this license is disconnected from the license server.
   * @return true if this license is disconnected, false otherwise
   */
  public boolean isDisconnected();

  /**
   * Obtain the license definition.
   * @return the license definition
   * @throws LicenseException if the definition cannot be obtained
   */
  public LicenseDefinition getLicenseDefinition() throws LicenseException;

  /**
   * Check-out a license on the given feature. Up to now, we don't support multiple check-out, so you should check-in a license before check-out again for same feature.
   * @param feature the feature to check-out
   * @return the checked-out license
   * @throws LicenseException if the check-out fails
   */
  public License checkout(Feature feature) throws LicenseException;

  /**
   * Check-in all licenses which have been checked-out so far. This may be necessary when the process owning this instance is finished and want its licenses to be available
   * for other processes.
   * <p>
   * A common practice is to invoke this method when an {@link AutoCloseable#close()} is invoked on the object owning this instance, typically in a try-with-resources statement.
   * @throws LicenseException if a check-in fails
   */
  public void checkinAll() throws LicenseException;

  /**
   * Get status of each checked-out feature.
   * @return the status of each checked-out feature
   */
  public Collection<LicenseStatus> getLicenseStatus();

}
