// Stand-in for InstallAnywhere: the base of a rule; the installer hands it its proxy.
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule {

    protected IAProxy ruleProxy;

    public void setRuleProxy(IAProxy ruleProxy) {
        this.ruleProxy = ruleProxy;
    }

    public abstract boolean evaluateRule();
}
