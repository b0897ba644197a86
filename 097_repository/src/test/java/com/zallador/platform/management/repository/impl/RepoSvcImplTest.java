/*
 * Exercises RepoSvcImpl against real product repository services, using a temporary configuration
 * root. service() wires a new RepoSvcImpl with a ConfigurationService proxy that records the
 * second argument of each createConfiguration call and returns null for everything. repository()
 * writes an install.prop with three products, where APP requires LIB and LIB requires CORE. The
 * first test adds that folder, checks that one REPOSITORY configuration and one REPOSITORY- file
 * under provisioning were created, then lists the repositories through a second service instance.
 * The second test exports the added repository and counts the calls that reach the job service.
 * The third test resolves APP's dependencies straight from the loaded repository.
 */
package com.zallador.platform.management.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Collection;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.ProductNotFoundException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.ProductRepositoryService;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;

class RepoSvcImplTest {

    @TempDir
    Path tmp;

    /** the REPOSITORY configurations the service creates */
    private final List<Object> created = new ArrayList<>();

    private RepoSvcImpl service() {
        RepoSvcImpl svc = new RepoSvcImpl();
        svc.setRepoMgmtSvc(new ProductRepositoryManagementService());
        svc.setProductRepositoryService(new ProductRepositoryService());
        svc.setConfigSvc((ConfigurationService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ConfigurationService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("createConfiguration")) {
                        // Keeps only the second argument; the first test expects it to be the
                        // configuration type REPOSITORY.
                        created.add(args[1]);
                    }
                    // Every call, getters included, returns null, so anything the service reads
                    // back cannot come from this proxy.
                    return null;
                }));
        return svc;
    }

    /** A product repository folder: APP needs LIB, LIB needs CORE. */
    private File repository() throws Exception {
        File folder = tmp.resolve("repo").toFile();
        folder.mkdirs();
        Properties p = new Properties();
        p.setProperty("release", "10.15");
        p.setProperty("products", "APP,LIB,CORE");
        p.setProperty("APP.version", "10.15.0.0");
        p.setProperty("APP.requires", "LIB");
        p.setProperty("LIB.version", "10.15.0.1");
        p.setProperty("LIB.requires", "CORE");
        p.setProperty("CORE.version", "10.15.0.0");
        try (OutputStream out = new FileOutputStream(new File(folder, "install.prop"))) {
            p.store(out, null);
        }
        return folder;
    }

    @Test
    void aRepositoryIsKeptAsPropertiesAndReadBack() throws Exception {
        // Points the configuration root at the temporary folder before any service is built, so
        // the persisted files land under tmp/provisioning.
        System.setProperty("com.webmethods.sc.config.configRoot", tmp.toString());
        File folder = repository();
        // the REST layer passes (path, type), see AddRepoMethodCaller
        Repository added = service().addRepository(folder.getPath(), "product");

        // Exactly one createConfiguration call happened, and its second argument was REPOSITORY.
        assertEquals(List.of("REPOSITORY"), created);
        File[] files = tmp.resolve("provisioning").toFile().listFiles((d, n) -> n.startsWith("REPOSITORY-"));
        assertEquals(1, files.length);

        // A new service instance, so the listing must come from what was persisted, not from the
        // first instance's memory.
        Collection<Repository> read = service().listRepositories("product");
        assertEquals(1, read.size());
        Repository back = read.iterator().next();
        assertEquals(added.getName(), back.getName());
        // Both URIs are normalized, so . or .. segments do not make an equal location compare
        // unequal.
        assertEquals(folder.toURI().normalize(), back.getLocation().normalize());
    }

    @Test
    void aRepositoryIsExportedToAnAbsoluteArchivePath() throws Exception {
        System.setProperty("com.webmethods.sc.config.configRoot", tmp.toString());
        RepoSvcImpl svc = service();
        Repository added = svc.addRepository(repository().getPath(), "product");
        List<Object> started = new ArrayList<>();
        // Set after addRepository; the proxy records the first argument of any job-service call
        // and returns null.
        svc.setJobSvc((JobManagerExService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { JobManagerExService.class }, (proxy, method, args) -> {
                    started.add(args[0]);
                    return null;
                }));

        // The cast picks the overload that takes a RepositoryFilter, passing a null filter and a
        // null third argument.
        svc.exportArtifacts(added.getName(), tmp.resolve("export.zip").toString(), null, (RepositoryFilter) null);

        // Counts every call on the job service, so exactly one call reached it.
        assertEquals(1, started.size());
    }

    @Test
    void dependenciesOfAProductAreResolvedTransitively() throws Exception {
        File folder = repository();
        // Loads the folder through a descriptor directly, without going through RepoSvcImpl.
        ProductRepository repo = new ProductRepositoryManagementService()
                .loadRepository(new ProductRepositoryService().createDescriptor("repo", folder.toURI(), null));

        Collection<Artifact> deps = SDRepoHelper.getDependencies(new Artifact("APP", "10.15.0.0"), repo);

        // Sorted so the order of the result does not matter; CORE is reached only through LIB, and
        // APP itself is not in the result.
        assertEquals("CORE,LIB", deps.stream().map(Artifact::getId).sorted().collect(Collectors.joining(",")));
        assertThrows(ProductNotFoundException.class, () -> SDRepoHelper.getDependencies(new Artifact("NONE", "1.0"), repo));
    }
}
