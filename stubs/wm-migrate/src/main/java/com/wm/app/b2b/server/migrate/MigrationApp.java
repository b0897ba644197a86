// Stand-in for com.wm.app.b2b.server.migrate.MigrationApp of the migration tool: the running migration
// (its front end and the events its migrators report).
package com.wm.app.b2b.server.migrate;

import java.util.ArrayList;
import java.util.List;

public final class MigrationApp {

    private static UserFeedbackProvider userFeedbackProvider;
    private static final List<MigrationEvent> events = new ArrayList<>();

    private MigrationApp() {
    }

    public static UserFeedbackProvider getUserFeedbackProvider() {
        return userFeedbackProvider;
    }

    /** Starts a run: sets its front end and forgets the events of an earlier run. */
    public static synchronized void start(UserFeedbackProvider provider) {
        userFeedbackProvider = provider;
        events.clear();
    }

    public static synchronized void addMigrationEvent(MigrationEvent event) {
        events.add(event);
    }

    public static synchronized List<MigrationEvent> getMigrationEvents() {
        return new ArrayList<>(events);
    }
}
