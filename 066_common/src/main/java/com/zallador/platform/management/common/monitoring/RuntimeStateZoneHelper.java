package com.zallador.platform.management.common.monitoring;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * Central place to calculate the runtime zone of a KpiValue
 *
 */
public final class RuntimeStateZoneHelper
{
    /**
     * Calculates the runtime zone of a KpiValue.
     *
     * @param kpi given value to analyze.
     * @return the calculated zone.
     * @throws PlatformManagerException when one of the values cannot be parsed
     */
    public static RuntimeStateZone calculateZone(KpiValue kpi) throws PlatformManagerException
    {
        // The display name is passed along so that a parse failure names the KPI.
        return calculateZone(kpi.getDisplayName(), kpi.getValue(), kpi.getMarginalValue(), kpi.getCriticalValue());
    }

    /**
     * Calculates the runtime zone of a KpiValue.
     *
     * @param name name of the value, use this string in an occurring exception.
     * @param value to check. Decimal value as string.
     * @param marginal marginal value. Decimal value as string.
     * @param critical critical value. Decimal value as string.
     * @return the calculated zone.
     * @throws PlatformManagerException when one of the values cannot be parsed
     */
    public static RuntimeStateZone calculateZone(String name, String value, String marginal, String critical) throws PlatformManagerException
    {
        try
        {
            double criticalValue = getDouble(critical);
            double marginalValue = getDouble(marginal);

            double val = getDouble(value);
            // Critical is tested first, so a value at or above both limits is CRITICAL. Both
            // limits are inclusive: with marginal "80" and critical "90,5", 85 is MARGINAL and
            // 90.5 is CRITICAL.
            if (val >= criticalValue)
            {
                return RuntimeStateZone.CRITICAL;
            }
            else if (val >= marginalValue)
            {
                return RuntimeStateZone.MARGINAL;
            }
            else
            {
                return RuntimeStateZone.NORMAL;
            }
        }
        catch (Exception e)
        {
            // Catches any exception, including one from a null string, and wraps it with the KPI
            // name.
            throw new PlatformManagerException("SPMCOME0033", new Object[] {name}, e, RuntimeStateZoneHelper.class);
        }
    }

    private static double getDouble(String doubleString)
    {
        // Commas become dots, so "90,5" parses as 90.5.
        return Double.parseDouble(doubleString.replaceAll(",", "."));
    }

}
