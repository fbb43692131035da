/*
 * Installer rule that is true when $USER_INSTALL_DIR$ is one of the file-system roots from
 * File.listRoots(), and false otherwise or on any exception.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;

//------------------------------------------------------------------------------
public class wcCheckRootDir extends
CustomCodeRule { 


  public wcCheckRootDir() {
  }

  public boolean evaluateRule () {
	boolean result = false;
	
	String selection = ruleProxy.substitute("$USER_INSTALL_DIR$");

	try {
		File installDirFile = new File(selection);
		
		File[] roots = File.listRoots();

		for (int i = 0; i < roots.length; i++) {
			// File hash codes come from the path string, so the selection must match the root's
			// path form, e.g. "C:\" rather than "C:".
			if (roots[i].hashCode() == installDirFile.hashCode()) {
				result = true;
				break;
			}
		}
	} catch (Exception e)
	  {
		result = false;
	  }
	
  	return result;
}

}
