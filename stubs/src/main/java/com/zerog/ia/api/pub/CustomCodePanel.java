// Stand-in for InstallAnywhere: the base of a panel, a Swing panel the installer shows.
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

public abstract class CustomCodePanel extends JPanel {

    public abstract boolean setupUI(CustomCodePanelProxy ccpp);

    public abstract String getTitle();

    public abstract boolean okToContinue();

    public abstract boolean okToGoPrevious();
}
