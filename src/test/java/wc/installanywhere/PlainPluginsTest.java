/*
 * Tests the plug-ins that read or write only a few installer variables: port rules and lookups,
 * path fixes, service waits and removals. Each test builds a fresh Installer, sets the variables
 * the plug-in reads, runs the plug-in through install, uninstall or evaluate, and checks the
 * variables or printed output it leaves. Ports come from binding a ServerSocket to port 0: a port
 * is taken while its socket stays open and free once the socket is closed.
 */
package wc.installanywhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlainPluginsTest {

    @TempDir
    Path tmp;

    /**
     * Port 0 lets the system choose an unused port. The socket is closed on return, so nothing in
     * the test holds the number.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void aborterAbortsWithStatusOne() throws Exception {
        Installer installer = new Installer().install(new wcAborter());
        // Readable from ip because Installer.install ran the action through that proxy.
        assertEquals(1, installer.ip.getAbortStatus());
    }

    @Test
    void portRulesAreTrueForATakenOrInvalidPortAndFalseForAFreeOne() throws Exception {
        // Keeping taken open holds its port for the whole block. Each rule is expected to be true
        // for an unusable port, whether taken or not a number, and false for a free one.
        try (ServerSocket taken = new ServerSocket(0)) {
            Installer installer = new Installer().set("BROWSER_COMMUNICATION_PORT", taken.getLocalPort())
                    .set("PROXY_COMMUNICATION_PORT", freePort());
            assertTrue(installer.evaluate(new wcCheckCommPort()));
            assertFalse(installer.evaluate(new wcCheckProxyPort()));
            installer.set("BROWSER_COMMUNICATION_PORT", freePort()).set("PROXY_COMMUNICATION_PORT", taken.getLocalPort());
            assertFalse(installer.evaluate(new wcCheckCommPort()));
            assertTrue(installer.evaluate(new wcCheckProxyPort()));
            // abc is not a port number, so both rules are expected to treat it as unusable.
            installer.set("BROWSER_COMMUNICATION_PORT", "abc").set("PROXY_COMMUNICATION_PORT", "abc");
            assertTrue(installer.evaluate(new wcCheckCommPort()));
            assertTrue(installer.evaluate(new wcCheckProxyPort()));
        }
    }

    @Test
    void checkRootDirIsTrueOnlyForARoot() {
        // File.listRoots()[0] is a file-system root such as /, while the temp directory sits below
        // one.
        assertTrue(new Installer().set("USER_INSTALL_DIR", File.listRoots()[0].getPath()).evaluate(new wcCheckRootDir()));
        assertFalse(new Installer().set("USER_INSTALL_DIR", tmp.toString()).evaluate(new wcCheckRootDir()));
    }

    @Test
    void getCommPortSetsBothPortsAndSkipsOnlyAnInvalidOne() throws Exception {
        // COMMS_1 feeds the browser port and COMMS_2 the proxy port. The ports are compared
        // against int values, so they must be stored as Integer, not as strings.
        Installer installer = new Installer().set("COMMS_1", "8001").set("COMMS_2", "8081").install(new wcGetCommPort());
        assertEquals(8001, installer.get("BROWSER_COMMUNICATION_PORT"));
        assertEquals(8081, installer.get("PROXY_COMMUNICATION_PORT"));

        // An invalid COMMS_1 is reported on standard output and leaves the browser port unset,
        // while COMMS_2 is still read.
        Installer invalid = new Installer().set("COMMS_1", "x").set("COMMS_2", "8082");
        String out = Installer.output(() -> invalid.install(new wcGetCommPort()));
        assertTrue(out.contains("Invalid port number (x)"));
        assertNull(invalid.get("BROWSER_COMMUNICATION_PORT"));
        assertEquals(8082, invalid.get("PROXY_COMMUNICATION_PORT"));
    }

    @Test
    void getLongNameMakesEnvCanonical() throws Exception {
        Files.createDirectories(tmp.resolve("a/b"));
        // The .. segment must be resolved, so a/b/.. comes back as the canonical path of a.
        Installer installer = new Installer().set("ENV", tmp + "/a/b/..").install(new wcGetLongName());
        assertEquals(tmp.resolve("a").toFile().getCanonicalPath(), installer.get("ENV"));
    }

    @Test
    void updateInstallPathAppendsThePortOnce() throws Exception {
        Installer installer = new Installer().set("USER_INSTALL_DIR", "/opt/App").set("BROWSER_COMMUNICATION_PORT", 8080);
        // Run twice: /opt/App with port 8080 must end as /opt/App8080, not /opt/App80808080.
        installer.install(new wcUpdateInstallPath(), new wcUpdateInstallPath());
        assertEquals("/opt/App8080", installer.get("USER_INSTALL_DIR"));
    }

    @Test
    void waitForServiceSeesAListeningPort() throws Exception {
        try (ServerSocket service = new ServerSocket(0)) {
            Installer installer = new Installer().set("BROWSER_COMMUNICATION_PORT", service.getLocalPort());
            // The open socket is listening, and IS_SERVER_UP is checked as the string "true", not
            // a Boolean.
            assertEquals("true", installer.install(new wcWaitForService()).get("IS_SERVER_UP"));
        }
    }

    @Test
    void waitForTerminationSeesAClosedPortOnInstallAndUninstall() throws Exception {
        // Nothing listens on a freed port, so both the install and the uninstall path must report
        // the string "false" and return.
        int port = freePort();
        assertEquals("false", new Installer().set("BROWSER_COMMUNICATION_PORT", port)
                .install(new wcWaitForTermination()).get("IS_SERVER_UP"));
        assertEquals("false", new Installer().set("BROWSER_COMMUNICATION_PORT", port)
                .uninstall(new wcWaitForTermination()).get("IS_SERVER_UP"));
    }

    @Test
    void removeProductDirDeletesWcUtilsAlone() throws Exception {
        Installer.write(tmp.resolve("wc/utils/lib/a.jar"), "a");
        Installer.write(tmp.resolve("wc/cf/db/cfs.cfg"), "b");
        // USER_INSTALL_DIR ends in a slash here. The test expects wc/utils under it removed and
        // the sibling wc/cf left in place.
        new Installer().set("USER_INSTALL_DIR", tmp + "/").uninstall(new wcRemoveProductDir());
        assertFalse(Files.exists(tmp.resolve("wc/utils")));
        assertTrue(Files.exists(tmp.resolve("wc/cf/db/cfs.cfg")));
    }

    @Test
    void removeKeyLogsItsLine() throws Exception {
        // With no variables set, the logged line shows N/A where a value would go.
        assertTrue(Installer.output(() -> new Installer().install(new wcRemoveKey())).contains("Removed OLD install (N/A)"));
    }
}
