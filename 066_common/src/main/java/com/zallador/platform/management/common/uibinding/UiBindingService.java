package com.zallador.platform.management.common.uibinding;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * A registry of UiBinder objects. Each binder is added or removed together with a properties map.
 */
public interface UiBindingService {

    /**
     * Loads the UI binding according to the specified properties.
     * 
     * @param properties the binding properties
     * @return the loaded UI binding
     * @throws PlatformManagerException
     * @throws IOException
     */
    Object loadUiBinding(Map<String, String> properties) throws PlatformManagerException, IOException;

    /**
     * Returns the binding instances selected by the given properties.
     */
    Collection<UiBindingInstance> getInstances(Map<String, String> properties);

    /**
     * Adds the uiBinder.
     * 
     * @param uiBinder
     *            the ui binder
     * @param properties
     *            misc properties
     */
    void addUiBinder(UiBinder uiBinder, Map<String, String> properties);

    /**
     * Removes the uiBinder.
     * 
     * @param uiBinder
     *            the ui binder
     * @param properties
     *            misc properties
     */
    void removeUiBinder(UiBinder uiBinder, Map<String, String> properties);

}
