/*
 * Command-line example of the library: builds a provider from the first argument, prints the
 * definition's server and features, tries a checkout for each later argument, prints the status of
 * each feature tried and whether the connection is lost, then checks everything in. A refused
 * checkout is printed and the loop goes on to the next feature.
 */
import com.dorlenex.licensing.flexnet.ExpirationDate;
import com.dorlenex.licensing.flexnet.Feature;
import com.dorlenex.licensing.flexnet.License;
import com.dorlenex.licensing.flexnet.LicenseException;
import com.dorlenex.licensing.flexnet.LicenseProvider;
import com.dorlenex.licensing.flexnet.LicenseStatus;
import com.dorlenex.licensing.flexnet.definition.FeatureDefinition;
import com.dorlenex.licensing.flexnet.definition.LicenseDefinition;

/**
 * The library's example: prints the definition of a license source, checks out each feature given as name:version,
 * prints the license status and checks everything in.
 * <p>
 * Usage: java -cp 002_flexnet/target/classes:001_flexnet/target/classes:stubs/target/classes example/Example.java
 * &lt;license file or port@host&gt; &lt;name:version&gt;...
 */
public class Example {

	public static void main(String[] args) {
		// A missing file or unreachable server throws LicenseException here; main does not catch
		// it, so the program ends.
		LicenseProvider provider = LicenseProvider.forSource(args[0]).build();

		LicenseDefinition definition = provider.getLicenseDefinition();
		System.out.println("Server based: " + definition.isServerBased());
		definition.getServer().ifPresent(server -> System.out.println(
				"Server: " + server.getName() + ", host id " + server.getHostId().orElse("none")));
		for (FeatureDefinition feature : definition.getFeatures()) {
			System.out.println("Feature " + feature.getName() + " " + feature.getVersion() + ": "
					+ feature.getCount().map(count -> count + " licenses").orElse("uncounted") + ", host id "
					+ feature.getHostId().orElse("none") + ", expires " + describe(feature.getExpirationDate()));
		}

		for (int i = 1; i < args.length; i++) {
			// An argument such as CAD:1.0 splits into name and version; one without ':' has no
			// second part and ends the program with an exception.
			String[] nameAndVersion = args[i].split(":");
			Feature feature = new Feature(nameAndVersion[0], nameAndVersion[1]);
			try {
				License license = provider.checkout(feature);
				System.out.println("Checked out " + license + ", expires " + describe(license.getExpirationDate()));
			} catch (LicenseException e) {
				System.out.println("Checkout of " + feature + " refused: " + e.getMessage() + ", code "
						+ e.getErrorCode().map(String::valueOf).orElse("none"));
			}
		}

		// Refused features appear too; an error with no code, such as a lost connection, prints
		// "checkout error null".
		for (LicenseStatus status : provider.getLicenseStatus()) {
			System.out.println("Status of " + status.getFeature() + ": expires " + describe(status.getExpirationDate())
					+ status.getCheckoutError().map(e -> ", checkout error " + e.getErrorCode().orElse(null)).orElse(""));
		}
		System.out.println("Disconnected: " + provider.isDisconnected());
		// Checks in every license and clears the kept failures before the program ends.
		provider.checkinAll();
	}

	private static String describe(ExpirationDate date) {
		if (date.isPermanent()) {
			return "permanent";
		}
		// A dated expiry prints the day and days left; one neither permanent nor dated, as for a
		// refused feature, prints "unknown".
		return date.getDate().map(day -> day + " (" + date.getDaysBeforeExpiration().get() + " days left)")
				.orElse("unknown");
	}

}
