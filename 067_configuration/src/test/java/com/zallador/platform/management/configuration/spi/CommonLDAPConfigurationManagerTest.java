/*
 * Checks that deleting an LDAP configuration rewrites the JAAS realm file. The LDAP login module
 * leaves the realm, and the internal module, now alone, becomes required. The test writes a realm
 * with the internal module optional and one LDAP module with alias corp, plus a properties file
 * for corp in the ldap folder. It then drives the manager through proxies for the product,
 * component and instance, and reads the realm back with JaasConfigUtil.
 */
package com.zallador.platform.management.configuration.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.instance.PathResolver;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.security.sin.jaas.util.JaasConfigUtil;
import com.zallador.security.sin.jaas.util.SAGLoginContextEntry;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonLDAPConfigurationManagerTest {

    @TempDir
    Path dir;

    /** Adding an LDAP configuration made the internal module optional; deleting the last one makes it required again. */
    @Test
    void deletingTheLastLdapConfigurationMakesTheInternalModuleRequiredAgain() throws Exception {
        File jaas = dir.resolve("jaas.config").toFile();
        // One realm holds two modules: the internal one optional, and the LDAP one required with
        // alias corp, which matches the properties file name.
        Files.writeString(jaas.toPath(), "PlatformRealm {\n"
                + "    com.zallador.security.jaas.login.internal.InternalLoginModule optional;\n"
                + "    com.zallador.security.sin.is.ldap.lm.LDAPLoginModule required\n"
                + "        alias=\"corp\";\n"
                + "};\n");
        Files.createDirectories(dir.resolve("ldap"));
        // The file name is FILE_NAME_FORMAT with corp, and the colons in the URL are escaped as
        // properties syntax needs.
        Files.writeString(dir.resolve("ldap").resolve(String.format(CommonLDAPConfigurationManager.FILE_NAME_FORMAT, "corp")),
                "url=ldap\\://localhost\\:389\n");

        ProductEx product = (ProductEx) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProductEx.class },
                (p, m, a) -> "getSuiteInstallDirectory".equals(m.getName()) ? dir.toFile() : null);
        RuntimeComponentEx rc = (RuntimeComponentEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RuntimeComponentEx.class },
                (p, m, a) -> "getProduct".equals(m.getName()) ? product : "getId".equals(m.getName()) ? "OSGI-SPM" : null);
        ConfigurationInstance corp = (ConfigurationInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ConfigurationInstance.class },
                (p, m, a) -> "getId".equals(m.getName()) ? CommonLDAPConfigurationManager.INSTANCE_ID_TEMPLATE + "corp" : null);
        CommonLDAPConfigurationManager manager = new CommonLDAPConfigurationManager();
        // The resolver returns the path unchanged, so the realm file is used at the temp path
        // given.
        manager.setPathResolver((PathResolver) (path, component) -> path);
        // The configuration folder is ldap and jaasConfig names the realm file.
        manager.activate(Map.of("configuration", "ldap", "jaasConfig", jaas.getPath()));

        manager.deleteConfiguration(rc, corp);

        // After the delete, the first realm must hold one module, flagged required.
        SAGLoginContextEntry realm = JaasConfigUtil.getSAGLoginContextEntrys(jaas).iterator().next();
        assertEquals(1, realm.getModules().size());
        assertEquals("required", realm.getModule(0).getControlFlag());
    }
}
