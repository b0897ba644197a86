// Stand-in for com.wm.app.b2b.server.migrate.MigrationUtil of the migration tool: formats messages
// from a resource bundle and records them in the tool's log (standard output; debug messages only when
// the system property migration.debug is true).
package com.wm.app.b2b.server.migrate;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class MigrationUtil {

    private static ResourceBundle appBundle;

    private MigrationUtil() {
    }

    /** The migrated application's message bundle, used for messages recorded by id alone. */
    public static void setResourceBundle(ResourceBundle bundle) {
        appBundle = bundle;
    }

    /** The text of a message id of the application's bundle, or the given text when it is no id. */
    public static String formatMessage(String message) {
        return formatMessage(appBundle, message, null);
    }

    /** The message of the bundle, its {n} placeholders filled from params; the id itself when the bundle lacks it. */
    public static String formatMessage(ResourceBundle bundle, String messageId, Object[] params) {
        if (bundle == null || messageId == null) {
            return messageId;
        }
        try {
            String pattern = bundle.getString(messageId);
            return params == null || params.length == 0 ? pattern : MessageFormat.format(pattern, params);
        } catch (MissingResourceException e) {
            return messageId;
        }
    }

    public static void recordError(String messageId, Object[] params) {
        recordError(appBundle, messageId, params, null);
    }

    public static void recordError(String messageId, Object[] params, Throwable t) {
        recordError(appBundle, messageId, params, t);
    }

    public static void recordError(ResourceBundle bundle, String messageId, Object[] params) {
        recordError(bundle, messageId, params, null);
    }

    public static void recordError(ResourceBundle bundle, String messageId, Object[] params, Throwable t) {
        record(System.err, "ERROR", bundle, messageId, params, t);
    }

    public static void recordWarning(String messageId, Object[] params) {
        recordWarning(appBundle, messageId, params);
    }

    public static void recordWarning(ResourceBundle bundle, String messageId, Object[] params) {
        record(System.out, "WARNING", bundle, messageId, params, null);
    }

    public static void recordMessage(String messageId, Object[] params) {
        recordMessage(appBundle, messageId, params);
    }

    public static void recordMessage(ResourceBundle bundle, String messageId, Object[] params) {
        record(System.out, "INFO", bundle, messageId, params, null);
    }

    public static void recordDebugMessage(String messageId, Object[] params) {
        recordDebugMessage(appBundle, messageId, params);
    }

    public static void recordDebugMessage(ResourceBundle bundle, String messageId, Object[] params) {
        if (Boolean.getBoolean("migration.debug")) {
            record(System.out, "DEBUG", bundle, messageId, params, null);
        }
    }

    private static synchronized void record(PrintStream out, String level, ResourceBundle bundle, String messageId,
            Object[] params, Throwable t) {
        String text = formatMessage(bundle, messageId, params);
        out.println(level + " " + (text.equals(messageId) ? text : messageId + ": " + text)
                + (t == null ? "" : " (" + t + ")"));
    }
}
