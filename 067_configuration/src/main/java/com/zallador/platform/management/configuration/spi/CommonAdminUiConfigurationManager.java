/*
 * Registered as a ConfigurationManager service, this component is created only when a
 * configuration is present, and it exposes the admin UI address of a runtime component as
 * read-only data. The activate method copies the context, display name and description from the
 * component properties into fields. getConfigurationInstances then offers exactly one instance per
 * runtime component. loadConfiguration builds the URL text from the port that the bound
 * PrimaryPortHandler returns for that component. The text fields are only filled once activate has
 * run, and loadConfiguration needs the port handler to be bound when it is called. The update,
 * create and delete operations all throw UnsupportedOperationException.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.tools.PrimaryPortHandler;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Configuration manager that manages the URL of the admin ui.
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonAdminUiConfigurationManager implements ConfigurationManager {

    /**
     * Fixed id given to the single configuration instance, so every runtime component's admin UI
     * instance carries the same id.
     */
    private static final String CFG_INSTANCE_ID = "COMMON-ADMINUI";

    public static final String PROPERTY_COMMON_ADMINUI_CONTEXT = "context";

    public static final String PROPERTY_DISPLAYNAME = "displayName";

    public static final String PROPERTY_DESCRIPTION = "description";

    /**
     * Property "context": The context, e.g: cloudstreams
     */
    private String context = null;

    /**
     * Stays null when the property is absent, which makes getConfigurationInstances build a
     * default name from the runtime component.
     */
    private String displayName = null;

    private String description = null;

    /**
     * Set and cleared only through the dynamic reference methods below, and read by
     * loadConfiguration without a null check.
     */
    private PrimaryPortHandler portHandler;

    /**
     * @see com.zallador.platform.management.configuration.spi.ConfigurationManager#getConfigurationType()
     */
    @Override
    public ConfigurationType getConfigurationType() {
        return ConfigurationTypesFactory.createCommonAdminUI();
    }

    /**
     * @see com.zallador.platform.management.configuration.spi.ConfigurationManager#getConfigurationInstances(com.zallador.platform.management.inventory.spi.RuntimeComponentEx)
     */
    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(
            RuntimeComponentEx runtimeComponent) {
        // Defaults are derived from the runtime component passed in when no text is configured.
        String name = displayName;
        // For a runtime component whose display name is "Broker", a missing display name becomes
        // "Admin UI of Broker". The description below falls back to the same text.
        if (name == null) {
            name =
                    String.format(
                            "Admin UI of %s",
                            runtimeComponent.getDisplayName());
        }
        String desc = description;
        if (desc == null) {
            desc =
                    String.format(
                            "Admin UI of %s",
                            runtimeComponent.getDisplayName());
        }
        // Wraps the single created instance in an unmodifiable collection, so callers cannot add
        // or remove entries. The trailing argument is passed as null.
        return Collections.unmodifiableCollection(Arrays.asList(ConfigurationFactory
                .createConfigurationInstance(
                        runtimeComponent,
                        CFG_INSTANCE_ID,
                        name,
                        desc,
                        null)));
    }

    /**
     * Method that is called during bundle activation.
     *
     * @param properties
     *            the component properties
     */
    @Activate
    public void activate(Map<String, String> properties) {
        // Map lookups return null for missing keys, so an unset property leaves the matching field
        // null and its default applies later.
        this.context = properties.get(PROPERTY_COMMON_ADMINUI_CONTEXT);
        this.displayName = properties.get(PROPERTY_DISPLAYNAME);
        this.description = properties.get(PROPERTY_DESCRIPTION);
    }

    /**
     * @see com.zallador.platform.management.configuration.spi.ConfigurationManager#loadConfiguration(com.zallador.platform.management.inventory.spi.RuntimeComponentEx,
     *      com.zallador.platform.management.common.configuration.ConfigurationInstance,
     *      com.zallador.platform.management.common.configuration.ConfigurationStatus)
     */
    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance,
            ConfigurationStatus status) throws IOException,
            PlatformManagerException {

        // Build the admin UI URL from the primary port
        String local = "localhost";
        // The handler decides which port counts as the primary one for this runtime component.
        Port port = portHandler.retrievePort(runtimeComponent);
        // A component without a primary port cannot have a URL, so the call fails with a
        // PlatformManagerException that carries the component id.
        if (port == null) {
            throw new PlatformManagerException("SPMCFGI0108", new String[] { runtimeComponent.getId() }, this);
        }

        String protocol = port.getProtocol();
        String host = port.getBindAddress();
        // A port with no bind address is reached through localhost.
        if (host == null) {
            host = local;
        }

        int portNumber = port.getNumber();
        String urlContext = context != null ? context : "";
        return String.format("%s://%s:%s/%s", protocol, host, portNumber, urlContext);
    }

    /**
     * @see com.zallador.platform.management.configuration.spi.ConfigurationManager#updateConfiguration(com.zallador.platform.management.inventory.spi.RuntimeComponentEx,
     *      com.zallador.platform.management.common.configuration.ConfigurationInstance,
     *      java.lang.Object)
     */
    @Override
    public ConfigurationStatus updateConfiguration(
            RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance,
            Object configurationObject) {
        // The configuration is derived from the port and the component properties, so there is
        // nothing to write back and all changes are refused.
        throw new UnsupportedOperationException(Resources.getMessage("SPMCOMI0032", PlatformManagerException.class));
    }

    /**
     * @see com.zallador.platform.management.configuration.spi.ConfigurationManager#createConfiguration(com.zallador.platform.management.inventory.spi.RuntimeComponentEx,
     *      java.lang.Object)
     */
    @Override
    public ConfigurationInstance createConfiguration(
            RuntimeComponentEx runtimeComponent, Object configurationObject) {
        throw new UnsupportedOperationException(Resources.getMessage("SPMCOMI0032", PlatformManagerException.class));
    }

    /**
     * @see com.zallador.platform.management.configuration.spi.ConfigurationManager#deleteConfiguration(com.zallador.platform.management.inventory.spi.RuntimeComponentEx,
     *      com.zallador.platform.management.common.configuration.ConfigurationInstance)
     */
    @Override
    public ConfigurationStatus deleteConfiguration(
            RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance) {
        throw new UnsupportedOperationException(Resources.getMessage("SPMCOMI0032", PlatformManagerException.class));
    }

    /**
     * With a dynamic policy, the handler can be replaced or removed while the component stays
     * active, without deactivating it.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetPrimaryPortHandler")
    public void setPrimaryPortHandler(PrimaryPortHandler ser) {
        this.portHandler = ser;
    }

    public void unsetPrimaryPortHandler(PrimaryPortHandler service) {
        // Clears the handler only if it is the service being unbound.
        if (this.portHandler == service) {
            // When the handler is removed, loadConfiguration cannot be used until a new handler is
            // bound.
            this.portHandler = null;
        }
    }

}
