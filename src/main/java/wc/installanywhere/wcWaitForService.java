/*
 * Waits for the service by retrying a TCP connection to $BROWSER_COMMUNICATION_PORT$. It sets
 * $IS_SERVER_UP$ to "true" only when a connection succeeds, and never sets it to "false".
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.net.Socket;

public class wcWaitForService extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		boolean started=false;
		int attempts=60;
		// Used when the substituted port does not parse as an integer.
		int port=7999;
		
		String portStr=ip.substitute("$BROWSER_COMMUNICATION_PORT$");
		try {
			port=Integer.valueOf(portStr).intValue();
		} catch (Exception e) {
			// Do nothing use defaults
		}
		
		// Try up to 60 times, one second apart
		for(int i=0;(i<attempts)&&(started==false);i++)
		{
			System.out.println("Waiting for service on ("+port+") to start ("+i+") ...");
			try {
				// A successful connect counts as started, and the socket is closed right away.
				Socket s = new Socket("",port);
				
				started=true;
				s.close();
			} catch (Exception e) {
				// Not reachable yet, wait and retry
				try {
					// Sleeps only after a failed attempt, so the wait is at most about 60 seconds
					// plus the connect times.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					// Do nothing
				}
			}
			
		}
		
		// Set the variable
		if(started)
			ip.setVariable("$IS_SERVER_UP$", "true");
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}
	
	 public String getInstallStatusMessage() {
	        return "Connecting To Service";
	    }

	    public String getUninstallStatusMessage() {
	        return "Connecting To Service";
	    }

}
