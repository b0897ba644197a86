package com.zallador.platform.management.diagnostics.logretrieval.filter;

import com.zallador.platform.management.common.logretrieval.LogFilterType;

/**
 * Entry-number filter counted back from the end of the log. For example, 50 is stored as -50. A
 * null pivot throws on unboxing.
 */
class TailEntryNumberBuilder extends AbstractLogFilterBuilder {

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
        // A negative pivot counts entries from the end of the log
        long negativePivot = pivot * -1;
        logFilter.setLogFilterPivot(negativePivot);
    }
}
