/*
 * Stand-in for the FlexNet client library, which no registry serves: a license file, read as text. '#' starts a
 * comment line and a line ending with '\' goes on in the next one. Consecutive SERVER lines make one certificate;
 * FEATURE, INCREMENT and PACKAGE lines of another vendor are skipped; other lines are left aside. The stand-in holds
 * no key to verify a license line, so it grants no checkout.
 */
package com.macrovision.flexlm.licsource;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.Userlist;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.lictext.FeatureLine;
import com.macrovision.flexlm.lictext.ServerLine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class LicenseFile extends LicenseSource {

	private final LicenseGroup licenseGroup = new LicenseGroup();

	public LicenseFile(String path, VendorInfo vendorInfo) throws FlexlmException {
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path));
		} catch (IOException e) {
			throw new FlexlmException(-1, 0);
		}
		Certificate certificate = null;
		StringBuilder line = new StringBuilder();
		for (String text : lines) {
			if (text.trim().startsWith("#")) {
				continue;
			}
			if (text.endsWith("\\")) {
				line.append(text, 0, text.length() - 1).append(' ');
				continue;
			}
			String definition = line.append(text).toString().trim();
			String[] words = definition.split("\\s+");
			line.setLength(0);
			if (words[0].isEmpty()) {
				continue;
			}
			switch (words[0].toUpperCase()) {
			case "SERVER":
				if (words.length < 3) {
					throw new FlexlmException(-2, 0);
				}
				if (certificate == null) {
					certificate = new Certificate();
					this.licenseGroup.certificateList.add(certificate);
				}
				certificate.servers.add(new ServerLine(words[1], words[2]));
				continue;
			case "FEATURE":
			case "INCREMENT":
			case "PACKAGE":
				FeatureLine feature = new FeatureLine(definition);
				if (feature.getVendor().equals(vendorInfo.getVendorName())) {
					this.licenseGroup.featureList.add(feature);
				}
				break;
			default:
				break;
			}
			certificate = null;
		}
	}

	@Override
	public String getServerInfo() throws FlexlmException {
		throw new FlexlmException(-3, 0);
	}

	@Override
	public Userlist getUserlist(String vendor, String feature) throws FlexlmException {
		throw new FlexlmException(-3, 0);
	}

	@Override
	public String[] getFeatureList() {
		return this.licenseGroup.featureList.stream().filter(FeatureLine::isAFeature).map(FeatureLine::getName)
				.distinct().toArray(String[]::new);
	}

	@Override
	public Feature[] getFeatureDetails(String feature) {
		return this.licenseGroup.featureList.stream().filter(line -> line.getName().equals(feature))
				.toArray(Feature[]::new);
	}

	@Override
	protected Feature checkout(FeatureSpecifier specifier, int count) throws FlexlmException {
		for (Feature feature : getFeatureDetails(specifier.getName())) {
			if (feature.isAFeature()) {
				// no key to verify the line's signature: the license is refused
				throw new FlexlmException(-8, 0);
			}
		}
		throw new FlexlmException(-5, 0);
	}

	private static class LicenseGroup {
		private final List<Certificate> certificateList = new ArrayList<>();
		private final List<FeatureLine> featureList = new ArrayList<>();
	}

	private static class Certificate {
		private final List<ServerLine> servers = new ArrayList<>();
	}

}
