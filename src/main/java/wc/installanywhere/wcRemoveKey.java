/*
 * Installer action whose install step only prints a fixed log line and whose uninstall step does
 * nothing; both phases report the same status message.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class wcRemoveKey extends CustomCodeAction {

	public void install(InstallerProxy installerProxy) throws InstallException {
		
			System.out.println("Removed OLD install (N/A)");
	}

	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
		
	}

	public String getInstallStatusMessage() {
		return "Removing Keys";
	}

	public String getUninstallStatusMessage() {
		return "Removing Keys";
	}

}
