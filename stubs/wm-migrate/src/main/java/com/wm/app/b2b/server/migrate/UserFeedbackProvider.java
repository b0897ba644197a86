// Stand-in for com.wm.app.b2b.server.migrate.UserFeedbackProvider of the migration tool: the front end
// (command line or UI) running a migration.
package com.wm.app.b2b.server.migrate;

public interface UserFeedbackProvider {

    InstallationData getInstallationData();
}
