// Stand-in for com.zallador.security.sin.jaas.util.SAGLoginModuleOption (not served anywhere): one option of a login module entry.
package com.zallador.security.sin.jaas.util;

public class SAGLoginModuleOption {
    private final String name;
    private String value;
    private String comment;

    public SAGLoginModuleOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public SAGLoginModuleOption(String name, String value, String comment) {
        this(name, value);
        this.comment = comment;
    }

    /** The comment written on the line before the option, or null. */
    public String getComment() {
        return comment;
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
