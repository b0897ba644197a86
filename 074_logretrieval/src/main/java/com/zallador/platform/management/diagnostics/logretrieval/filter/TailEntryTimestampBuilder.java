/*
 * Builds the entry-timestamp filter for LogFilterBuilder.tailLogEntryTimestamp.
 */
package com.zallador.platform.management.diagnostics.logretrieval.filter;

import com.zallador.platform.management.common.logretrieval.LogFilterType;

class TailEntryTimestampBuilder extends AbstractLogFilterBuilder {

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
        // No negation here, unlike the head timestamp builder: 1000 stays 1000, and a null pivot
        // stays null.
        logFilter.setLogFilterPivot(pivot);
    }
}
