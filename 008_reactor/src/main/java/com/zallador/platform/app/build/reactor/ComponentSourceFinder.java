package com.zallador.platform.app.build.reactor;

import java.io.File;
import java.util.Map;
import java.util.Properties;

/**
 * Scanner of components provided within the project.
 */
public interface ComponentSourceFinder {

    /**
     * A compontent name.
     */
    public static final String COMPONENT_NAME = "component.name";

    /**
     * A component type.
     */
    public static final String COMPONENT_TYPE = "component.type";

    /**
     * A component physical home directory.
     */
    public static final String COMPONENT_HOME = "component.home";

    /**
     * A component comma separated list of component (internal) dependencies.
     */
    public static final String COMPONENT_DEPS = "component.dependencies";

    /**
     * A component list of JAR file patterns that are require to build this component but
     * are not produced by this reactor
     */
    public static final String COMPONENT_DEPS_EXTERNAL = "component.dependencies.external";

    /**
     * A component artifact name.
     */
    public static final String COMPONENT_BUILD_FILE = "component.build.file";

    /**
     * A component build system property with expanded {@link #COMPONENT_DEPS}.
     */
    public static final String COMPONENT_BUILD_DEPS = "component.build.dependencies";

    /**
     * A component build system property with expanded {@link #COMPONENT_DEPS_EXTERNAL}.
     */
    public static final String COMPONENT_BUILD_DEPS_EXTERNAL = "component.build.dependencies.external";

    /**
     * A component build system property with the home directory where all build activities must take place.
     */
    public static final String COMPONENT_BUILD_DIR = "component.build.dir";

    /**
     * A component build system property which stores the build version.
     */
    public static final String COMPONENT_BUILD_VERSION = "component.build.version";

    /**
     * A component build system property which stores the build timestamp.
     */
    public static final String COMPONENT_BUILD_TIMESTAMP = "component.build.timestamp";

    /**
     * A standard build configuration file located in the project home directory.
     * It is used to provide additional settings if the presence of marker artifacts triggers
     * a different module type discovery than preferred one.
     */
    public static final String BUILD_PROPS_FILE = "assetBuild.properties";

    /**
     * Processes a source directory.
     *
     * @param dir        Source directory.
     * @param buildProps Loaded {@link #BUILD_PROPS_FILE} configuration forcing a particular module type.
     * @return Discovered sources as a map of component names to their configuration.
     */
    Map<String, Map<String, String>> find(File dir, Properties buildProps);

}
