// Stand-in for InstallAnywhere: search criteria for the product registry.
package com.zerog.ia.api.pub.registry;

public class SoftwareObjectSearchCriteria {

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
