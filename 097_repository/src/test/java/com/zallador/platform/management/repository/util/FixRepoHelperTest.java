/*
 * A fix whose proxy answers every method with null, and so lists no target products, is accepted
 * by a product-ID filter for APP built with the true flag.
 */
package com.zallador.platform.management.repository.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;

class FixRepoHelperTest {

    @Test
    void aFixWithoutTargetProductsPassesAProductFilter() {
        IFixUnit fix = (IFixUnit) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFixUnit.class },
                (p, m, args) -> null);
        assertTrue(FixRepoHelper.accept(fix, RepositoryFilterFactory.createProductIDsFilter(List.of("APP"), true)));
    }
}
