package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class RuntimeStateImpl.
 * 
 * Runtime state implementation class.
 * 
 * @see RuntimeStateEx
 */
public class RuntimeStateImpl implements RuntimeStateEx {
	private final RuntimeComponentEx runtimeComponent;
	/**
	 * The single-argument constructor starts with an empty, modifiable list so that addKpi can
	 * append to it.
	 */
	private List<KpiValue> kpiValues = new ArrayList<>();

	/**
	 * Instance constructor.
	 * 
	 * @param runtimeComponent
	 *            the runtime component
	 */
	public RuntimeStateImpl(RuntimeComponentEx runtimeComponent) {
		this.runtimeComponent = runtimeComponent;
	}

	/**
	 * Instance constructor.
	 *
	 * @param runtimeComponent
	 *            the runtime component
	 * @param kpiValues
	 *            the kpi values
	 */
	public RuntimeStateImpl(RuntimeComponentEx runtimeComponent,
			List<KpiValue> kpiValues) {
		this.runtimeComponent = runtimeComponent;
		// The list is stored as given, not copied. addKpi writes into the caller's list, so it
		// must be non-null and modifiable.
		this.kpiValues = kpiValues;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.monitoring.spi.RuntimeStateEx#getRuntimeComponent()
	 */
	@Override
	public RuntimeComponentEx getRuntimeComponent() {
		return this.runtimeComponent;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.monitoring.RuntimeState#getKpis()
	 */
	@Override
	public List<KpiValue> getKpis() {
		// This is a read-only view, not a copy, so later addKpi calls show up in it.
		return Collections.unmodifiableList(this.kpiValues);
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.monitoring.spi.RuntimeStateEx#addKpi(com.zallador.platform.management.common.monitoring.KpiValue)
	 */
	@Override
	public void addKpi(KpiValue kpiValue) {
		// Null KPIs are silently dropped.
		if (kpiValue != null) {
			kpiValues.add(kpiValue);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "RuntimeState [kpis=" + this.kpiValues + "]";
	}
}
