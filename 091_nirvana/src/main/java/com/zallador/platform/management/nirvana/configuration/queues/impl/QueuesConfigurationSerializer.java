package com.zallador.platform.management.nirvana.configuration.queues.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;

import com.zallador.platform.management.configuration.common.serializer.XmlConfigurationSerializer;
import com.zallador.platform.management.nirvana.channelsandqueues.QueueBean;

/**
 * {@link XmlConfigurationSerializer} implementation which specifies to use the {@link QueueBean} class
 * for the marshaling/unmarshaling of Queues's configuration values.
 */
@Component(service = ConfigurationSerializer.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-QUEUES" })
public class QueuesConfigurationSerializer extends XmlConfigurationSerializer {
    /**
     * Get the Java class which represents the configuration object. When not set through the
     * {@link #setConfigurationObjectClass(Class)} method, this method will return the {@code QueueBean} class by
     * default to match the Queues's configuration.
     *
     * @return the Java class which represents the configuration object
     */
    @Override
    public Class<?> getConfigurationObjectClass() {
        // Defaults lazily to QueueBean on first use. A class set explicitly beforehand is kept.
        if (super.getConfigurationObjectClass() == null) {
            super.setConfigurationObjectClass(QueueBean.class);
        }

        return super.getConfigurationObjectClass();
    }
}
