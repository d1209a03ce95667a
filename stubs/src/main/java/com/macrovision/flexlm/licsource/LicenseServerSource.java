/*
 * Stand-in for the FlexNet client library, which no registry serves: license servers given as "port@host" ("@host"
 * for port 27000), several joined by ';' and tried in turn until one answers. It asks the first that answers over
 * the stand-in license server's protocol: one request line, then "OK" and the answer's lines, or "ERR major minor".
 */
package com.macrovision.flexlm.licsource;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.Userdata;
import com.macrovision.flexlm.Userlist;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.lictext.FeatureLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LicenseServerSource extends LicenseSource {

	private static final int DEFAULT_PORT = 27000;
	private static final int TIMEOUT = 5000;

	private final String vendor;
	private InetSocketAddress server;

	public LicenseServerSource(String servers, VendorInfo vendorInfo) throws FlexlmException {
		this.vendor = vendorInfo.getVendorName();
		for (String each : servers.split(";")) {
			int at = each.indexOf('@');
			try {
				// A server given as "@host" is tried on port 27000 alone in this stub, unlike
				// FlexNet, which tries each default port from 27000 to 27009.
				int port = at == 0 ? DEFAULT_PORT : Integer.parseInt(each.substring(0, at).trim());
				this.server = new InetSocketAddress(each.substring(at + 1).trim(), port);
				getServerInfo();
				return;
			} catch (FlexlmException | RuntimeException e) {
				// this one does not answer: try the next
			}
		}
		throw new FlexlmException(-15, 0);
	}

	@Override
	public String getServerInfo() throws FlexlmException {
		return String.join("\n", request("INFO"));
	}

	@Override
	public Userlist getUserlist(String vendor, String feature) throws FlexlmException {
		List<String> answer = request("USERS", vendor, feature);
		List<Userdata> users = new ArrayList<>();
		for (String user : answer.subList(1, answer.size())) {
			String[] words = user.split(" ");
			users.add(new Userdata(words[0], words[1], words[2], words[3]));
		}
		return new Userlist(feature, Integer.parseInt(answer.get(0)), users.toArray(new Userdata[0]));
	}

	@Override
	public String[] getFeatureList() throws FlexlmException {
		return request("FEATURES", this.vendor).toArray(new String[0]);
	}

	@Override
	public Feature[] getFeatureDetails(String feature) throws FlexlmException {
		List<Feature> details = new ArrayList<>();
		for (String line : request("DETAILS", this.vendor, feature)) {
			details.add(new FeatureLine(line));
		}
		return details.toArray(new Feature[0]);
	}

	@Override
	protected Feature checkout(FeatureSpecifier specifier, int count) throws FlexlmException {
		String granted = request("CHECKOUT", this.vendor, specifier.getName(), specifier.getVersion(),
				Integer.toString(count)).get(0);
		return new FeatureLine(granted);
	}

	private List<String> request(String... words) throws FlexlmException {
		List<String> answer = new ArrayList<>();
		String status;
		try (Socket socket = new Socket()) {
			socket.connect(this.server, TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8),
					true);
			out.println(String.join(" ", words));
			BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			status = in.readLine();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				answer.add(line);
			}
		} catch (IOException e) {
			throw new FlexlmException(-15, 0);
		}
		if (status != null && status.startsWith("ERR ")) {
			String[] codes = status.split(" ");
			throw new FlexlmException(Integer.parseInt(codes[1]), Integer.parseInt(codes[2]));
		}
		if (!"OK".equals(status)) {
			throw new FlexlmException(-15, 0);
		}
		return answer;
	}

}
