package com.zallador.platform.management.common.monitoring;

/**
 * An aggregated value that describes if a runtime is within a critical, a marginal, or a normal range.
 *
 */
public enum RuntimeStateZone
{
    /** Regular/normal zone. The value is below the marginal value */
    NORMAL,

    /** The value has reached the marginal value. */
    MARGINAL,

    /** The value has reached the critical value. */
    CRITICAL
}
