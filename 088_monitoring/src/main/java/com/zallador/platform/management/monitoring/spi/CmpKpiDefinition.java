package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.monitoring.KpiValue;

/**
 * Interface used to provide access to the KPI configuration.
 * 
 */
public interface CmpKpiDefinition extends KpiValue {

	/**
	 * Gets the CMP metamodel type id.
	 *
	 * @return the CMP metamodel type id.
	 */
	public String getMetaModelTypeId();
	
	/**
	 * Gets the CMP model instance id.
	 *
	 * @return the CMP model instance id
	 */
	public String getModelInstanceId();

	/**
	 * Gets the attribute id this KPI is extracted from.
	 *
	 * @return the CMP attribute id this KPI is extracted from.
	 */
	public String getAttributeId();
	
}
