/*
 * Recognises an Ant-BND bundle project and describes it as one component of type "bundle". A
 * directory qualifies when its build properties set the type to bundle or when the BND property
 * file or the manifest exists. Build properties then override name, build file and internal and
 * external dependencies.
 */
package com.zallador.platform.app.build.reactor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Discovery of bundles.
 */
public class BundleSourceFinder implements ComponentSourceFinder {

    /**
     * A component type.
     */
    public static final String COMPONENT_TYPE_BUNDLE = "bundle";

    /**
     * A component build system property with the location of BND property file.
     */
    public static final String COMPONENT_BUILD_BND = "component.build.bnd";

    /**
     * Marker paths relative to the project directory; the one present also becomes the component's
     * BND setting.
     */
    public static final String BND_OPT = "src/main/resources/OSGI-OPT/bnd.bnd";
    public static final String BND_MANIFEST = "src/main/resources/META-INF/MANIFEST.MF";

    @Override
    public Map<String, Map<String, String>> find(File dir, Properties buildProps) {

        if (!isBundleProject(dir, buildProps)) {
            return Collections.emptyMap();
        }

        Map<String, String> props = new HashMap<>();

        File bndOpt = new File(dir, BND_OPT);
        File bndMf = new File(dir, BND_MANIFEST);
        // Both markers together are an error; with one, its absolute path is stored, and with
        // neither, which happens when only the type property qualifies the directory, no BND entry
        // is set.
        if (bndOpt.isFile()) {
            if (bndMf.isFile()) {
                throw new IllegalStateException("Both ways to configure BND are used: the DEPRECATED manifest " +
                        bndMf + " and the property file " + bndOpt + ". Please configure BND via a " +
                        BND_OPT + " property file.");
            }

            props.put(COMPONENT_BUILD_BND, bndOpt.getAbsolutePath());
        } else if (bndMf.isFile()) {
            props.put(COMPONENT_BUILD_BND, bndMf.getAbsolutePath());
        }

        props.put(COMPONENT_TYPE, COMPONENT_TYPE_BUNDLE);
        props.put(COMPONENT_HOME, dir.getAbsolutePath().replace('\\', '/'));
        props.put(COMPONENT_NAME, dir.getName());
        // The default build file uses the directory name even if a name is set below, so a
        // directory "core" renamed to "kernel" still builds "core.jar" unless the build file is
        // set too.
        props.put(COMPONENT_BUILD_FILE, props.get(COMPONENT_NAME) + ".jar");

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

        // The entry is keyed by the final name, which BuildComponents relies on when it looks
        // components up by target name.
        return Collections.singletonMap(props.get(COMPONENT_NAME), props);
    }

    /**
     * Checks whether specified directory and its load build properties represent an Ant-BND module.
     *
     * @param dir        Directory to be checked.
     * @param buildProps Loaded build specified in {@link #BUILD_PROPS_FILE} file.
     * @return Whether the directory represents the deduce type of module.
     */
    public static boolean isBundleProject(File dir, Properties buildProps) {
        return COMPONENT_TYPE_BUNDLE.equals(buildProps.get(COMPONENT_TYPE)) ||
                new File(dir, BND_OPT).isFile() ||
                new File(dir, BND_MANIFEST).isFile();
    }

}
