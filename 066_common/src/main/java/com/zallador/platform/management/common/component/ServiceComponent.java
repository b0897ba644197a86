package com.zallador.platform.management.common.component;

import java.util.Map;
import java.util.Objects;

/**
 * A registered service together with the service properties it was registered with. Two components
 * are equal when service and properties are equal, which ServiceRegistryImpl.remove relies on. The
 * properties a service is removed with are a new map whose array values (objectClass) are new arrays,
 * so values are compared by content.
 */
public class ServiceComponent<T> {

    private final T service;

    private final Map<String, String> properties;

    public ServiceComponent(T service, Map<String, String> properties) {
        this.service = service;
        this.properties = properties;
    }

    public T getService() {
        return service;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((service == null) ? 0 : service.hashCode());
        return prime * result + ((properties == null) ? 0 : properties.keySet().hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ServiceComponent<?> other = (ServiceComponent<?>) obj;
        return (service == null ? other.service == null : service.equals(other.service))
                && (properties == null ? other.properties == null : other.properties != null
                        && properties.keySet().equals(other.properties.keySet())
                        && properties.keySet().stream().allMatch(k -> Objects.deepEquals(
                                ((Map<?, ?>) properties).get(k), ((Map<?, ?>) other.properties).get(k))));
    }

    @Override
    public String toString() {
        return "ServiceComponent [service=" + service + ", properties=" + properties + "]";
    }
}
