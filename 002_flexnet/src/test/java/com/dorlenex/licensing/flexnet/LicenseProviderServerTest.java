/*
 * Tests the 002 LicenseProvider against the server of StandInServer, where only lasting failures
 * are kept: a -4 refusal is asked of the server again each time, while -5 is kept. A lost
 * connection counts as temporary, and the provider is expected to connect again once the server
 * answers.
 */
package com.dorlenex.licensing.flexnet;

import static com.dorlenex.licensing.flexnet.StandInServer.CAD;
import static com.dorlenex.licensing.flexnet.StandInServer.refusal;
import static com.dorlenex.licensing.flexnet.StandInServer.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class LicenseProviderServerTest {

	@RegisterExtension
	final StandInServer server = new StandInServer();

	@Test
	void asksTheServerAgainOnlyAfterATemporaryFailure() throws IOException {
		LicenseProvider provider = LicenseProvider.forSource(this.server.source()).build();
		LicenseException inUse = refusal(provider, CAD);
		assertEquals(Optional.of(-4), inUse.getErrorCode());
		// A new exception each time, and the log shows both CAD checkouts reached the server.
		assertNotSame(inUse, refusal(provider, CAD));
		assertEquals(2, this.server.log().split("CHECKOUT dorlenex CAD", -1).length - 1);
		Feature unknown = new Feature("NONE", "1.0");
		// The unknown feature's -5 is kept and returned as the same object.
		assertSame(refusal(provider, unknown), refusal(provider, unknown));

		this.server.close();
		assertEquals(Optional.of(-15), refusal(provider, CAD).getErrorCode());
		this.server.restart();
		// After the restart CAD is asked again and refused with -4, not with the earlier -15.
		assertEquals(Optional.of(-4), refusal(provider, CAD).getErrorCode());
		// One status for each feature tried: CAD and NONE.
		assertEquals(2, provider.getLicenseStatus().size());
	}

	@Test
	void isDisconnectedFromTheFifthFailedRetryUntilTheServerIsBack() throws Exception {
		LicenseProvider provider = LicenseProvider.forSource(this.server.source()).build();
		this.server.close();
		// After 2.5 seconds fewer than five checks have failed, so the provider still counts as
		// connected.
		Thread.sleep(2500);
		assertFalse(provider.isDisconnected());
		waitUntil(provider::isDisconnected);
		assertTrue(refusal(provider, CAD).getMessage().endsWith("has been lost. Contact your administrator."));

		this.server.restart();
		// The test expects the provider to connect again once the server answers, and the next
		// checkout to reach the server and get -4.
		waitUntil(() -> !provider.isDisconnected());
		assertEquals(Optional.of(-4), refusal(provider, CAD).getErrorCode());
	}

}
