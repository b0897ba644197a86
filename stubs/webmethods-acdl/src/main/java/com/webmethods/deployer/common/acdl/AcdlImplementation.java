// Stands in for the implementation.generic element of the ACDL descriptor model library, which is
// not served anywhere.
package com.webmethods.deployer.common.acdl;

public class AcdlImplementation {

    private final String type;

    public AcdlImplementation(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
