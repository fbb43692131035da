// Stand-in for InstallAnywhere: the proxy an action's uninstall gets.
package com.zerog.ia.api.pub;

import java.util.Map;

public class UninstallerProxy extends IAProxy {

    public UninstallerProxy(Map<String, Object> variables) {
        super(variables);
    }
}
