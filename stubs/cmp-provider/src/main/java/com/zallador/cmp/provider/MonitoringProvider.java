/* Stand-in for com.zallador.cmp.provider.MonitoringProvider of the monitoring provider library (com.zallador.cmp.*, not served anywhere): reads attributes of a monitored model instance through a context. */
package com.zallador.cmp.provider;

import com.zallador.cmp.provider.attribute.AttributeValue;
import com.zallador.cmp.provider.context.MonitoringContext;
import com.zallador.cmp.provider.context.MonitoringContextException;

public interface MonitoringProvider {
    AttributeValue getAttributeValue(MonitoringContext context, String metaModelTypeId, String modelInstanceId, String attributeId)
            throws MonitoringContextException;

    MonitoringContext createMonitoringContext(Object input) throws MonitoringContextException;

    void destroyMonitoringContext(MonitoringContext context) throws MonitoringContextException;
}
