/*
 * Exposes lookup, storage and deletion of user credentials as an OSGi service. Each credential is
 * addressed by three string arguments: user name, runtime component id and port alias. Each keyed
 * operation first validates its varargs, then builds a key through CredentialsDataStoreKeyFactory
 * and hands it to the bound CredentialsDataStore. The OSGi runtime injects and clears that shared
 * store reference through the bind and unbind methods.
 */
package com.zallador.platform.management.security.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.CredentialsService;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.common.security.datastore.CredentialsDataStore;
import com.zallador.platform.management.common.security.datastore.CredentialsDataStoreKey;
import com.zallador.platform.management.security.common.datastore.CredentialsDataStoreKeyFactory;

import java.util.Collection;
import java.util.Collections;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(service = CredentialsService.class)
public class CredentialsServiceImpl implements CredentialsService {

    private static final String DELETE_CREDENTIALS = "deleteCredentials";
    private static final String SET_CREDENTIALS = "setCredentials";
    private static final String GET_CREDENTIALS = "getCredentials";
    /**
     * Minimum varargs count. createDataStoreKey reads indexes 0 to 2, so shorter input is rejected
     * here with a PlatformManagerException rather than failing later with an index error.
     */
    private static final int VALID_VAR_ARGS_NUMBERS = 3;
    private CredentialsDataStore credentialsDataStore;

    @Override
    public UserCredentials getCredentials(String... args) throws PlatformManagerException {
        ensureValidParams(GET_CREDENTIALS, args);
        CredentialsDataStoreKey key = createDataStoreKey(args);

        return credentialsDataStore.retrieveCredentials(key);
    }

    @Override
    public void setCredentials(UserCredentials systemCredentials, String... args) throws PlatformManagerException {
        // The credentials object is checked on its own because ensureValidParams covers only the
        // key arguments.
        ensureObjectNotNull(SET_CREDENTIALS, systemCredentials);
        ensureValidParams(SET_CREDENTIALS, args);
        CredentialsDataStoreKey key = createDataStoreKey(args);
        credentialsDataStore.setCredentials(systemCredentials, key);
    }

    @Override
    public void deleteCredentials(String... args) throws PlatformManagerException {
        ensureValidParams(DELETE_CREDENTIALS, args);
        CredentialsDataStoreKey key = createDataStoreKey(args);
        credentialsDataStore.deleteCredentials(key);
    }

    @Override
    public Collection<CredentialsDataStoreKey> getAllCredentials() {
        Collection<CredentialsDataStoreKey> allCredentials = credentialsDataStore.getAllCredentials();
        // Callers get a read-only view, so add or remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableCollection(allCredentials);
    }

    /**
     * Position decides meaning: ("user1", "rc1", "p1") gives user name user1, component id rc1 and
     * port alias p1. Any arguments past the third are ignored.
     */
    private CredentialsDataStoreKey createDataStoreKey(String... args) {
        String userName = getArgumentValue(0, args);
        String runtimeComponentId = getArgumentValue(1, args);
        String portAlias = getArgumentValue(2, args);
        return CredentialsDataStoreKeyFactory.createSpmCredentialsKey(userName, runtimeComponentId, portAlias);
    }

    private String getArgumentValue(int argumentIndex, String... args) {
        return args[argumentIndex];
    }

    private void ensureValidParams(String methodName, String... args) throws PlatformManagerException {
        // The varargs array itself is null when a caller passes an explicit null array.
        ensureObjectNotNull(methodName, args);
        if (args.length < VALID_VAR_ARGS_NUMBERS) {
            throw new PlatformManagerException(new IllegalArgumentException(methodName + " invoked with illegal number of arguments."));
        }
        // Every element is null-checked, including ones past the third, so an extra null argument
        // is rejected even though it would be unused.
        for (String object : args) {
            ensureObjectNotNull(methodName, object);
        }
    }

    private void ensureObjectNotNull(String methodName, Object object) throws PlatformManagerException {
        if (object == null) {
            throw new PlatformManagerException(new IllegalArgumentException(methodName + " invoked with illegal arguments."));
        }
    }

    /**
     * Called by the OSGi runtime when a CredentialsDataStore is bound. The matching unbind method
     * sets the field back to null.
     */
    @Reference(unbind = "unsetCredentialsDataStore")
    public void setCredentialsDataStore(CredentialsDataStore credentialsDataStore) throws PlatformManagerException {
        this.credentialsDataStore = credentialsDataStore;
    }

    public void unsetCredentialsDataStore(CredentialsDataStore credentialsDataStore) {
        this.credentialsDataStore = null;
    }
}
