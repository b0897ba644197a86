// Stands in for AcdlAssetProperty of the ACDL descriptor model library, which is not served
// anywhere: a property element (name, displayName, type, format, many, secure and its values).
package com.webmethods.deployer.common.acdl;

import java.util.ArrayList;
import java.util.List;

public class AcdlAssetProperty {

    private final String name;
    private String displayName;
    private String type;
    private String format;
    private Boolean many;
    private Boolean secure;
    private final List<String> values = new ArrayList<>();

    public AcdlAssetProperty(String name) {
        this.name = name;
    }

    /** Replaces the property of the same name in place (so a running iteration is not disturbed) or appends it. */
    static void apply(List<AcdlAssetProperty> properties, AcdlAssetProperty property) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).getName().equals(property.getName())) {
                properties.set(i, property);
                return;
            }
        }
        properties.add(property);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Boolean getMany() {
        return many;
    }

    public void setMany(Boolean many) {
        this.many = many;
    }

    public Boolean getSecure() {
        return secure;
    }

    public void setSecure(Boolean secure) {
        this.secure = secure;
    }

    public List<String> getValues() {
        return values;
    }

    public void addValue(String value) {
        values.add(value);
    }

}
