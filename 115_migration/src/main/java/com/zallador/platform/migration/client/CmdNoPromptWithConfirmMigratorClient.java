package com.zallador.platform.migration.client;

import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.app.b2b.server.migrate.cmd.CmdAbstractMigratorClient;

/**
 * Migrator client that selects the migrator without prompting the user.
 * On confirmation it displays the description of the selected migrator.
 */
public class CmdNoPromptWithConfirmMigratorClient extends CmdAbstractMigratorClient {

    public CmdNoPromptWithConfirmMigratorClient() {
        super();
        isSelected = false;
    }

    @Override
    public void gatherData() throws MigrationException {
        // No prompt is shown: calling gatherData is what selects this migrator.
        isSelected = true;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void confirmData() {
        // The description is shown only after gatherData has run, so a new instance prints nothing
        // on confirm.
        if (isSelected()) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(System.lineSeparator());
            messageBuilder.append(migratorBean.getDescr());
            this.displayMessage(messageBuilder.toString());
        }
    }
}
