package com.zallador.platform.management.diagnostics.logretrieval;

import com.zallador.platform.management.common.logretrieval.LogSource;
import com.zallador.platform.management.diagnostics.logretrieval.impl.LogSourceImpl;

/**
 * Creates LogSource objects. Instances of this class cannot be made.
 */
public final class LogSourceFactory {

    private LogSourceFactory() {
    }

    /**
     * Factory for creating LogSource objects.
     * 
     * @param id unique id of log source
     * @param alias alias of log source
     * @param displayName display name of log source
     * @param lastModifiedDate last modified date of log source
     * @param size size of log source
     * @return The LogSource object.
     */
    public static LogSource createLogSource(int id, String alias, String displayName, long lastModifiedDate, long size) {
        return new LogSourceImpl(id, alias, displayName, lastModifiedDate, size);
    }
}
