/*
 * Describes one repository's configuration: its type id, the owning runtime component's id, the
 * URL of its file, and a repository id that also serves as the instance id and display name. The
 * manager builds one instance per configuration file. Encoding and attributes are not supplied and
 * come back as null.
 */
package com.zallador.platform.management.spm.repository.configuration;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.net.URL;
import java.util.Map;

public class RepositoryConfigurationInstance implements ConfigurationInstance {
    private String configurationTypeId;
    private String runtimeComponentId;
    private URL url;
    private String repoId;

    protected RepositoryConfigurationInstance(RuntimeComponentEx runtimeComponent, String configurationTypeId, URL url, String repoId) {
        this.configurationTypeId = configurationTypeId;
        // Only the component's id is kept, so the instance holds no reference to the component
        // itself; a null component throws NullPointerException here.
        runtimeComponentId = runtimeComponent.getId();
        this.url = url;
        this.repoId = repoId;
    }
    
    @Override
    public String getConfigurationTypeId() {
        return configurationTypeId;
    }

    @Override
    public String getId() {
        return repoId;
    }

    @Override
    public String getRuntimeComponentId() {
        return runtimeComponentId;
    }

    @Override
    public String getDisplayName() {
        return repoId;
    }

    @Override
    public String getDescription() {
        // TODO: localize this string
        return "Configuration properties of a repository";
    }

    @Override
    public URL getURL() {
        return url;
    }

    @Override
    public String getEncoding() {
        return null;
    }

    @Override
    public Map<String, String> getAttributes() {
        return null;
    }

    @Override
    public String getAttribute(String name) {
        return null;
    }
   

}
