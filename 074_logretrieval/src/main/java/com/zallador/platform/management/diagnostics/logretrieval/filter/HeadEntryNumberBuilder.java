/*
 * Builds the entry-number filter for LogFilterBuilder.headLogEntryNumber, with the count kept as
 * given.
 */
package com.zallador.platform.management.diagnostics.logretrieval.filter;

import com.zallador.platform.management.common.logretrieval.LogFilterType;

class HeadEntryNumberBuilder extends AbstractLogFilterBuilder {

    /**
     * {@inheritDoc}
     * 
     * @Override
     */
    @Override
    void buildLogFilterType() {
        logFilter.setLogFilterType(LogFilterType.ENTRY_NUMBER);
    }

    /**
     * {@inheritDoc}
     * 
     * @Override
     */
    @Override
    void buildLogFilterPivot(Long pivot) {
        // Example: a count of 50 is stored as 50, where the tail builder stores -50; a null pivot
        // stays null.
        logFilter.setLogFilterPivot(pivot);
    }
}
