/*
 * Tests getLicenseStatus after a refused checkout from a license file: each feature tried gets one
 * status holding its kept exception, and checkinAll removes every status.
 */
package com.dorlenex.licensing.flexnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseStatusTest {

	@TempDir
	Path folder;

	@Test
	void reportsEachFeatureTriedWithItsKeptPermanentFailure() throws IOException {
		Path file = Files.write(this.folder.resolve("test.lic"),
				Collections.singletonList("FEATURE CAD dorlenex 1.0 permanent 0"));
		LicenseProvider provider = LicenseProvider.forSource(file.toString()).build();
		Feature cad = new Feature("CAD", "1.0");
		// LicenseFile refuses the defined CAD with -8, a lasting failure, so the second checkout
		// returns the same exception.
		LicenseException unsigned = assertThrows(LicenseException.class, () -> provider.checkout(cad));
		assertSame(unsigned, assertThrows(LicenseException.class, () -> provider.checkout(cad)));

		Collection<LicenseStatus> statuses = provider.getLicenseStatus();
		assertEquals(1, statuses.size());
		LicenseStatus status = statuses.iterator().next();
		assertEquals(cad, status.getFeature());
		assertEquals(Optional.of(unsigned), status.getCheckoutError());
		// The line says permanent, but no license was granted, so the status expiry is neither
		// permanent nor dated.
		assertFalse(status.getExpirationDate().isPermanent());
		assertFalse(status.getExpirationDate().getDate().isPresent());

		provider.checkinAll();
		assertTrue(provider.getLicenseStatus().isEmpty());
	}

}
