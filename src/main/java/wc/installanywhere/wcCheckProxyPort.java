package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.net.ServerSocket;

public class wcCheckProxyPort extends CustomCodeRule {

    /**
     * Returns true if it could not open the user specified port; false otherwise.
     */
    public boolean evaluateRule() {
	boolean retValue = false;
	String port = ruleProxy.substitute("$PROXY_COMMUNICATION_PORT$");
	try {
	    int usePort = Integer.parseInt(port);
	    ServerSocket s = new ServerSocket (usePort);
	    s.close();
	} catch (Exception e) {
	    System.out.println("Exception: While checking port (" + port + ")." + e);
	    retValue = true;
	}
	return retValue;
    }


}
