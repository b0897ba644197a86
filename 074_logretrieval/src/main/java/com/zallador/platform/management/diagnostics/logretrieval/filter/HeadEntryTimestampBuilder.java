/*
 * Builds the entry-timestamp filter for LogFilterBuilder.headLogEntryTimestamp.
 */
package com.zallador.platform.management.diagnostics.logretrieval.filter;

import com.zallador.platform.management.common.logretrieval.LogFilterType;

class HeadEntryTimestampBuilder extends AbstractLogFilterBuilder {

    /**
     * {@inheritDoc}
     * 
     * @Override
     */
    @Override
    void buildLogFilterType() {
        logFilter.setLogFilterType(LogFilterType.ENTRY_TIMESTAMP);
    }

    /**
     * {@inheritDoc}
     * 
     * @Override
     */
    @Override
    void buildLogFilterPivot(Long pivot) {
        // The pivot is stored negated
        long negativePivot = pivot * -1;
        // Example: timestamp 1000 is stored as -1000; a null pivot throws NullPointerException
        // when unboxed for the multiplication.
        logFilter.setLogFilterPivot(negativePivot);
    }
}
