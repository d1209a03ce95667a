/*
 * Immutable snapshot of one entry of the provider's checkout map: either a checked-out license,
 * whose expiration date is read once at construction, or a failed checkout, which keeps the
 * exception and uses UnknownExpirationDate.
 */
package com.dorlenex.licensing.flexnet.internal;

import com.dorlenex.licensing.flexnet.ExpirationDate;
import com.dorlenex.licensing.flexnet.Feature;
import com.dorlenex.licensing.flexnet.License;
import com.dorlenex.licensing.flexnet.LicenseException;
import com.dorlenex.licensing.flexnet.LicenseStatus;

import java.util.Optional;

class LicenseStatusImpl implements LicenseStatus {

  private final Feature feature;
  private final ExpirationDate expirationDate;
  private final Optional<LicenseException> checkoutError;

  public LicenseStatusImpl(Feature feature, License license) {
    this.feature = feature;
    this.expirationDate = license.getExpirationDate();
    this.checkoutError = Optional.empty();
  }

  /**
   * A failed checkout has no license to ask, so the date is unknown rather than null.
   */
  public LicenseStatusImpl(Feature feature, LicenseException checkoutError) {
    this.feature = feature;
    this.expirationDate = new UnknownExpirationDate();
    this.checkoutError = Optional.of(checkoutError);
  }

  @Override
  public Feature getFeature() {
    return this.feature;
  }

  @Override
  public ExpirationDate getExpirationDate() throws LicenseException {
    // Returns the stored value, so this implementation never throws despite the declared
    // LicenseException.
    return this.expirationDate;
  }

  @Override
  public Optional<LicenseException> getCheckoutError() {
    return this.checkoutError;
  }

}
