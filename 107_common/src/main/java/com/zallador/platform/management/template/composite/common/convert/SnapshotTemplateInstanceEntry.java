package com.zallador.platform.management.template.composite.common.convert;

import java.util.Properties;

/**
 * Model class for instances to be inlined by {@link SnapshotTemplateInstanceConvertTask}.
 */
public class SnapshotTemplateInstanceEntry {
    private String name;
    private String productId;
    private Properties properties;

    public SnapshotTemplateInstanceEntry(String name, String productId, Properties properties) {
        this.name = name;
        this.productId = productId;
        if (properties != null) {
            // The Properties is cloned on the way in and again in getProperties. Callers therefore
            // never share the stored object.
            this.properties = (Properties)properties.clone();
        }
    }

    /**
     * @return the instance name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the product id
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @return the runtime properties of the instance or {@code null} if this instance entry is not a runtime
     */
    public Properties getProperties() {
        // An entry built without properties keeps returning null.
        if (properties == null) {
            return null;
        }

        return (Properties)properties.clone();
    }
}
