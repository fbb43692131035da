// Stand-in for InstallAnywhere: the proxy an action's install gets; it records an abort.
package com.zerog.ia.api.pub;

import java.util.Map;

public class InstallerProxy extends IAProxy {

    private Integer abortStatus;

    public InstallerProxy(Map<String, Object> variables) {
        super(variables);
    }

    public void abortInstallation(int status) {
        abortStatus = status;
    }

    /** The status given to abortInstallation, or null while the install goes on. */
    public Integer getAbortStatus() {
        return abortStatus;
    }
}
