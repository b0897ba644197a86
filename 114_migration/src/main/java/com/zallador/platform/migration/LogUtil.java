/*
 * Routes migration log entries, by message ID, into the server's migration record at four levels:
 * error, warning, info and debug. Each level has a short form that forwards to its varargs form
 * with null. Each varargs form checks the ID with Messages and formats it against
 * Messages.RESOURCE_BUNDLE. It then picks one of two MigrationUtil record calls from the formatted
 * text.
 */
package com.zallador.platform.migration;

import com.wm.app.b2b.server.migrate.MigrationUtil;

/**
 * Utility class logging various messages in WM log
 *
 */
public class LogUtil {

    
    /**
     * A bare null here binds as the whole params array, so the varargs form sees params == null
     * rather than an empty array.
     */
    public static void error(String messageId) {
        error (messageId, null);
    }
    
    public static void error(String messageId, Object... params) {
        // An ID that Messages does not accept is dropped, with no record and no exception.
        if (Messages.isMessageResolvable(messageId)) {
            String errorMsg = MigrationUtil.formatMessage(Messages.RESOURCE_BUNDLE, messageId, params);
            // When the formatted text begins with the ID itself, the entry is recorded with the ID
            // and params alone; otherwise the overload that also takes the bundle is used. The
            // formatted string serves only this test and is never recorded itself.
            if (errorMsg.startsWith(messageId)) {
                MigrationUtil.recordError(messageId, params);
            } else {
                MigrationUtil.recordError(Messages.RESOURCE_BUNDLE, messageId, params);
            }
        }
    }
    
    public static void error(Throwable t, String messageId) {
        error(t, messageId, null);
    }

    /**
     * Same check and branch as the plain error form, with the throwable passed last to whichever
     * recordError overload is chosen.
     */
    public static void error(Throwable t, String messageId, Object... params){
        if (Messages.isMessageResolvable(messageId)) {
            String errorMsg = MigrationUtil.formatMessage(Messages.RESOURCE_BUNDLE, messageId, params);
            if (errorMsg.startsWith(messageId)) {
                MigrationUtil.recordError(messageId, params, t);
            } else {
                MigrationUtil.recordError(Messages.RESOURCE_BUNDLE, messageId, params, t);
            }
        }
    }

    public static void warning(String messageId) {
        warning(messageId, null);
    }
    
    /**
     * Same steps as error but recorded through recordWarning; info and debug below differ only in
     * using recordMessage and recordDebugMessage.
     */
    public static void warning(String messageId, Object... params) {
        if (Messages.isMessageResolvable(messageId)) {
            String warnString = MigrationUtil.formatMessage(Messages.RESOURCE_BUNDLE, messageId, params);
            if (warnString.startsWith(messageId)) {
                MigrationUtil.recordWarning(messageId, params);
            } else {
                MigrationUtil.recordWarning(Messages.RESOURCE_BUNDLE, messageId, params);
            }
        }
    }
    
    public static void info(String messageId) {
        info(messageId, null);
    }
    
    public static void info(String messageId, Object... params) {
        if (Messages.isMessageResolvable(messageId)) {
            String infoString = MigrationUtil.formatMessage(Messages.RESOURCE_BUNDLE, messageId, params);
            if (infoString.startsWith(messageId)) {
                MigrationUtil.recordMessage(messageId, params);
            } else {
                MigrationUtil.recordMessage(Messages.RESOURCE_BUNDLE, messageId, params);
            }
        }
    }
    
    public static void debug(String messageId) {
        debug(messageId, null);
    }
    
    public static void debug(String messageId, Object... params) {
        if (Messages.isMessageResolvable(messageId)) {
            String debugString = MigrationUtil.formatMessage(Messages.RESOURCE_BUNDLE, messageId, params);
            if (debugString.startsWith(messageId)) {
                MigrationUtil.recordDebugMessage(messageId, params);
            } else {
                MigrationUtil.recordDebugMessage(Messages.RESOURCE_BUNDLE, messageId, params);
            }
        }
    }
}
