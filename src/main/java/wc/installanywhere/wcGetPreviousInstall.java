/*
 * Installer action that loads an existing install's settings from $USER_INSTALL_DIR$ through
 * wcGetPreviousInstalls.getConfiguration, reading the returned list as port, version and service
 * name. When found it sets $BROWSER_COMMUNICATION_PORT$, $PRODUCT_VERSION$, $SERVICE_NAME$ and a
 * three-digit $PRODUCT_VERSION_SHORT$. On install, finding nothing aborts the installation; on
 * uninstall the same lookup runs and its result is ignored.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;

public class wcGetPreviousInstall extends CustomCodeAction
{

    public wcGetPreviousInstall()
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

    public void install(InstallerProxy ip) throws InstallException {
	if (getInfo(ip) == false) {
	    System.out.println("wcGetPreviousInstall::install::ERROR: " + 
	    	"Aborting install/upgrade because cannot locate product.");
	    ip.abortInstallation(1);
	}
    }

    public void uninstall(UninstallerProxy up) throws InstallException {
	getInfo(up);
    }

    /**
     * Shared by install and uninstall through the common IAProxy type; returns true only when a
     * configuration was found and its variables set.
     */
    public boolean getInfo(IAProxy p) throws InstallException {

    	boolean retVal = false;
	String shortName = p.substitute("$USER_INSTALL_DIR$");
        ArrayList<String> config = wcGetPreviousInstalls.getConfiguration(p, shortName);
	// A non-empty list needs at least three entries, since indexes 0 to 2 are read without checks.
	if (!(config.isEmpty())) {
	    String version = config.get(1);		
            p.setVariable("$BROWSER_COMMUNICATION_PORT$", config.get(0)); 
            p.setVariable("$PRODUCT_VERSION$", version);
            p.setVariable("$SERVICE_NAME$", config.get(2));
            // Dots removed and the first three digits kept, e.g. "6.2.4" gives "624"; shorter
            // versions are padded with zeros, e.g. "6.2" gives "620".
            String versionShort = (version.replaceAll("\\.", "") + "000").substring(0,3);
            p.setVariable("$PRODUCT_VERSION_SHORT$", versionShort);
            System.out.println("Port: " + config.get(0) +
		", Version: " + version +
                ", Service: " + config.get(2) +
                ", Version Short: " + versionShort);
            retVal = true;
	} else {
	    System.out.println("wcGetPreviousInstall::getInfo::ERROR: " + 
	    	"Could not find previous install here " + shortName);
	}

	return retVal;
    }

}
