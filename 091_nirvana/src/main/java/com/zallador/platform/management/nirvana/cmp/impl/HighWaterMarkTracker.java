package com.zallador.platform.management.nirvana.cmp.impl;

import com.zallador.platform.management.common.monitoring.KpiValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the highest value seen for each KPI id; for one id, inputs 5, 3, 8 return 5, 5, 8.
 */
public class HighWaterMarkTracker<T extends Number & Comparable<T>> {

	private Map<String, T> hwmValues = new HashMap<String, T>();

	public T getAndTrackHighWaterMark(KpiValue kpi, T currentValue) {

		/* First value for a new KPI becomes its HW Mark */
		if (!hwmValues.containsKey(kpi.getId())) {
			hwmValues.put(kpi.getId(), currentValue);
			return currentValue;
		}

		/* get the HW Mark value for the current KPI */
		T hwmValue = hwmValues.get(kpi.getId());

		/* Replace old value if the current value is higher */
		if (hwmValue.compareTo(currentValue) < 0) {
			hwmValues.put(kpi.getId(), currentValue);
		}

		return hwmValues.get(kpi.getId());
	}
}
