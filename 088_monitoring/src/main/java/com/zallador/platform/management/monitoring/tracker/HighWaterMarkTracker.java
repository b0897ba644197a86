/*
 * Remembers the largest value seen so far for each KPI id in one unsynchronized HashMap. Both
 * overloads share that map, so a KpiValue and its plain string id address the same entry.
 */
package com.zallador.platform.management.monitoring.tracker;

import com.zallador.platform.management.common.monitoring.KpiValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage the highest value for a given KPI
 */
public class HighWaterMarkTracker<T extends Number & Comparable<T>> {

    private Map<String, T> hwmValues;

    public HighWaterMarkTracker() {
        hwmValues = new HashMap<String, T>();
    }

    /**
     * The first value for an id is stored and returned; later calls return the larger of stored
     * and current, e.g. 5, then 3 gives 5, then 7 gives 7. An equal value leaves the stored one.
     */
    public T getAndTrackHighWaterMark(KpiValue kpi, T currentValue) {
        if (!hwmValues.containsKey(kpi.getId())) {
            hwmValues.put(kpi.getId(), currentValue);
            return currentValue;
        }
        T hwmValue = hwmValues.get(kpi.getId());
        if (hwmValue.compareTo(currentValue) < 0) {
            hwmValues.put(kpi.getId(), currentValue);
        }
        return hwmValues.get(kpi.getId());
    }

    /**
     * Same logic as the KpiValue overload, keyed directly by the given id.
     */
    public T getAndTrackHighWaterMark(String kpiId, T currentValue) {
        if (!hwmValues.containsKey(kpiId)) {
            hwmValues.put(kpiId, currentValue);
            return currentValue;
        }
        T hwmValue = hwmValues.get(kpiId);
        if (hwmValue.compareTo(currentValue) < 0) {
            hwmValues.put(kpiId, currentValue);
        }
        return hwmValues.get(kpiId);
    }
}
