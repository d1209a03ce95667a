/*
 * A stand-in license server, for trying the library without a real one. It listens on this machine only and
 * serves the FEATURE and INCREMENT lines of one license file, read anew for each request through the stand-in
 * client's LicenseFile, over the protocol of LicenseServerSource. It grants no license: a checkout is refused with
 * -5 when it serves no such feature, else with -4. Each request but the heartbeat's is written to its log.
 *
 * Start: java -cp stubs/target/classes standin.LicenseServer <port> <license file>
 */
package standin;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.licsource.LicenseFile;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LicenseServer implements Closeable {

	private final ServerSocket socket;
	private final String licenseFile;
	private final PrintStream log;
	private final Thread thread;

	/** Listens on the port (0 for any free one) and serves the license file until closed. */
	public LicenseServer(int port, String licenseFile, PrintStream log) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.licenseFile = licenseFile;
		this.log = log;
		this.thread = new Thread(this::serve, "license server " + getPort());
		this.thread.start();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: java standin.LicenseServer <port> <license file>");
			System.exit(2);
		}
		LicenseServer server = new LicenseServer(Integer.parseInt(args[0]), args[1], System.out);
		System.out.println("Stand-in license server on port " + server.getPort() + ", serving " + args[1]);
	}

	public int getPort() {
		return this.socket.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		this.socket.close();
		try {
			// the port is only let go, and no client answered any more, once the serving thread has left accept()
			this.thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void serve() {
		while (!this.socket.isClosed()) {
			try (Socket client = this.socket.accept()) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8));
				String request = in.readLine();
				try {
					List<String> answer = answer(request.split(" "));
					out.println("OK");
					answer.forEach(out::println);
				} catch (FlexlmException e) {
					out.println("ERR " + e.getMajor() + " " + e.getMinor());
				}
				out.flush();
			} catch (IOException | RuntimeException e) {
				// closed, or a client that went away or sent no request
			}
		}
	}

	private List<String> answer(String[] request) throws FlexlmException {
		if (request[0].equals("INFO")) {
			return Collections.singletonList("Stand-in license server on port " + getPort() + ", serving "
					+ this.licenseFile);
		}
		this.log.println(String.join(" ", request));
		LicenseFile file = new LicenseFile(this.licenseFile, new VendorInfo() {
			@Override
			public String getVendorName() {
				return request[1];
			}
		});
		if (request[0].equals("FEATURES")) {
			return Arrays.asList(file.getFeatureList());
		}
		List<String> lines = new ArrayList<>();
		for (Feature feature : file.getFeatureDetails(request[2])) {
			if (feature.isAFeature()) {
				lines.add(feature.toString());
			}
		}
		if (request[0].equals("DETAILS")) {
			return lines;
		}
		if (lines.isEmpty()) {
			throw new FlexlmException(-5, 0);
		}
		if (request[0].equals("USERS")) {
			// in use: none, since this server grants nothing
			return Collections.singletonList("0");
		}
		if (request[0].equals("CHECKOUT")) {
			throw new FlexlmException(-4, 0);
		}
		throw new IllegalArgumentException(request[0]);
	}

}
