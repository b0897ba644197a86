/*
 * Gathers every ConfigurationStore service that has a service.pid into the ServiceSetSelector map.
 * On activation, that base class narrows the map to the pids named in the stores system property,
 * when the property names any.
 */
package com.zallador.platform.config.watchdog.internal;

import com.zallador.platform.config.store.ConfigurationStore;

import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicyOption;

@Component(immediate = true)
public class ConfigurationStoreSet extends ServiceSetSelector<ConfigurationStore> {
    public ConfigurationStoreSet() {
        super(ConfigurationStore.class, ConfigurationWatchdog.PROP_STORES_SET);
    }

    /**
     * AT_LEAST_ONE keeps the component unsatisfied until a store with a service.pid exists. Greedy
     * binding reactivates it as more stores appear.
     */
    @Reference(target = "(service.pid=*)", cardinality = ReferenceCardinality.AT_LEAST_ONE, policyOption = ReferencePolicyOption.GREEDY)
    public void addConfigurationStore(ConfigurationStore store, Map<String, Object> props) {
        super.addService(store, props);
    }
}
