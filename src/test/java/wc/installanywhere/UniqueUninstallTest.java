/*
 * Tests wcUniqueUninstall against the text registry file named by ia.windows.registry. On install,
 * the uninstall entry keyed by the product name is expected to move to a key made of the name plus
 * the hash of the install dir, gaining icon, display name and publisher values. On uninstall, only
 * the key for the given dir and its sub-keys are expected to go.
 */
package wc.installanywhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UniqueUninstallTest {

    static final String UNINSTALL = "[4\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
    static final String DIR = "/opt/demo";
    /**
     * Uses String.hashCode of the dir, so /opt/demo/ with a slash gives a different key, as
     * uninstall relies on.
     */
    static final String KEY = "Demo" + DIR.hashCode();

    @TempDir
    Path tmp;

    Path registry;

    @BeforeEach
    void registry() {
        registry = tmp.resolve("registry.txt");
        // Set before each test because the registry service reads the property when it is created.
        System.setProperty("ia.windows.registry", registry.toString());
    }

    static Installer installer(String dir) {
        return new Installer().set("PRODUCT_NAME", "Demo").set("USER_INSTALL_DIR", dir)
                .set("SERVICE_NAME", "DemoService").set("WC_PRODUCT_DIR", "cf");
    }

    @Test
    void installMovesTheProductEntryToAKeyOfTheInstallDirectory() throws Exception {
        Installer.write(registry, UNINSTALL + "Demo]", "DisplayVersion=6.2.4", "InstallDate=20260101",
                "InstallLocation=C:\\demo", "ProductID=42", "UninstallString=uninstall.exe", UNINSTALL + "Other]", "DisplayVersion=1");
        installer(DIR).install(new wcUniqueUninstall());
        // Values come back sorted by name because the text registry rewrites them from a sorted
        // map. The Other key is kept as is.
        assertEquals(Arrays.asList(UNINSTALL + KEY + "]", "DisplayIcon=/opt/demo/wc/cf/images/icon3.ico",
                "DisplayName=DemoService - /opt/demo", "DisplayVersion=6.2.4", "InstallDate=20260101",
                "InstallLocation=C:\\demo", "ProductID=42", "Publisher=Example Software Inc",
                "UninstallString=uninstall.exe", UNINSTALL + "Other]", "DisplayVersion=1"), Files.readAllLines(registry));
    }

    @Test
    void installWithoutTheProductEntryWarnsAndMakesNoKey() throws Exception {
        Installer.write(registry, UNINSTALL + "Other]", "DisplayVersion=1");
        // With no Demo entry, only a warning is printed and the file keeps its original lines.
        String out = Installer.output(() -> installer(DIR + "/").install(new wcUniqueUninstall()));
        assertTrue(out.contains("WARNING: \"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Demo\" does not exist."));
        assertEquals(Arrays.asList(UNINSTALL + "Other]", "DisplayVersion=1"), Files.readAllLines(registry));
    }

    @Test
    void uninstallRemovesTheKeyOfTheInstallDirectoryAlone() throws Exception {
        // This key belongs to /opt/demo/, the dir given to uninstall. KEY, built from /opt/demo
        // without the slash, must survive.
        String key = "Demo" + (DIR + "/").hashCode();
        Installer.write(registry, UNINSTALL + key + "]", "DisplayVersion=6.2.4", UNINSTALL + key + "\\Sub]",
                UNINSTALL + KEY + "]", "DisplayVersion=6.2.3");
        installer(DIR + "/").uninstall(new wcUniqueUninstall());
        assertEquals(Arrays.asList(UNINSTALL + KEY + "]", "DisplayVersion=6.2.3"), Files.readAllLines(registry));
    }
}
