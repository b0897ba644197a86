package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.monitoring.spi.CmpKpiDefinition;

/**
 * Class used as wrapper for the KPI definition as it is stored in CMP.
 * This is used to separate CMP communication logic and provide easy access to the relevant KPI definition values.
 *
 */
public class CmpKpiDefinitionImpl extends KpiValueImpl implements
		CmpKpiDefinition {

	private final String metaModelTypeId;
	private final String modelInstanceId;
	private final String attributeId;

	/**
	 * Default constructor.
	 * 
	 * @param id
	 *            unique id for the KPI
	 * @param name
	 *            KPI display name
	 * @param attributeId
	 *            CMP attributeId this KPI is extracted
	 * @param unit
	 *            KPI unit
	 * @param max
	 *            KPI maximum value
	 * @param marginal
	 *            KPI marginal value
	 * @param critical
	 *            KPI critical vaule
	 */
	public CmpKpiDefinitionImpl(String id, String name, String metaModelTypeId,
			String modelInstanceId, String attributeId, String unit,
			String max, String marginal, String critical) {
		// The superclass takes (id, name, value, unit, marginal, critical, max), so max moves to
		// the end here. The value is passed as null, so getValue always returns null for a
		// definition.
		super(id, name, null, unit, marginal, critical, max);
		this.metaModelTypeId = metaModelTypeId;
		this.modelInstanceId = modelInstanceId;
		this.attributeId = attributeId;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.monitoring.spi.CmpKpiDefinition#getMetaModelTypeId()
	 */
	@Override
	public String getMetaModelTypeId() {
		return this.metaModelTypeId;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.monitoring.spi.CmpKpiDefinition#getModelInstanceId()
	 */
	@Override
	public String getModelInstanceId() {
		return this.modelInstanceId;
	}
	
	/* (non-Javadoc)
	 * @see com.zallador.platform.management.monitoring.spi.CmpKpiDefinition#getAttributeId()
	 */
	@Override
	public String getAttributeId() {
		return this.attributeId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The embedded superclass text leaves out the id, so the id does not appear anywhere in
		// this output.
		return "CmpKpiDefinitionImpl [metaModelTypeId=" + metaModelTypeId
				+ ", modelInstanceId=" + modelInstanceId + ", attributeId="
				+ attributeId + ", KpiValue=" + super.toString() + "]";
	}

}
