/*
 * Installer action that rewrites $ENV$ as its canonical path (absolute, with . and .. resolved
 * and, on Windows, short 8.3 names expanded) and logs both forms. If resolving throws, the
 * exception is printed and $ENV$ keeps its old value.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

//------------------------------------------------------------------------------
public class wcGetLongName extends CustomCodeAction {

    private static final String CURRENT_CLASS_NAME =  "wcGetLongName";

    public void install(InstallerProxy ip) throws InstallException {
	String shortName = ip.substitute("$ENV$");
	// The separator is appended only when missing; the canonical path drops it again except at a
	// root.
	if (!(shortName.endsWith(System.getProperties().getProperty("file.separator")))) {
	    shortName = shortName + System.getProperties().getProperty("file.separator");
	}
	try {
	    File currentDir = new File(shortName);
	    System.out.println(CURRENT_CLASS_NAME + ":Shortname(" + currentDir.getPath() + ")," +
				"Longname(" + currentDir.getCanonicalPath() +")");
	    ip.setVariable("$ENV$", currentDir.getCanonicalPath());
	} catch (Exception e){
	    System.out.println(e.toString());
	}
    }

    public void uninstall(UninstallerProxy up) throws InstallException {
    }

    public java.lang.String getInstallStatusMessage()
    {
	return "Convert Shortname to Longname...";
    }

    public java.lang.String getUninstallStatusMessage()
    {
	return "";
    }
}
