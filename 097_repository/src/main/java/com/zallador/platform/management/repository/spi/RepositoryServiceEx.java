package com.zallador.platform.management.repository.spi;

import com.zallador.fixinstall.spm.api.IFixManagerService;
import com.zallador.fixinstall.spm.api.IFixRepositoryManagerService;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryService;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.common.repository.validation.RepositoryValidation;
import com.zallador.platform.management.common.repository.validation.RepositoryValidationResult;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.repository.impl.RepositoryManager;
import com.zallador.platform.management.repository.impl.RepositoryOperations;
import com.zallador.platform.management.repository.impl.RepositorySupportHelper;
import com.zallador.plm.sd.introspect.InstallerService;
import com.zallador.plm.sd.provision.api.ProvisioningService;
import com.zallador.plm.sd.repository.ProductRepositoryService;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.sd.security.SdSecurityService;
import com.zallador.plm.sd.web.repository.WebRepositoryService;
import com.webmethods.sc.security.passman.PasswordManager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

/**
 * internal interface of repository service which is used by repository modules to access global and repository specific services.
 */
public interface RepositoryServiceEx extends RepositoryService {

    /**
     * Deletes given repository.
     *
     * @param code
     *            the code of repository to delete
     * @param deleteFiles
     *            if set to true the repository's files will be deleted too
     * @return status of the configuration update
     * @throws IOException
     *             when {@code deleteFiles} is set to true and there is an error deleting local repository files
     */
    ConfigurationStatus removeRepository(final String code, boolean deleteFiles) throws IOException, PlatformManagerException;

    /**
     * Deletes given repository.
     *
     * @param code
     *            the code of repository to delete
     * @return status of the configuration update
     */
    ConfigurationStatus removeRepository(String code) throws IOException, PlatformManagerException;

    /**
     * @return all repository specific configuration files.
     */
    Collection<File> getConfigurations() throws PlatformManagerException, IOException;

    /**
     * Gets the configuration for the given repository.
     *
     * @param code
     *            the repository code for which to get the configuration
     * @return the repository configurations as properties
     * @throws IOException
     * @throws PlatformManagerException
     */
    Properties getConfiguration(String code) throws IOException, PlatformManagerException;

    /**
     * Get the repository support for a given repository.
     *
     * @param code
     *            the repository code for which to get the support
     * @return the repository support
     */
    RepositorySupport getRepositorySupport(String code);

    /**
     * Refreshes a given repository and updates its configurations.
     *
     * @param repo
     *            the repository to update
     */
    void refresh(RepositoryDTO repo) throws PlatformManagerException, IOException;

    /**
     * Validates the repository.
     *
     * @param repoValidation
     *            the repository information to validate
     * @throws PlatformManagerException
     */
    RepositoryValidationResult validateRepositoryConnectivityAndProvideStatus(RepositoryValidation repoValidation)
            throws PlatformManagerException, IOException;

    /**
     * Gets all platforms on a given repository.
     *
     * @param repoValidation
     *            the repository information
     * @return the platforms available in this repository
     */
    String validateRepositoryPlatforms(RepositoryValidation repoValidation) throws PlatformManagerException, IOException;

    /**
     * sends back the validation result of a repository the front end.
     *
     * @param privacyStatus
     *            the user's usage-statistics choice, "yes" or "no"
     * @param repositoryValidation
     *            the repository validation data
     * @throws PlatformManagerException
     */
    void sendValidateResponse(String privacyStatus, RepositoryValidation repositoryValidation) throws PlatformManagerException, IOException;

    /**
     * Gets filter for installed products.
     *
     * @return the filter describing all installed products.
     * @throws PlatformManagerException
     */
    RepositoryFilter getProductFilter() throws PlatformManagerException;

    /**
     * Gets the product repository manager.
     *
     * @return the service interface {@link ProductRepositoryManagementService} handling the SD product repositories
     */
    ProductRepositoryManagementService getRepoMgmtSvc();

    /**
     * Gets the inventory service.
     *
     * @return the service interface {@link InventoryService} for managing installations
     */
    InventoryService getInventoryService();

    /**
     * Gets the job manager interface.
     *
     * @return the service interface for managing Jobs
     */
    JobManagerExService getJobSvc();

    /**
     * Gets the installer service.
     *
     * @return the service interface {@link InstallerService} handling the SD install operations
     */
    InstallerService getInstallerService();

    /**
     * Gets the web publish service.
     *
     * @return the service for web publishing repositories
     */
    WebRepositoryService getWebPublishService();

    /**
     * Gets the password manager to decipher secrets.
     *
     * @return the manager to decipher decrypt password or secrets
     */
    PasswordManager getPassman();

    /**
     * Gets the SD security service.
     *
     * @return the interface of the SD security service
     */
    SdSecurityService getSecurityService();

    /**
     * Gets the FixService
     *
     * @return the FixService
     */
    IFixService getFixService();

    /**
     * Gets the FixManagerService
     *
     * @return the FixManagerService
     */
    IFixManagerService getFixManagerService();

    /**
     * Gets the FixInstaller Repository Service
     *
     * @return the FixRepositoryManagerService
     */
    IFixRepositoryManagerService getFixRepositoryManagerService();

    /**
     * Gets the FixServiceProvider
     *
     * @return the FixServiceProvider
     */
    IFixServiceProvider getFixServiceProvider();

    /**
     * Gets the RepositorySupportHelper
     *
     * @return the RepositorySupportHelper
     */
    RepositorySupportHelper getRsHelper();

    /**
     * Gets the RepositoryManager
     *
     * @return the RepositoryManager
     */
    RepositoryManager getRepositoryManager();

    /**
     * Gets the ConfigurationService
     *
     * @return the ConfigurationService
     */
    ConfigurationService getConfigSvc();

    /**
     * Gets the RepositoryOperations
     *
     * @return the RepositoryOperations
     */
    RepositoryOperations getRepositoryOperations();

    /**
     * Gets the canonical descriptors
     *
     * @param fileName
     * @return the canonical strings
     * @throws IOException
     */
    Collection<String> getCanonicals(File fileName) throws IOException;

    /**
     * decrypt a string
     *
     * @param encrypted
     * @return the decrypted string
     */
    String decrypt(String encrypted);

    /**
     * Gets the SD product repository service
     *
     * @return the product repository service
     */
    ProductRepositoryService getProductRepositoryService();

    /**
     * Gets the SD provisioning service
     *
     * @return the SD provision service
     */
    ProvisioningService getSdProvisioningService();

}
