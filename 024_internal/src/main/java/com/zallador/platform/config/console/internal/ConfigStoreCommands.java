/*
 * Provides the confstore list shell command, which groups configurations by the configuration
 * store that supplied them. The component runtime injects ConfigurationAdmin and each bound
 * ConfigurationStore with its service properties, kept in stores. The list command walks those
 * stores, optionally keeping only those whose service.pid contains the given text. For each kept
 * store it asks for the source URIs and collects configurations whose com.zallador.config.source
 * property equals one of them. The result is a ConfigStoreMap keyed by store pid, which
 * ConfigsConverter renders.
 */
package com.zallador.platform.config.console.internal;

import com.zallador.platform.config.store.ConfigurationStore;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.service.command.Descriptor;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicyOption;

@Descriptor("Configuration Store Commands")
@Component(service = Object.class, property = { "osgi.command.scope=confstore", "osgi.command.function=list" })
public class ConfigStoreCommands {

    // Keyed by identity so distinct store instances never collapse into one entry; each value
    // holds that store's service properties, read for its service.pid.
    private final IdentityHashMap<ConfigurationStore, Map<String, Object>> stores = new IdentityHashMap<>();

    private ConfigurationAdmin configAdmin;

    @Reference
    public void setConfigurationAdmin(ConfigurationAdmin configAdmin) {
        this.configAdmin = configAdmin;
    }

    // Called once for each ConfigurationStore service bound, together with that service's
    // properties.
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policyOption = ReferencePolicyOption.GREEDY)
    public void addConfigurationStore(ConfigurationStore store, Map<String, Object> props) {
        stores.put(store, props);
    }

    @Descriptor("Find all configuration sources from one or more stores")
    public ConfigStoreMap list() throws Exception {
        // A null filter turns off the pid check, so every bound store is listed.
        return list(null);
    }

    @Descriptor("Find all configuration sources from one or more stores")
    public ConfigStoreMap list(@Descriptor("Store (partial) pid") String storePid) throws Exception {
        ConfigStoreMap result = new ConfigStoreMap();
        for (Map.Entry<ConfigurationStore, Map<String, Object>> e : stores.entrySet()) {
            ConfigurationStore store = e.getKey();
            Map<String, Object> storeProps = e.getValue();
            String pid = (String) storeProps.get("service.pid");
            // Plain substring match: storePid "file" keeps a store whose pid is "my.file.store".
            if (storePid != null && !pid.contains(storePid)) {
                continue;
            }
            List<Configuration> confs = new ArrayList<>();
            // A configuration belongs to a store when its com.zallador.config.source property
            // equals one of the store's source URIs.
            for (URI src : store.list().keySet()) {
                for (Configuration conf : findConfigurations("com.zallador.config.source", src.toString())) {
                    confs.add(conf);
                }
            }
            // A store whose sources match no configuration still appears, with an empty list.
            result.put(pid, confs);
        }
        return result;
    }

    private Collection<Configuration> findConfigurations(String key, String val)
            throws IOException, InvalidSyntaxException {
        // The value is escaped so characters special in filters match literally; a null result for
        // no match becomes an empty list.
        Configuration[] list = configAdmin.listConfigurations("(" + key + "=" + escapeFilterValue(val) + ")");
        return list != null ? Arrays.asList(list) : Collections.emptyList();
    }

    // Prefixes backslash, parentheses and asterisk with a backslash for LDAP filter syntax; for
    // example a(b)* becomes a\(b\)\*.
    private static String escapeFilterValue(String val) {
        StringBuilder sb = new StringBuilder(val.length());
        for (char c : val.toCharArray()) {
            if (c == '\\' || c == '(' || c == ')' || c == '*') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
