// Stand-in for com.wm.app.b2b.server.migrate.MigrationBase of the migration tool: the base of every
// migrator; the tool creates it with its no-argument constructor, sets its entry and calls migrate.
package com.wm.app.b2b.server.migrate;

import com.wm.data.IData;

public abstract class MigrationBase {

    protected MigratorBean migratorBean;

    public void setMigratorBean(MigratorBean migratorBean) {
        this.migratorBean = migratorBean;
    }

    public abstract void migrate(IData migrationData) throws Exception;
}
