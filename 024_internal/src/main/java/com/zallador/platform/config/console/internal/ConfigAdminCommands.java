/*
 * Exposes Configuration Admin operations as shell commands in the confadmin scope: listing by LDAP
 * filter or partial pid, creating singleton or factory configurations, merging or removing
 * properties, and deleting. The set, unset and delete commands all find their target through
 * findConfiguration, which takes the first configuration whose service.pid matches exactly. When
 * nothing matches, those commands throw IllegalArgumentException. The component runtime injects
 * the ConfigurationAdmin reference before any command runs.
 */
package com.zallador.platform.config.console.internal;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

import org.apache.felix.service.command.Descriptor;
import org.apache.felix.service.command.Parameter;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Registers as a plain Object so the shell finds it through the scope and function properties;
 * each function name maps to the public methods of that name, overloads included.
 */
@Component(service = Object.class, property = { "osgi.command.scope=confadmin", "osgi.command.function=list",
        "osgi.command.function=create", "osgi.command.function=set", "osgi.command.function=unset",
"osgi.command.function=delete" })
public class ConfigAdminCommands {

    private ConfigurationAdmin ca;

    @Reference
    public void setConfigurationAdmin(ConfigurationAdmin ca) {
        this.ca = ca;
    }

    @Descriptor("List all configurations")
    public Configuration[] list() throws Exception {
        // The wildcard filter matches every configuration that has a pid, so this overload lists
        // everything.
        return list("(service.pid=*)");
    }

    @Descriptor("List all configurations matching a given filter")
    public Configuration[] list(@Descriptor("Filter") String filterSpec) throws Exception {
        Filter filter;
        try {
            filter = FrameworkUtil.createFilter(filterSpec);
        }
        catch (InvalidSyntaxException e) {
            // Not a valid filter: treat the argument as a partial pid or factory pid
            filter = FrameworkUtil.createFilter("(|(service.pid=*" + filterSpec + "*)("
                    + "service.factoryPid" + "=*" + filterSpec + "*))");
        }
        // Configuration Admin returns null rather than an empty array when nothing matches, so the
        // command may yield null.
        return ca.listConfigurations(filter.toString());
    }

    @Descriptor("Create a new configuration")
    public Configuration create(
            @Descriptor("If present create a factory configuration, if absent create a singleton configuration") @Parameter(names = {
                    "-f", "--factory" }, presentValue = "true", absentValue = "false") boolean factory,
            @Descriptor("PID") String pid,
            @Descriptor("Map of String keys and non-null values. Can be empty.") Map<?, ?> create)
                    throws IOException {
        // With -f the pid is treated as a factory pid and each call creates a new configuration
        // with a generated pid; otherwise the configuration with that pid is returned, or created
        // if absent. The null location leaves it unbound to any bundle.
        Configuration conf = factory ? ca.createFactoryConfiguration(pid, null) : ca.getConfiguration(pid, null);
        if (!create.isEmpty()) {
            Dictionary<String, Object> props = new Hashtable<>();
            // Keys are turned into Strings because configuration dictionaries need String keys; a
            // shell map such as [a=1 b=2] becomes the properties a=1 and b=2.
            create.forEach((k, v) -> props.put(k.toString(), v));
            conf.update(props);
        } else {
            conf.update();
        }
        return conf;
    }

    @Descriptor("Set|modify one or more properties of an existing configuration")
    public Configuration set(@Descriptor("PID") String pid,
            @Descriptor("Map of String keys and non-null values") Map<?, ?> updated) throws Exception {
        Configuration conf = findConfiguration(pid);
        if (conf == null) {
            throw new IllegalArgumentException("No configuration " + pid + " found");
        }
        // Properties are merged rather than replaced: keys in the map overwrite matching ones,
        // other existing keys are kept, and the whole dictionary is written back.
        Dictionary<String, Object> props = conf.getProperties();
        updated.forEach((k, v) -> props.put(k.toString(), v));
        conf.update(props);
        return conf;
    }

    @Descriptor("Delete one or more properties of an existing configuration")
    public Configuration unset(@Descriptor("PID") String pid,
            @Descriptor("Keys to remove from the config") String... keys) throws Exception {
        Configuration conf = findConfiguration(pid);
        if (conf == null) {
            throw new IllegalArgumentException("No configuration " + pid + " found");
        }
        Dictionary<String, Object> props = conf.getProperties();
        // Removing a key that is not present has no effect, so unsetting a missing key still
        // succeeds.
        for (String key : keys) {
            props.remove(key);
        }
        conf.update(props);
        return conf;
    }

    @Descriptor("Delete a configuration")
    public String delete(@Descriptor("pid") String pid) throws Exception {
        Configuration conf = findConfiguration(pid);
        if (conf == null) {
            throw new IllegalArgumentException("No configuration " + pid + " found");
        }
        // The pid is returned so the shell echoes which configuration was removed.
        conf.delete();
        return pid;
    }

    public Configuration findConfiguration(String pid) throws IOException, InvalidSyntaxException {
        // A null result means no configuration has this pid, and callers turn it into an
        // IllegalArgumentException; otherwise only the first match is used.
        Configuration[] confList = ca.listConfigurations("(service.pid=" + pid + ")");
        if (confList == null) {
            return null;
        }
        return confList[0];
    }
}
