/*
 * Exposes repository property files as REPOSITORY configuration instances through an OSGi service,
 * reading and writing them with the injected repository service. getConfigurationInstances turns
 * each file the service reports into an instance named after that file, and loadConfiguration
 * deserializes a file into Properties. updateConfiguration merges the password, user, display name
 * and trusted-auth flag from new properties into the stored ones, writes the file and asks the
 * service to refresh. createConfiguration only looks up an existing instance by name, and
 * deleteConfiguration removes the repository by name.
 */
package com.zallador.platform.management.spm.repository.configuration;

import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.configuration.dto.CategoryDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.configuration.common.serializer.ConfigurationSourceFactory;
import com.zallador.platform.management.configuration.common.serializer.RepositoryConfigurationSerializer;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.core.repository.serializer.RepositorySerializer;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * The service properties tie this manager to the OSGI-SPM-ENGINE component and the REPOSITORY type
 * id, the same id used in getConfigurationType and in each created instance.
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-SPM-ENGINE", "configurationTypeId=REPOSITORY" })
public class RepositoryConfigurationManager implements ConfigurationManager {
    
    private static Logger logger = LoggerFactory.getSlf4jLogger(RepositoryConfigurationManager.class);
    
    private static final String PROPERTIES = ".properties";
    
    private RepositoryServiceEx repoSvc;
    private PasswordManager passman;

    @Override
    public ConfigurationType getConfigurationType() {
        return ConfigurationFactory.createConfigurationType("REPOSITORY", "Repository configuration",
                "Configuration for a product repository", new CategoryDTO(RepositoryConfigurationCategory.REPOSITORY),
                ConfigurationContentType.TEXT.value());
    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException,
            PlatformManagerException {
        Collection<ConfigurationInstance> configs = new HashSet<>();
        for (File config : repoSvc.getConfigurations()) {
            URL url = config.toURI().toURL(); // need to convert the file to a uri otherwise it will have illegal escaped characters in it
            String repoId = config.getName();
            // Keeps the text before the first .properties, so main.properties gives the id main; a
            // name without that suffix makes indexOf return -1 and substring throw
            // StringIndexOutOfBoundsException.
            repoId = repoId.substring(0, repoId.indexOf(PROPERTIES));
            configs.add(new RepositoryConfigurationInstance(runtimeComponent, "REPOSITORY", url, repoId));
        }
        return configs;
    }

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
                                    ConfigurationStatus status) throws IOException {
        // configurationInstance.getURL() points to an ".properties" file
        return new RepositoryConfigurationSerializer().deserialize(ConfigurationSourceFactory.createConfigurationSource(configurationInstance));
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
                                                   Object configurationObject) throws IOException, PlatformManagerException {
        // Reads the stored file again so that fields not taken from the new object, such as the
        // name, keep their stored values.
        Properties props = (Properties) loadConfiguration(runtimeComponent, configurationInstance, ConfigurationStatus.CURRENT); 
        RepositorySerializer serializer = new RepositorySerializer();
        Repository repo = serializer.deserialize(props);
        // configurationObject must be Properties; any other type raises ClassCastException before
        // anything is written.
        Repository newrepo = serializer.deserialize((Properties)configurationObject);
        String newPassword = newrepo.getPassword();
        if (newPassword != null) {
            // With a password manager bound, the stored password becomes the repository name used
            // as a lookup key, not the plain text.
            newPassword = encrypt(repo.getName(), newPassword);
        }
        // A missing password in the new properties clears the stored one, since null is set
        // unchanged.
        repo.setPassword(newPassword);
        repo.setUser(newrepo.getUser());
        repo.setDisplayName(newrepo.getDisplayName());
        repo.setTrustedAuth(newrepo.useTrustedAuth());
        // Writes the merged repository back to the same file the instance points to, then asks the
        // repository service to refresh it.
        serializer.serialize(configurationInstance.getURL(), repo);
        repoSvc.refresh((RepositoryDTO)repo);
        logger.debug("Updated configuration for {}", repo.getName());
        return ConfigurationStatus.CURRENT;
    }
    
    // Synchronized with the passman setters so the bound manager cannot change between the null
    // check and the store call. Returns what to save in place of the password: the id when the
    // password was stored, the plain password when no manager is bound.
    private synchronized String encrypt(String id, String password) {
        if (passman == null) {
            // if there is no passman service then do not encrypt the password
            return password;
        }
        WmSecureString pw = new WmSecureString(password);
        passman.storePassword(id, pw);
        return id;
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) throws PlatformManagerException,
            IOException {
        Properties props = (Properties)configurationObject;
        // Nothing is written here: the name property must match the id of an instance already
        // found, e.g. name=main matches main.properties; a missing or unmatched name ends in the
        // exception below.
        String id = props.getProperty("name"); //$NON-NLS-1$
        if (id != null) {
            Collection<ConfigurationInstance> instances = getConfigurationInstances(runtimeComponent);
            for (ConfigurationInstance config : instances) {
                if (id.equals(config.getId())) {
                    return config;
                }
            }
        }
        throw new PlatformManagerException("SPMRPIE0000", this);
    }

    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance)
            throws IOException, PlatformManagerException {
        // Identify the repository by name
        Properties props = (Properties) loadConfiguration(runtimeComponent, configurationInstance, ConfigurationStatus.CURRENT); 
        RepositorySerializer serializer = new RepositorySerializer();
        Repository repo = serializer.deserialize(props);
        try {
            // The status comes from the repository service; only an IOException is mapped to
            // UNKNOWN, and other exceptions propagate.
            return repoSvc.removeRepository(repo.getName(), true);
        } catch (IOException e) {
            // removal failed, so the resulting status is not known
            return ConfigurationStatus.UNKNOWN;
        }
    }
    
    // Declarative Services injects the repository service here and calls unsetRepoSvc on unbind,
    // which leaves the field null.
    @Reference(unbind = "unsetRepoSvc")
    public void setRepoSvc(RepositoryServiceEx svc) {
        this.repoSvc = svc;
    }
    
    public void unsetRepoSvc(RepositoryServiceEx svc) {
        this.repoSvc = null;
    }
    
    // The password manager is tracked the same way; while it is unbound, encrypt returns passwords
    // unchanged.
    @Reference(unbind = "unsetPassman")
    public synchronized void setPassman(PasswordManager passman) {
        this.passman = passman;
    }
    
    public synchronized void unsetPassman(PasswordManager passwordManager) {
        this.passman = null;
    }

}
