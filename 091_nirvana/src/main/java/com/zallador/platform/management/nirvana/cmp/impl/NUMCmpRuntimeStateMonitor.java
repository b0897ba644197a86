package com.zallador.platform.management.nirvana.cmp.impl;

import com.zallador.cmp.provider.MonitoringProvider;
import com.zallador.cmp.provider.attribute.AttributeValue;
import com.zallador.cmp.provider.context.MonitoringContext;
import com.zallador.cmp.provider.context.MonitoringContextException;
import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.CmpKpiDefinition;
import com.zallador.platform.management.monitoring.spi.RuntimeStateEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateFactory;
import com.zallador.platform.management.monitoring.spi.RuntimeStateMonitor;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one KPI per definition, reading each value through the provider set in activate.
 */
public abstract class NUMCmpRuntimeStateMonitor implements RuntimeStateMonitor {
	private static final Logger _logger = LoggerFactory.getLogger(NUMCmpRuntimeStateMonitor.class);
	protected MonitoringProvider monitoringProvider;

	public abstract MonitoringProvider createMonitoringProvider();
	public abstract MonitoringContext createMonitoringContext(RuntimeComponentEx runtimeComponent) throws MonitoringContextException;
	public abstract Collection<CmpKpiDefinition> getKpiDefinition();

	public RuntimeState getRuntimeState(RuntimeComponentEx runtimeComponent) {
		RuntimeStateEx rs = RuntimeStateFactory.createRuntimeState(runtimeComponent);
		for(CmpKpiDefinition kpid : getKpiDefinition()) {
			// Null when the read failed; it is passed to createKpi as it is.
			String value = getMonitoringAttributeValue(kpid, runtimeComponent);
			KpiValue kpiValue = RuntimeStateFactory.createKpi(kpid.getId(), kpid.getDisplayName(), value, kpid.getUnit(),
					kpid.getMaxValue(), kpid.getMarginalValue(), kpid.getCriticalValue());
            rs.addKpi(applyAdditionalCalculations(kpiValue));
		}

		return rs;
	}

	/**
	 * Apply additional calculations to the KPI value, if required.
	 * By default no modification is applied
	 * @param kpi The raw KPI value
	 * @return The modified KPI value.
	 */
    protected KpiValue applyAdditionalCalculations(KpiValue kpi) {
        /* Default, do nothing */
        return kpi;
    }

	/**
	 * Attribute value entrance Point.
	 * Reads the attribute value from the monitoring provider
	 * @param metaModelTypeId The core CMP type
	 * @param modelInstanceId The ID of the modelInstanceId to retrieve
	 * @param attributeId The ID of the attribute Id to retrieve.
	 * @param runtimeComponent The runtime component instance
	 * @return The attribute value matching the parameters or null on error.
	 */
	protected String getMonitoringAttributeValue(String metaModelTypeId, String modelInstanceId, String attributeId, RuntimeComponentEx runtimeComponent) {

		// Declared outside the try so the finally block can still destroy a context that was
		// created, even when reading the attribute then fails.
		MonitoringContext mc = null;
		try {
			mc = createMonitoringContext(runtimeComponent);

			AttributeValue attributeValue = monitoringProvider.getAttributeValue(mc, metaModelTypeId, modelInstanceId, attributeId);
			return attributeValue.getAttrValue();

		} catch (Exception e) {
			_logger.error(e.toString());
			return null;
		}
		finally {
			if(mc != null) {
				/* cleanup, if required */
				try {
					monitoringProvider.destroyMonitoringContext(mc);
				} catch (MonitoringContextException e) {
					// A failed cleanup is logged only at debug level, and the value already read
					// is still returned.
					_logger.debug(e.getMessage());
				}
			}
		}
	}

	/**
	 * Finds the attribute value matching the CmpKpiDefintion
	 * @param kpid The KpiDefinition to retrieve
	 * @param runtimeComponent The runtime component instance
	 * @return The attribute value matching the parameter or null on error.
	 */
	protected String getMonitoringAttributeValue(CmpKpiDefinition kpid, RuntimeComponentEx runtimeComponent) {
		return getMonitoringAttributeValue(kpid.getMetaModelTypeId(), kpid.getModelInstanceId(), kpid.getAttributeId(), runtimeComponent);
	}

	/**
	 * monitoringProvider is set only here and cleared in deactivate; attribute reads go through
	 * it.
	 */
	public void activate() {
		monitoringProvider = createMonitoringProvider();
	}

	public void deactivate() {
		monitoringProvider = null;
	}
}
