/*
 * Installer action that copies the port numbers entered as $COMMS_1$ and $COMMS_2$ into
 * $BROWSER_COMMUNICATION_PORT$ and $PROXY_COMMUNICATION_PORT$ as integers. Each port is parsed in
 * its own try, so a bad first value is logged without stopping the second, and an unparsable value
 * leaves its target variable unchanged.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

//------------------------------------------------------------------------------
public class wcGetCommPort extends CustomCodeAction {

    private static final String CURRENT_CLASS_NAME =  "wcGetCommPort";

    public void install(InstallerProxy ip) throws InstallException {
	String openPort = ip.substitute("$COMMS_1$");
	try {
	    // Integer.valueOf accepts an optional sign but no spaces, so " 8080" is rejected and
	    // logged.
	    int port = Integer.valueOf(openPort).intValue();
	    ip.setVariable("$BROWSER_COMMUNICATION_PORT$", port);
	} catch (Exception e){
	    System.out.println("ERROR: Invalid port number (" + openPort + ")");
	}
	openPort = ip.substitute("$COMMS_2$");
	try {
	    int port = Integer.valueOf(openPort).intValue();
	    ip.setVariable("$PROXY_COMMUNICATION_PORT$", port);
	} catch (Exception e){
	    System.out.println("ERROR: Invalid proxy port number (" + openPort + ")");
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
