// Stand-in for InstallAnywhere: the product registry, read from the plain text file named by the
// system property ia.product.registry, one product a line: vendor id,name,version,location
package com.zerog.ia.api.pub.registry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ProductRegistryService {

    /** The products registered under the vendor id; none when the file is missing. */
    public Product[] getProductsByVendor(String vendorId) {
        List<Product> products = new ArrayList<Product>();
        try {
            // Unlike InstallAnywhere's own registry, this stub reads a text file.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("ia.product.registry", "")))) {
                String[] fields = line.split(",", 4);
                if (fields.length == 4 && fields[0].equals(vendorId)) {
                    products.add(new Product(fields[1], fields[2], fields[3]));
                }
            }
        } catch (IOException e) {
            System.out.println("No product registry: " + e);
        }
        return products.toArray(new Product[0]);
    }
}
