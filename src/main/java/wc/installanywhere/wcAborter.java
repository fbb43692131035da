/*
 * Installer action that, when run during install, prints a notice and calls abortInstallation(1)
 * to stop the installation; its uninstall step does nothing.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

//------------------------------------------------------------------------------
public class wcAborter extends CustomCodeAction {

    private static final String CURRENT_CLASS_NAME =  "wcAborter";

    public void install(InstallerProxy ip) throws InstallException {
	System.out.println(CURRENT_CLASS_NAME + ": aborting the current upgrade/install...");
	ip.abortInstallation(1);
    }

    public void uninstall(UninstallerProxy up) throws InstallException {
    }

    public java.lang.String getInstallStatusMessage()
    {
	// Shown by the installer while this action runs; the uninstall message is empty.
	return "Aborting install...";
    }

    public java.lang.String getUninstallStatusMessage()
    {
	return "";
    }
}
