/*
 * Describes a directory holding an assetBuild.xml script as one component of type "generic", named
 * after the directory with build file "<dir>.jar". The build properties may override the type,
 * which picks the antcall target suffix, as well as name, build file and internal dependencies;
 * external dependencies are not read.
 */
package com.zallador.platform.app.build.reactor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Discovery of custom <code>assetBuild.xml</code> scripts.
 */
public class GenericSourceFinder implements ComponentSourceFinder {

    @Override
    public Map<String, Map<String, String>> find(File dir, Properties buildProps) {
        File genericBuild = new File(dir, "assetBuild.xml");
        if (!genericBuild.isFile()) {
            return Collections.emptyMap();
        }

        Map<String, String> props = new HashMap<>();
        props.put(COMPONENT_HOME, dir.getAbsolutePath().replace('\\', '/'));
        props.put(COMPONENT_TYPE, "generic");
        props.put(COMPONENT_NAME, dir.getName());
        props.put(COMPONENT_BUILD_FILE, props.get(COMPONENT_NAME) + ".jar");

        // A type such as "tool" here makes BuildComponents call "<prefix>-tool" for this
        // component.
        if (buildProps.containsKey(COMPONENT_TYPE)) {
            props.put(COMPONENT_TYPE, buildProps.getProperty(COMPONENT_TYPE));
        }
        if (buildProps.containsKey(COMPONENT_NAME)) {
            props.put(COMPONENT_NAME, buildProps.getProperty(COMPONENT_NAME));
        }
        if (buildProps.containsKey(COMPONENT_BUILD_FILE)) {
            props.put(COMPONENT_BUILD_FILE, buildProps.getProperty(COMPONENT_BUILD_FILE));
        }
        if (buildProps.containsKey(COMPONENT_DEPS)) {
            props.put(COMPONENT_DEPS, buildProps.getProperty(COMPONENT_DEPS));
        }

        return Collections.singletonMap(props.get(COMPONENT_NAME), props);
    }

}
