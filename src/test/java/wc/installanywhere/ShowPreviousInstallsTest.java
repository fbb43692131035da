/*
 * Tests the panel and console plug-ins that let the user choose a new install or an upgrade of an
 * earlier one. installsFound registers two installs of one product and runs wcGetPreviousInstalls,
 * so PREVIOUS_INSTALLS_INFO is set before the panel or console reads it. Panel tests find the list
 * and radio buttons by walking the Swing component tree with all, then call setupUI, okToContinue
 * and okToGoPrevious in the order the installer would. Console tests feed their answer through
 * System.in.
 */
package wc.installanywhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.IAProxy;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShowPreviousInstallsTest {

    @TempDir
    Path tmp;

    Path older;
    Path newer;

    @BeforeEach
    void paths() {
        older = tmp.resolve("a");
        newer = tmp.resolve("b");
    }

    /** Two installs, the newer registered first; the list sorts them by version. */
    Installer installsFound(String installDir) throws Exception {
        // 6.10.0 must sort after 6.2.4, so versions have to be compared as numbers, not as text.
        Installer.previousInstall(newer, "Alpha", 7999, 8080, "6.10.0");
        Installer.previousInstall(older, "Alpha", 7980, 8081, "6.2.4");
        Installer.registry(tmp.resolve("registry.txt"), newer, older);
        return new Installer().set("INSTALLER_TITLE", "Alpha").set("INSTALLER_UI", "GUI").set("PRODUCT_NAME", "Alpha")
                .set("USER_INSTALL_DIR", installDir).install(new wcGetPreviousInstalls());
    }

    /**
     * Walks the component tree depth first in getComponents order. A component that matches type
     * is collected and not searched further.
     */
    static <T extends Component> List<T> all(Container parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    @Test
    void panelListsTheInstallsAndTakesNewOrUpgrade() throws Exception {
        Installer installer = installsFound("/opt/new");
        wcShowPreviousInstalls panel = new wcShowPreviousInstalls();
        // setupUI returns true when there is something to show; with no previous installs it
        // returns false, as panelIsSkippedWithoutPreviousInstalls checks.
        assertTrue(panel.setupUI(new CustomCodePanelProxy(installer.variables)));
        JList list = all(panel, JList.class).get(0);
        // Each entry reads version,path, oldest first, even though older was registered second.
        assertEquals(Arrays.asList("6.2.4," + older, "6.10.0," + newer),
                Arrays.asList(list.getModel().getElementAt(0), list.getModel().getElementAt(1)));

        // With the default choice the panel means a new install: IS_UPGRADE false and the dir left
        // as set.
        assertTrue(panel.okToContinue());
        assertEquals(false, installer.get("IS_UPGRADE"));
        assertEquals("/opt/new", installer.get("USER_INSTALL_DIR"));

        // Picks the radio button whose text starts with Upgrade. The list's default selection,
        // older in row 0, becomes the target.
        all(panel, JRadioButton.class).stream().filter(b -> b.getText().startsWith("Upgrade")).findFirst().get().setSelected(true);
        assertTrue(panel.okToContinue());
        assertEquals(true, installer.get("IS_UPGRADE"));
        assertEquals(older.toString(), installer.get("USER_INSTALL_DIR"));
    }

    @Test
    void panelStartsOnTheInstallInPlaceAndRestoresWhatItFirstSaw() throws Exception {
        // The install dir is already newer, so the panel is expected to start on Upgrade with
        // newer selected.
        Installer installer = installsFound(newer.toString());
        wcShowPreviousInstalls panel = new wcShowPreviousInstalls();
        CustomCodePanelProxy proxy = new CustomCodePanelProxy(installer.variables);
        assertTrue(panel.setupUI(proxy));
        assertTrue(panel.okToContinue());
        assertEquals(true, installer.get("IS_UPGRADE"));
        assertEquals(newer.toString(), installer.get("USER_INSTALL_DIR"));

        // 7981 and 8082 are the ports wcGetPreviousInstalls picked, since 7980 and 8081 are held
        // by older. Going back must restore them, as strings, along with the dir.
        installer.set("USER_INSTALL_DIR", "/elsewhere").set("BROWSER_COMMUNICATION_PORT", "1");
        assertTrue(panel.okToGoPrevious());
        assertEquals(newer.toString(), installer.get("USER_INSTALL_DIR"));
        assertEquals("7981", installer.get("BROWSER_COMMUNICATION_PORT"));

        // A second setupUI, as on a return to the panel, must clear IS_UPGRADE and restore the dir
        // and both ports.
        installer.set("IS_UPGRADE", true).set("USER_INSTALL_DIR", "/elsewhere").set("BROWSER_COMMUNICATION_PORT", "1")
                .set("PROXY_COMMUNICATION_PORT", "2");
        assertTrue(panel.setupUI(proxy));
        assertEquals(false, installer.get("IS_UPGRADE"));
        assertEquals(newer.toString(), installer.get("USER_INSTALL_DIR"));
        assertEquals("7981", installer.get("BROWSER_COMMUNICATION_PORT"));
        assertEquals("8082", installer.get("PROXY_COMMUNICATION_PORT"));
    }

    @Test
    void panelSelectsTheInstallInPlaceWhateverItsCaseAndUpgradesOnlyASelectedEntry() throws Exception {
        // The upper-cased dir must still match newer's entry, and the stored dir comes back in the
        // registry's case.
        Installer installer = installsFound(newer.toString().toUpperCase());
        wcShowPreviousInstalls panel = new wcShowPreviousInstalls();
        assertTrue(panel.setupUI(new CustomCodePanelProxy(installer.variables)));
        assertTrue(panel.okToContinue());
        assertEquals(newer.toString(), installer.get("USER_INSTALL_DIR"));

        // With Upgrade chosen but no list entry selected, okToContinue must refuse.
        all(panel, JList.class).get(0).clearSelection();
        assertFalse(panel.okToContinue());
    }

    @Test
    void panelIsSkippedWithoutPreviousInstalls() {
        // An empty variable store has no previous installs, so the panel is not shown.
        assertFalse(new wcShowPreviousInstalls().setupUI(new CustomCodePanelProxy(new Installer().variables)));
    }

    @Test
    void consoleTakesOneForNewAndAnyOtherNumberForTheInstallListedUnderIt() throws Exception {
        // Answer 1 means a new install. Answer 2 picks the first listed install, which is older
        // after sorting.
        assertEquals(false, console(installsFound("/opt/new"), "1").get("IS_UPGRADE"));
        Installer installer = console(installsFound("/opt/new"), "2");
        assertEquals(true, installer.get("IS_UPGRADE"));
        assertEquals(older.toString(), installer.get("USER_INSTALL_DIR"));
    }

    /**
     * Feeds one answer line through System.in, restored in finally. setup must return true before
     * executeConsoleAction reads the answer.
     */
    static Installer console(Installer installer, String answer) throws Exception {
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream((answer + "\n").getBytes()));
        try {
            wcShowPreviousInstallsConsole action = new wcShowPreviousInstallsConsole();
            action.setConsoleProxy(new IAProxy(installer.variables));
            assertTrue(action.setup());
            action.executeConsoleAction();
        } finally {
            System.setIn(in);
        }
        return installer;
    }
}
