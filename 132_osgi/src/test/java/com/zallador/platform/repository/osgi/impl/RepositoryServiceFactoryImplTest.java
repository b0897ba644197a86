/*
 * Checks that RepositoryServiceFactoryImpl keeps the repository registered under a name when an
 * older one of the same name is removed after the new one was added.
 */
package com.zallador.platform.repository.osgi.impl;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.zallador.platform.repository.Repository;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The repositories that the factory hands out by name. */
class RepositoryServiceFactoryImplTest {

    private static Repository repository() {
        // Each proxy is equal only to itself and hashes by identity, so old and recreated count as
        // different repositories; every other method returns null.
        return (Repository) Proxy.newProxyInstance(Repository.class.getClassLoader(), new Class<?>[] { Repository.class },
                (proxy, method, args) -> "equals".equals(method.getName()) ? (Object) (proxy == args[0])
                        : "hashCode".equals(method.getName()) ? (Object) System.identityHashCode(proxy) : null);
    }

    @Test
    void aRecreatedRepositoryStaysAvailableWhenTheOldOneGoesAfterIt() {
        RepositoryServiceFactoryImpl factory = new RepositoryServiceFactoryImpl();
        Repository old = repository();
        Repository recreated = repository();
        factory.addRepository(old, Map.of("name", "main"));
        factory.addRepository(recreated, Map.of("name", "main"));
        factory.removeRepository(old, Map.of("name", "main"));

        assertSame(recreated, factory.getInstance("main"));
    }
}
