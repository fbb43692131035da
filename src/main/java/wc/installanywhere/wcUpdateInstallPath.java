/*
 * Makes the install directory unique per instance by appending $BROWSER_COMMUNICATION_PORT$ to
 * $USER_INSTALL_DIR$ during install. Uninstall does nothing.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

//
///  Change the install path to be unique based on the browser communication port number
///
public class wcUpdateInstallPath extends CustomCodeAction
{
	
	@SuppressWarnings("unused")
    private static final String CURRENT_CLASS_NAME = "wcUpdateInstallPath";

	public void install(InstallerProxy ip) throws InstallException 
	{
		String portNumber=ip.substitute("$BROWSER_COMMUNICATION_PORT$");
		String path=ip.substitute("$USER_INSTALL_DIR$");
		System.err.println("CurrentPath: "+path+", currentPort: "+portNumber);
		System.out.println("CurrentPath: "+path+", currentPort: "+portNumber);
		// Path "C:\wc" with port "8000" becomes "C:\wc8000", with no separator added. A second run
		// sees the suffix and leaves the path as it is. The test is textual, so "C:\wc18000" also
		// counts as already done.
		if(!path.endsWith(portNumber))
		{
			ip.setVariable("$USER_INSTALL_DIR$", path+portNumber);
			System.err.println("Changed Path: "+path+portNumber);
			System.out.println("Changed Path: "+path+portNumber);
		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException
	{
	}
     

	public String getInstallStatusMessage() 
	{
		return "Updating path to unique";
	}


	public String getUninstallStatusMessage() {
		return "";
	}
}
