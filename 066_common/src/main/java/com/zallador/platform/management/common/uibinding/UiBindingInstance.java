package com.zallador.platform.management.common.uibinding;

import java.util.Map;

/**
 * An instance is described only by string key/value properties.
 */
public interface UiBindingInstance {
    /**
     * Returns the properties of this instance.
     * 
     * @return Map of key/values
     */
    public Map<String, String> getProperties();
}
