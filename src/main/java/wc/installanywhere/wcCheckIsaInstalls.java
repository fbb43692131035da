/*
 * Installer action that decides whether this run upgrades an earlier install. It reads
 * $PREVIOUS_INSTALLS_INFO$ as a list of rows, uses only the first row, and takes element 3 as the
 * earlier install directory. If that directory exists it sets $IS_UPGRADE$ to true and
 * $USER_INSTALL_DIR$ to it; otherwise both are left unchanged. Every error is caught, printed and
 * not rethrown.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.ArrayList;

/**
 * if necessary, installer should set values for $IS_UPGRADE$ and $USER_INSTALL_DIR$
 *
 */
public class wcCheckIsaInstalls extends CustomCodeAction
{

    public wcCheckIsaInstalls()
    {
    }
    
    public java.lang.String getInstallStatusMessage()
    {
        return "Searching for previous installations.";
    }

    public java.lang.String getUninstallStatusMessage()
    {
        return null;
    }

    public void install(InstallerProxy ip) throws InstallException
    {
        try {
    	    ArrayList installs = (ArrayList) ip.getVariable("$PREVIOUS_INSTALLS_INFO$");
	    if ((installs == null) || (installs.isEmpty())){
		// fresh install
	    } else {
		// Element order: SN:InstalledBy:InstallDate:InstallDir:InstallVersion

		// for right now we are only going to use the 1st entry
		ArrayList row = (ArrayList) installs.get(0);
		System.out.println("Found previous install (" + installs.size() + "): " + row);
		// Index 3 exists only when a row has four or more elements; a null or shorter row counts
		// as a fresh install.
		if ((row == null) || (row.size() <= 3)) {
		    // fresh install
		} else {
		    // upgrade -
		    String dir = (String) row.get(3);
		    System.out.println("Previous install path: " + dir);
		    try {
			File tester = new File(dir);
			if (tester.exists()){
			    ip.setVariable("$IS_UPGRADE$", true);
			    ip.setVariable("$USER_INSTALL_DIR$", dir);
			} else {
			    // fresh install
			}
		    } catch (Throwable tt) {
			System.out.println("ERROR: Unable to find out if previous install path (" + dir +
				") exists. Treat as new install.");
		    }
		}
	    }
        }
	catch(Throwable t) {
            System.out.println("ERROR: Uncaught exception. " + t);
	}
	return;
    }

    public void uninstall(UninstallerProxy uninstallerproxy)
        throws InstallException
    {
    }
}
