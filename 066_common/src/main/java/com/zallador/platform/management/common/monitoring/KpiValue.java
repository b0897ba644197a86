package com.zallador.platform.management.common.monitoring;

/**
 * Contains the info about one Key Performance Indicator (KPI)
 */
public interface KpiValue
{
    /** Get the value */
    String getValue();

    /** Get the id of this KPI */
    String getId();

    /** Get the name of the KPI, for display */
    String getDisplayName();

    /** Get the measurement unit of the value */
    String getUnit();

    /**
     * Get the marginal value of this KPI.
     */
    String getMarginalValue();

    /**
     * Get the critical value of this KPI.
     */
    String getCriticalValue();

    /**
     * Get the maximum possible value of the data encoded in String.
     */
    String getMaxValue();


}
