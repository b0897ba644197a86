/*
 * Checks that FixProvisionJob.install hands the selected fix set to the fix manager even when a
 * product list (APP) is also given. The repository service proxy returns the recording fix manager
 * for every call. The fix manager proxy logs each method name with its second argument and returns
 * null, so the test sees exactly which calls reached it.
 */
package com.zallador.platform.management.provision.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.zallador.fixinstall.spm.api.IFixManagerService;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.provision.Options;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

class FixProvisionJobTest {

    @Test
    void selectedFixesAreInstalledEvenWhenProductsAreGiven() throws Exception {
        List<String> calls = new ArrayList<>();
        IFixManagerService fixes = (IFixManagerService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IFixManagerService.class }, (p, m, args) -> {
                    // args[1] is the second argument, so every method called on this proxy is
                    // expected to take at least two.
                    calls.add(m.getName() + " " + args[1]);
                    return null;
                });
        RepositoryServiceEx repositories = (RepositoryServiceEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RepositoryServiceEx.class }, (p, m, args) -> fixes);

        // The requested artifact FIX_1 version 1 appears in install as the id "FIX_1_1".
        new FixProvisionJob(List.of(new Artifact("FIX_1", "1")), List.of("APP"), null, null, repositories,
                EnumSet.noneOf(Options.class), Collections.emptyList(), null)
                .install(null, Set.of("FIX_1_1"), new ProvisionOptions(), null);
        // Exactly one call, installFixes with the Set's string form [FIX_1_1]; nothing is called
        // on the fix manager for the product APP.
        assertEquals(List.of("installFixes [FIX_1_1]"), calls);
    }
}
