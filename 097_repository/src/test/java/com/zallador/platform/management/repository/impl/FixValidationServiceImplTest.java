/*
 * Checks that validateDependencies throws a PlatformManagerException when the fix service fails
 * while validating the repository. The fix service proxy throws FixServiceException from
 * validateRepositoryFixes and returns null for every other call. The repository service proxy
 * hands out a FixImageRepositorySupport for getRepositorySupport and the fix service for
 * getFixService. The support and the repository service refer to each other, so the support is
 * placed into an array after the proxy exists.
 */
package com.zallador.platform.management.repository.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

class FixValidationServiceImplTest {

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(FixValidationServiceImplTest.class.getClassLoader(),
                new Class<?>[] { type }, handler));
    }

    @Test
    void aFailedDependencyCheckFailsTheValidationInsteadOfReportingNothingMissing() {
        IFixService fixService = proxy(IFixService.class, (p, method, args) -> {
            if (method.getName().equals("validateRepositoryFixes")) {
                throw new FixServiceException("the repository cannot be read");
            }
            return null;
        });
        RepositoryDTO repo = new RepositoryDTO();
        repo.setName("REPOSITORY-fixes.zip");
        repo.setLocation(new File("fixes.zip").toURI());
        // A one-element array lets the lambda below return a support that can only be built once
        // repoSvc exists.
        FixImageRepositorySupport[] support = new FixImageRepositorySupport[1];
        RepositoryServiceEx repoSvc = proxy(RepositoryServiceEx.class,
                (p, method, args) -> method.getName().equals("getRepositorySupport") ? support[0]
                        : method.getName().equals("getFixService") ? fixService : null);
        support[0] = new FixImageRepositorySupport(repo, repoSvc);
        FixValidationServiceImpl service = new FixValidationServiceImpl();
        service.setRepositoryService(repoSvc);
        // The provider proxy answers every method with the same failing fix service.
        service.setFixServiceProvider(proxy(IFixServiceProvider.class, (p, method, args) -> fixService));

        assertThrows(PlatformManagerException.class,
                () -> service.validateDependencies("REPOSITORY-fixes.zip", Set.of("LNXAMD64"), Set.of("FIX1")));
    }
}
