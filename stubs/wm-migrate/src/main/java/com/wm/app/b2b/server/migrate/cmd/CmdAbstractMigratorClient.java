// Stand-in for com.wm.app.b2b.server.migrate.cmd.CmdAbstractMigratorClient of the migration tool: the
// command-line side of one migrator; it gathers and confirms the migrator's data and hands it the
// run's parameters.
package com.wm.app.b2b.server.migrate.cmd;

import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.app.b2b.server.migrate.MigratorBean;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Collections;
import java.util.Map;

public abstract class CmdAbstractMigratorClient {

    protected boolean isSelected = true;
    protected MigratorBean migratorBean;
    private Map<String, String> parameters = Collections.emptyMap();

    public void init(MigratorBean migratorBean, Map<String, String> parameters) {
        this.migratorBean = migratorBean;
        this.parameters = parameters;
    }

    public void gatherData() throws MigrationException {
    }

    public void confirmData() {
    }

    public boolean isSelected() {
        return isSelected;
    }

    /** The data handed to the migrator: the run's parameters. */
    public IData getIData() {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();
        parameters.forEach(cursor::insertAfter);
        cursor.destroy();
        return data;
    }

    protected void displayMessage(String message) {
        System.out.println(message);
    }
}
