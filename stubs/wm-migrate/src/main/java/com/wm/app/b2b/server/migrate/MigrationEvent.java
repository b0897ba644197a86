// Stand-in for com.wm.app.b2b.server.migrate.MigrationEvent of the migration tool: one result line of
// the run's summary.
package com.wm.app.b2b.server.migrate;

public class MigrationEvent {

    private final String migratorName;
    private final String message;
    private final String status;
    private final boolean successful;

    public MigrationEvent(String migratorName, String message, String status, boolean successful) {
        this.migratorName = migratorName;
        this.message = message;
        this.status = status;
        this.successful = successful;
    }

    public String getMigratorName() {
        return migratorName;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        return migratorName + ": " + message + " - " + status;
    }
}
