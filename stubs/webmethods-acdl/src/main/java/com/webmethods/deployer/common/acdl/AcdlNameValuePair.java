// Stands in for AcdlNameValuePair of the ACDL descriptor model library, which is not served anywhere:
// one buildInfo entry (name, value) of a composite asset.
package com.webmethods.deployer.common.acdl;

public class AcdlNameValuePair {

    private final String name;
    private final String value;

    public AcdlNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
