/*
 * Turns each file in the directory's src/main/config folder whose name ends in ".properties" and
 * does not start with '-' into its own component of type "config", with that folder as its home.
 * Build properties are not used.
 */
package com.zallador.platform.app.build.reactor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Discovery of configurations.
 */
public class ConfigSourceFinder implements ComponentSourceFinder {

    /**
     * A component type.
     */
    public static final String COMPONENT_TYPE_CONFIG = "config";

    /**
     * Group 1 is the name up to the first hyphen and group 2 the rest, so "db-prod.properties"
     * gives "db" and "-prod", joined back to "db-prod" with build file "db-prod.properties", while
     * "app.properties" gives just "app".
     */
    private static final Pattern NAME_SPLIT = Pattern.compile("^(?:.*/)?([^/-]+)(-.*)?\\.properties$");

    @Override
    public Map<String, Map<String, String>> find(File dir, Properties buildProps) {
        File configDir = new File(dir, "src/main/config");
        if (!configDir.isDirectory()) {
            return Collections.emptyMap();
        }

        Map<String, Map<String, String>> components = new HashMap<>();

        for (File config : configDir.listFiles()) {
            Matcher matcher = NAME_SPLIT.matcher(config.getName());
            if (matcher.matches()) {
                Map<String, String> props = new HashMap<>();
                props.put(COMPONENT_HOME, configDir.getAbsolutePath().replace('\\', '/'));
                props.put(COMPONENT_TYPE, COMPONENT_TYPE_CONFIG);
                if (matcher.group(2) != null) {
                    props.put(COMPONENT_NAME, matcher.group(1) + matcher.group(2));
                } else {
                    props.put(COMPONENT_NAME, matcher.group(1));
                }
                props.put(COMPONENT_BUILD_FILE, props.get(COMPONENT_NAME) + ".properties");
                components.put(props.get(COMPONENT_NAME), props);
            }
        }

        return components;
    }

}
