/*
 * Expiration date for a failed checkout: not permanent, with no date and no remaining day count,
 * each reported as an empty Optional.
 */
package com.dorlenex.licensing.flexnet.internal;

import com.dorlenex.licensing.flexnet.ExpirationDate;

import java.util.Date;
import java.util.Optional;

class UnknownExpirationDate implements ExpirationDate {

  @Override
  public boolean isPermanent() {
    return false;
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
