package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.common.monitoring.KpiValue;

/**
 * The Class KpiValueImpl.
 * 
 * Implementation class for the KPI value interface.
 * 
 */
public class KpiValueImpl implements KpiValue {

	private final String name;
	private final String value;
	private final String unit;
	private final String marginalValue;
	private final String criticalValue;
	private final String maxValue;
	private final String id;

	/**
	 * {@link KpiValueImpl} constructor setting all attributes mandatory by the
	 * {@link KpiValue} interface.
	 * 
	 * @param id
	 *            unique ID of the KPI
	 * @param name
	 *            KPI name
	 * @param value
	 *            KPI value
	 * @param unit
	 *            KPI unit
	 * @param marginalValue
	 *            marginal value
	 * @param criticalValue
	 *            critical value
	 * @param maxValue
	 *            maximum value
	 */
	public  KpiValueImpl(String id, String name, String value, String unit, String marginalValue, 
			String criticalValue, String maxValue) {
		// All values are kept as the strings given, with no parsing or null checks. Nulls are
		// accepted, and the getters then return null.
		this.id = id;
		this.name = name;
		this.value = value;
		this.unit = unit;
		// Parameter order is marginal, critical, max. Callers passing positional strings must keep
		// to this order, because every argument has the same type.
		this.marginalValue = marginalValue;
		this.criticalValue = criticalValue;
		this.maxValue = maxValue;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.monitoring.KpiValue#getId()
	 */
	@Override
	public String getId() {
		return this.id;
	}
	
	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.monitoring.KpiValue#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		// The display name is the name given to the constructor.
		return this.name;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.monitoring.KpiValue#getValue()
	 */
	@Override
	public String getValue() {
		return this.value;
	}
	
	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.monitoring.KpiValue#getUnit()
	 */
	@Override
	public String getUnit() {
		return this.unit;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.monitoring.KpiValue#getMarginalValue()
	 */
	@Override
	public String getMarginalValue() {
		return this.marginalValue;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.monitoring.KpiValue#getCriticalValue()
	 */
	@Override
	public String getCriticalValue() {
		return this.criticalValue;
	}
	
	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.monitoring.KpiValue#getMaxValue()
	 */
	@Override
	public String getMaxValue() {
		return this.maxValue;
	}

	@Override
	public String toString() {
		// The id is not included in this text.
		return "KpiValueImpl [name=" + name + ", value=" + value + ", unit="
				+ unit + ", marginalValue=" + marginalValue + ", criticalValue="
				+ criticalValue + ", maxValue=" + maxValue + "]";
	}
}
