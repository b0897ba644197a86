// Stand-in for com.zallador.security.sin.jaas.util.SAGLoginContextEntry (not served anywhere): one realm (login context) of a JAAS file.
package com.zallador.security.sin.jaas.util;

import java.util.ArrayList;
import java.util.List;

public class SAGLoginContextEntry {
    private final String name;
    private final List<SAGLoginModuleEntry> modules = new ArrayList<>();
    private String prefixComment;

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

    public SAGLoginModuleEntry removeModule(int index) {
        return modules.remove(index);
    }

    /** The comment written on the lines before the realm, or null. */
    public String getPrefixComment() {
        return prefixComment;
    }

    public void setPrefixComment(String prefixComment) {
        this.prefixComment = prefixComment;
    }

    public void addModule(SAGLoginModuleEntry module) {
        modules.add(module);
    }

    public void addModule(int index, SAGLoginModuleEntry module) {
        modules.add(index, module);
    }
}
