/*
 * Formats Configuration objects, arrays of them and ConfigStoreMap results for shell output;
 * returning null tells the shell this converter does not handle the value. A single configuration
 * is titled by its pid, preceded by its factory pid when it has one. The INSPECT layout adds a
 * divider and one key:type=value line per property, sorted by key and skipping the two pid
 * properties. Arrays and store maps are only formatted for INSPECT and reuse the per-configuration
 * formatter.
 */
package com.zallador.platform.config.console.internal;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.felix.service.command.Converter;
import org.osgi.service.cm.Configuration;
import org.osgi.service.component.annotations.Component;

@Component
public class ConfigsConverter implements Converter {

    private static final String DIVIDER = "----------------------------------------------------------------------------\n";

    @Override
    public Object convert(Class<?> to, Object from) throws Exception {
        // Returning null declines every conversion, so this component only contributes formatting.
        return null;
    }

    @Override
    public CharSequence format(Object val, int layout, Converter global) throws Exception {
        if (val instanceof Configuration) {
            return format((Configuration) val, layout);
        } else if (val instanceof Configuration[]) {
            return format((Configuration[]) val, layout);
        } else if (val instanceof ConfigStoreMap) {
            return format((ConfigStoreMap) val, layout);
        }
        return null;
    }

    private static CharSequence format(Configuration config, int layout) {
        String title = getConfigTitle(config);
        switch (layout) {
        case INSPECT:
            Dictionary<String, Object> props = config.getProperties();
            // A configuration with no properties yet prints only its title and the divider.
            Map<String, Object> sorted = props == null ? new TreeMap<>() : toSortedMap(props);
            StringBuilder buff = new StringBuilder();
            buff.append(title).append("\n");
            buff.append(DIVIDER);
            sorted.entrySet().stream().filter(e -> !e.getKey().equals("service.pid"))
                    .filter(e -> !e.getKey().equals("service.factoryPid")).map(e -> {
                        String key = e.getKey();
                        Object val = e.getValue();
                        // Integer 8080 under key port prints as port:Integer=8080; object arrays
                        // are labelled by their component type, such as String[].
                        String type = val instanceof Object[]
                                ? val.getClass().getComponentType().getSimpleName() + "[]"
                                : val.getClass().getSimpleName();
                        return key + ":" + type + "=" + val;
                    }).forEach(p -> buff.append(p).append("\n"));
            return buff;
        case LINE:
        case PART:
            return title;
        default:
            // Only INSPECT, LINE and PART are handled; any other layout code is rejected.
            throw new IllegalArgumentException("Unknown format layout: " + layout);
        }
    }

    private static String format(Configuration[] val, int layout) {
        // Other layouts return null so the shell formats the array itself.
        if (layout != INSPECT) {
            return null;
        }
        return Arrays.stream(val).map(conf -> format(conf, INSPECT)).collect(Collectors.joining("\n"));
    }

    private static CharSequence format(ConfigStoreMap val, int layout) {
        if (layout != INSPECT) {
            return null;
        }
        StringBuilder buff = new StringBuilder();
        val.forEach((store, configs) -> {
            buff.append(store).append("\n");
            buff.append(DIVIDER);
            // Each configuration is indented by a tab and shown by its title only, through the
            // LINE layout.
            configs.forEach(conf -> buff.append("\t").append(format(conf, LINE)).append("\n"));
            buff.append("\n");
        });
        return buff;
    }

    private static String getConfigTitle(Configuration conf) {
        String pid = conf.getPid();
        String factoryPid = conf.getFactoryPid();
        // A configuration with factory pid f and pid f.1 is titled "f (f.1)"; one without a
        // factory pid shows just its pid.
        return factoryPid != null ? factoryPid + " (" + pid + ")" : pid;
    }

    /**
     * Copying into a TreeMap makes the properties print in key order.
     */
    private static SortedMap<String, Object> toSortedMap(Dictionary<String, Object> dict) {
        SortedMap<String, Object> res = new TreeMap<>();
        Enumeration<String> keys = dict.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            res.put(key, dict.get(key));
        }
        return res;
    }
}
