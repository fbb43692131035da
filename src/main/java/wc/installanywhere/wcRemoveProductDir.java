/*
 * Installer action that does its work only at uninstall, deleting the wc/utils tree under the
 * install directory depth-first; the install step is empty.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class wcRemoveProductDir extends CustomCodeAction {
	public String getInstallStatusMessage() {
		return "Searching for previous installations.";
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy installerProxy) throws InstallException {
				
	}

	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
		String installLocation = uninstallerProxy.substitute("$USER_INSTALL_DIR$");
		String separator = uninstallerProxy.substitute("$/$");
		// One trailing separator is dropped so that joining with a separator does not double it.
		if(installLocation.endsWith(separator)) {
			installLocation = installLocation.substring(0,installLocation.length() - separator.length());
		}
		
		String wc_location = installLocation+separator+"wc"+separator+"utils";
		System.out.println("Removing recursively..."+wc_location);
		deleteRecursive(wc_location);
		
	}
	
	public void deleteRecursive(String location) {
		File file = new File(location);
		deleteRecursive(file, 0);
	}
	
	/**
	 * Children are deleted before the entry itself because a directory must be empty to be
	 * removed. listFiles returns null for a plain file or a missing path, which ends the
	 * recursion.
	 */
	public void deleteRecursive(File file, int level) {
        File[] children = file.listFiles();
        
        if(children != null) {
        	for (int i=0; i<children.length; i++) {
        		deleteRecursive(children[i], (level+1));
        	}
        }
        
        file.delete();
	}

}
