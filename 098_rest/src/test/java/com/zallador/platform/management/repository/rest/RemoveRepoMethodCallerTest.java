/*
 * Runs RemoveRepoMethodCaller against recording proxies and checks which calls it makes.
 * recorder() answers getConfiguration with the given object and getConfigSvc with a nested
 * ConfigurationService recorder. It logs every other call as the method name plus its arguments.
 * The repository configuration says content product and name REPO. With delete set, the only call
 * is deleteConfiguration on OSGI-SPM-ENGINE, and without it only removeRepository(REPO, false).
 * When the requested content fix differs from the configured content, NotFoundRepositoryException
 * is thrown before any call.
 */
package com.zallador.platform.management.repository.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.NotFoundRepositoryException;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

class RemoveRepoMethodCallerTest {

    /** the calls that reach the repository and configuration services */
    private final List<String> calls = new ArrayList<>();

    private <T> T recorder(Class<T> type, Object answer) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            if (m.getName().equals("getConfiguration")) {
                return answer;
            }
            if (m.getName().equals("getConfigSvc")) {
                // The nested recorder writes into the same calls list, so configuration-service
                // calls such as deleteConfiguration show up next to repository-service ones.
                return recorder(ConfigurationService.class, null);
            }
            // Arrays.toString gives entries like removeRepository[REPO, false]; a method called
            // without arguments is recorded with null.
            calls.add(m.getName() + Arrays.toString(args));
            return null;
        }));
    }

    private RepositoryServiceEx repositories() {
        Properties config = new Properties();
        config.setProperty("content", "product");
        config.setProperty("name", "REPO");
        return recorder(RepositoryServiceEx.class, config);
    }

    @Test
    void deleteTakesTheRepositoryDataAlong() throws Exception {
        new RemoveRepoMethodCaller(repositories(), "REPO", "product", true).call();
        assertEquals(List.of("deleteConfiguration[OSGI-SPM-ENGINE, REPO]"), calls);
    }

    @Test
    void withoutDeleteOnlyTheRegistrationGoes() throws Exception {
        new RemoveRepoMethodCaller(repositories(), "REPO", "product", false).call();
        assertEquals(List.of("removeRepository[REPO, false]"), calls);
    }

    @Test
    void aRepositoryOfOtherContentIsNotFound() {
        assertThrows(NotFoundRepositoryException.class,
                () -> new RemoveRepoMethodCaller(repositories(), "REPO", "fix", true).call());
        assertEquals(List.of(), calls);
    }
}
