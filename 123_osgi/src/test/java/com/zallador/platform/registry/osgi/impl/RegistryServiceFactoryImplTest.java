/*
 * Checks that RegistryServiceFactoryImpl, when it fails to create the registry instance itself,
 * removes the repository and binary repository it already created, in that order. All three
 * collaborators are dynamic proxies from fake, which route calls by method name. The removed list
 * records every removeInstance call so the cleanup order can be compared.
 */
package com.zallador.platform.registry.osgi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactoryException;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.binary.osgi.BinaryRepositoryServiceFactory;
import com.zallador.platform.repository.osgi.RepositoryServiceFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RegistryServiceFactoryImplTest {

    /**
     * JUnit creates a new test instance per test method by default, so this log starts empty in
     * each test.
     */
    private final List<String> removed = new ArrayList<>();

    /**
     * Answers by method name. createInstance throws ServiceInstanceFactoryException on the
     * registry factory, and on the two repository factories it returns a new fake named by the
     * "name" property of its first argument. removeInstance logs the factory type and argument and
     * returns true, getName returns the given name, and any other method returns null.
     */
    private <T> T fake(Class<T> type, String name) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            switch (m.getName()) {
                case "createInstance":
                    if (type == ServiceInstanceFactory.class) {
                        throw new ServiceInstanceFactoryException("no registry factory", new IllegalStateException());
                    }
                    // RepositoryServiceFactory creates a Repository, and any other type reaching
                    // this line creates a BinaryRepository.
                    Class<?> created = type == RepositoryServiceFactory.class ? Repository.class : BinaryRepository.class;
                    return fake(created, ((Properties) args[0]).getProperty("name"));
                case "removeInstance":
                    // An entry looks like "RepositoryServiceFactory:repo", so the check can tell
                    // which factory was asked to remove which instance.
                    removed.add(type.getSimpleName() + ":" + args[0]);
                    return true;
                case "getName":
                    return name;
                default:
                    return null;
            }
        }));
    }

    private static Properties props(Map<String, String> values) {
        Properties props = new Properties();
        props.putAll(values);
        return props;
    }

    @Test
    void failedRegistryCreationRemovesTheRepositoriesItCreated() {
        RegistryServiceFactoryImpl factory = new RegistryServiceFactoryImpl();
        factory.setServiceInstanceFactory(fake(ServiceInstanceFactory.class, null));
        factory.setRepositoryServiceFactory(fake(RepositoryServiceFactory.class, null));
        factory.setBinaryRepositoryServiceFactory(fake(BinaryRepositoryServiceFactory.class, null));

        // The arguments are the registry settings, the repository settings and the binary
        // repository settings. The registry factory's failure must come out as a
        // RegistryException.
        assertThrows(RegistryException.class, () -> factory.createInstance(Properties.class, props(Map.of("name", "settings")),
                props(Map.of("name", "repo", "type", "git")), props(Map.of("name", "bin", "type", "maven"))));
        // Both repositories are removed, "repo" first, then "bin".
        assertEquals(List.of("RepositoryServiceFactory:repo", "BinaryRepositoryServiceFactory:bin"), removed);
    }
}
