/*
 * Stand-in for the FlexNet client library, which no registry serves: where licenses come from, a license file or
 * license servers given as "port@host" ("@host" for the default port, several joined by ';').
 */
package com.macrovision.flexlm;

import com.macrovision.flexlm.licsource.LicenseFile;
import com.macrovision.flexlm.licsource.LicenseServerSource;

import java.io.File;

public abstract class LicenseSource {

	public static LicenseSource createLicenseSource(String source, VendorInfo vendorInfo,
			ConnectionDataAdapter adapter) throws FlexlmException {
		if (new File(source).isFile()) {
			return new LicenseFile(source, vendorInfo);
		}
		if (source.indexOf('@') < 0) {
			throw new FlexlmException(-1, 0);
		}
		LicenseSource server = new LicenseServerSource(source, vendorInfo);
		Heartbeat heartbeat = new Heartbeat(server);
		adapter.initHeartbeat(heartbeat);
		heartbeat.start();
		return server;
	}

	public abstract String getServerInfo() throws FlexlmException;

	public abstract Userlist getUserlist(String vendor, String feature) throws FlexlmException;

	/** The names of the features this source defines. */
	public abstract String[] getFeatureList() throws FlexlmException;

	/** Every line that defines the named feature, none when it is not defined. */
	public abstract Feature[] getFeatureDetails(String feature) throws FlexlmException;

	/** Checks out count licenses of the feature and gives the feature granted. */
	protected abstract Feature checkout(FeatureSpecifier specifier, int count) throws FlexlmException;

}
