/*
 * Gathers every ConfigurationFilter service that has a service.pid into the ServiceSetSelector
 * map. On activation, that base class narrows the map to the pids named in the filters system
 * property, when the property names any.
 */
package com.zallador.platform.config.watchdog.internal;

import com.zallador.platform.config.store.ConfigurationFilter;

import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicyOption;

@Component(immediate = true)
public class ConfigurationFilterSet extends ServiceSetSelector<ConfigurationFilter> {
    public ConfigurationFilterSet() {
        super(ConfigurationFilter.class, ConfigurationWatchdog.PROP_FILTERS_SET);
    }

    /**
     * MULTIPLE allows zero filters. Because the reference is static and greedy, each newly
     * arriving filter reactivates the component.
     */
    @Reference(target = "(service.pid=*)", cardinality = ReferenceCardinality.MULTIPLE, policyOption = ReferencePolicyOption.GREEDY)
    public void addConfigurationFilter(ConfigurationFilter filter, Map<String, Object> props) {
        super.addService(filter, props);
    }
}
