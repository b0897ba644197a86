// Stand-in for the migrator description of the migration tool: one entry of the application's
// migrators list.
package com.wm.app.b2b.server.migrate;

public class MigratorBean {

    private final String name;
    private final String descr;
    private final String migratorClass;
    private final String clientClass;

    public MigratorBean(String name, String descr, String migratorClass, String clientClass) {
        this.name = name;
        this.descr = descr;
        this.migratorClass = migratorClass;
        this.clientClass = clientClass;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public String getMigratorClass() {
        return migratorClass;
    }

    public String getClientClass() {
        return clientClass;
    }
}
