// Stand-in for InstallAnywhere: one product in the installer's product registry.
package com.zerog.ia.api.pub.registry;

public class Product {

    private final String name;
    private final String version;
    private final String location;

    public Product(String name, String version, String location) {
        this.name = name;
        this.version = version;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getLocation() {
        return location;
    }
}
