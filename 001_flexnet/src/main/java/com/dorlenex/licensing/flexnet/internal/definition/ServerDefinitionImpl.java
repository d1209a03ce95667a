/*
 * Holds the name and optional host id of a license file's single server line, set once and
 * returned as given.
 */
package com.dorlenex.licensing.flexnet.internal.definition;

import com.dorlenex.licensing.flexnet.definition.ServerDefinition;

import java.util.Optional;

class ServerDefinitionImpl implements ServerDefinition {

  private final String name;
  private final Optional<String> hostId;

  ServerDefinitionImpl(String name, Optional<String> hostId) {
    this.hostId = hostId;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Optional<String> getHostId() {
    return hostId;
  }
}
