/*
 * Tests LicenseProvider against license files that each test writes into a temporary folder:
 * building from a path, reading the parsed definition, and checking out features that LicenseFile
 * never grants. Every provider comes from the provider helper, which writes the given lines as
 * test.lic and builds from that path. The tests expect each checkout failure to be kept per
 * feature and handed back as the same exception object until checkinAll clears it.
 */
package com.dorlenex.licensing.flexnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.licensing.flexnet.definition.FeatureDefinition;
import com.dorlenex.licensing.flexnet.definition.LicenseDefinition;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseProviderFileTest {

	@TempDir
	Path folder;

	/**
	 * Each call overwrites the same test.lic, so reportsNoServerForAFileWithNoneOrTwo reads the
	 * first definition before it writes the second file.
	 */
	private LicenseProvider provider(String... lines) throws IOException {
		Path file = Files.write(this.folder.resolve("test.lic"), Arrays.asList(lines));
		return LicenseProvider.forSource(file.toString()).build();
	}

	@Test
	void refusesANullOrMissingSource() {
		// forSource rejects null at once, before build; a missing file fails only at build, with
		// code -1 and a message made of the text followed by "(major,minor)".
		assertThrows(NullPointerException.class, () -> LicenseProvider.forSource(null));
		LicenseException e = assertThrows(LicenseException.class,
				() -> LicenseProvider.forSource(this.folder.resolve("missing.lic").toString()).build());
		assertEquals(Optional.of(-1), e.getErrorCode());
		assertEquals("License file not found (-1,0)", e.getMessage());
	}

	@Test
	void readsTheDefinitionOfAFileWithOneServer() throws IOException {
		// The expiry is written ten days ahead in the d-MMM-yyyy form, so the test can expect
		// exactly 10 days before expiration on whatever day it runs; Locale.ENGLISH keeps the
		// month abbreviation independent of the default locale.
		String inTenDays = LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH));
		// One SERVER line with a host id makes the file server based; the FEATURE line carries a
		// count of 5 and a host id, and the INCREMENT line is uncounted and dated.
		LicenseProvider provider = provider("SERVER licserver.example 0123456789ab 27000", "VENDOR dorlenex",
				"FEATURE CAD dorlenex 1.0 permanent 5 HOSTID=0123456789ab",
				"INCREMENT VIEWER dorlenex 2.0 " + inTenDays + " uncounted");
		LicenseDefinition definition = provider.getLicenseDefinition();

		assertTrue(definition.isServerBased());
		assertEquals("licserver.example", definition.getServer().get().getName());
		assertEquals(Optional.of("0123456789ab"), definition.getServer().get().getHostId());
		// Only the FEATURE and INCREMENT lines count as features; the SERVER and VENDOR lines add
		// none.
		assertEquals(2, definition.getFeatures().size());

		FeatureDefinition cad = definition.getFeature("CAD").get();
		assertEquals("1.0", cad.getVersion());
		assertEquals(Optional.of(5), cad.getCount());
		assertEquals(Optional.of("0123456789ab"), cad.getHostId());
		// A permanent expiry carries no date at all, so getDate is empty rather than some far day.
		assertTrue(cad.getExpirationDate().isPermanent());
		assertFalse(cad.getExpirationDate().getDate().isPresent());

		FeatureDefinition viewer = definition.getFeature("VIEWER").get();
		assertTrue(viewer.isUncounted());
		// The uncounted feature reports an empty count and host id, not 0 or an empty string.
		assertEquals(Optional.empty(), viewer.getCount());
		assertEquals(Optional.empty(), viewer.getHostId());
		assertFalse(viewer.getExpirationDate().isPermanent());
		assertTrue(viewer.getExpirationDate().getDate().isPresent());
		assertEquals(Optional.of(10), viewer.getExpirationDate().getDaysBeforeExpiration());

		// The definition is read once and the same object is returned on each call.
		assertSame(definition, provider.getLicenseDefinition());
	}

	@Test
	void reportsNoServerForAFileWithNoneOrTwo() throws IOException {
		LicenseDefinition none = provider("FEATURE CAD dorlenex 1.0 permanent 0").getLicenseDefinition();
		assertFalse(none.isServerBased());
		assertFalse(none.getServer().isPresent());

		// LicenseFile joins the two consecutive SERVER lines into one certificate; the test
		// expects such a file to be reported as not server based, while its features are still
		// read.
		LicenseDefinition two = provider("SERVER one 0123456789ab", "SERVER two 0123456789ac",
				"FEATURE CAD dorlenex 1.0 permanent 0").getLicenseDefinition();
		assertFalse(two.isServerBased());
		assertTrue(two.getFeature("CAD").isPresent());
	}

	@Test
	void keepsEveryCheckoutFailureUntilCheckinAll() throws IOException {
		// The CAD line matches the vendor, yet LicenseFile refuses every defined feature with -8
		// because it holds no key to verify the line, and an undefined one with -5.
		LicenseProvider provider = provider("FEATURE CAD dorlenex 1.0 permanent uncounted");
		Feature unknown = new Feature("NONE", "1.0");
		Feature cad = new Feature("CAD", "1.0");

		LicenseException notFound = assertThrows(LicenseException.class, () -> provider.checkout(unknown));
		assertEquals(Optional.of(-5), notFound.getErrorCode());
		assertEquals(Optional.of(unknown), notFound.getFeature());
		assertEquals("Feature not found in the license source (-5,0)", notFound.getMessage());
		LicenseException unsigned = assertThrows(LicenseException.class, () -> provider.checkout(cad));
		assertEquals(Optional.of(-8), unsigned.getErrorCode());

		// A repeated checkout throws the very exception of the first failure; the next line does
		// the same with a new but equal Feature, so failures are kept by name and version, not by
		// object identity.
		assertSame(notFound, assertThrows(LicenseException.class, () -> provider.checkout(unknown)));
		assertSame(unsigned, assertThrows(LicenseException.class, () -> provider.checkout(new Feature("CAD", "1.0"))));

		// checkinAll drops the kept failures, so the next checkout asks the source again and
		// throws a new exception with the same code.
		provider.checkinAll();
		LicenseException again = assertThrows(LicenseException.class, () -> provider.checkout(cad));
		assertNotSame(unsigned, again);
		assertEquals(Optional.of(-8), again.getErrorCode());
	}

}
