/*
 * Holds one feature's name, version, seat count, optional host id and expiration date, as built by
 * the factory from a file feature line or a server feature detail. The fields are set once in the
 * constructor. A count of zero is read as uncounted, which makes getCount empty. toString joins
 * the name and version with a space.
 */
package com.dorlenex.licensing.flexnet.internal.definition;

import com.dorlenex.licensing.flexnet.ExpirationDate;
import com.dorlenex.licensing.flexnet.definition.FeatureDefinition;

import java.util.Optional;

class FeatureDefinitionImpl implements FeatureDefinition {

  private final String name;
  private final String version;
  private final int count;
  private final Optional<String> hostId;
  private final ExpirationDate expirationDate;

  FeatureDefinitionImpl(String name, String version, int count, Optional<String> hostId, ExpirationDate expirationDate) {
    this.hostId = hostId;
    this.name = name;
    this.version = version;
    this.count = count;
    this.expirationDate = expirationDate;
  }

  @Override
  public Optional<String> getHostId() {
    return hostId;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public boolean isUncounted() {
    // Only zero counts as uncounted. For example, count 0 gives isUncounted true and getCount
    // empty, while count 5 gives Optional.of(5). Negative values are reported as counted.
    if (count == 0) {
      return true;
    }
    return false;
  }

  @Override
  public Optional<Integer> getCount() {
    return isUncounted() ? Optional.empty() : Optional.of(count);
  }

  @Override
  public ExpirationDate getExpirationDate() {
    return expirationDate;
  }

  @Override
  public String toString() {
    // String.valueOf and append both print a null as "null", so name "f1" with version "2.0" gives
    // "f1 2.0" and nothing here throws on null parts.
    return new StringBuilder(String.valueOf(name)).append(' ').append(version).toString();
  }
}
