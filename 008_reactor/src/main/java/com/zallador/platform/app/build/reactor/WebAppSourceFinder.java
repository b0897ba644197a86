package com.zallador.platform.app.build.reactor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Discovery of web applications.
 */
public class WebAppSourceFinder implements ComponentSourceFinder {

    /**
     * A component type.
     */
    public static final String COMPONENT_TYPE_WAR = "war";

    /**
     * The presence of web.xml marks a web project unless bundle markers are also present.
     */
    public static final String WAR_CONFIG_PATH = "src/main/webapp/WEB-INF/web.xml";

    @Override
    public Map<String, Map<String, String>> find(File dir, Properties buildProps) {

        // WARs and bundles are mutually exclusive
        if (BundleSourceFinder.isBundleProject(dir, buildProps)) {
            return Collections.emptyMap();
        }

        // Setting component.type to war forces a web project even without web.xml, but a bundle
        // marker or bundle type still wins.
        if (!isWarProject(dir, buildProps)) {
            return Collections.emptyMap();
        }

        Map<String, String> props = new HashMap<>();
        props.put(COMPONENT_TYPE, COMPONENT_TYPE_WAR);
        props.put(COMPONENT_HOME, dir.getAbsolutePath().replace('\\', '/'));
        props.put(COMPONENT_NAME, dir.getName());
        // Derived from the directory name before any component.name override; e.g. directory shop
        // gives shop.war.
        props.put(COMPONENT_BUILD_FILE, props.get(COMPONENT_NAME) + ".war");

        if (buildProps.containsKey(COMPONENT_NAME)) {
            props.put(COMPONENT_NAME, buildProps.getProperty(COMPONENT_NAME));
        }
        if (buildProps.containsKey(COMPONENT_BUILD_FILE)) {
            props.put(COMPONENT_BUILD_FILE, buildProps.getProperty(COMPONENT_BUILD_FILE));
        }
        if (buildProps.containsKey(COMPONENT_DEPS)) {
            props.put(COMPONENT_DEPS, buildProps.getProperty(COMPONENT_DEPS));
        }
        if (buildProps.containsKey(COMPONENT_DEPS_EXTERNAL)) {
            props.put(COMPONENT_DEPS_EXTERNAL, buildProps.getProperty(COMPONENT_DEPS_EXTERNAL));
        }

        // Keyed by the final, possibly overridden, name.
        return Collections.singletonMap(props.get(COMPONENT_NAME), props);
    }

    /**
     * Checks whether specified directory and its load build properties represent a web project.
     *
     * @param dir        Source directory.
     * @param buildProps Loaded build specified in {@link #BUILD_PROPS_FILE} file.
     * @return Whether the directory represents the deduce type of module.
     */
    public static boolean isWarProject(File dir, Properties buildProps) {
        return COMPONENT_TYPE_WAR.equals(buildProps.get(COMPONENT_TYPE)) ||
                new File(dir, WAR_CONFIG_PATH).isFile();
    }

}
