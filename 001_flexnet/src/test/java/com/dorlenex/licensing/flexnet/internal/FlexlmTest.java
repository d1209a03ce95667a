/*
 * Tests how Flexlm.createException builds a LicenseException message: the FlexNet exception's own
 * message when it gives one, else a bundle text for the major code, else "Unspecified Error", the
 * last two followed by "(major,minor)".
 */
package com.dorlenex.licensing.flexnet.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlenex.licensing.flexnet.LicenseException;
import com.macrovision.flexlm.FlexlmException;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class FlexlmTest {

	@Test
	void takesTheFlexNetMessageElseTheBundleTextElseUnspecified() {
		// getMessage is overridden here because the FlexlmException class in use throws from it.
		LicenseException withMessage = Flexlm.createException(new FlexlmException(-4, 1) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getMessage() {
				return "all in use";
			}
		});
		assertEquals("all in use", withMessage.getMessage());

		assertEquals("Could not connect to the license server (-15,7)",
				Flexlm.createException(new FlexlmException(-15, 7)).getMessage());

		// With no bundle text for -999, the major code still becomes the error code.
		LicenseException unknown = Flexlm.createException(new FlexlmException(-999, 3));
		assertEquals("Unspecified Error (-999,3)", unknown.getMessage());
		assertEquals(Optional.of(-999), unknown.getErrorCode());
	}

}
