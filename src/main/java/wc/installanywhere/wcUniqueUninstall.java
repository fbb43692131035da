/*
 * Gives each install directory its own Windows uninstall entry under HKLM ...\Uninstall. On
 * install it copies the product-name key to a new key named product name plus a hash of
 * $USER_INSTALL_DIR$, then deletes the original. On uninstall it deletes the key with that derived
 * name. Both sides compute the name from $PRODUCT_NAME$ and $USER_INSTALL_DIR$, so these must hold
 * the same values at uninstall time as at install time, or the entry stays behind.
 */
package wc.installanywhere;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

// All actions should extend CustomCodeAction.

public class wcUniqueUninstall extends CustomCodeAction {

   // Registry root that holds the uninstall entries
   private static final int HKEY_LOCAL_MACHINE = 4;

   public String getInstallStatusMessage() {
      return "Updating Uninstall Registry";
   }

   public String getUninstallStatusMessage() {
      return "Removing Uninstall Registry";
   }






	/**
	 * The copy must come first, because it reads its values from the old key that deleteOld
	 * removes.
	 */
	public void install(InstallerProxy ip) throws InstallException
	{
		copyOldToNew(ip);
		deleteOld(ip);
	}


	public void copyOldToNew(InstallerProxy ip)
	{
		Win32RegistryService registryService ;
		// Get the install dir
		String installFolder=ip.substitute("$USER_INSTALL_DIR$");
		String separator=ip.substitute("$/$");
		String wcProductDir=ip.substitute("$WC_PRODUCT_DIR$");
		
		// Create the unique id based on the installation directory
		int uid=installFolder.hashCode();
		String parent="SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
		String oldKeyName=ip.substitute("$PRODUCT_NAME$");
		String oldKeyLocation=parent+"\\"+oldKeyName;
		// String.hashCode is case-sensitive and can be negative, so "C:\wc" and "c:\wc" give
		// different keys, and a name can look like "Product-12345".
		String newKeyName=oldKeyName+uid;

		// Every error inside, including a failed getService cast, is printed rather than thrown,
		// so install goes on to deleteOld either way.
		try
		{
		registryService = (Win32RegistryService) ip.getService(Win32RegistryService.class);

		// Check to see that the old key exists
		// If it does, then copy it
		//
		if(registryService.keyExists(HKEY_LOCAL_MACHINE,oldKeyLocation))
		{
			// Create a new root setting
			registryService.createKey(HKEY_LOCAL_MACHINE,parent,newKeyName);

			// Copy key settings
			String value = ip.substitute("$SERVICE_NAME$");
			// DisplayName is built rather than copied, so that several instances show distinct
			// names: the service name, " - ", then the install folder.
			registryService.setStringValue(HKEY_LOCAL_MACHINE,parent+"\\"+newKeyName, "DisplayName", false, value+" - "+installFolder);
			value = registryService.getStringValue(HKEY_LOCAL_MACHINE,oldKeyLocation, "DisplayVersion", false);
			registryService.setStringValue(HKEY_LOCAL_MACHINE,parent+"\\"+newKeyName, "DisplayVersion", false, value);
			value = registryService.getStringValue(HKEY_LOCAL_MACHINE,oldKeyLocation, "UninstallString", false);
			registryService.setStringValue(HKEY_LOCAL_MACHINE,parent+"\\"+newKeyName, "UninstallString", false, value);
			value = registryService.getStringValue(HKEY_LOCAL_MACHINE,oldKeyLocation, "InstallDate", false);
			registryService.setStringValue(HKEY_LOCAL_MACHINE,parent+"\\"+newKeyName, "InstallDate", false, value);
			value = registryService.getStringValue(HKEY_LOCAL_MACHINE,oldKeyLocation, "InstallLocation", false);
			registryService.setStringValue(HKEY_LOCAL_MACHINE,parent+"\\"+newKeyName, "InstallLocation", false, value);
			value = registryService.getStringValue(HKEY_LOCAL_MACHINE,oldKeyLocation, "ProductID", true);
			registryService.setStringValue(HKEY_LOCAL_MACHINE,parent+"\\"+newKeyName, "ProductID", false, value);
			registryService.setStringValue(HKEY_LOCAL_MACHINE,parent+"\\"+newKeyName, "Publisher", false, "Example Software Inc");

			// The icon location is built from the install folder instead of
			// the $WC_ICON_LOCATION$ token. This check removes any trailing
			// separator to help prevent a double separator because we do a
			// separator + "wc" next.
			if (installFolder.endsWith(separator))
				installFolder = installFolder.substring(0, installFolder.length() - separator.length());
			// With installFolder "C:\wc\" and separator "\", the trailing separator is trimmed
			// first, giving "C:\wc\wc\<product dir>\images\icon3.ico".
			value = installFolder + separator + "wc" + separator + wcProductDir +separator + "images" + separator + "icon3.ico";
			registryService.setStringValue(HKEY_LOCAL_MACHINE,parent+"\\"+newKeyName, "DisplayIcon", false, value);
		}
		else
			System.out.println("WARNING: \""+oldKeyLocation+"\" does not exist.");
		}
		catch(Throwable t)
		{
			IASys.out.println(t);
			t.printStackTrace(System.out);

		}
	}


	/**
	 * Deletes the shared product-name key only if the Uninstall parent exists. Errors are printed
	 * as their message only.
	 */
	public void deleteOld(InstallerProxy ip) {
		// This call is outside the try, so a failure here propagates out of install.
		Win32RegistryService registryService = (Win32RegistryService) ip.getService(Win32RegistryService.class);

		String oldKeyName=ip.substitute("$PRODUCT_NAME$");
		String parent="SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
		
		try{
			if(registryService.keyExists(HKEY_LOCAL_MACHINE,parent)){
				registryService.deleteKey(HKEY_LOCAL_MACHINE,parent,oldKeyName,false);
			}
		}
		catch(Throwable t){
			IASys.out.println(t.getMessage());
		}
	}


	/**
	 * Rebuilds the key name from the values at uninstall time and deletes that key if it exists.
	 */
	public void deleteNew(UninstallerProxy up) {
		Win32RegistryService registryService = (Win32RegistryService) up.getService(Win32RegistryService.class);

		boolean exists=false;
		String installFolder=up.substitute("$USER_INSTALL_DIR$");
		// Create the unique id based on the installation directory
		int uid=installFolder.hashCode();
		String parent="SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
		String oldKeyName=up.substitute("$PRODUCT_NAME$");
		String newKeyName=oldKeyName+uid;

		try{
			// If the existence check throws, exists stays false and no delete is attempted.
			if(registryService.keyExists(HKEY_LOCAL_MACHINE,parent+"\\"+newKeyName)){
				exists=true;
			}
		}	
		catch(Throwable t){
			IASys.out.println(t.getMessage());
		}

		IASys.out.println(newKeyName);
		if(exists){
			IASys.out.println("key exists");
			try{
				registryService.deleteKey(HKEY_LOCAL_MACHINE, parent, newKeyName, false);
			}
			catch(Throwable t){
				IASys.out.println(t);
			}
		}
	}


   /**
    * Only the per-directory key is removed. The original product-name key was already deleted
    * during install.
    */
   public void uninstall(UninstallerProxy up) throws InstallException {
		deleteNew(up);
	}
}
