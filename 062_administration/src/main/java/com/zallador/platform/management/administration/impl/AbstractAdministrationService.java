/*
 * Base for services that administer one kind of inventory entity through pluggable Administration
 * SPIs. SPIs arrive through dynamic OSGi binding and are stored in a registry keyed by the
 * subclass's entity id property plus namespace, so each single lookup needs both values. A request
 * finds the SPI for an entity and namespace, asks the subclass for the entity through getEntity,
 * and then uses the entity's runtime class together with Map to pick a public SPI method. That
 * method is then listed, returned or invoked reflectively. The inventory service is held for
 * subclasses and must be bound before getEntity can work.
 */
package com.zallador.platform.management.administration.impl;

import com.zallador.platform.management.administration.spi.Administration;
import com.zallador.platform.management.common.administration.AdministrationService;
import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.exceptions.AdministrationInvocationException;
import com.zallador.platform.management.common.exceptions.AdministrationMethodNotFoundException;
import com.zallador.platform.management.common.exceptions.AdministrationNotFound;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.util.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang.reflect.MethodUtils;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

public abstract class AbstractAdministrationService<T> implements AdministrationService {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(AbstractAdministrationService.class);

    private static final String NAMESPACE_PROPERTY = "namespace";

    private static final String RUNTIME_COMPONENT_ID_PROPERTY = "runtimeComponentId";

    private static final String PRODUCT_ID_PROPERTY = "productId";

    /**
     * Holds the registered SPIs with their properties. Within this class it is changed only by the
     * OSGi bind and unbind methods below.
     */
    private final ServiceRegistry<Administration> administrationSpis;

    /**
     * Held atomically because bind and unbind can run on threads other than the ones serving
     * requests.
     */
    private final AtomicReference<InventoryExService> inventoryService = new AtomicReference<>();

    private final String entityIdPropertyName;

    public AbstractAdministrationService(String entityIdPropertyName) {
        this.entityIdPropertyName = entityIdPropertyName;
        // Keys join the entity id property and the namespace in that order, for example
        // productId=p1:namespace=ns:. A registration lacking either property is rejected.
        administrationSpis = new ServiceRegistryImpl<>(new AdministrationKeyProvider(entityIdPropertyName, NAMESPACE_PROPERTY));
    }

    /**
     * The runtime class of the returned entity, not T, decides which SPI methods match.
     */
    protected abstract T getEntity(String entityId) throws PlatformManagerException;

    private String getEntityIdPropertyName() {
        return entityIdPropertyName;
    }

    @Override
    public List<String> getNamespaces(String entityId) {

        // Gives one namespace per SPI registered for this entity id.
        return findSpiComponents(entityId).stream()
                .map(sc -> sc.getProperties().get(NAMESPACE_PROPERTY))
                .collect(Collectors.toList());
    }

    @Override
    public List<Method> getMethods(String entityId, String namespace) throws AdministrationNotFound, PlatformManagerException {
        Administration administration = findSpi(entityId, namespace).getService();
        List<Method> matchingMethods = new ArrayList<>();
        // getDeclaredMethods lists only methods written in the SPI's own class, private ones
        // included, so names that appear only in superclasses are never offered. Each name is then
        // re-resolved to the best public (entity, Map) overload, which can add the same Method
        // twice when a name is overloaded.
        Method[] declaredMethods = administration.getClass().getDeclaredMethods();
        for (Method method : declaredMethods) {
            // The entity is fetched again on every pass, so a failing lookup aborts the whole
            // listing with PlatformManagerException.
            Method matchingAccessibleMethod = getMethod(method.getName(), administration, getEntity(entityId).getClass());
            if (matchingAccessibleMethod != null) {
                matchingMethods.add(matchingAccessibleMethod);
            }
        }
        return matchingMethods;
    }

    @Override
    public Method getMethod(final String entityId, final String namespace, final String methodName) throws AdministrationNotFound, AdministrationMethodNotFoundException, PlatformManagerException {
        Administration administration = findSpi(entityId, namespace).getService();
        Class<?> entityClass = getEntity(entityId).getClass();

        Method matchingAccessibleMethod = getMethod(methodName, administration, entityClass);

        if (matchingAccessibleMethod == null) {
            // Reported with the parameter types that were tried: the entity class and Map.
            throw new AdministrationMethodNotFoundException(this, methodName, entityId, entityClass.getName(), Map.class.getName(), namespace);
        } else {
            return matchingAccessibleMethod;
        }
    }

    private Method getMethod(String methodName, Administration administration, Class<?> entityClass) {
        // Matches a public method whose parameters accept the entity class and a Map, not only
        // exact types. Returns null when none fits, or when only a default of the Administration
        // interface fits, which the SPI does not offer.
        Method method = MethodUtils.getMatchingAccessibleMethod(administration.getClass(), methodName, new Class<?>[]{entityClass, Map.class});
        return method == null || method.getDeclaringClass() == Administration.class ? null : method;
    }

    @Override
    public Object invoke(final String entityId, final String namespace, final String methodName, final Map<String, String> methodArgs) throws AdministrationNotFound, AdministrationInvocationException, PlatformManagerException {
        final ServiceComponent<Administration> serviceComponent = findSpi(entityId, namespace);
        final Administration administration = serviceComponent.getService();
        Map<String, String> properties = serviceComponent.getProperties();
        // Only namespace, runtimeComponentId and productId are kept, and they are used solely in
        // the error message when invocation fails.
        Map<String, String> displayProperties = properties.entrySet().stream()
                .filter(entry -> entry.getKey().equals(NAMESPACE_PROPERTY) || entry.getKey().equals(RUNTIME_COMPONENT_ID_PROPERTY) || entry.getKey().equals(PRODUCT_ID_PROPERTY))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        final Class<?> entityClass = getEntity(entityId).getClass();

        try {
            // Resolution uses the same (entity class, Map) matching as getMethod, but without its
            // check against methods declared by Administration. The entity is fetched a second
            // time here to serve as the argument.
            return MethodUtils.invokeMethod(administration, methodName, new Object[]{getEntity(entityId), methodArgs}, new Class<?>[]{entityClass, Map.class});
        } catch (NoSuchMethodException e) {
            throw new AdministrationMethodNotFoundException(this, e, methodName, entityId, entityClass.getName(), methodArgs.getClass().getName(), namespace);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new AdministrationInvocationException(this, e, methodName, entityId, methodArgs.getClass().getName(), namespace, administration.getClass().getName(), displayProperties.toString());
        }

    }

    private ServiceComponent<Administration> findSpi(String entityId, String namespace) throws AdministrationNotFound {
        Map<String, String> filter = new HashMap<>();
        filter.put(getEntityIdPropertyName(), entityId);
        filter.put(NAMESPACE_PROPERTY, namespace);
        final Collection<ServiceComponent<Administration>> spis = administrationSpis.findServiceComponents(filter);
        // Both null and empty results count as no SPI registered for this pair.
        if (spis == null || spis.isEmpty()) {
            throw new AdministrationNotFound(AbstractAdministrationService.class, entityId, namespace);
        }
        // When there are several matches, the first in the registry's iteration order wins.
        return spis.iterator().next();
    }

    private Collection<ServiceComponent<Administration>> findSpiComponents(String entityId) {
        Map<String, String> filter = new HashMap<>();
        filter.put(getEntityIdPropertyName(), entityId);
        return administrationSpis.findServiceComponents(filter);
    }

    /**
     * Add an SPI for a specific entity. The properties must contain "namespace" and "runtimeComponentId"
     * or "productId" depending on the type of Administration implemented.
     *
     * @param administration The administration SPI.
     * @param properties     The properties of the SPI.
     */
    @Reference(unbind = "removeAdministrationSpi", cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void addAdministrationSpi(Administration administration, Map<String, String> properties) {
        try {
            // The properties are copied before they are stored. A missing mandatory property makes
            // the key provider throw IllegalArgumentException, which is logged so the bind itself
            // does not fail and the SPI is simply left out.
            administrationSpis.add(administration, new HashMap<>(properties));
        } catch (IllegalArgumentException e) {
            logger.warn("Administration SPI is not registered.", e);
        }
    }

    public void removeAdministrationSpi(Administration administration, Map<String, String> properties) {
        administrationSpis.remove(administration, properties);
    }

    @Reference(unbind = "unsetInventoryService")
    public void setInventoryService(InventoryExService inventoryService) {
        this.inventoryService.set(inventoryService);
    }

    public void unsetInventoryService(InventoryExService service) {
        // compareAndSet clears the field only if it still holds this service, so unbinding an old
        // instance after a new one was set leaves the new one in place.
        inventoryService.compareAndSet(service, null);
    }

    protected InventoryExService getInventoryService() {
        // Null when no inventory service is bound.
        return this.inventoryService.get();
    }
}
