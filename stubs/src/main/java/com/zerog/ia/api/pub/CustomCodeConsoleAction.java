// Stand-in for InstallAnywhere: the base of a console action; the installer hands it its proxy.
package com.zerog.ia.api.pub;

public abstract class CustomCodeConsoleAction {

    protected IAProxy cccp;

    public void setConsoleProxy(IAProxy cccp) {
        this.cccp = cccp;
    }

    public abstract boolean setup();

    public abstract void executeConsoleAction() throws PreviousRequestException;
}
