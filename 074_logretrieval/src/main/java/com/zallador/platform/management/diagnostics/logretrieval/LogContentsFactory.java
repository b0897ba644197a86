package com.zallador.platform.management.diagnostics.logretrieval;

import com.zallador.platform.management.common.logretrieval.LogContents;
import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.diagnostics.logretrieval.impl.LogContentsImpl;

/**
 * Creates LogContents objects. Instances of this class cannot be made.
 */
public final class LogContentsFactory {

    private LogContentsFactory() {
    }

    /**
     * Factory for creating LogContents objects.
     * 
     * @param file the absolute path to the desired file
     * @param logFilter optional log filter to be applied
     * @return The LogContents object.
     */
    public static LogContents createLogContents(String file, LogFilter logFilter) {
        // A null logFilter is passed on unchanged. DefaultLogAccess substitutes a default before
        // calling this.
        return new LogContentsImpl(file, logFilter);
    }
}
