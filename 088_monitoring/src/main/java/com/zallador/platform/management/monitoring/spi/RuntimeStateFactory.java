/*
 * Builds monitoring objects from the impl package: basic monitoring states, runtime states, KPI
 * values and KPI definitions. The KPI builders first check their string arguments for null through
 * ParamProperty pairs. The first null found raises an IllegalArgumentException that is caught at
 * once, logged at error level and turned into a null return. Callers of createKpi and
 * createKpiDefinition must therefore expect null rather than an exception.
 */
package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.impl.BasicMonitoringStateImpl;
import com.zallador.platform.management.monitoring.impl.CmpKpiDefinitionImpl;
import com.zallador.platform.management.monitoring.impl.KpiValueImpl;
import com.zallador.platform.management.monitoring.impl.RuntimeStateImpl;
import com.zallador.platform.management.util.LoggerFactory;

import org.slf4j.Logger;

public class RuntimeStateFactory {

    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(RuntimeStateFactory.class);

    /**
     * Checks run in argument order and stop at the first null, so the message names only that
     * parameter, for example "Parameter 'unit' must not be null".
     */
    private static void checkPropertiesNotNull(ParamProperty... paramProps) {
        for ( ParamProperty pp : paramProps) {
            if (!pp.validateNotNull()) {
                throw new IllegalArgumentException(String.format("Parameter '%s' must not be null", pp.getName()));
            }
        }
    }

    public static BasicMonitoringState createBasicMonitoringState(String runtimeComponentId, RuntimeStatus runtimeStatus,
            RuntimeState runtimeState) {
        return new BasicMonitoringStateImpl(runtimeComponentId, runtimeStatus, runtimeState);
    }

    /**
     * Same as the overload above, but without a runtime state.
     */
    public static BasicMonitoringState createBasicMonitoringState(String runtimeComponentId, RuntimeStatus runtimeStatus) {
        return new BasicMonitoringStateImpl(runtimeComponentId, runtimeStatus);
    }

    /**
     * Returns the extended type so that monitors can add KPIs; JmxRuntimeStateMonitor fills its
     * state this way.
     */
    public static RuntimeStateEx createRuntimeState(RuntimeComponentEx runtimeComponent) {
        return new RuntimeStateImpl(runtimeComponent);
    }

    public static KpiValue createKpi(String id, String name, String value, String unit, String max, String marginal,
            String critical) {
        try {
            // Only null is rejected; empty strings pass, which is why the CPU KPI uses "" as its
            // unit.
            checkPropertiesNotNull(new ParamProperty("id", id), new ParamProperty("name", name),
                    new ParamProperty("value", value), new ParamProperty("unit", unit), new ParamProperty("max", max),
                    new ParamProperty("marginal", marginal), new ParamProperty("critical", critical));
        } catch ( IllegalArgumentException e ) {
            LOGGER.error("The creation of kpi value failed.", e);
            return null;
        }

        // The constructor takes its limits in the order marginal, critical, max, while this method
        // takes max, marginal, critical, so the arguments are reordered here.
        return new KpiValueImpl(id, name, value, unit, marginal, critical, max);
    }

    public static CmpKpiDefinition createKpiDefinition(String id, String name, String metaModelTypeId, String modelInstanceId,
            String attributeId, String unit, String max, String marginal, String critical) {
        try {
            // Same pattern as createKpi, applied to all nine arguments.
            checkPropertiesNotNull(new ParamProperty("id", id), new ParamProperty("name", name),
                    new ParamProperty("metaModelTypeId", metaModelTypeId), new ParamProperty("modelInstanceId", modelInstanceId),
                    new ParamProperty("attributeId", attributeId), new ParamProperty("unit", unit),
                    new ParamProperty("max", max), new ParamProperty("marginal", marginal),
                    new ParamProperty("critical", critical));
        } catch ( IllegalArgumentException e ) {
            LOGGER.error("The creation of KPI definition failed.", e);
            return null;
        }

        return new CmpKpiDefinitionImpl(id, name, metaModelTypeId, modelInstanceId, attributeId, unit, max, marginal,
                critical);
    }

    /**
     * Pairs a parameter name with its value, so the null check can report which parameter failed.
     */
    private static class ParamProperty {
        private final String name;
        private final String value;

        public ParamProperty(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public boolean validateNotNull() {
            return value != null;
        }
    }
}
