/*
 * Tests LicenseProvider against the license server that StandInServer runs on a free local port
 * for each test. It covers reading the definition over the network, keeping each refusal per
 * feature, the heartbeat that marks the provider disconnected once it gives up, and when the user
 * list is asked for. The server's log of requests shows how often the provider really called it.
 */
package com.dorlenex.licensing.flexnet;

import static com.dorlenex.licensing.flexnet.StandInServer.CAD;
import static com.dorlenex.licensing.flexnet.StandInServer.refusal;
import static com.dorlenex.licensing.flexnet.StandInServer.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.licensing.flexnet.definition.FeatureDefinition;
import com.dorlenex.licensing.flexnet.definition.LicenseDefinition;

import java.io.IOException;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class LicenseProviderServerTest {

	@RegisterExtension
	final StandInServer server = new StandInServer();

	@Test
	void readsTheDefinitionFromTheFirstServerThatAnswers() {
		// Two servers joined by ';': nothing answers on port 1 of localhost, so the definition
		// must come from the second one.
		LicenseProvider provider = LicenseProvider.forSource("1@localhost;" + this.server.source()).build();
		LicenseDefinition definition = provider.getLicenseDefinition();

		assertTrue(definition.isServerBased());
		// Server based, yet with no server details, which the file test gets only from a SERVER
		// line.
		assertFalse(definition.getServer().isPresent());
		FeatureDefinition cad = definition.getFeature("CAD").get();
		assertEquals("1.0", cad.getVersion());
		assertEquals(Optional.of(5), cad.getCount());
		assertTrue(cad.getExpirationDate().isPermanent());
	}

	@Test
	void refusesAServerThatDoesNotAnswer() throws IOException {
		this.server.close();
		// A closed server fails at build with -15, whose message is "Could not connect to the
		// license server".
		assertEquals(Optional.of(-15),
				assertThrows(LicenseException.class, () -> LicenseProvider.forSource(this.server.source()).build())
						.getErrorCode());
	}

	@Test
	void keepsEveryRefusalOfTheServer() throws IOException {
		LicenseProvider provider = LicenseProvider.forSource(this.server.source()).build();
		LicenseException inUse = refusal(provider, CAD);
		assertEquals(Optional.of(-4), inUse.getErrorCode());
		assertEquals(Optional.of(-5), refusal(provider, new Feature("NONE", "1.0")).getErrorCode());
		assertSame(inUse, refusal(provider, CAD));
		// Splitting with limit -1 keeps trailing empty parts, so the part count less one is the
		// number of CAD checkouts sent: one, though CAD was refused twice.
		assertEquals(1, this.server.log().split("CHECKOUT dorlenex CAD", -1).length - 1);

		this.server.close();
		Feature viewer = new Feature("VIEWER", "1.0");
		// With the server closed, a feature not asked before fails with -15; after the restart the
		// same exception comes back, so this module keeps even that failure.
		LicenseException unreachable = refusal(provider, viewer);
		assertEquals(Optional.of(-15), unreachable.getErrorCode());
		this.server.restart();
		assertSame(unreachable, refusal(provider, viewer));
	}

	@Test
	void staysDisconnectedOnceTheHeartbeatGivesUp() throws Exception {
		LicenseProvider provider = LicenseProvider.forSource(this.server.source()).build();
		this.server.close();
		// The heartbeat checks once a second and gives up after its retry limit of failures in a
		// row; waitUntil polls for up to about ten seconds.
		waitUntil(provider::isDisconnected);

		LicenseException lost = refusal(provider, CAD);
		assertEquals("Connection to the license server " + this.server.source()
				+ " has been lost. Contact your administrator.", lost.getMessage());
		// Once disconnected, checkout fails with the provider's own message naming the source, and
		// with no error code.
		assertEquals(Optional.empty(), lost.getErrorCode());

		this.server.restart();
		// 2.5 seconds is more than two heartbeat periods, yet the provider stays disconnected: the
		// heartbeat thread ends after calling reconnectFailed.
		Thread.sleep(2500);
		assertTrue(provider.isDisconnected());
	}

	@Test
	void asksTheUserListOnlyWhenDuplicateCheckoutsAreIgnored() {
		// With the default setting the provider sends no USERS request before a checkout.
		refusal(LicenseProvider.forSource(this.server.source()).build(), CAD);
		assertFalse(this.server.log().contains("USERS"));

		LicenseProvider provider = LicenseProvider.forSource(this.server.source()).ignoreDuplicateCheckoutOnServer(true)
				.build();
		assertEquals(Optional.of(-4), refusal(provider, CAD).getErrorCode());
		// With ignoreDuplicateCheckoutOnServer set, the provider asks for the users of CAD just
		// before checking out one CAD 1.0; %n matches the line ends of the log.
		assertTrue(this.server.log().endsWith(String.format("USERS dorlenex CAD%nCHECKOUT dorlenex CAD 1.0 1%n")));
	}

}
