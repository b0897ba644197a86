package com.zallador.platform.management.common.monitoring;

import java.util.Collection;

/**
 * Utility class used to compare whether or not two BasicMonitoringState objects have changed.
 */
public class BasicMonitoringStateHelper
{
    /**
     * Used to determine whether the status of the two compared basic monitoring states has changed.
     *
     * @param obj1
     *            the first object used in the comparison. Needs to be from the same runtime component as second
     * @param obj2
     *            the second object used in the comparison. Needs to be from the same runtime component as the first.
     *
     * @throws IllegalArgumentException
     *            when the two objects represent status from different runtime components
     * @return
     *          true if the status of the two state objects has changed.
     */
    public static boolean isStatusUpdated(BasicMonitoringState obj1, BasicMonitoringState obj2)
    {
        // Throws rather than returning false for different components, so a mismatch cannot be
        // taken for an unchanged status. A null id on obj1 throws NullPointerException.
        boolean result = false;
        if(obj1.getRuntimeComponentId().equals(obj2.getRuntimeComponentId())){
            // Enum constants are singletons, so identity comparison is exact. A change from null
            // to a status also counts as updated.
            result = obj1.getRuntimeStatus() != obj2.getRuntimeStatus();
        } else {
            throw new IllegalArgumentException("The BasicMonitoringStates must be for the same RuntimeComponent");
        }
        return result;
    }


    /**
     * Used to determine whether the states of the two compared basic monitoring states have changed. For the states
     * it will compare the size of the KPI collections and the single KPI values.
     *
     * @param obj1
     *            the first object used in the comparison
     * @param obj2
     *            the second object used in the comparison
     *
     * @return true if the two objects are updated, e.g. they are from the same runtime component and have
     *         at least one different value.
     */
    public static boolean isBasicMonitoringStateUpdated(BasicMonitoringState obj1, BasicMonitoringState obj2)
    {
        // Unlike isStatusUpdated, a component mismatch gives false instead of an exception.
        boolean match = obj1.getRuntimeComponentId().equals(obj2.getRuntimeComponentId());
        boolean hasStateUpdated = false;

        RuntimeState state = obj1.getRuntimeState();
        RuntimeState secondState = obj2.getRuntimeState();
        // A null state on either side counts as not updated. The runtime status is not compared
        // here.
        if (state != null && secondState != null)
        {
            hasStateUpdated = compareStates(state, secondState);
        }

        return match && hasStateUpdated;
    }

    /**
     * Helper method for comparison of two Runtime state objects
     * @param state
     *          first {@link RuntimeState} to be compared
     * @param secondState
     *          second {@link RuntimeState} to be compared
     * @return
     *          true is the states have changed, false otherwise
     */
    public static boolean compareStates(RuntimeState state, RuntimeState secondState)
    {
        boolean listSizeNotTheSame = false;
        boolean hasValueChanged = false;
        Collection< ? extends KpiValue> firstKpis = state.getKpis();
        Collection< ? extends KpiValue> secondKpis = secondState.getKpis();

        // A null KPI collection on either side counts as unchanged.
        if (firstKpis != null && secondKpis != null)
        {
            listSizeNotTheSame = firstKpis.size() != secondKpis.size();

            if(!listSizeNotTheSame)
            {
                // Values are only compared when the sizes match; e.g. 3 KPIs against 4 already
                // counts as a change.
                hasValueChanged = !compareKpis(firstKpis, secondKpis);
            }
        }

        return listSizeNotTheSame || hasValueChanged;
    }

    private static boolean compareKpis(Collection< ? extends KpiValue> kpis, Collection< ? extends KpiValue> secondKpis)
    {
        // True only if every KPI of the first collection has an equal counterpart in the second.
        for (KpiValue kpi : kpis)
        {
            if (!containsKpi(secondKpis, kpi))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean containsKpi(Collection< ? extends KpiValue> coll, KpiValue kpi)
    {
        // Several entries may share an id; this returns true as soon as one of them equals kpi in
        // every compared field.
        for (KpiValue kpiElem : coll)
        {
            boolean match = kpiElem.getId().equals(kpi.getId());
            if (match)
            {
                boolean areKpisEqual = BasicMonitoringStateHelper.equalsKpi(kpiElem, kpi);
                if(areKpisEqual) return true;
            }
        }
        return false;
    }


    /**
     * Compares value, marginal, critical and maximum values, unit and display name of two KPIs.
     * @param kpiElem
     *          first {@link KpiValue} to be compared
     * @param kpi
     *          second {@link KpiValue} to be compared
     * @return
     *          true if all compared fields are equal
     */
    public static boolean equalsKpi(KpiValue kpiElem, KpiValue kpi)
    {
        // equals is called on kpiElem's fields, so a null field there throws NullPointerException,
        // while a null on kpi's side counts as different. Values are compared as strings, so "1.0"
        // and "1" differ.
        boolean valuesEqual = kpiElem.getValue().equals(kpi.getValue());
        boolean marginalEqual = kpiElem.getMarginalValue().equals(kpi.getMarginalValue());
        boolean criticalEqual = kpiElem.getCriticalValue().equals(kpi.getCriticalValue());
        boolean maxEqual = kpiElem.getMaxValue().equals(kpi.getMaxValue());
        boolean unitEqual = kpiElem.getUnit().equals(kpi.getUnit());
        boolean nameEqual = kpiElem.getDisplayName().equals(kpi.getDisplayName());
        return valuesEqual && marginalEqual && criticalEqual && maxEqual && unitEqual && nameEqual;
    }
}
