package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.localusers.User;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.security.jaas.principals.SagGeneralSecurityException;
import com.zallador.security.utils.internal.repository.api.IInternalUserRepository;
import com.zallador.security.utils.internal.repository.api.IInternalUserRepositoryFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Configuration Handler for <code>COMMON-LOCALUSERS</code>
 */
@SuppressWarnings("restriction")
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=OSGI-SPM", "configurationTypeId=COMMON-LOCAL-USERS", "usersRepoPath=${profile}/configuration/users.properties" })
public class CommonLocalUsersConfigurationManager implements SecureConfigurationManager {
    /**
     * User repository manager factory
     */
    private IInternalUserRepositoryFactory userRepoFactory;
    /**
     * Property key for relative path to users repository file
     */
    public static final String USERS_REPO_PATH = "usersRepoPath";
    /**
     * Relative path to users repository file
     */
    private String usersRepoPathProperty;
    /**
     * Default password
     */
    private static final String EMPTY_PASSWORD = "";

    /**
     * Builds a fresh type object on every call; createConfigurationInstance calls this three times
     * per user.
     */
    @Override
    public ConfigurationType getConfigurationType() throws IOException {
        return ConfigurationTypesFactory.createCommonLocalUsers();
    }

    /**
     * Component activation.
     * Path to users repository file is needed to work with that file
     */
    @Activate
    public void activate(final Map<String, String> properties) {
        // Only the raw value is kept, and the markers are resolved on each call of
        // getUsersRepoFile. If the key is absent the field is null, and every repository operation
        // fails there with SPMCFGE0174.
        usersRepoPathProperty = properties.get(USERS_REPO_PATH);
    }

    /**
     * Users repository file can be relative to 2 different folders: suite installation directory and profile directory
     * expression in usersRepoPath - {@link #USERS_REPO_PATH} will be processed to get right parentDirectory
     *
     * @param runtimeComponent
     *            RuntimeComponent
     * @return Users repo File
     * @throws PlatformManagerException
     *             if the users repository path is not configured
     */
    protected File getUsersRepoFile(final RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        final String profileExpr = "${profile}";
        final String installationDirExpr = "${installation}";
        String usersRepoPath = usersRepoPathProperty;
        // Without any marker the path is taken relative to the suite installation directory.
        File parentDirectory = runtimeComponent.getProduct().getSuiteInstallDirectory();

        if (usersRepoPath == null) {
            throw new PlatformManagerException("SPMCFGE0174", this);
        }

        // Markers are removed wherever they occur, not only at the start. When both appear, the
        // installation check runs last and its directory wins. "${profile}/config/users.txt"
        // becomes "/config/users.txt" under the profile directory.
        if (usersRepoPath.contains(profileExpr)) {
            usersRepoPath = usersRepoPath.replace(profileExpr, "");
            parentDirectory = runtimeComponent.getProduct().getProfileDir();
        }
        if (usersRepoPath.contains(installationDirExpr)) {
            usersRepoPath = usersRepoPath.replace(installationDirExpr, "");
            parentDirectory = runtimeComponent.getProduct().getSuiteInstallDirectory();
        }

        // File(parent, child) resolves a child that starts with a separator under the parent as
        // well, so the separator left behind by a removed marker does not make the path absolute.
        return new File(parentDirectory, usersRepoPath);
    }

    /**
     * Returns user id from configuration instance id
     *
     * @param configurationInstance
     *            ConfigurationInstance
     * @return user id
     */
    private String findUserId(final ConfigurationInstance configurationInstance) {
        // get userId out of configurationInstanceId, which has format configurationTypeId + '-'+ userId
        return configurationInstance.getId().replaceAll(configurationInstance.getConfigurationTypeId() + "-", "");
    }

    @Override
    public Object loadConfiguration(final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance, final ConfigurationStatus status) throws IOException,
            PlatformManagerException {
        final String usersRepoPath = getUsersRepoFile(runtimeComponent).getPath();
        String userConfigurationUserId = null;
        try {

            final IInternalUserRepository userRepo = userRepoFactory.createInternalUserRepository(usersRepoPath);

            userRepo.loadUserRepositoryFile();

            // The user id is the instance id with every occurrence of the type id plus dash
            // removed by replaceAll, which treats the type id as a regular expression. For type
            // "T" and instance "T-alice" this gives "alice", the reverse of the format built in
            // createConfigurationInstance.
            userConfigurationUserId = findUserId(configurationInstance);

            @SuppressWarnings("unchecked")
            final List<String> userList = userRepo.listUsers();
            // Ids are compared exactly, including case, and the first match is returned.
            for (final String userid : userList) {
                if (userid.equals(userConfigurationUserId)) {
                    final User user = new User();
                    // ID of inquired user is inserted into returned object
                    user.setId(userid);
                    // password is always empty
                    user.setPassword(EMPTY_PASSWORD);
                    return user;
                }
            }

        } catch (final SagGeneralSecurityException pme) {
            throw new PlatformManagerException(pme);
        }

        // Reached only when no listed user matches; the looked-up id goes into the error message.
        throw new PlatformManagerException("SPMCFGE0171", new String[] { userConfigurationUserId },
                CommonLocalUsersConfigurationManager.class);
    }

    @Override
    public ConfigurationStatus updateConfiguration(final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance, final Object configurationObject) throws IOException,
            PlatformManagerException {
        return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
    }

    @Override
    public ConfigurationInstance createConfiguration(final RuntimeComponentEx runtimeComponent, final Object configurationObject)
            throws IOException, PlatformManagerException {
        return createConfiguration(runtimeComponent, configurationObject, null);
    }

    @Override
    public ConfigurationStatus deleteConfiguration(final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
        final String usersRepoPath = getUsersRepoFile(runtimeComponent).getPath();
        final IInternalUserRepository userRepo = userRepoFactory.createInternalUserRepository(usersRepoPath);
        final String userConfigurationUserId = findUserId(configurationInstance);

        try {
            userRepo.loadUserRepositoryFile();

            @SuppressWarnings("unchecked")
            final List<String> userList = userRepo.listUsers();
            for (final String userid : userList) {
                if (userid.equals(userConfigurationUserId)) {
                    // The file is saved right after the deletion and the method returns, so at
                    // most one entry is removed per call.
                    userRepo.deleteUser(userid);
                    userRepo.saveUserRepositoryFile();
                    return ConfigurationStatus.DELETED;
                }
            }

        } catch (final SagGeneralSecurityException pme) {
            throw new PlatformManagerException(pme);
        }
        throw new PlatformManagerException("SPMCFGE0171", new String[] { userConfigurationUserId },
                CommonLocalUsersConfigurationManager.class);
    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(final RuntimeComponentEx runtimeComponent)
            throws IOException, PlatformManagerException {
        final List<ConfigurationInstance> configurationInstances = new ArrayList<>();

        final File usersRepoFile = getUsersRepoFile(runtimeComponent);
        // A missing repository file means no users rather than an error, and nothing is created on
        // disk here.
        if (!usersRepoFile.exists()) {
            return configurationInstances;
        }
        final IInternalUserRepository userRepo = this.userRepoFactory.createInternalUserRepository(usersRepoFile.getPath());
        try {
            userRepo.loadUserRepositoryFile();
        } catch (final SagGeneralSecurityException pme) {
            throw new PlatformManagerException(pme);
        }

        // create configuration instance for each user account in user repo
        final List<String> userIds = (userRepo.listUsers());
        // One instance per user, each pointing at the same repository file URL.
        for (final String userId : userIds) {
            final ConfigurationInstance ci = createConfigurationInstance(runtimeComponent, userId, usersRepoFile);
            configurationInstances.add(ci);
        }

        return configurationInstances;
    }

    /**
     * Creates description and identifier of configuration instance basing on user id.
     * Sets them together with rest of configuration instance's fields.
     *
     * @param runtimeComponent
     *            RuntimeComponent
     * @param userId
     *            User id
     * @param usersRepoFile
     *            Users repository file
     * @return Configuration instance
     * @throws MalformedURLException
     *             if the file cannot be converted to a URL
     * @throws IOException
     *             if the configuration type cannot be created
     */
    private ConfigurationInstance createConfigurationInstance(final RuntimeComponentEx runtimeComponent, final String userId,
            final File usersRepoFile) throws MalformedURLException, IOException {
        final String description = Resources.getMessage("SPMCFGI0064", new Object[] { runtimeComponent.getId(),
                getConfigurationType().getId() }, ConfigurationFactory.class);
        // Produces type id, dash, user id, which findUserId strips back to the user id.
        final String newConfigurationInstanceId = String.format("%s-%s", getConfigurationType().getId(), userId);
        return ConfigurationFactory.createConfigurationInstance(newConfigurationInstanceId, runtimeComponent.getId(),
                getConfigurationType().getId(), userId, description, usersRepoFile.toURI().toURL());
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInternalUserRepositoryFactory")
    public void setInternalUserRepositoryFactory(final IInternalUserRepositoryFactory userRepoFactory) {
        this.userRepoFactory = userRepoFactory;
    }

    public void unsetInternalUserRepositoryFactory(final IInternalUserRepositoryFactory userRepoFactory) {
        // The field is cleared only when it still holds the factory being unbound.
        if (this.userRepoFactory == userRepoFactory) {
            this.userRepoFactory = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.platform.management.configuration.spi.SecureConfigurationManager#loadConfiguration(com.zallador.platform.management.inventory.spi
     * .RuntimeComponentEx, com.zallador.platform.management.common.configuration.ConfigurationInstance,
     * com.zallador.platform.management.common.configuration.ConfigurationStatus,
     * com.zallador.platform.management.common.configuration.ConfigurationSecurityContext)
     */
    @Override
    public Object loadConfiguration(final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance, final ConfigurationStatus status,
            final ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
        // The security context is dropped because loading returns no password to decrypt.
        return loadConfiguration(runtimeComponent, configurationInstance, status);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.platform.management.configuration.spi.SecureConfigurationManager#updateConfiguration(com.zallador.platform.management.inventory.spi
     * .RuntimeComponentEx, com.zallador.platform.management.common.configuration.ConfigurationInstance, java.lang.Object,
     * com.zallador.platform.management.common.configuration.ConfigurationSecurityContext)
     */
    @Override
    public ConfigurationStatus updateConfiguration(final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance, final Object configurationObject,
            final ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
        final User user = (User) configurationObject;
        final String usersRepoPath = getUsersRepoFile(runtimeComponent).getPath();
        final IInternalUserRepository userRepo = this.userRepoFactory.createInternalUserRepository(usersRepoPath);
        try {

            final String password = user.getPassword();
            // A null or empty password (loading answers an empty one, so a snapshot holds it) leaves
            // the repository untouched, yet CURRENT is still returned. The user id comes from the
            // user object, not from the configuration instance.
            if (password != null && !password.isEmpty()) {
                userRepo.loadUserRepositoryFile();
                // Decrypted only when a security context is given; otherwise the password is used
                // as received.
                userRepo.changePassword(user.getId(), decryptPassword(securityContext, password).toCharArray());
                userRepo.saveUserRepositoryFile();
            }

        } catch (final SagGeneralSecurityException pme) {
            throw new PlatformManagerException(pme);
        }
        return ConfigurationStatus.CURRENT;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.platform.management.configuration.spi.SecureConfigurationManager#createConfiguration(com.zallador.platform.management.inventory.spi
     * .RuntimeComponentEx, java.lang.Object, com.zallador.platform.management.common.configuration.ConfigurationSecurityContext)
     */
    @Override
    public ConfigurationInstance createConfiguration(final RuntimeComponentEx runtimeComponent, final Object configurationObject,
            final ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
        final User user = (User) configurationObject;
        final File usersRepoFile = getUsersRepoFile(runtimeComponent);
        final IInternalUserRepository userRepo = this.userRepoFactory.createInternalUserRepository(usersRepoFile.getPath());

        try {
            // A new, empty repository file is written first so that loading does not fail on a
            // missing file.
            if (!usersRepoFile.exists()) {
                userRepo.saveUserRepositoryFile();
            }
            userRepo.loadUserRepositoryFile();

            String password = decryptPassword(securityContext, user.getPassword());
            // decryptPassword passes null through, so a missing password becomes the empty one
            // here.
            if (password == null) {
                // no password given: use the empty one
                password = EMPTY_PASSWORD;
            }
            userRepo.addUser(user.getId(), password.toCharArray());
            // Saved before the instance is built, so the new user is on disk even if building the
            // instance throws.
            userRepo.saveUserRepositoryFile();
            return createConfigurationInstance(runtimeComponent, user.getId(), usersRepoFile);
        } catch (final SagGeneralSecurityException pme) {
            throw new PlatformManagerException(pme);
        }
    }

    /**
     * Process encryption manager to decrypted password.
     *
     * @param securityContext
     *            password encryption manager.
     * @param password
     *            the input providing encrypted password
     * @return decrypted password or if no encryption manager is available return parameter immediately
     * @throws PlatformManagerException
     *             in case decryption fails
     */
    private String decryptPassword(final ConfigurationSecurityContext securityContext, String password)
            throws PlatformManagerException {
        // A null context or a null password returns the input unchanged.
        if (securityContext != null && password != null) {
            password = securityContext.decrypt(password);
        }
        return password;
    }
}
