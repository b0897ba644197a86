package com.zallador.platform.management.diagnostics.logretrieval.filter;

import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.common.logretrieval.LogFilterType;

import java.util.regex.Pattern;

/**
 * Mutable holder filled by the builders in this package. Every field stays null until its setter
 * runs, and the pattern stays null when none was given.
 */
class BasicLogFilter implements LogFilter {

    private LogFilterType logFilterType = null;
    private Long          logFilterPivot = null;
    private Pattern       logFilterPattern = null;

    BasicLogFilter() {
    }

    /**
     * {@inheritDoc}
     * 
     * @Override
     */
    @Override
    public LogFilterType getLogFilterType() {
        return logFilterType;
    }

    /**
     * {@inheritDoc}
     * 
     * @Override
     */
    @Override
    public Long getLogFilterPivot() {
        return logFilterPivot;
    }

    /**
     * {@inheritDoc}
     * 
     * @Override
     */
    @Override
    public Pattern getLogFilterPattern() {
        return logFilterPattern;
    }
    /**
     * Sets type of log filter.
     * 
     * @param logFilterType
     */
    void setLogFilterType(LogFilterType logFilterType) {
        this.logFilterType = logFilterType;
    }

    /**
     * Sets pivot element of log filter.
     * 
     * @param logFilterPivot logFilterPivot
     */
    void setLogFilterPivot(Long logFilterPivot) {
        this.logFilterPivot = logFilterPivot;
    }

    /**
     * Sets search pattern of log filter.
     * 
     * @param logFilterPattern
     */
    void setLogFilterPattern(Pattern logFilterPattern) {
        this.logFilterPattern = logFilterPattern;
    }
}
