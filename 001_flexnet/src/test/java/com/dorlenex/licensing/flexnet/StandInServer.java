package com.dorlenex.licensing.flexnet;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.LicenseServer;

/**
 * The stand-in license server on a free port of this machine, serving CAD 1.0 for the tests of 001 and 002.
 */
class StandInServer implements AutoCloseable {

	static final Feature CAD = new Feature("CAD", "1.0");

	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private final String file;
	private LicenseServer server;

	StandInServer(Path folder) throws IOException {
		this.file = Files.write(folder.resolve("server.lic"),
				Collections.singletonList("FEATURE CAD dorlenex 1.0 permanent 5")).toString();
		this.server = new LicenseServer(0, this.file, new PrintStream(this.log, true));
	}

	String source() {
		return this.server.getPort() + "@localhost";
	}

	/** The requests the server has logged so far, a line each. */
	String log() {
		return this.log.toString();
	}

	void restart() throws IOException {
		this.server = new LicenseServer(this.server.getPort(), this.file, new PrintStream(this.log, true));
	}

	@Override
	public void close() throws IOException {
		this.server.close();
	}

	static LicenseException refusal(LicenseProvider provider, Feature feature) {
		return assertThrows(LicenseException.class, () -> provider.checkout(feature));
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

}
