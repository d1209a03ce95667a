package com.dorlenex.licensing.flexnet;

import java.util.Optional;

/**
 * State of a checked-out feature.
 */
public interface LicenseStatus {

  /**
   * Gets the feature which has been checked-out.
   * @return the feature
   */
  public Feature getFeature();

  /**
   * Gets the expiration date of this license, if applicable.
   * @return the expiration date
   * @throws LicenseException if the expiration date cannot be obtained
   */
  public ExpirationDate getExpirationDate() throws LicenseException;

  /**
   * Gets the error that occured during a checkout attempt, if applicable.
   * In such a case, the feature field contains the attempted feature.
   * @return the checkout error, if any
   */
  public Optional<LicenseException> getCheckoutError();

}
