/*
 * Bridges the FlexNet client library: it turns a FlexlmException into a LicenseException that
 * carries a readable message and the major code as its error code, and it supplies the VendorInfo
 * that LicenseProviderImpl passes when creating its license source. When the exception cannot give
 * its own message, the text comes from a bundled resource keyed by the major code, and failing
 * that from a generic text.
 */
package com.dorlenex.licensing.flexnet.internal;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;
import com.dorlenex.licensing.flexnet.Feature;
import com.dorlenex.licensing.flexnet.LicenseException;

import java.security.PublicKey;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;

class Flexlm {

	static final String VENDOR_NAME = "dorlenex";
	/**
	 * Loaded on the first fallback lookup and reused for later ones.
	 */
	private static ResourceBundle flexlmBundle;

	private static String getMessage(FlexlmException e) {
		try {
			return e.getMessage();
		} catch (Exception throwable) {
			// Reached only when the exception's own getMessage throws; both getBundle and
			// getString raise MissingResourceException, which is handled below. Example: major
			// -15, minor 10 and bundle text "X" give "X (-15,10)".
			try {
				if (flexlmBundle == null) {
					flexlmBundle = ResourceBundle.getBundle("com.dorlenex.licensing.flexnet.internal.FlexlmException");
				}
				String message = flexlmBundle.getString(Integer.toString(e.getMajor()));
				return new StringBuilder(message).append(" ").append("(").append(e.getMajor()).append(",")
						.append(e.getMinor()).append(")").toString();
			} catch (MissingResourceException mse) {
				return new StringBuilder("Unspecified Error (").append(e.getMajor()).append(",").append(e.getMinor())
						.append(")").toString();
			}
		}
	}

	static LicenseException createException(FlexlmException e) {
		return createException(e, null);
	}

	static LicenseException createException(FlexlmException e, Feature feature) {
		// A null feature gives an empty Optional, while the error code is always the major code.
		return new LicenseException(getMessage(e), Optional.ofNullable(feature), Optional.of(e.getMajor()));
	}

	static VendorInfo createVendorInfo() throws FlexlmException {
		return new dorlenexInfo();
	}

	private Flexlm() {
	}

	// vendor keys and public keys used by the FlexNet client
	private static class dorlenexInfo extends VendorInfo {

		private dorlenexInfo() throws FlexlmException {
		}

		public String getVendorName() {
			return VENDOR_NAME;
		}

		/**
		 * Returns a key only for strengths 2, 3 and 4 and null for anything else;
		 * LicenseProviderImpl checks out at strength 4.
		 */
		public PublicKey getPublicKey(int strength) {
	    	switch (strength) {
	    		case 2:
	    			return new FlexlmPublicKey(getVendorName(), "759182F20046998737A7A22F26488178");
	    		case 3:
	    			return new FlexlmPublicKey(getVendorName(), "75966D203EFA637AEA2D4652CF4019D7D52FC6F25692");
	    		case 4:
	    			return new FlexlmPublicKey(getVendorName(), "75EB8C2F5CA856F81F6BFB3CBA5429DFDADA5556186BB10468020F0B82367A");
	    		default:
	    			return null;
	    	}
		}

		public int[] getEncryptionSeeds() {
	    	return new int[] { 0, 0 };
		}

		public int[] getVendorKeys() {
	    	return new int[] { 0, 0, 0, 0 };
		}

		public int[] getCroKeys() {
	    	return new int[] { 0, 0 };
		}

		public int getDefaultStrength() {
			return 3;
		}
	}

}
