/*
 * Runs a real install and uninstall of products from a repository folder in a temporary directory.
 * The install root and the config root point there through system properties. The repository's
 * install.prop lists APP (requires LIB), LIB, and OTHER (requires MISSING, which is not listed).
 * The test checks three things. Installing APP adds both APP and LIB. Installing OTHER fails and
 * leaves the installation as it was. Deprovisioning APP removes APP but keeps LIB. The installed
 * set is read from the file names under install/products.
 */
package com.zallador.platform.management.provision.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.dto.ProductDTO;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.repository.impl.RepoSvcImpl;
import com.zallador.plm.sd.provision.api.ProvisioningService;
import com.zallador.plm.sd.repository.ProductRepositoryService;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;

/** Products of a repository folder installed into an installation and uninstalled again. */
class ProductProvisionJobTest {

    @TempDir
    Path tmp;

    /**
     * A proxy whose every method returns null. For a method with a primitive return type, the
     * proxy would throw a NullPointerException, so it suits only services whose
     * primitive-returning methods the code under test does not call.
     */
    private static <T> T nothing(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(ProductProvisionJobTest.class.getClassLoader(), new Class<?>[] { type },
                (p, m, args) -> null));
    }

    /** The installation's products, by install/products/ID.prop */
    private String installed() {
        // list() returns null while the folder does not exist, that is, before anything is
        // installed; that case gives an empty string.
        String[] names = tmp.resolve("install/products").toFile().list();
        // Sorted so the result does not depend on directory order, e.g. "APP.prop,LIB.prop".
        return names == null ? "" : Arrays.stream(names).sorted().collect(Collectors.joining(","));
    }

    private Repository repository(RepoSvcImpl svc) throws Exception {
        File folder = tmp.resolve("repo").toFile();
        folder.mkdirs();
        Properties p = new Properties();
        // "products" names the repository's content; each ID.version and ID.requires key then
        // describes one of those products.
        p.setProperty("products", "APP,LIB,OTHER");
        p.setProperty("APP.version", "1.0.0.0");
        p.setProperty("APP.requires", "LIB");
        p.setProperty("LIB.version", "1.0.0.0");
        p.setProperty("OTHER.version", "1.0.0.0");
        // MISSING is not among the listed products, so OTHER's requirement cannot be met from this
        // repository.
        p.setProperty("OTHER.requires", "MISSING");
        try (OutputStream out = new FileOutputStream(new File(folder, "install.prop"))) {
            p.store(out, null);
        }
        return svc.addRepository(folder.getPath(), "product");
    }

    @Test
    void aProductIsInstalledWithWhatItNeedsAndUninstalled() throws Exception {
        // System properties are JVM-wide and are not cleared here, so they stay set after this
        // test.
        System.setProperty("com.webmethods.sc.config.configRoot", tmp.resolve("config").toString());
        System.setProperty("com.zallador.install.root", tmp.toString());
        RepoSvcImpl svc = new RepoSvcImpl();
        svc.setRepoMgmtSvc(new ProductRepositoryManagementService());
        svc.setProductRepositoryService(new ProductRepositoryService());
        svc.setConfigSvc(nothing(ConfigurationService.class));
        Repository repo = repository(svc);
        JobContextEx job = nothing(JobContextEx.class);

        // Only APP is requested, with a null version; LIB must come in because APP requires it.
        new ProductProvisionJob(List.of(new Artifact("APP", null)), null, repo, Collections.emptyList(), svc,
                new ProvisioningService(), null).call(job);
        assertEquals("APP.prop,LIB.prop", installed());

        // The failed install must not have written any product file, so the installed set stays
        // exactly as before.
        assertThrows(PlatformManagerException.class, () -> new ProductProvisionJob(List.of(new Artifact("OTHER", null)), null,
                repo, Collections.emptyList(), svc, new ProvisioningService(), null).call(job));
        assertEquals("APP.prop,LIB.prop", installed());

        // The inventory answers getInstalledProduct with a product whose getId is the first
        // argument of that call, e.g. "APP". Every other inventory method returns null.
        InventoryExService inventory = (InventoryExService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { InventoryExService.class }, (p, m, args) -> m.getName().equals("getInstalledProduct")
                        ? Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProductEx.class },
                                (q, n, a) -> n.getName().equals("getId") ? args[0] : null)
                        : null);
        ProductDTO app = new ProductDTO();
        app.setId("APP");
        // Only APP is named. LIB stays installed although it came in with APP.
        new ProductDeprovisionJob(List.of(app), Collections.emptyList(), new ProvisioningService(), inventory).call(job);
        assertEquals("LIB.prop", installed());
    }
}
