package com.zallador.platform.management.uibinding.impl;

import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.uibinding.UiBinder;
import com.zallador.platform.management.common.uibinding.UiBindingInstance;
import com.zallador.platform.management.common.uibinding.UiBindingService;
import com.zallador.platform.management.util.CsvConversionTools;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * The implementation of the {@link UiBindingService}. This implementation manages a registry of {@link UiBinder}s.
 *
 */
@Component(service = UiBindingService.class, reference = @Reference(name = "uiBinder", service = UiBinder.class,
        cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, bind = "addUiBinder", unbind = "removeUiBinder"))
public class UiBindingServiceImpl implements UiBindingService {

    /**
     * Binders are keyed by the same uiBindingType property that UiBinderTools reads.
     */
    private ServiceRegistry<UiBinder> uiBinders = new ServiceRegistryImpl<>(new SimpleKeyProvider("uiBindingType"));

    /**
     * Load the UiBinding using the UiBinder which matches the properties.
     * @param properties - the map of properties
     * @return the object model corresponding to the underlying xml.
     * @throws PlatformManagerException
     * @throws IOException
     */
    public Object loadUiBinding(Map<String, String> properties) throws PlatformManagerException, IOException {
        // Null properties or a missing or unknown binding type skip the lookup and go straight to
        // the exception.
        if (properties != null && UiBinderTools.getUiBindingType(properties) != null) {
            UiBinder uiBinder = getUIBinder(properties);
            if (uiBinder != null) {
                return uiBinder.loadUIBinding(properties);
            }
        }
        // Reached whenever no binder handles the request. The message argument lists the
        // properties as key=value CSV, or is null when there are no properties.
        throw new PlatformManagerException("SPMSUCE0002", new String[]{collectionToCsv(properties)}, this);
    }

    @Override
    public Collection<UiBindingInstance> getInstances(Map<String, String> properties) {
        // Each matching component is exposed only through its properties.
        return uiBinders.findServiceComponents(properties).stream().map(sc -> new UiBindingInstanceImpl(sc.getProperties())).collect(Collectors.toList());
    }

    private String collectionToCsv(Map<String, String> properties) {
        // Guards the error path, which can be reached with null properties.
        if (properties == null) return null;
        List<String> keyValueParams = properties.entrySet().stream().map(param -> param.getKey() + "=" + param.getValue()).collect(Collectors.toList());
        return CsvConversionTools.collectionToCsv(keyValueParams);
    }

    /**
     * It gets the first UiBinder, if any, out of the registry of {@link UiBinder}s based on the given properties.
     * 
     * @param properties
     * @return the first {@link UiBinder}, if any, from the registry of {@link UiBinder}s
     */
    private UiBinder getUIBinder(Map<String, String> properties) {
        // The registry may return null or an empty collection. When several binders match, the
        // collection's iteration order decides which one is used.
        Collection<UiBinder> uiBinderSpis = uiBinders.findServices(properties);
        if (uiBinderSpis != null && !uiBinderSpis.isEmpty()) {
            return uiBinderSpis.iterator().next();
        }
        return null;
    }

    /**
     * Gets the registry of {@link UiBinder} services.
     * 
     * @return the registry of {@link UiBinder} services
     */
    public ServiceRegistry<UiBinder> getUiBinders() {
        return uiBinders;
    }

    /**
     * Adds the given {@link UiBinder} service to the registry.
     * 
     * @param uiBinder
     * @param properties
     */
    public void addUiBinder(UiBinder uiBinder, Map<String, String> properties) {
        // The properties supply the uiBindingType key under which the binder is registered.
        uiBinders.add(uiBinder, properties);
    }

    /**
     * Removes the given {@link UiBinder} service from the registry.
     * 
     * @param uiBinder
     * @param properties
     */
    public void removeUiBinder(UiBinder uiBinder, Map<String, String> properties) {
        // Pass the same properties used when the binder was added, so the registry can locate it.
        uiBinders.remove(uiBinder, properties);
    }
}
