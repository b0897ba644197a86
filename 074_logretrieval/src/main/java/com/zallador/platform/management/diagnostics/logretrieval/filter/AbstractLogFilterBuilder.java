/*
 * Base for the builders that each fill one BasicLogFilter; LogFilterBuilder.build calls type,
 * pivot, then pattern before getLogFilter, and subclasses choose the type and how the pivot is
 * stored.
 */
package com.zallador.platform.management.diagnostics.logretrieval.filter;

import com.zallador.platform.management.common.logretrieval.LogFilter;

import java.util.regex.Pattern;

abstract class AbstractLogFilterBuilder {

    BasicLogFilter   logFilter;

    AbstractLogFilterBuilder() {
        logFilter = new BasicLogFilter();
    }

    abstract void buildLogFilterType();

    abstract void buildLogFilterPivot(Long pivot);

    void buildLogFilterPattern(Pattern pattern) {
        logFilter.setLogFilterPattern(pattern);
    }

    LogFilter getLogFilter() {
        return logFilter;
    }

}
