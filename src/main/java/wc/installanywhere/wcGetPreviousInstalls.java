/*
 * Installer custom action that, during install, finds earlier installs in the product registry,
 * reads each one's configuration files from disk, and publishes what it learns as installer
 * variables, then records the Linux distribution. findPreviousInstalls lists the registered
 * products and hands them to lookupInformation, which calls getConfiguration for each location.
 * getConfiguration in turn uses the find* readers, each of which scans one text file for one key.
 * The configuration comes back as a six-entry list in fixed positional order, and
 * lookupInformation picks ports and the product name out of it by index. The communication ports
 * chosen for the new install avoid every port found in earlier configurations.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.registry.Product;
import com.zerog.ia.api.pub.registry.ProductRegistryService;
import com.zerog.ia.api.pub.registry.SoftwareObjectSearchCriteria;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class wcGetPreviousInstalls extends CustomCodeAction {
	public String getInstallStatusMessage() {
		return "Searching for previous installations.";
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy installerProxy) throws InstallException {
		findPreviousInstalls(installerProxy);
		SetLinuxFlavor(installerProxy);

	}

	/**
	 * Reads /etc/redhat-release line by line, lower-casing each line, and sets $os.linux.flavor$
	 * from the first line naming fedora, centos or red hat, tested in that order. If no line
	 * matches, or the file cannot be opened, the variable is left unset and the outcome is only
	 * logged.
	 */
	private void SetLinuxFlavor(InstallerProxy installerProxy) {
		String filename = "/etc/redhat-release";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filename));

			// Holds the last line read, so the final log shows the matching line or, without a
			// match, the file's last line; it stays "N/A" for an empty file.
			String flavor = "N/A";
			System.out.println("Checking " + filename + " for Linux Flavor.");
			String line;
			while ((line = br.readLine()) != null) {
				flavor = line.toLowerCase();
				if (flavor.contains("fedora")) {
					System.out.println("Setting fedora flavor.");
					installerProxy.setVariable("$os.linux.flavor$", "fedora");
					break;
				} else if (flavor.contains("centos")) {
					System.out.println("Setting centos flavor.");
					installerProxy.setVariable("$os.linux.flavor$", "centos");
					break;
				} else if (flavor.contains("red hat")) {
					installerProxy.setVariable("$os.linux.flavor$", "redhat");
					System.out.println("Setting redhat flavor.");
					break;
				} else {
					System.out.println("Not setting linux flavor.");
				}
			}
			System.out.println("Found Linux Flavor: " + flavor);
		} catch (Exception e) {
			System.out
					.println("ERROR: Unable to lookup info in " + filename + " for Linux Flavor." + e);
		} finally {
			// Closing in finally releases the file even when reading throws; a failure while
			// closing is ignored.
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		System.out.println("Done looking up linux flavor.");
	}

	/**
	 * Products are looked up by the fixed vendor identifier; when none are returned, none of the
	 * previous-install, upgrade, port or link variables are set by this action.
	 */
	private void findPreviousInstalls(InstallerProxy installerProxy) {
		String productName = installerProxy.substitute("$PRODUCT_NAME$");

		SoftwareObjectSearchCriteria softwareObjectSearchCriteria = new SoftwareObjectSearchCriteria();
		softwareObjectSearchCriteria.setName(productName);
		ProductRegistryService productRegistryService = (ProductRegistryService) installerProxy
				.getService(ProductRegistryService.class);
		Product[] products = productRegistryService
				.getProductsByVendor("fb7dacdd-1ecc-11b2-ba9b-846510e8949a");

		if (products.length > 0) {
			for (int i = 0; i < products.length; i++) {
				System.out.println("Found: " + products[i].getName() + ","
						+ products[i].getVersion() + "," + products[i].getLocation());
			}
			lookupInformation(installerProxy, products);
			// $PREVIOUS_INSTALLS$ receives the whole product array, including products whose
			// configuration could not be read or whose product name differs from this installer's
			// title.
			installerProxy.setVariable("$PREVIOUS_INSTALLS$", products);
		} else {
			System.out.println("No previous installs found.");
		}
	}

	/**
	 * Derives upgrade settings from the found products. It may correct $USER_INSTALL_DIR$,
	 * collects each install's configuration, keeps those whose product name matches
	 * $INSTALLER_TITLE$ in $PREVIOUS_INSTALLS_INFO$, and picks browser and proxy ports that no
	 * install already uses.
	 */
	public void lookupInformation(InstallerProxy installerProxy, Product[] products) {
		String installLocation = installerProxy.substitute("$USER_INSTALL_DIR$");
		String separator = installerProxy.substitute("$/$");

		System.out.println("Current path is: (" + installLocation + ")");

		boolean fixUpgrade = false;
		// An install directory value containing no separator switches on matching against the
		// registered locations with their backslashes removed.
		if (!installLocation.contains(separator)) {
			System.out.println("Fixing upgrade issue!");
			fixUpgrade = true;
		} else {
			System.out.println("Install path ok.");
		}

		String currentProduct = installerProxy.substitute("$INSTALLER_TITLE$");
		String installerUI = installerProxy.substitute("$INSTALLER_UI$");
		ArrayList<ArrayList<String>> previousInstallsInfo = new ArrayList<ArrayList<String>>();
		HashSet<String> previousPorts = new HashSet<String>();
		HashSet<String> previousSapPorts = new HashSet<String>();

		// Silent runs are flagged as upgrades before any product is examined, whether or not a
		// matching install is found.
		if (installerUI.equalsIgnoreCase("silent")) {
			System.out.println("Silent install, set to upgrade !");
			installerProxy.setVariable("$IS_UPGRADE$", true);
		}

		for (int i = 0; i < products.length; i++) {

			String checkLocation = products[i].getLocation();

			if (fixUpgrade) {
				// The regex "\\\\" matches a single backslash, so a registered "C:\Apps\Tool"
				// becomes "C:AppsTool" and is compared case-insensitively with the install
				// directory. The first match restores the registered path into $USER_INSTALL_DIR$
				// and stops further matching.
				checkLocation = checkLocation.replaceAll("\\\\", "");
				System.out.println("FIX: Checking (" + installLocation + ") to (" + checkLocation
						+ ")");
				if (checkLocation.equalsIgnoreCase(installLocation)) {
					System.out.println("MATCH FOUND! Changing install path to: "
							+ products[i].getLocation());
					installerProxy
							.setVariable("$USER_INSTALL_DIR$", products[i].getLocation());
					installLocation = products[i].getLocation();
					fixUpgrade = false;
				} else {
					System.out.println("NO match!");
				}
			}

			// Configuration is read from the registered location, not the backslash-stripped one.
			// An empty list means the files could not be read, and such installs are skipped.
			ArrayList<String> configuration = getConfiguration(installerProxy, products[i]
					.getLocation());
			if (!configuration.isEmpty()) {
				// entries: port, version, service, location, product, proxy port
				previousPorts.add(configuration.get(0));
				previousSapPorts.add(configuration.get(5));

				String productString = configuration.get(4);
				// Only installs whose product name equals $INSTALLER_TITLE$, ignoring case, are
				// kept as previous installs of this product.
				if (currentProduct.equalsIgnoreCase(productString)) {
					previousInstallsInfo.add(configuration);
				} else {
					System.out.println("Different product from (" + currentProduct + "). "
							+ configuration);
				}
			}
		}

		installerProxy.setVariable("$PREVIOUS_INSTALLS_INFO$", previousInstallsInfo);

		// $DISPLAY_LINKS$ is only set to "false" here; when nothing matches, it keeps whatever
		// value it already had.
		if (!previousInstallsInfo.isEmpty()) {
			installerProxy.setVariable("$DISPLAY_LINKS$", "false");
		}

		// Port 7999 is taken when it is free. Otherwise the search starts at 7980 and rises past
		// used values, so {7999, 7980, 7981} yields 7982.
		int i = 7980;
		if (!previousPorts.contains("7999")) {
			i = 7999;
		} else {
			while ((previousPorts.contains("" + i))) {
				i++;
			}
		}
		installerProxy.setVariable("$BROWSER_COMMUNICATION_PORT$", i);
		// The proxy port search starts at 8080 and climbs the same way, so {8080} yields 8081.
		i = 8080;
		while ((previousSapPorts.contains("" + i))) {
			i++;
		}
		installerProxy.setVariable("$PROXY_COMMUNICATION_PORT$", i);
	}

	/**
	 * Builds the install's configuration in the positional order lookupInformation indexes, with
	 * one trailing separator removed from the location. If any of the files cannot be read, the
	 * exception is logged and an empty list is returned, so callers must check for emptiness
	 * before indexing.
	 */
	public static ArrayList<String> getConfiguration(IAProxy proxy, String location) {
		ArrayList<String> returnInfo = new ArrayList<String>();
		String separator = proxy.substitute("$/$");
		String tempLocation = location;
		if (tempLocation.endsWith(separator)) {
			tempLocation = tempLocation.substring(0, tempLocation.length() - separator.length());
		}

		String installed_product = proxy.substitute("$WC_PRODUCT_DIR$");

		String db_dir = tempLocation + separator + "wc" + separator + installed_product + separator
				+ "db" + separator;
		try {
			File file = new File(db_dir);
			// When the db directory for $WC_PRODUCT_DIR$ is absent, the other directory name is
			// tried: "cf" switches to "cyblock", and any other value switches to "cf". The
			// switched path is used without checking that it exists.
			if (!file.exists()) {
				if (installed_product.equals("cf")) {
					installed_product = "cyblock";
				} else {
					installed_product = "cf";
				}
				db_dir = tempLocation + separator + "wc" + separator + installed_product
						+ separator + "db" + separator;
			}
		} catch (Exception e) {
			System.out.println("ERROR: Cannot lookup db patch (" + db_dir + ")." + e);
		}
		// The config file name follows the directory actually chosen: cfs.cfg under "cf", cbs.cfg
		// otherwise.
		String configFile = (installed_product.equals("cf") ? db_dir + "cfs.cfg" : db_dir
				+ "cbs.cfg");
		String versionFile = db_dir + "version.txt";
		// The service file sits under the install's own wc/service folder, whichever product
		// directory was chosen.
		String serviceFile = tempLocation + separator + "wc" + separator + "service" + separator
				+ "service.conf";
		try {
			String port = findPort(configFile);
			String sap_port = findProxyPort(configFile);
			String version = findVersion(versionFile);
			String service = findServiceName(serviceFile);
			String productString = findProductName(configFile);
			// An empty service name, meaning service.conf had neither wrapper key, is rebuilt from
			// the product name and port.
			if (service.isEmpty()) {
				service = fixServiceName(productString, port);
				System.out.println("Fixed service name to: " + service);
			}

			returnInfo.add(port);
			returnInfo.add(version);
			returnInfo.add(service);
			returnInfo.add(tempLocation);
			returnInfo.add(productString);
			returnInfo.add(sap_port);
		} catch (Exception e) {
			System.out.println("ERROR: Cannot lookup configuration (" + tempLocation + ")." + e);
			e.printStackTrace(System.out);
		}
		return returnInfo;
	}

	/**
	 * Returns the first space-separated word of the product name, followed by the port in brackets
	 * unless the port is empty, "7999" or "80". For example, "Alpha Beta" with port "8000" gives
	 * "Alpha[8000]", and with port "80" it gives "Alpha".
	 */
	public static String fixServiceName(String product, String port) {
		String[] tmpArray = product.split(" ");

		return tmpArray[0]
				+ ((port.isEmpty() || port.equals("7999") || port.equals("80")) ? "" : "[" + port
						+ "]");
	}

	/**
	 * Returns everything after the first '=' on the first line starting with
	 * BROWSER_COMMUNICATION_PORT=, or "" when no such line exists. A file that cannot be opened
	 * throws to the caller.
	 */
	public static String findPort(String filename) throws Exception {
		String port = "";
		BufferedReader br = new BufferedReader(new FileReader(filename));
		System.out.println("Checking " + filename + " for communication port.");
		for (String line; (line = br.readLine()) != null;) {
			if (line.startsWith("BROWSER_COMMUNICATION_PORT=")) {
				port = line.substring(line.indexOf("=") + 1);
				break;
			}
		}
		br.close();
		System.out.println("Found " + port + " for communication port.");
		return port;
	}

	/**
	 * Same scan as findPort, but for the SAP_COMMUNICATION_PORT= key; returns "" when the key is
	 * absent.
	 */
	public static String findProxyPort(String filename) throws Exception {
		String port = "";
		BufferedReader br = new BufferedReader(new FileReader(filename));
		System.out.println("Checking " + filename + " for proxy port.");
		for (String line; (line = br.readLine()) != null;) {
			if (line.startsWith("SAP_COMMUNICATION_PORT=")) {
				port = line.substring(line.indexOf("=") + 1);
				break;
			}
		}
		br.close();
		System.out.println("Found " + port + " for proxy port.");
		return port;
	}

	/**
	 * Translates the value of the first PRODUCT_CODE= line through the code table. A code missing
	 * from the table is returned as written, and a file without the key gives "".
	 */
	public static String findProductName(String filename) throws Exception {
		String product = "";
		HashMap<String, String> productCodes = getProductCodes();
		BufferedReader br = new BufferedReader(new FileReader(filename));
		System.out.println("Checking " + filename + " for communication port.");
		for (String line; (line = br.readLine()) != null;) {
			if (line.startsWith("PRODUCT_CODE=")) {
				int indexOfEqual = line.indexOf("=");
				product = productCodes.get(line.substring(indexOfEqual + 1));

				if (product == null) {
					// new code we don't know about listed
					product = line.substring(indexOfEqual + 1);
					System.out.println("ERROR: Invalid product code. " + product);
				}
				break;
			}

		}
		br.close();
		System.out.println("Found " + product + " for Product Name.");
		return product;
	}

	/**
	 * Takes the value of whichever of wrapper.name= or wrapper.ntservice.name= appears first in
	 * the file; returns "" when neither does.
	 */
	public static String findServiceName(String filename) throws Exception {
		String serviceName = "";
		BufferedReader br = new BufferedReader(new FileReader(filename));
		System.out.println("Checking " + filename + " for service name.");
		for (String line; (line = br.readLine()) != null;) {
			if (line.startsWith("wrapper.name=")) {
				serviceName = line.substring(line.indexOf("=") + 1);
				break;
			}
			if (line.startsWith("wrapper.ntservice.name=")) {
				serviceName = line.substring(line.indexOf("=") + 1);
				break;
			}

		}
		br.close();
		System.out.println("Found " + serviceName + " for service name.");
		return serviceName;
	}

	public static String findVersion(String filename) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(filename));
		System.out.println("Checking " + filename + " for version.");
		// Only the first line is the version; an empty file gives "".
		String version = br.readLine();
		if (version == null) {
			version = "";
		}
		System.out.println("Found " + version + " for version.");

		br.close();
		return version;
	}

	/**
	 * Builds a fresh map on each call, keyed by the exact text after PRODUCT_CODE=, so lookups are
	 * case-sensitive and whitespace must match.
	 */
	private static HashMap<String, String> getProductCodes() {
		HashMap<String, String> returnHash = new HashMap<String, String>();

		returnHash.put("PLSVA Cebsrffvbany", "Cyfin");
		returnHash.put("PLSVA Ercbegre Cebsrffvbany", "Cyfin");
		returnHash.put("PLSVA Ercbegre", "Cyfin");
		returnHash.put("PLSVA FN", "Cyfin Proxy");
		returnHash.put("PLSVA NC", "Cyfin AP");
		returnHash.put("Ploybpx VFN", "CyBlock ISA");
		returnHash.put("Ploybpx", "CyBlock ISA");
		returnHash.put("Ploybpx FN", "CyBlock Software");
		returnHash.put("Ploybpx NC", "CyBlock AP");
		returnHash.put("Ploybpx Qverpgbel Ntrag", "CyBlock Directory Agent");
		returnHash.put("PLSVA Ercbegre sbe FznegSvygre", "Cyfin Reporter Basic");
		returnHash.put("PLSVA Ercbegre Onfvp", "Cyfin Reporter Basic");
		return returnHash;
	}

	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {

	}

}
