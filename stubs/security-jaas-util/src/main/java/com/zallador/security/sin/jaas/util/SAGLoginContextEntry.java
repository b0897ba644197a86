// Stand-in for com.zallador.security.sin.jaas.util.SAGLoginContextEntry (not served anywhere): one realm (login context) of a JAAS file.
package com.zallador.security.sin.jaas.util;

import java.util.ArrayList;
import java.util.List;

public class SAGLoginContextEntry {
    private final String name;
    private final List<SAGLoginModuleEntry> modules = new ArrayList<>();

    public SAGLoginContextEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SAGLoginModuleEntry> getModules() {
        return modules;
    }

    public SAGLoginModuleEntry getModule(int index) {
        return modules.get(index);
    }

    public void addModule(SAGLoginModuleEntry module) {
        modules.add(module);
    }
}
