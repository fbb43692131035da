package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Installer panel that offers a new installation or an upgrade of one listed previous install, and
 * restores the saved install directory and ports when the panel is shown again or left backwards.
 */
public class wcShowPreviousInstalls extends CustomCodePanel {

	private CustomCodePanelProxy ccpp=null;
	private wcListBoxOptions options;
	private String productName;
	private String oldInstallDir;
	private boolean isUpgrade=false;
	private String oldCommPort;
    private String oldProxyPort;
	
	
	
	/**
	 * List model over the previous installs, each shown as "version,location" and sorted by
	 * version and then by location.
	 */
	public static class wcListBoxOptions extends AbstractListModel
	{
		private String previousInstalls[];
		
		public wcListBoxOptions( ArrayList<ArrayList<String>> aPreviousInstalls )
		{
			// A null list is treated as no previous installs, so the panel reports nothing to show
			// instead of failing.
			if(aPreviousInstalls==null)
				aPreviousInstalls = new ArrayList<ArrayList<String>>();
			// Sort the installs by version number and then by install location
			Collections.sort(aPreviousInstalls,new Comparator<ArrayList<String>>() {
				public int compare(ArrayList<String> install1,ArrayList<String> install2) {
					Integer rv=0;
					// Entries that do not hold the version (1) and location (3) fields compare as
					// equal and keep their relative order, because the sort is stable.
					if((install1.size()>3)&&(install2.size()>3))
					{
						// Get both version numbers
						Integer ver1[]=convertVersionNumber(install1.get(1));
						Integer ver2[]=convertVersionNumber(install2.get(1));
						
						// Compare the major,minor,rev
						for(int i=0;i<ver1.length-1;i++)
						{
							rv=ver1[i].compareTo(ver2[i]);
							if(rv!=0)
								break;
						}
						
						// If they are the same, compare the final portion
						// If both versions are a RCX, compare the two numbers
						// Otherwise compare the values of the final portion
						if(rv==0) {
							// The fourth part is negative for release candidates, so rc2 (-2)
							// sorts after rc1 (-1) when both are candidates. Against a final
							// build, which holds the character code of its first letter, the
							// candidate sorts first.
							Integer i1=ver1[3];
							Integer i2=ver2[3];
							if((i1.intValue()<0)&&(i2.intValue()<0))
								rv=i2.compareTo(i1);
							else
								rv=i1.compareTo(i2);
						}
						
						// If they are still the same, do a string compare with the locations
						if(rv==0)
							rv=install1.get(3).compareTo(install2.get(3));
					}
					return rv;
				}
				
				// Splits "major.minor.rev.extra" into four integers; any missing or unparsable
				// part stays 0. Example: "6.2.1.rc3" gives {6,2,1,-3} and "6.2.1" gives {6,2,1,0}.
				private Integer[] convertVersionNumber(String aVer) {
					int index1=aVer.indexOf('.',0);
					int index2=aVer.indexOf('.',index1+1);
					int index3=aVer.indexOf('.',index2+1);

					// Default is 0.0.0.0
					Integer rv[] = {0,0,0,0};
					if(index1!=-1)
					{
						// Get the major portion
						rv[0]=stringToInt(0,aVer.substring(0,index1));
						if(index2!=-1)
						{
							// Get the minor portion
							rv[1]=stringToInt(0,aVer.substring(index1+1,index2));
							if(index3!=-1)
							{
								// Get the revision portion
								rv[2]=stringToInt(0,aVer.substring(index2+1,index3));

								// Skip future DOT's here.
								String rc = aVer.substring(index3+1).toLowerCase();
								if( rc.startsWith("rc"))
								{
									// Release candidates are stored as negative numbers
									rv[3]=0-stringToInt(0,rc.substring(2));
								}
								else
								{
									rv[3]=0+rc.charAt(0);
								}
							}
							else
								// Three part version number: ex 6.2.1
								// Assume the last number is 0.
								rv[2]=stringToInt(0,aVer.substring(index2+1));
						}
						else
							// Two part version number: ex 6.2
							rv[1]=stringToInt(0,aVer.substring(index1+1));
					}
					return rv;
				}

				// Returns ifBad for any input parseInt rejects, including null and the empty
				// string.
				private int stringToInt(int ifBad, String string) {
					int rv=ifBad;
					
					try {
                        rv=Integer.parseInt(string);
                    } catch (Exception e) {
                        // Keep the fallback value
                    }

					return rv;
				}
			});

			previousInstalls=new String[aPreviousInstalls.size()];
			
			int index=0;
			for(ArrayList<String> install : aPreviousInstalls) {
				// Only fields 1 (version) and 3 (location) are kept. getPath relies on the comma
				// being the first one in the entry.
				String entry=install.get(1)+","+install.get(3);
				previousInstalls[index++]=entry;
			}
			
			for (int i = 0; i < previousInstalls.length; i++) {
				System.out.println(previousInstalls[i]);
            }
		}

		public int getSize() {
			return previousInstalls.length;
		}

		public Object getElementAt(int index) {
			return previousInstalls[index];
		}
		
		
		/**
		 * Matches by suffix and ignoring case, as setupUI does, so a location that ends with the
		 * target string also matches. Returns -1 if no entry matches.
		 */
		public int getSelectedIndex(String targetInstall)
		{
			int rv=-1;
			for(int i=0;i<previousInstalls.length;i++)
			{
				if(previousInstalls[i].toLowerCase().endsWith(targetInstall.toLowerCase()))
				{
					rv=i;
					break;
				}
			}
			return rv;
		}
		
		/**
		 * Get the full path from the entry
		 * @param aOption the list entry
		 * @return the path part of the entry
		 */
		public String getPath(String aOption) {
			// Cuts at the first comma, so a version that contains a comma would give a wrong path.
			// With no comma, the whole string is returned.
			return aOption.substring(aOption.indexOf(",")+1);
		}
		
		
		/**
		 * Get the option list for the console application
		 * @return the options, starting with a new installation
		 */
		public String[] getConsoleOptions() {
			// Index 0 is the new-installation choice, so the console choice n maps to list entry
			// n-1.
			String rv[]=new String[previousInstalls.length+1];
		
			rv[0]="New Installation";
			for (int i = 0; i < previousInstalls.length; i++) {
			    rv[i+1] = previousInstalls[i];
            }
			return rv;
		}
	}
	
	
	
    /**
     * The first call captures the original install directory and ports. Later calls, made when the
     * panel is revisited, restore those values and clear the upgrade flag. The panel is shown only
     * when there is at least one previous install.
     */
    public boolean setupUI(CustomCodePanelProxy ccpp)
    {
        if(this.ccpp==null)
        {
        	this.ccpp=ccpp;
    		// Get the preferred location
    		oldInstallDir = ccpp.substitute("$USER_INSTALL_DIR$");
    		oldCommPort = ccpp.substitute("$BROWSER_COMMUNICATION_PORT$");
            oldProxyPort = ccpp.substitute("$PROXY_COMMUNICATION_PORT$");
    		
    		// Check to see if we are upgrading from same location as another instance
    		ArrayList<ArrayList<String>> previousInstallsInfo = (ArrayList<ArrayList<String>>) ccpp.getVariable("$PREVIOUS_INSTALLS_INFO$");
    		if(previousInstallsInfo!=null) {
	    		for(ArrayList<String> existingInstall:previousInstallsInfo) {
	    		    // Pre-selects upgrade when the current install directory equals a known
	    		    // install location, ignoring case. Each entry must have at least four fields.
	    		    if(oldInstallDir.equalsIgnoreCase(existingInstall.get(3))) {
	    		        System.out.println("Upgrading: "+existingInstall.get(3));
	    		        isUpgrade=true;
	    		        break;
	    		    }
	    		}
    		}
    		
            options=new wcListBoxOptions( previousInstallsInfo );
            productName=ccpp.substitute("$PRODUCT_NAME$");
            initComponents();
        }
        else
        {
        	// Reset the default setting
        	this.ccpp.setVariable("$IS_UPGRADE$", false);
        	this.ccpp.setVariable("$USER_INSTALL_DIR$", oldInstallDir);
        	this.ccpp.setVariable("$BROWSER_COMMUNICATION_PORT$", oldCommPort);
            this.ccpp.setVariable("$PROXY_COMMUNICATION_PORT$", oldProxyPort);
        }
        
        return options.getSize()>0;

    }



    /**
     * @see com.zerog.ia.api.pub.CustomCodePanel#getTitle
     */
    public String getTitle()
    {
        return "Choose Installation Type";
    }
   
    /**
     * @see com.zerog.ia.api.pub.CustomCodePanel#okToContinue
     */
    public boolean okToContinue()
    {
    	// Are we upgrading a version or creating a new one?
    	if(jUpgrade.isSelected())
    	{
    		// Upgrade needs a list entry; the panel stays until one is selected.
    		if(jList1.isSelectionEmpty())
    			return false;
    		String path=options.getPath((String)jList1.getSelectedValue());
    		System.out.println("Chose previous install "+path);
    		ccpp.setVariable("$USER_INSTALL_DIR$",path);
    		ccpp.setVariable("$IS_UPGRADE$", true);
    	}
    	else
    	{
    		System.out.println("New install!");
    		ccpp.setVariable("$IS_UPGRADE$",false);
    	}
    	return true;
    }

    /**
     * Unlike the revisit path in setupUI, this does not restore the proxy port.
     */
    public boolean okToGoPrevious()
    {
        ccpp.setVariable("$IS_UPGRADE$", false);
        ccpp.setVariable("$USER_INSTALL_DIR$", oldInstallDir);
        ccpp.setVariable("$BROWSER_COMMUNICATION_PORT$", oldCommPort);
        return true;
    }

    /**
     * This method is called from setupUI to
     * initialize the form.
     */
    private void initComponents() {
        jTypeOfInstall = new javax.swing.ButtonGroup();
        jNewInstall = new javax.swing.JRadioButton();
        jUpgrade = new javax.swing.JRadioButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();

        setBackground(new java.awt.Color(255, 255, 255));
        setPreferredSize(new java.awt.Dimension(426, 310));
        jNewInstall.setBackground(new java.awt.Color(255, 255, 255));
        jTypeOfInstall.add(jNewInstall);
        if(!isUpgrade)
        {
        	jNewInstall.setSelected(true);
        }
        jNewInstall.setText("New Installation");
        jNewInstall.setToolTipText("Choose this to install a new copy.");

        jUpgrade.setBackground(new java.awt.Color(255, 255, 255));
        jTypeOfInstall.add(jUpgrade);
        if(isUpgrade)
        {
        	jUpgrade.setSelected(true);
        }
        jUpgrade.setToolTipText("Please select one of the installations below to upgrade.");
        jUpgrade.setLabel("Upgrade Previous Installations");
        jUpgrade.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                UpdateListBox(evt);
            }
        });

        if(!isUpgrade)
        {
        	jScrollPane1.setEnabled(false);
        }
        jList1.setModel(options);
        jList1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        if(!isUpgrade)
        {
        	jList1.setEnabled(false);
        }
        jList1.setVisibleRowCount(5);
        if(isUpgrade)
        {
        	jList1.setSelectedIndex(options.getSelectedIndex(oldInstallDir));
        }
        jScrollPane1.setViewportView(jList1);
        jList1.getAccessibleContext().setAccessibleName("jPreviousLocations");
        jList1.getAccessibleContext().setAccessibleDescription("The previous installations");

        jTextPane1.setText(productName+" now allows multiple instances to be installed\r\n"+
        		"on the same server. Please choose which type of installation\r\n"+
        "you would like to perform."); 
        jScrollPane2.setViewportView(jTextPane1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jUpgrade)
                    .addComponent(jNewInstall)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(73, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(39, Short.MAX_VALUE)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jNewInstall)
                .addGap(18, 18, 18)
                .addComponent(jUpgrade)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(45, 45, 45))
        );
        jUpgrade.getAccessibleContext().setAccessibleDescription("Choose a previous installation to upgrade.");
    }

		private void UpdateListBox(java.awt.event.ItemEvent evt)
		{
		    // The list is usable only while upgrade is selected. Choosing upgrade selects the
		    // first entry so okToContinue has a path to use.
		    jList1.setEnabled(evt.getStateChange()==evt.SELECTED);
		    jScrollPane1.setEnabled(evt.getStateChange()==evt.SELECTED);
		    if(evt.getStateChange()!=evt.SELECTED)
		    {
		       	jList1.clearSelection();
		    }
		    else
		    {
		       	jList1.setSelectedIndex(0);
		    }
		}
		
		
		
    // Variables declaration
    private javax.swing.JList jList1;
    private javax.swing.JRadioButton jNewInstall;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.ButtonGroup jTypeOfInstall;
    private javax.swing.JRadioButton jUpgrade;
    // End of variables declaration

}
