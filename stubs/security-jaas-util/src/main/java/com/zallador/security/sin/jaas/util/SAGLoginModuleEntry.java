// Stand-in for com.zallador.security.sin.jaas.util.SAGLoginModuleEntry (not served anywhere): one login module line of a JAAS realm.
package com.zallador.security.sin.jaas.util;

import java.util.Collection;
import java.util.LinkedHashMap;

public class SAGLoginModuleEntry {
    private String name;
    private String controlFlag;
    private final LinkedHashMap<String, SAGLoginModuleOption> options = new LinkedHashMap<>();

    public SAGLoginModuleEntry(String name) {
        this.name = name;
    }

    public SAGLoginModuleEntry(String name, String controlFlag) {
        this.name = name;
        this.controlFlag = controlFlag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getControlFlag() {
        return controlFlag;
    }

    public void setControlFlag(String controlFlag) {
        this.controlFlag = controlFlag;
    }

    public Collection<SAGLoginModuleOption> getOptions() {
        return options.values();
    }

    public void addOption(String name, String value) {
        options.put(name, new SAGLoginModuleOption(name, value));
    }

    public void addOption(SAGLoginModuleOption option) {
        options.put(option.getName(), option);
    }

    /** Gives the option the value, keeping its place and comment. */
    public void changeOptionValue(SAGLoginModuleOption option, String value) {
        option.setValue(value);
        options.put(option.getName(), option);
    }

    public void setOptions(LinkedHashMap<String, SAGLoginModuleOption> options) {
        if (options != this.options) {
            this.options.clear();
            this.options.putAll(options);
        }
    }

    public LinkedHashMap<String, SAGLoginModuleOption> getOptionsMap() {
        return options;
    }
}
