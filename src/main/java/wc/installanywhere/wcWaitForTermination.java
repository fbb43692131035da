package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.net.Socket;

public class wcWaitForTermination extends CustomCodeAction {

	/**
	 * Waits about two seconds before each check, so a service is never reported stopped before the
	 * first sleep. It gives up after 60 tries, about two minutes.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		boolean stopped=false;
		int attempts=60;
		int port=7999;
		
		String portStr=ip.substitute("$BROWSER_COMMUNICATION_PORT$");
		try {
			port=Integer.valueOf(portStr).intValue();
		} catch (Exception e) {
			// Do nothing use defaults
		}
		
		// Try up to 60 times, two seconds apart
		for(int i=0;(i<attempts)&&(stopped==false);i++)
		{
			System.out.println("Waiting for service on ("+port+") to stop ("+i+") ...");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				// Do nothing
			}
				try {
					Socket s = new Socket("",port);
					s.close();
				} catch (Exception e) {
					// Connection refused, the service is down
					stopped=true;
					System.out.println("Service appears to be stopped ("+i+") ...");
					break;
				}
		}
		
		// Set the variable
		String isServerUp=(stopped)?"false":"true";
		
		try {
			// An extra five-second pause happens after the stop is detected and before the result
			// is published.
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			// Do nothing
		}

		ip.setVariable("$IS_SERVER_UP$", isServerUp);
	}

	/**
	 * Checks before sleeping, so an already stopped service is detected at once. The loop gives up
	 * after 60 one-second waits.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {
		boolean stopped=false;
		int attempts=60;
		int port=7999;
		
		String portStr=up.substitute("$BROWSER_COMMUNICATION_PORT$");
		try {
			port=Integer.valueOf(portStr).intValue();
		} catch (Exception e) {
			// Do nothing use defaults
		}
		
		// Try up to 60 times, one second apart
		for(int i=0;(i<attempts)&&(stopped==false);i++)
		{
			System.out.println("Waiting for service on ("+port+") to stop ("+i+") ...");
			try {
					Socket s = new Socket("",port);
					s.close();
				} catch (Exception e) {
					// Connection refused, the service is down
					stopped=true;
					System.out.println("Service appears to be stopped ("+i+") ...");
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					// Do nothing
				}

		}
		
		// Set the variable
		String isServerUp=(stopped)?"false":"true";		
		up.setVariable("$IS_SERVER_UP$", isServerUp);
	}

	 public String getInstallStatusMessage() {
	        return "Waiting for service to stop";
	    }

	    public String getUninstallStatusMessage() {
	        return "Waiting for service to stop";
	    }

}
