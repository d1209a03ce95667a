/*
 * Implements the license provider on the FlexNet Java library: the constructor opens a license
 * source with a heartbeat listener attached, checkout turns a Feature into a checked-out FlexNet
 * license, and checkinAll releases them. Each feature's last checkout outcome, either a License or
 * the LicenseException it failed with, is kept in one map that checkout, notifyCheckedIn,
 * checkinAll and getLicenseStatus all read or change. A held license is handed back instead of a
 * second checkout, and a stored error is rethrown unless its code allows a retry.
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
import com.dorlenex.licensing.flexnet.LicenseStatus;
import com.dorlenex.licensing.flexnet.definition.LicenseDefinition;
import com.dorlenex.licensing.flexnet.internal.definition.LicenseDefinitionFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class LicenseProviderImpl implements LicenseProvider {

  private final String licenseSourceData;
  private final int linger;
  /**
   * Becomes true only when requested and the server answered getServerInfo in the constructor; it
   * gates the server-side duplicate check.
   */
  private boolean ignoreDuplicateCheckoutOnServer;
  private final LicenseSource licenseSource;

  /**
   * Reads the heartbeat listener's flag, so each call reflects the latest heartbeat event.
   */
  private final Supplier<Boolean> isDisconnected;
  // To prevent checking out multiple licenses with the same feature name
  private final Map<Feature, Object> licenseCheckouts;
  /**
   * Built on the first getLicenseDefinition call and reused afterwards.
   */
  private LicenseDefinition definition;

  public LicenseProviderImpl(final String licenseSourceData, final int linger, boolean ignoreDuplicateCheckoutOnServer) throws LicenseException {

    this.licenseSourceData = licenseSourceData;
    this.linger = linger;
    this.licenseCheckouts = new HashMap<>();
    HeartbeatListenerImpl heartbeatListener = new HeartbeatListenerImpl(licenseSourceData);
    this.isDisconnected = heartbeatListener::isDisconnected;
    try {
      // The heartbeat retry limit is Integer.MAX_VALUE so the library keeps retrying; the
      // listener, not the library, decides after five retries that licenses are disabled.
      this.licenseSource = LicenseSource.createLicenseSource(licenseSourceData, Flexlm.createVendorInfo(),
          new ConnectionDataAdapter() {
            @Override
            public void initHeartbeat(Heartbeat heartbeat) throws FlexlmException {
              heartbeat.setRetryLimit(Integer.MAX_VALUE); // infinite retry
              heartbeat.addHeartbeatListener(heartbeatListener);
            }
          });

      // do a first attempt to contact the server, to determine if we can check if another license was checkout on same
      // server independently of the this workspace
      if (ignoreDuplicateCheckoutOnServer) {
        // A failure here leaves the duplicate check off instead of failing construction.
        try {
          this.licenseSource.getServerInfo();
          this.ignoreDuplicateCheckoutOnServer = true;
        }
        catch (Exception e) {
          // not possible: silently skip this step
        }
      }
    }
    catch (FlexlmException e) {
      throw Flexlm.createException(e);
    }
    catch (Exception e) {
      // Other failures are wrapped with their toString text and no feature or error code.
      throw new LicenseException(e.toString(), Optional.empty(), Optional.empty());
    }
  }

  @Override
  public LicenseDefinition getLicenseDefinition() throws LicenseException {
    if (this.definition == null) {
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
    // While disconnected, checkout fails here without contacting the server and without storing
    // the error in the map.
    if (isDisconnected()) {
      String message = "Connection to the license server " + this.licenseSourceData + " has been lost. "
          + "Contact your administrator.";
      throw new LicenseException(message, Optional.of(feature), Optional.empty());
    }

    Object value = this.licenseCheckouts.get(feature);
    // A second checkout of the same feature returns the License already held for it.
    if (value instanceof License) {
      return (License) value;
    }

    // A stored error with a retryable code falls through to a fresh attempt; a permanent one is
    // rethrown as is.
    if (value instanceof LicenseException) {
      if (isPermanentError((LicenseException) value)) {
        throw (LicenseException) value;
      }
    }

    try {
      FeatureSpecifier specifier = new FeatureSpecifier(feature.getName(), feature.getVersion());
      // When a matching license is already in use on the server, a LicenseImpl without a FlexNet
      // license is recorded instead of checking out again.
      if (isAlreadyCheckout(specifier)) {
        return createLicense(feature, Optional.empty());
      }
      com.macrovision.flexlm.License flexNetLicense = new com.macrovision.flexlm.License(specifier, this.licenseSource);
      flexNetLicense.setStrength(4);
      flexNetLicense.setLinger(this.linger);
      flexNetLicense.checkout(1);
      return createLicense(feature, Optional.of(flexNetLicense));
    }
    catch (FlexlmException e) {
      // Errors are stored before being thrown, so getLicenseStatus reports them and the next
      // checkout can decide whether to retry.
      throw createLicenseException(feature, Flexlm.createException(e, feature));
    }
    catch (Exception e) {
      throw createLicenseException(feature, new LicenseException(e.toString(), Optional.of(feature), Optional.empty()));
    }
  }

  private boolean isPermanentError(LicenseException licenseException) {
    // An exception without an error code maps to Integer.MIN_VALUE, which is not listed and so
    // counts as permanent.
    int code = licenseException.getErrorCode().orElse(Integer.MIN_VALUE);
    switch (code) {
    // error codes for which a new checkout attempt is allowed
    case -97:
    case -96:
    case -24:
    case -23:
    case -17:
    case -15:
    case -4:
      return false;
    }
    return true;
  }

  private License createLicense(Feature feature, Optional<com.macrovision.flexlm.License> flexNetLicense) {
    LicenseImpl license = new LicenseImpl(this, feature, flexNetLicense);
    this.licenseCheckouts.put(feature, license);
    return license;
  }

  private LicenseException createLicenseException(Feature feature, LicenseException exception) {
    this.licenseCheckouts.put(feature, exception);
    return exception;
  }

  /**
   * True only when every step passes: the server user list for the feature has this feature name,
   * a positive in-use count and an entry matching this process; any exception yields false so a
   * normal checkout goes ahead.
   */
  private boolean isAlreadyCheckout(FeatureSpecifier specifier) {
    if (!this.ignoreDuplicateCheckoutOnServer)
      return false;

    try {
      Userlist userList = this.licenseSource.getUserlist(Flexlm.VENDOR_NAME, specifier.getName());
      if (userList == null)
        return false;

      if (!specifier.getName().equals(userList.getFeatureName()))
        return false;

      if (userList.getInUseCount() <= 0)
        return false;

      Userdata[] usageList = userList.getUserdata();
      if (usageList == null)
        return false;

      return isMatch(specifier, usageList);
    }
    catch (Exception e) {
      return false;
    }
  }

  private static boolean isMatch(FeatureSpecifier specifier, Userdata[] usageList) {
    // A default ConnectionDataAdapter provides the username, hostname and display compared with
    // each server entry.
    ConnectionDataAdapter connectionData = new ConnectionDataAdapter();
    for (Userdata userdata : usageList) {
      if (isMatch(specifier, connectionData, userdata))
        return true;
    }
    return false;
  }

  private static boolean isMatch(FeatureSpecifier specifier, ConnectionDataAdapter connectionData, Userdata userdata) {
    if (!connectionData.getUsername().equals(userdata.getUsername()))
      return false;

    if (!connectionData.getHostname().equals(userdata.getHostname()))
      return false;

    if (!specifier.getVersion().equals(userdata.getVersion()))
      return false;

    if (!connectionData.getDisplay().equals(userdata.getDisplay()))
      return false;

    return true;
  }

  @Override
  public void checkinAll() throws LicenseException {
    // A copy is iterated so map changes made during a checkin, such as through notifyCheckedIn, do
    // not disturb the loop; stored errors are skipped and cleared with the rest.
    for (Map.Entry<Feature, Object> checkout : new HashMap<>(this.licenseCheckouts).entrySet()) {
      if (checkout.getValue() instanceof License) {
        ((License) checkout.getValue()).checkin();
      }
    }
    this.licenseCheckouts.clear();
  }

  void notifyCheckedIn(final LicenseImpl checkedInLicense) {
    // Removes the mapping whose value is this license, so a later checkout of its feature goes to
    // the server again.
    this.licenseCheckouts.values().remove(checkedInLicense);
  }

  @Override
  public Collection<LicenseStatus> getLicenseStatus() {
    return this.licenseCheckouts.entrySet().stream()
      .map(LicenseProviderImpl::toLicenseStatus)
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  /**
   * Error entries give a status with an unknown expiration date, license entries carry the
   * license's date, and any other value gives null, which getLicenseStatus filters out.
   */
  private static LicenseStatus toLicenseStatus(Map.Entry<Feature, Object> checkout) {
    if (checkout.getValue() instanceof LicenseException) {
      return new LicenseStatusImpl(checkout.getKey(), (LicenseException) checkout.getValue());
    }
    if (checkout.getValue() instanceof License) {
      return new LicenseStatusImpl(checkout.getKey(), (License) checkout.getValue());
    }
    return null;
  }

}
