/*
 * Holds a license's server mode, optional server and features keyed by name. The factory fills it
 * through the package-private addFeature before returning it. getFeatures returns a read-only view
 * over the live map, so later additions show through. The HashMap gives no iteration order.
 */
package com.dorlenex.licensing.flexnet.internal.definition;

import com.dorlenex.licensing.flexnet.LicenseException;
import com.dorlenex.licensing.flexnet.definition.FeatureDefinition;
import com.dorlenex.licensing.flexnet.definition.LicenseDefinition;
import com.dorlenex.licensing.flexnet.definition.ServerDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

class LicenseDefinitionImpl implements LicenseDefinition {

  private final boolean serverBased;
  private final Optional<ServerDefinition> server;
  private final Map<String, FeatureDefinition> features;

  /**
   * LicenseException is declared, but nothing in this body throws it.
   */
  LicenseDefinitionImpl(boolean serverBased, Optional<ServerDefinition> server) throws LicenseException {
    this.serverBased = serverBased;
    this.server = server;
    this.features = new HashMap<String, FeatureDefinition>();
  }

  @Override
  public boolean isServerBased() {
    return serverBased;
  }

  @Override
  public Optional<ServerDefinition> getServer() {
    return server;
  }

  @Override
  public Collection<FeatureDefinition> getFeatures() {
    return Collections.unmodifiableCollection(features.values());
  }

  @Override
  public Optional<FeatureDefinition> getFeature(String name) {
    // An unknown name gives an empty Optional, and so does a null name, since HashMap accepts a
    // null key.
    return Optional.ofNullable(features.get(name));
  }

  void addFeature(FeatureDefinition feature) {
    // A feature with a name already present replaces the old one. A null feature throws on
    // getName.
    features.put(feature.getName(), feature);
  }
}
