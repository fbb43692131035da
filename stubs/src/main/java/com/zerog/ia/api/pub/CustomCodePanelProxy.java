// Stand-in for InstallAnywhere: the proxy a panel's setupUI gets.
package com.zerog.ia.api.pub;

import java.util.Map;

public class CustomCodePanelProxy extends IAProxy {

    public CustomCodePanelProxy(Map<String, Object> variables) {
        super(variables);
    }
}
