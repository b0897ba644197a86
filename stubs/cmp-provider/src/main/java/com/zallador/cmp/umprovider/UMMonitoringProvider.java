/* Stand-in for com.zallador.cmp.umprovider.UMMonitoringProvider of the monitoring provider library (com.zallador.cmp.*, not served anywhere): the provider of a messaging realm's attributes (model type com.zallador.um.realm): TotalMemory and FreeMemory (bytes, of the JVM the realm runs in), FanoutBacklog (events waiting for the durables of its channels) and QueuedTasks (events waiting in its queues). */
package com.zallador.cmp.umprovider;

import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nDurable;
import com.zallador.cmp.provider.MonitoringProvider;
import com.zallador.cmp.provider.attribute.AttributeValue;
import com.zallador.cmp.provider.context.MonitoringContext;
import com.zallador.cmp.provider.context.MonitoringContextException;
import com.zallador.cmp.umprovider.context.UMInputContext;

public class UMMonitoringProvider implements MonitoringProvider {
    @Override
    public MonitoringContext createMonitoringContext(Object input) throws MonitoringContextException {
        if (!(input instanceof UMInputContext)) {
            throw new MonitoringContextException("Not a realm input context: " + input);
        }
        return new MonitoringContext(input);
    }

    @Override
    public void destroyMonitoringContext(MonitoringContext context) throws MonitoringContextException {
    }

    @Override
    public AttributeValue getAttributeValue(MonitoringContext context, String metaModelTypeId, String modelInstanceId, String attributeId)
            throws MonitoringContextException {
        RealmStore realm = RealmStore.forUrl(((UMInputContext) context.getInputToContext()).getUrl());
        long value;
        switch (attributeId) {
        case "TotalMemory":
            value = Runtime.getRuntime().maxMemory();
            break;
        case "FreeMemory":
            value = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
            break;
        case "FanoutBacklog":
            value = 0;
            synchronized (realm) {
                for (RealmStore.Store s : realm.stores.values()) {
                    synchronized (s.durables) {
                        for (nDurable d : s.durables.values()) {
                            value += d.pending().size();
                        }
                    }
                }
            }
            break;
        case "QueuedTasks":
            value = 0;
            synchronized (realm) {
                for (RealmStore.Store s : realm.stores.values()) {
                    value += s.queue ? s.events.size() : 0;
                }
            }
            break;
        default:
            throw new MonitoringContextException("Unknown attribute " + attributeId + " of " + metaModelTypeId);
        }
        return new AttributeValue(Long.toString(value));
    }
}
