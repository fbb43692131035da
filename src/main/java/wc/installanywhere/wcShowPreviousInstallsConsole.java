/*
 * Prompts at the console for a new installation or an upgrade of one of the previous installs.
 * setup builds the sorted list from $PREVIOUS_INSTALLS_INFO$ once. executeConsoleAction then sets
 * $IS_UPGRADE$, and for an upgrade also sets $USER_INSTALL_DIR$.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.util.ArrayList;

public class wcShowPreviousInstallsConsole extends CustomCodeConsoleAction {

	private wcShowPreviousInstalls.wcListBoxOptions options=null;
	private String productName;
	private String oldInstallDir;
	
	
    public boolean setup()
    {
        // Builds the list only on the first setup call, so later calls reuse it and do not reread
        // the install info.
        if(options==null)
        {        	
    		// Get the preferred location
    		productName = cccp.substitute("$PRODUCT_NAME$");
    		oldInstallDir = cccp.substitute("$USER_INSTALL_DIR$");
    		
            // A null variable is replaced by an empty list inside wcListBoxOptions, so a missing
            // value gives a size of 0.
            options=new wcShowPreviousInstalls.wcListBoxOptions( (ArrayList<ArrayList<String>>)cccp.getVariable("$PREVIOUS_INSTALLS_INFO$") );
        }
        
        // Returns false when there is no previous install to offer.
        return options.getSize()>0;

    }



    public String getTitle()
    {
        return "Choose Installation Type";
    }

	@Override
	public void executeConsoleAction() throws PreviousRequestException {

		
		// Get the user's answer
		ConsoleUtils utils=(ConsoleUtils)cccp.getService(ConsoleUtils.class);
		int choice=utils.createChoiceListAndGetValue(productName+" now allows multiple instances to be installed\r\n"+
        		"on the same box. Please choose which type of installation\r\n"+
        "you would like to perform.",options.getConsoleOptions());

		// If it was a new install just set a flag,
		// Else get the directory they selected
    	if(choice==0)
    	{
    		System.out.println("New install!");
    		cccp.setVariable("$IS_UPGRADE$",false);
    	}
    	else
    	{
            // Option 0 is "New Installation", so console choice 2 maps to list entry 1.
            String selectedOption=(String)options.getElementAt(choice-1);
    		// Entries are "version,location", so "6.2,/opt/wc" yields "/opt/wc".
    		String path=options.getPath(selectedOption);
    		System.out.println("Chose previous install "+path);
    		cccp.setVariable("$USER_INSTALL_DIR$",path);
    		cccp.setVariable("$IS_UPGRADE$", true);
    	}
	}
}
