/*
 * Builds a LicenseDefinition from a library LicenseSource in a single create call. For a
 * LicenseFile it reflectively reads the file's internal license group to find one server line and
 * the feature lines. For any other source it asks for the feature names and then their details
 * through the source's own methods. Every accepted feature is added by name to a
 * LicenseDefinitionImpl. Any exception along the way is rewrapped as a LicenseException that keeps
 * only its text.
 */
package com.dorlenex.licensing.flexnet.internal.definition;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.licsource.LicenseFile;
import com.macrovision.flexlm.lictext.FeatureLine;
import com.macrovision.flexlm.lictext.ServerLine;
import com.dorlenex.licensing.flexnet.ExpirationDate;
import com.dorlenex.licensing.flexnet.LicenseException;
import com.dorlenex.licensing.flexnet.definition.FeatureDefinition;
import com.dorlenex.licensing.flexnet.definition.LicenseDefinition;
import com.dorlenex.licensing.flexnet.definition.ServerDefinition;
import com.dorlenex.licensing.flexnet.internal.ExpirationDateImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;

public class LicenseDefinitionFactory {

  private final LicenseSource licenseSource;

  public LicenseDefinitionFactory (LicenseSource licenseSource) {
    this.licenseSource = licenseSource;
  }

  public LicenseDefinition create() throws LicenseException {
    try {
      // Non-file sources stay server-based with no server definition. A file is marked not
      // server-based whenever getServerLine yields null, which includes files with several
      // certificates or several servers.
      boolean serverBased = true;
      Optional<ServerDefinition> server = Optional.empty();

      if (licenseSource instanceof LicenseFile) {
        ServerLine serverLine = getServerLine((LicenseFile) licenseSource);
        if (serverLine == null) {
          serverBased = false;
        } else {
          // The server line may carry no host id, so a null becomes an empty Optional rather than
          // a stored null.
          Optional<String> hostId = Optional.ofNullable(serverLine.getHostIdString());
          String name = serverLine.getServerName();
          server = Optional.of(new ServerDefinitionImpl(name, hostId));
        }
      }

      // The server mode and server must be settled first because LicenseDefinitionImpl holds them
      // in final fields.
      LicenseDefinitionImpl license = new LicenseDefinitionImpl(serverBased, server);

      if (licenseSource instanceof LicenseFile) {
        addFileFeatures((LicenseFile) licenseSource, license);

      } else {
        addServerFeatures(licenseSource, license);
      }

      return license;

    } catch (Exception e) {
      // This catches reflection failures, casts, null dereferences and library errors alike. The
      // cause is not chained, and both Optional arguments are passed empty.
      throw new LicenseException(e.toString(), Optional.empty(), Optional.empty());
    }
  }

  private void addFileFeatures(LicenseFile licenseSource, LicenseDefinitionImpl license) throws NoSuchFieldException, IllegalAccessException {
    // A null feature list throws here, and create turns that into a LicenseException.
    for (FeatureLine featureLine : getFeatureLines(licenseSource)) {
      // Lines for which isAFeature is false are skipped.
      if (featureLine.isAFeature()) {
        String name = featureLine.getName();
        String version = featureLine.getVersion();
        // The raw count is passed on, and FeatureDefinitionImpl reads 0 as uncounted.
        int count = featureLine.getIntCount();
        Optional<String> hostId = Optional.ofNullable(featureLine.getHostIdString());
        ExpirationDate expirationDate = new ExpirationDateImpl(featureLine.getExpirationDateObject());
        FeatureDefinition feature = new FeatureDefinitionImpl(name, version, count, hostId, expirationDate);
        // addFeature keys by name, so a later line with the same name replaces an earlier one.
        license.addFeature(feature);
      }
    }
  }

  private void addServerFeatures(LicenseSource licenseSource, LicenseDefinitionImpl license) throws FlexlmException {
    // A null feature list or null details yield no features rather than an error.
    String[] featureList = licenseSource.getFeatureList();
    if (featureList != null) {
      for (String name : featureList) {
        Feature[] featureDetails = licenseSource.getFeatureDetails(name);
        if (featureDetails != null) {
          for (Feature detail : featureDetails) {
            if (detail.isAFeature()) {
              String version = detail.getVersion();
              int count = detail.getIntCount();
              Optional<String> hostId = Optional.ofNullable(detail.getHostIdString());
              ExpirationDate expirationDate = new ExpirationDateImpl(detail.getExpirationDateObject());
              // The name comes from the feature list, not from the detail. When a name has several
              // details, only the last one added remains.
              FeatureDefinition feature = new FeatureDefinitionImpl(name, version, count, hostId, expirationDate);
              license.addFeature(feature);
            }
          }
        }
      }
    }
  }

  // Reads the private license group of the file; returns null unless there is exactly one certificate with exactly one server.
  private static ServerLine getServerLine(LicenseFile source) throws NoSuchFieldException, IllegalAccessException {
    // getDeclaredField searches only the runtime class itself. If the field is missing,
    // NoSuchFieldException reaches create and is wrapped there.
    Field field = source.getClass().getDeclaredField("licenseGroup");
    field.setAccessible(true);
    Object licenseGroup = field.get(source);

    // A null license group throws here, which create wraps.
    field = licenseGroup.getClass().getDeclaredField("certificateList");
    field.setAccessible(true);
    @SuppressWarnings("rawtypes")
    List certificateList = (List) field.get(licenseGroup);
    if (certificateList == null || certificateList.isEmpty()) {
      return null;
    }
    // A server line is returned only for exactly one certificate. For example, two certificates
    // give null, and the file becomes not server-based.
    if (certificateList.size() > 1) {
      return null;
    }

    field = certificateList.get(0).getClass().getDeclaredField("servers");
    field.setAccessible(true);
    @SuppressWarnings("rawtypes")
    List serverList = (List) field.get(certificateList.get(0));
    if (serverList == null || serverList.isEmpty()) {
      return null;
    }
    if (serverList.size() > 1) {
      return null;
    }

    // The cast assumes the single entry is a ServerLine; if it is not, the ClassCastException is
    // wrapped by create.
    return (ServerLine) serverList.get(0);
  }

  // Reads the feature lines from the private license group of the file.
  @SuppressWarnings("unchecked")
  private static List<FeatureLine> getFeatureLines(LicenseFile source) throws NoSuchFieldException, IllegalAccessException {
    Field field = source.getClass().getDeclaredField("licenseGroup");
    field.setAccessible(true);
    Object licenseGroup = field.get(source);

    field = licenseGroup.getClass().getDeclaredField("featureList");
    field.setAccessible(true);
    // The element type is unchecked, so a wrong entry fails only later, during the loop in
    // addFileFeatures.
    return (List<FeatureLine>) field.get(licenseGroup);
  }
}
