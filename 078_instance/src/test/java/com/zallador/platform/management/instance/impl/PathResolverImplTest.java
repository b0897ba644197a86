/*
 * Tests how PathResolverImpl replaces ${...} placeholders for a component. Components, products
 * and instances are built with java.lang.reflect.Proxy, and each getter answers the value its name
 * maps to. The cases cover a product component with and without a profile directory, a placeholder
 * that does not fit the component, and a process instance whose home takes the place of the
 * profile.
 */
package com.zallador.platform.management.instance.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PathResolverImplTest {

    /**
     * Only path strings are compared, so nothing has to exist under this directory.
     */
    private static final File ROOT = new File("/inst").getAbsoluteFile();

    /** An object of the interface whose getters answer the values of the map. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Map<String, Object> getters) {
        // Every method not in the map, including toString, equals and hashCode, answers null. A
        // getter with a primitive return type would therefore throw unless the map names it.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> getters.get(m.getName()));
    }

    private static ProductEx product(File profileDir) {
        // Map.of refuses null values, so the product without a profile leaves getProfileDir out of
        // the map and lets it answer null.
        return profileDir == null ? stub(ProductEx.class, Map.of("getSuiteInstallDirectory", ROOT))
                : stub(ProductEx.class, Map.of("getSuiteInstallDirectory", ROOT, "getProfileDir", profileDir));
    }

    private static String path(String... parts) {
        return String.join(File.separator, parts);
    }

    @Test
    void componentOfAProductResolvesItsInstallationAndProfile() throws Exception {
        PathResolverImpl resolver = new PathResolverImpl();
        File profile = new File(ROOT, path("profiles", "SPM"));
        RuntimeComponentEx spm = stub(RuntimeComponentEx.class, Map.of("getId", "OSGI-SPM", "getProduct", product(profile)));
        // The template is written with slashes and converted to the platform separator so it
        // matches the expected path.
        assertEquals(path(profile.getPath(), "configuration", "jaas.config"), resolver.resolve("${profile}/configuration/jaas.config".replace("/", File.separator), spm));
        RuntimeComponentEx noProfile = stub(RuntimeComponentEx.class, Map.of("getId", "X", "getProduct", product(null)));
        // Without a profile directory, ${profile} resolves to the installation root, so both
        // halves come out as the root.
        assertEquals(ROOT.getPath() + "|" + ROOT.getPath(), resolver.resolve("${installation}|${profile}", noProfile));
        // The component is not an instance, so ${instance.name} cannot be resolved and is refused.
        assertThrows(PlatformManagerException.class, () -> resolver.resolve("${instance.name}", noProfile));
    }

    @Test
    void processInstanceResolvesItsHomeAsProfile() throws Exception {
        File home = new File(ROOT, path("instances", "default"));
        // A PROCESS instance; its home is expected both for ${instance.home} and for ${profile}.
        Instance instance = stub(Instance.class, Map.of("getId", "PROC-default", "getProduct", product(null), "getCategory", Category.PROCESS,
                "getInstanceName", "default", "getInstanceHome", home, "getConfigurationHome", new File(home, "config")));
        assertEquals(String.join("|", "default", home.getPath(), new File(home, "config").getPath(), home.getPath()),
                new PathResolverImpl().resolve("${instance.name}|${instance.home}|${instance.configuration}|${profile}", instance));
    }
}
