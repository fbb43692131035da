/*
 * Tests the plug-ins that find and read earlier installs on disk. Each test lays out installs with
 * Installer.previousInstall and lists them in the registry file with Installer.registry. It then
 * checks what the plug-ins set: the list of previous installs, chosen ports, upgrade flags,
 * version fields, flavor and abort status. Some tests run two plug-ins in order through one
 * Installer, because the later one reads what the earlier one stored.
 */
package wc.installanywhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreviousInstallsTest {

    @TempDir
    Path tmp;

    @Test
    void getPreviousInstallsListsTheInstallsOfThisProductAndPicksFreePorts() throws Exception {
        // a and b carry the installer title as their product code and c does not, so only a and b
        // should be listed.
        Path a = Installer.previousInstall(tmp.resolve("a"), "Alpha One", 7999, 8080, "6.2.4", "wrapper.name=AlphaService");
        // b's service.conf has no name line, so its expected service name is the fallback
        // Alpha[7980], built from the code and the port.
        Path b = Installer.previousInstall(tmp.resolve("b"), "Alpha One", 7980, 8081, "6.3.0", "# no name");
        Path c = Installer.previousInstall(tmp.resolve("c"), "Beta", 7981, 8082, "1.0.0", "wrapper.ntservice.name=Beta");
        Installer.registry(tmp.resolve("registry.txt"), a, b, c);
        Installer installer = new Installer().set("INSTALLER_TITLE", "Alpha One").set("INSTALLER_UI", "SILENT")
                .set("USER_INSTALL_DIR", tmp.toString()).set("WC_PRODUCT_DIR", "cf");
        String out = Installer.output(() -> installer.install(new wcGetPreviousInstalls()));

        // Each entry is browser port, version, service name, install dir, product code and proxy
        // port, all strings, in registry order.
        assertEquals(Arrays.asList(
                Arrays.asList("7999", "6.2.4", "AlphaService", a.toString(), "Alpha One", "8080"),
                Arrays.asList("7980", "6.3.0", "Alpha[7980]", b.toString(), "Alpha One", "8081")),
                installer.get("PREVIOUS_INSTALLS_INFO"));
        // The next test shows the defaults are 7980 and 8081. Here 7980 (b) and 7981 (c, another
        // product) are in use, so the browser port becomes 7982; proxy ports 8081 and 8082 are in
        // use, so the proxy port becomes 8083.
        assertEquals(7982, installer.get("BROWSER_COMMUNICATION_PORT"));
        assertEquals(8083, installer.get("PROXY_COMMUNICATION_PORT"));
        // DISPLAY_LINKS is stored as a string and IS_UPGRADE as a Boolean. Both stay unset when
        // nothing is found, as the next test shows.
        assertEquals("false", installer.get("DISPLAY_LINKS"));
        assertEquals(true, installer.get("IS_UPGRADE"));
        // This result depends on the machine, so it is asserted only where /etc/redhat-release is
        // absent.
        if (!new File("/etc/redhat-release").exists()) {
            assertTrue(out.contains("Unable to lookup info in /etc/redhat-release"));
            assertNull(installer.get("os.linux.flavor"));
        }
    }

    @Test
    void getPreviousInstallsKeepsDefaultsWithoutInstallsOfThisProduct() throws Exception {
        // Registers c of another product and a path that does not exist. Neither should be listed,
        // and the missing path must not stop the run.
        Installer.registry(tmp.resolve("registry.txt"), Installer.previousInstall(tmp.resolve("c"), "Beta", 7999, 8080, "1.0.0"),
                tmp.resolve("gone"));
        Installer installer = new Installer().set("INSTALLER_TITLE", "Alpha One").set("INSTALLER_UI", "GUI")
                .set("USER_INSTALL_DIR", tmp.toString()).install(new wcGetPreviousInstalls());
        assertEquals(Arrays.asList(), installer.get("PREVIOUS_INSTALLS_INFO"));
        assertNull(installer.get("DISPLAY_LINKS"));
        assertNull(installer.get("IS_UPGRADE"));
        // With nothing listed the ports stay at their defaults, because c's 7999 and 8080 do not
        // clash with them.
        assertEquals(7980, installer.get("BROWSER_COMMUNICATION_PORT"));
        assertEquals(8081, installer.get("PROXY_COMMUNICATION_PORT"));
    }

    @Test
    void getPreviousInstallReadsTheInstallInPlaceOrAborts() throws Exception {
        Path a = Installer.previousInstall(tmp.resolve("a"), "Alpha", 7990, 8080, "6.2.4", "wrapper.name=AlphaService");
        // The same values are expected from install with a trailing slash on the dir and from
        // uninstall without one.
        for (Installer installer : Arrays.asList(new Installer().set("USER_INSTALL_DIR", a + "/").install(new wcGetPreviousInstall()),
                new Installer().set("USER_INSTALL_DIR", a.toString()).uninstall(new wcGetPreviousInstall()))) {
            assertEquals("7990", installer.get("BROWSER_COMMUNICATION_PORT"));
            assertEquals("6.2.4", installer.get("PRODUCT_VERSION"));
            assertEquals("AlphaService", installer.get("SERVICE_NAME"));
            // The dots are dropped: 6.2.4 gives 624.
            assertEquals("624", installer.get("PRODUCT_VERSION_SHORT"));
            assertNull(installer.ip.getAbortStatus());
        }
        // The temp dir has no wc/cf/db of its own, so the plug-in is expected to abort with status
        // 1.
        assertEquals(1, new Installer().set("USER_INSTALL_DIR", tmp.toString()).install(new wcGetPreviousInstall()).ip.getAbortStatus());

        // Rewrites a's files in place with version 6.2 and an empty service.conf.
        Installer.previousInstall(a, "Alpha", 7990, 8080, "6.2");
        // A two-part version is padded with a zero: 6.2 gives 620.
        assertEquals("620", new Installer().set("USER_INSTALL_DIR", a.toString()).install(new wcGetPreviousInstall()).get("PRODUCT_VERSION_SHORT"));
        // With no lines, version.txt becomes empty, which must yield an empty PRODUCT_VERSION and
        // no abort.
        Installer.write(a.resolve("wc/cf/db/version.txt"));
        Installer empty = new Installer().set("USER_INSTALL_DIR", a.toString()).install(new wcGetPreviousInstall());
        assertEquals("", empty.get("PRODUCT_VERSION"));
        assertNull(empty.ip.getAbortStatus());
    }

    @Test
    void checkIsaInstallsUpgradesTheFirstPreviousInstallWhileItExists() throws Exception {
        Path a = Installer.previousInstall(tmp.resolve("a"), "Alpha", 7999, 8080, "6.2.4");
        Path b = Installer.previousInstall(tmp.resolve("b"), "Alpha", 7980, 8081, "6.2.4");
        Installer.registry(tmp.resolve("registry.txt"), a, b);
        // wcCheckIsaInstalls runs second and reads the PREVIOUS_INSTALLS_INFO that
        // wcGetPreviousInstalls stored.
        Installer installer = new Installer().set("INSTALLER_TITLE", "Alpha").set("INSTALLER_UI", "GUI")
                .set("USER_INSTALL_DIR", "/opt/new").install(new wcGetPreviousInstalls(), new wcCheckIsaInstalls());
        assertEquals(true, installer.get("IS_UPGRADE"));
        // The first listed install, a, becomes the install dir.
        assertEquals(a.toString(), installer.get("USER_INSTALL_DIR"));

        // After the reset, column 3 of entry 0, its install dir, is pointed at a missing path.
        // IS_UPGRADE must then stay false and the dir unchanged.
        installer.set("IS_UPGRADE", false).set("USER_INSTALL_DIR", "/opt/new");
        ((List<List<String>>) installer.get("PREVIOUS_INSTALLS_INFO")).get(0).set(3, tmp.resolve("gone").toString());
        installer.install(new wcCheckIsaInstalls());
        assertEquals(false, installer.get("IS_UPGRADE"));
        assertEquals("/opt/new", installer.get("USER_INSTALL_DIR"));
    }

    @Test
    void productCheckSetsTheFlavorFromTheProductCode() throws Exception {
        Path cfg = tmp.resolve("wc/cf/db/cfs.cfg");
        Installer installer = new Installer().set("USER_INSTALL_DIR", tmp.toString());
        // No cfs.cfg exists yet, so FLAVOR_EXISTS is expected as "false" and FLAVOR stays unset.
        installer.install(new wcProductCheck());
        assertEquals("false", installer.get("FLAVOR_EXISTS"));
        assertNull(installer.get("FLAVOR"));

        // A commented-out line and a blank line come before the real PRODUCT_CODE, which is the
        // one that must be read. Its flavor is checked only as being neither UNKNOWN nor ERROR.
        Installer.write(cfg, "# PRODUCT_CODE=Ploybpx", "", "PRODUCT_CODE=Ploybpx");
        installer.install(new wcProductCheck());
        assertEquals("true", installer.get("FLAVOR_EXISTS"));
        assertNotEquals("UNKNOWN", installer.get("FLAVOR"));
        assertNotEquals("ERROR", installer.get("FLAVOR"));

        // A code with no known flavor must give UNKNOWN.
        Installer.write(cfg, "PRODUCT_CODE=Not Known");
        assertEquals("UNKNOWN", installer.install(new wcProductCheck()).get("FLAVOR"));

        // An empty code ahead of a valid one must end in ERROR. The five-second limit makes a run
        // that does not return fail instead of hanging.
        Installer.write(cfg, "PRODUCT_CODE=", "PRODUCT_CODE=Ploybpx");
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> installer.install(new wcProductCheck()));
        assertEquals("ERROR", installer.get("FLAVOR"));

        // A directory in place of the file cannot be read as one, which must also give ERROR.
        Files.delete(cfg);
        Files.createDirectory(cfg);
        assertEquals("ERROR", installer.install(new wcProductCheck()).get("FLAVOR"));
    }

    @Test
    void displaySfUpgradeMsgIsFalseWithoutConfigurationOrListDirectory() throws Exception {
        Installer installer = new Installer().set("USER_INSTALL_DIR", tmp.toString());
        // The rule's result is asserted inside the captured step, so its printed reason can be
        // checked as well.
        assertTrue(Installer.output(() -> assertFalse(installer.evaluate(new wcDisplaySfUpgradeMsg())))
                .contains("Could not find config file"));

        Path storage = tmp.resolve("xml");
        // The storage holds only a list directory named Other List, and the version is 6.0.0. The
        // rule is expected to stay false and log that directory's canonical path as the list type.
        Installer.write(storage.resolve("web/config/Other List/list.war"), "war");
        Installer.write(tmp.resolve("wc/cf/db/cfs.cfg"), "XML_STORAGE_DIRECTORY=" + storage);
        Installer.write(tmp.resolve("wc/cf/db/version.txt"), "6.0.0");
        assertTrue(Installer.output(() -> assertFalse(installer.evaluate(new wcDisplaySfUpgradeMsg())))
                .contains("List type (" + storage.resolve("web/config/Other List").toFile().getCanonicalPath() + ")"));
    }
}
