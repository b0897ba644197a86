/*
 * Exposes the queues of a Universal Messaging realm as configuration instances and maps create,
 * load, update and delete onto a QueuesManager built for that realm. Each operation first asks the
 * interface factory service, injected by OSGi through setInterfaceFactoryService, for the realm
 * node of the runtime component. Instance ids are the type id, a hyphen and the queue name after
 * namespace character substitution; the substitution type is attached to the instance as type
 * properties. Load, update and delete strip that prefix and reverse the substitution to recover
 * the queue name. The three-argument overloads at the end delegate with a null security context.
 */
package com.zallador.platform.management.nirvana.configuration.queues.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;
import com.zallador.platform.management.nirvana.channelsandqueues.QueueBean;
import com.zallador.platform.management.nirvana.channelsandqueues.QueuesManager;
import com.zallador.platform.management.nirvana.configuration.impl.AbstractTypeManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QueuesConfigurationManager is used for CRUD operations related to Queue Configurations
 * on the Universal Messaging server.
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-QUEUES", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class QueuesConfigurationManager extends AbstractTypeManager {
    private static final Logger _logger = LoggerFactory
            .getLogger(QueuesConfigurationManager.class);

    // Set by the OSGi bind method and cleared by unbind; while it is null, every CRUD method and
    // getCredentials throw NullPointerException on their first use of it.
    private NirvanaInterfaceFactoryService interfaceFactoryService = null;


    /**
     * This function will return all realmNode queues as ConfigurationInstance.
     * @param runtimeComponent
     * @return Collection of configuration instances.
     * @throws IOException
     * @throws PlatformManagerException
     */
    public Collection<ConfigurationInstance> getConfigurationInstances(
            RuntimeComponentEx runtimeComponent) throws IOException,
            PlatformManagerException {
        _logger.debug("QueuesConfigurationManager.getConfigurationInstances() method called. runtimeComponent: "
                + runtimeComponent.getId());

        // Starts empty, so a realm that cannot be resolved yields an empty collection rather than
        // null.
        Collection<ConfigurationInstance> configInstances = new ArrayList<ConfigurationInstance>();
        nRealmNode realm = interfaceFactoryService
                .getRealmNode(runtimeComponent);

        if (realm != null) {
            QueuesManager queueMgr = new QueuesManager(realm);
            List<QueueBean> list = queueMgr.listQueues();
            for (QueueBean queue : list) {
                // Built through the same helper as createConfiguration, so listed ids have the
                // exact format that load, update and delete parse back.
                ConfigurationInstance configurationInstance = createConfigurationInstance(
                        runtimeComponent, queue);
                configInstances.add(configurationInstance);
            }
        }
        return configInstances;
    }


    /**
     * This function will return the {@link QueueBean} of the queue identified by the ConfigurationInstance.
     * @param runtimeComponent
     * @param configurationInstance
     * @param status
     * @param securityContext
     * @return Queue Bean Object.
     * @throws IOException
     * @throws PlatformManagerException
     */
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance, ConfigurationStatus status,
            ConfigurationSecurityContext securityContext) throws IOException,
            PlatformManagerException {
        _logger.debug("QueuesConfigurationManager.loadConfiguration() method called. runtimeComponent: "
                + runtimeComponent.getId());
        // Guards the substring below against a null or empty id; any failure is reported as
        // NUMSPME0124 with the runtime component id.
        if (configurationInstance == null || configurationInstance.getId() == null || configurationInstance.getId().length() < 1) {
            _logger.error(Messages.getMessage("NUMSPME0124", runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0124", new Object[]{runtimeComponent.getId()}, this);
        }
        nRealmNode realm = interfaceFactoryService
                .getRealmNode(runtimeComponent);
        QueueBean queue = null;
        if (realm != null) {
            // The character type travels with the instance so that resolveReplacementChars can
            // undo the namespace substitution applied when the id was built.
            int origCharType = CommonHelperUtils
                    .getTypeNSProperty(configurationInstance);
            // Skips the type id plus its one-character hyphen: for "UM-QUEUES-orders" the offset
            // is 9 + 1 = 10, leaving "orders".
            String id = configurationInstance
                    .getId()
                    .substring(
                            getConfigurationTypeId().length() + 1,
                            configurationInstance.getId().length());
            String name = CommonHelperUtils.resolveReplacementChars(id,
                    origCharType);
            QueuesManager queueMgr = new QueuesManager(realm);
            // Whatever getQueueByName returns is passed straight back; when the realm is null the
            // result is null.
            queue = queueMgr.getQueueByName(name);
        }
        return queue;
    }


    /**
     * This function will update queue with the new configuration specified.
     * @param runtimeComponent
     * @param configurationInstance
     * @param configurationObject
     * @param securityContext
     * @return configStatus ConfigurationStatus
     * @throws IOException
     * @throws PlatformManagerException
     */
    public ConfigurationStatus updateConfiguration(
            RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance,
            Object configurationObject, ConfigurationSecurityContext securityContext)
            throws IOException, PlatformManagerException {
        nRealmNode realm = interfaceFactoryService
                .getRealmNode(runtimeComponent);
        _logger.debug("QueuesConfigurationManager.updateConfiguration () method called. runtimeComponent: "
                + runtimeComponent.getId());

        // Stays UNKNOWN when the realm is null or updateQueue returns false; only a true result
        // reports CURRENT.
        ConfigurationStatus configStatus = ConfigurationStatus.UNKNOWN;
        if (realm != null) {
            int origCharType = CommonHelperUtils
                    .getTypeNSProperty(configurationInstance);
            String id = configurationInstance
                    .getId()
                    .substring(
                            getConfigurationTypeId().length() + 1,
                            configurationInstance.getId().length());
            String name = CommonHelperUtils.resolveReplacementChars(id,
                    origCharType);
            // The cast throws ClassCastException for any object that is not a QueueBean; no null
            // check is made before it.
            QueueBean queue = (QueueBean) configurationObject;
            QueuesManager queuemgr = new QueuesManager(realm);
            // The target queue is chosen by the name decoded from the instance id, not by the name
            // inside the submitted bean.
            boolean status = queuemgr.updateQueue(name, queue);
            if (status) {
                configStatus = ConfigurationStatus.CURRENT;
            }
        }
        return configStatus;
    }


    /**
     * This function will create Queue on UM Machine, using {@link QueuesManager}
     * @param runtimeComponent
     * @param configurationObject
     * @param securityContext
     * @return configurationInstance of new created queue.
     * @throws IOException
     * @throws PlatformManagerException
     */
    public ConfigurationInstance createConfiguration(
            RuntimeComponentEx runtimeComponent, Object configurationObject,
            ConfigurationSecurityContext securityContext) throws IOException,
            PlatformManagerException {
        _logger.debug("QueuesConfigurationManager.createConfiguration() method called. runtimeComponent: "
                + runtimeComponent.getId());
        // Rejecting null here turns a later NullPointerException from queue.getName() into a clear
        // IllegalArgumentException.
        if (configurationObject == null) {
            throw new IllegalArgumentException(
                    "The provided configuration data can not be null.");
        }
        QueueBean queue = (QueueBean) configurationObject;
        nRealmNode realm = interfaceFactoryService
                .getRealmNode(runtimeComponent);

        // Unlike the other operations, create treats a missing realm as an error and throws
        // NUMSPME0123 instead of returning a neutral result.
        if (realm != null) {
            QueuesManager queuemgr = new QueuesManager(realm);
            boolean isCreated = queuemgr.createQueue(queue);
            if (isCreated) {
                // The instance is built from the submitted bean, so its id equals what a later
                // listing would produce for the new queue.
                return createConfigurationInstance(
                        runtimeComponent, queue);
            } else {
                // A false result from createQueue becomes NUMSPME0146, carrying both the queue
                // name and the runtime component id.
                _logger.error(Messages.getMessage("NUMSPME0146", queue.getName(), runtimeComponent.getId()));
                throw new NirvanaSPMException("NUMSPME0146", new Object[]{queue.getName(), runtimeComponent.getId()}, this);
            }
        } else {
            _logger.debug("NUMSPME0123" + runtimeComponent.getId());
            throw new NirvanaSPMException("NUMSPME0123", new Object[]{runtimeComponent.getId()}, this);
        }
    }


    /**
     * This function will delete Queue from UM Machine.
     * @param runtimeComponent
     * @param configurationInstance
     * @return ConfigurationStatus
     * @throws IOException
     * @throws PlatformManagerException
     */
    public ConfigurationStatus deleteConfiguration(
            RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance) throws IOException,
            PlatformManagerException {
        _logger.debug("QueuesConfigurationManager.deleteConfiguration() method called. runtimeComponent: "
                + runtimeComponent.getId());
        nRealmNode realm = interfaceFactoryService
                .getRealmNode(runtimeComponent);
        boolean deleted = false;
        // With no realm, deleted stays false and the method reports NOT_DELETED; no exception is
        // thrown.
        if (realm != null) {
            int origCharType = CommonHelperUtils
                    .getTypeNSProperty(configurationInstance);
            String id = configurationInstance
                    .getId()
                    .substring(
                            getConfigurationTypeId().length() + 1,
                            configurationInstance.getId().length());
            String name = CommonHelperUtils.resolveReplacementChars(id,
                    origCharType);
            QueuesManager queuemgr = new QueuesManager(realm);
            deleted = queuemgr.deleteQueue(name);
        }
        return deleted ? ConfigurationStatus.DELETED
                : ConfigurationStatus.NOT_DELETED;
    }


    /**
     * Create a ConfigurationInstance from the specified queue and runtime component.
     * @param runtimeComponent
     * @param queue
     * @return configurationInstance {@link ConfigurationInstance}
     */
    private ConfigurationInstance createConfigurationInstance(
            RuntimeComponentEx runtimeComponent, QueueBean queue) {
        // The property map is derived from the raw queue name and must hold a numeric "typeNSProp"
        // entry, since both derivations below parse it with Integer.parseInt, which throws
        // NumberFormatException on a missing or non-numeric value.
        Map<String, String> typeProp = CommonHelperUtils.getTypeProperties(queue.getName());
        // The id is the type id, a hyphen and the substituted name; its prefix length is exactly
        // what load, update and delete cut off before reversing the substitution.
        String instanceID = getConfigurationTypeId()
                + "-"
                + CommonHelperUtils.resolveNameSpaceChars(queue.getName(),
                        Integer.parseInt(typeProp.get("typeNSProp")));
        // The display name uses its own resolution routine, so it may differ from the name part of
        // the id.
        String displayName = CommonHelperUtils.resolveNameSpaceCharsForDisplayName(
                queue.getName(),
                Integer.parseInt(typeProp.get("typeNSProp")));

        // The same property map is attached to the instance, which is how later operations get the
        // character type back from it.
        return ConfigurationFactory.createConfigurationInstance(instanceID, runtimeComponent.getId(),
                        getConfigurationType().getId(), displayName, getConfigurationCategoryPrefix(),
                        null, null, typeProp);
    }

    @Override
    protected String getConfigurationTypeId() {
        // Must match the configurationTypeId property in the component annotation; its length also
        // fixes the substring offset when ids are parsed, so changing it changes every instance
        // id.
        return "UM-QUEUES";
    }


    @Override
    protected String getConfigurationDisplayPrefix() {
        return "Queues";
    }


    @Override
    protected String getConfigurationCategoryPrefix() {
        return "Universal Messaging Queues Configuration";
    }


    @Override
    public UserCredentials getCredentials(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {
        // Credentials come from the same factory service that supplies realm nodes, so this also
        // depends on the service being bound.
        return interfaceFactoryService.getUserCredentials(runtimeComponent);
    }


    public void setInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
        this.interfaceFactoryService = interfaceFactoryService;
    }


    // The argument is ignored and the field is cleared whatever service is passed.
    public void unsetInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService) {
        this.interfaceFactoryService = null;
    }


    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
            ConfigurationStatus status) throws IOException, PlatformManagerException {
        // Calls the four-argument form with a null security context, which that method never
        // reads.
        return loadConfiguration(runtimeComponent, configurationInstance, status, null);
    }


    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance, Object configurationObject) throws IOException,
            PlatformManagerException {
        // Delegates with a null security context; the four-argument update ignores that parameter.
        return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
    }


    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent,
            Object configurationObject) throws IOException, PlatformManagerException {
        // Delegates with a null security context; the three-argument create does not use it, so
        // the result is the same.
        return createConfiguration(runtimeComponent, configurationObject, null);
    }

}
