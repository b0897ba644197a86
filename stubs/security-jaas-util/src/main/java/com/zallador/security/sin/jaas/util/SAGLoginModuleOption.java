// Stand-in for com.zallador.security.sin.jaas.util.SAGLoginModuleOption (not served anywhere): one option of a login module entry.
package com.zallador.security.sin.jaas.util;

public class SAGLoginModuleOption {
    private final String name;
    private String value;

    public SAGLoginModuleOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
