// Stand-in for com.wm.app.b2b.server.migrate.MigrationException of the migration tool.
package com.wm.app.b2b.server.migrate;

public class MigrationException extends Exception {

    private static final long serialVersionUID = 1L;

    public MigrationException() {
    }

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(Throwable cause) {
        super(cause);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
