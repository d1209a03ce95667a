/*
 * JUnit extension that runs a LicenseServer for each test, serving one permanent CAD 1.0 line with
 * a count of 5 from a temporary file, and collects its requests in one log buffer. beforeEach
 * writes the file and starts the server, afterEach closes it and deletes the file; restart reuses
 * the port, the file and the log. The static helpers expect a refused checkout and poll a
 * condition.
 */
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

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import standin.LicenseServer;

/**
 * The stand-in license server on a free port of this machine, serving CAD 1.0 during each test of 001 and 002.
 */
class StandInServer implements BeforeEachCallback, AfterEachCallback {

	static final Feature CAD = new Feature("CAD", "1.0");

	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private Path file;
	private LicenseServer server;

	@Override
	public void beforeEach(ExtensionContext context) throws IOException {
		this.file = Files.write(Files.createTempFile("server", ".lic"),
				Collections.singletonList("FEATURE CAD dorlenex 1.0 permanent 5"));
		// Port 0 lets the server take a free port, which source() reads back; the auto-flushing
		// PrintStream puts each logged line in the buffer at once.
		this.server = new LicenseServer(0, this.file.toString(), new PrintStream(this.log, true));
	}

	@Override
	public void afterEach(ExtensionContext context) throws IOException {
		close();
		Files.delete(this.file);
	}

	String source() {
		return this.server.getPort() + "@localhost";
	}

	/** The requests the server has logged so far, a line each. */
	String log() {
		return this.log.toString();
	}

	void restart() throws IOException {
		// The same port lets a provider built before the restart reach the new server.
		this.server = new LicenseServer(this.server.getPort(), this.file.toString(), new PrintStream(this.log, true));
	}

	void close() throws IOException {
		this.server.close();
	}

	static LicenseException refusal(LicenseProvider provider, Feature feature) {
		return assertThrows(LicenseException.class, () -> provider.checkout(feature));
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms up to 100 times, about ten seconds, then asserts once more so that a
		// condition still false fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

}
