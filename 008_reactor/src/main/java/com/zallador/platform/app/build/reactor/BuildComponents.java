/*
 * Ant task that finds components in a comma-separated list of project directories and builds them
 * in dependency order inside a sub-project. For each directory it loads assetBuild.properties,
 * asks a composite finder for the components there and merges them into one map keyed by component
 * name. Each component gets a target holding one antcall to "<prefix>-<type>" with the component's
 * settings as params. A second pass, run once all targets exist, adds the paths of internal and
 * external dependencies, and then every target is run.
 */
package com.zallador.platform.app.build.reactor;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.property.ResolvePropertyMap;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.resources.FileResource;

/**
 * Builder of Ant reactors.
 */
public class BuildComponents extends Task {

    /**
     * Names of the project properties read when the matching task attribute is not set.
     */
    private static final String PROP_BUILD_TIMESTAMP = "build.timestamp";
    private static final String PROP_BUILD_VERSION = "build.version";
    private static final String PROP_BUILD_DIR_NAME = "build.dir.name";
    private static final String PROP_BUILD_EXTERNAL_DIR = "build.external.dir";

    private String makerTargetNamePrefix;
    private String projectList;
    private String buildDirName;
    private String buildExternalDir;
    private String buildVersion;
    private String buildTimestamp;

    public void setProjectList(String projectList) {
        this.projectList = projectList;
    }

    public void setMakerTargetPrefix(String makerPrefix) {
        this.makerTargetNamePrefix = makerPrefix;
    }

    public void setBuildDirName(String buildDirName) {
        this.buildDirName = buildDirName;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setBuildTimestamp(String buildTimestamp) {
        this.buildTimestamp = buildTimestamp;
    }

    public void setBuildExternalDir(String buildExternalDir) {
        this.buildExternalDir = buildExternalDir;
    }

    @Override
    public void execute() {
        if (isEmpty(projectList)) {
            throw new IllegalArgumentException("projectList is required");
        }
        if (isEmpty(makerTargetNamePrefix)) {
            throw new IllegalStateException("makerTargetPrefix is required");
        }

        // An attribute set on the task wins over the project property of the same role; the value
        // stays null if neither is set, except the build dir name, which is required.
        buildDirName = property(buildDirName, PROP_BUILD_DIR_NAME);
        if (buildDirName == null) {
            throw new IllegalStateException("buildDirName or property " + PROP_BUILD_DIR_NAME + " is required");
        }
        buildExternalDir = property(buildExternalDir, PROP_BUILD_EXTERNAL_DIR);
        buildVersion = property(buildVersion, PROP_BUILD_VERSION);
        buildTimestamp = property(buildTimestamp, PROP_BUILD_TIMESTAMP);

        ComponentSourceFinder scanner = new CompositeComponentSourceFinder();
        Map<String, Map<String, String>> components = new HashMap<>();
        // Entries are split on commas with any surrounding whitespace, so "core, web,,tools" gives
        // "core", "web", "" and "tools", and the empty entry is skipped.
        for (String project : projectList.split("\\s*,\\s*")) {
            if (project.isEmpty()) {
                continue;
            }

            // Relative entries resolve against the calling project's base directory; a missing or
            // unreadable properties file yields empty properties.
            File projectHome = getProject().resolveFile(project);
            Properties projectProps = loadProps(new File(projectHome, ComponentSourceFinder.BUILD_PROPS_FILE));

            log("Processing: " + projectHome);
            Map<String, Map<String, String>> localComponents = scanner.find(projectHome, projectProps);
            for (Map<String, String> comp : localComponents.values()) {
                log("Discovered: " + comp);
            }
            // A component name already found in an earlier project is replaced by the later one.
            components.putAll(localComponents);
        }

        if (makerTargetNamePrefix == null) {
            return;
        }

        Project build = getProject().createSubProject();
        Hashtable<String, Target> makers = new Hashtable<>();
        for (String comp : components.keySet()) {
            Target componentMaker = createComponentBuild(comp, components, build);

            makers.put(componentMaker.getName(), componentMaker);
        }

        // Dependencies are resolved only after every target exists, because each path list reads
        // the build dir that createComponentBuild stores in each dependency's component map.
        for (Target componentMaker : makers.values()) {
            resolveBuildDependencies(componentMaker, makers, components, build);
        }

        // Every generated target is requested; the dependencies added in createComponentBuild make
        // Ant run a component's dependencies before it.
        build.init();
        build.executeTargets(new Vector<String>(makers.keySet()));
    }

    /**
     * The target takes the component name, depends on the listed internal components that were
     * discovered, and runs a single antcall whose params are the component's map entries. The map
     * is extended in place with build dir, version and timestamp, which dependents read later.
     */
    private Target createComponentBuild(String name, Map<String, Map<String, String>> components, Project build) {
        Map<String, String> comp = components.get(name);
        Target componentMaker = new Target();
        componentMaker.setName(comp.get(ComponentSourceFinder.COMPONENT_NAME));
        componentMaker.setProject(build);
        componentMaker.setLocation(getLocation());
        log("Created ant target: " + componentMaker.getName());

        // A listed dependency that was not discovered is logged as an error and left out; the
        // build goes on without it.
        String deps = comp.get(ComponentSourceFinder.COMPONENT_DEPS);
        if (deps != null) {
            for (String depName : deps.split("\\s*,\\s*")) {
                Map<String, String> dep = components.get(depName);
                if (dep == null) {
                    log("Missing dependency of " + comp + ": " + depName, Project.MSG_ERR);
                } else {
                    componentMaker.addDependency(depName);
                    log("Added dependency of " + componentMaker.getName() + ": " + depName);
                }
            }
        } else {
            // With no listed dependencies the key is set to an empty string, so the called target
            // always receives it.
            comp.put(ComponentSourceFinder.COMPONENT_DEPS, "");
        }

        // For example a home of "/src/core" and a build dir name of "target" give
        // "/src/core/target".
        String buildDir = comp.get(ComponentSourceFinder.COMPONENT_HOME) + "/" + buildDirName;
        comp.put(ComponentSourceFinder.COMPONENT_BUILD_DIR, buildDir);
        comp.put(ComponentSourceFinder.COMPONENT_BUILD_VERSION, buildVersion);
        comp.put(ComponentSourceFinder.COMPONENT_BUILD_TIMESTAMP, buildTimestamp);
        CallTarget make = (CallTarget) getProject().createTask("antcall");
        make.setOwningTarget(componentMaker);
        make.setLocation(componentMaker.getLocation());
        make.init();
        // The called target is chosen by type, so a prefix of "make" and a bundle component call
        // "make-bundle".
        make.setTarget(makerTargetNamePrefix + "-" + comp.get(ComponentSourceFinder.COMPONENT_TYPE));
        // The called target also sees the calling project's properties and references besides the
        // params set below.
        make.setInheritAll(true);
        make.setInheritRefs(true);
        for (Map.Entry<String, String> e : comp.entrySet()) {
            // Null values, such as an unset version or timestamp, produce no param.
            if (e.getValue() == null) {
                continue;
            }
            Property param = make.createParam();
            param.setName(e.getKey());
            param.setValue(e.getValue());
        }

        componentMaker.addTask(make);
        build.addTarget(componentMaker);
        return componentMaker;
    }

    /**
     * Adds two params to the component's antcall: the build files of all its direct and indirect
     * internal dependencies in build order, and the absolute paths of external files matched by
     * its patterns; each is an empty string when nothing applies.
     */
    private void resolveBuildDependencies(Target maker, Hashtable<String, Target> makers,
                                          Map<String, Map<String, String>> components, Project build) {
        CallTarget thisCompMake = (CallTarget) maker.getTasks()[0];
        Map<String, String> thisComp = components.get(maker.getName());

        // With returnAll false, topoSort returns the target and everything it depends on
        // transitively, dependencies first and the target itself last.
        Vector<Target> deps = build.topoSort(maker.getName(), makers, false);

        // discard current target from its dependencies
        deps.remove(deps.size() - 1);

        StringBuilder depPath = new StringBuilder();
        boolean first = true;
        for (Target dep : deps) {
            Map<String, String> depComp = components.get(dep.getName());

            String depBuildDir = depComp.get(ComponentSourceFinder.COMPONENT_BUILD_DIR);
            // Each entry is the dependency's build file inside its build dir; entries join with
            // the platform path separator, e.g. "/src/a/target/a.jar:/src/b/target/b.jar" on Unix.
            String depBuildFile = new File(depBuildDir, depComp.get(ComponentSourceFinder.COMPONENT_BUILD_FILE)).getAbsolutePath();
            if (first) {
                first = false;
            } else {
                depPath.append(File.pathSeparator);
            }
            depPath.append(depBuildFile);
        }
        Property depsListProp = thisCompMake.createParam();
        depsListProp.setName(ComponentSourceFinder.COMPONENT_BUILD_DEPS);
        depsListProp.setValue(depPath.toString());
        if (depPath.length() > 0) {
            log("Resolved build dependencies of " + maker.getName() + ": " + depPath);
        }

        //Handle EXTERNAL dependencies
        String externalDeps = thisComp.get(ComponentSourceFinder.COMPONENT_DEPS_EXTERNAL);
        StringBuilder depExtPath = new StringBuilder();
        // Patterns are matched only when an externals directory is set; without one they are
        // logged as a warning and the param is still set, to an empty string.
        if (!isEmpty(buildExternalDir)) {
            if (!isEmpty(externalDeps)) {
                FileSet extPath = new FileSet();
                extPath.setProject(build);
                extPath.setDir(new File(buildExternalDir));
                // The pattern string serves as the fileset includes under the externals directory,
                // with Ant's default excludes applied.
                extPath.setIncludes(externalDeps);
                extPath.setDefaultexcludes(true);
                boolean firstExt = true;

                Iterator<FileResource> iter = extPath.iterator();

                while (iter.hasNext()) {
                    String depBuildExtFile = iter.next().getFile().getAbsolutePath();
                    if (firstExt) {
                        firstExt = false;
                    } else {
                        depExtPath.append(File.pathSeparator);
                    }
                    depExtPath.append(depBuildExtFile);
                }

            }
        } else if (!isEmpty(externalDeps)) {
            log(
                    "No externals directory defined. Ignoring exernal dependencies of "
                            + maker.getName() + ": " + externalDeps,
                    Project.MSG_WARN);
        }
        Property depsExternalProp = thisCompMake.createParam();
        depsExternalProp.setName(ComponentSourceFinder.COMPONENT_BUILD_DEPS_EXTERNAL);
        depsExternalProp.setValue(depExtPath.toString());

        if (depExtPath.length() > 0) {
            log("Resolved external build dependencies of " + maker.getName() + ": " + depExtPath);
        }
    }

    /**
     * The attribute wins whenever it is non-null, even if empty; otherwise the named project
     * property is returned, which may be null.
     */
    private String property(String value, String fallbackProperty) {
        return value != null ? value : getProject().getProperty(fallbackProperty);
    }

    /**
     * Reads the file, trims every value, drops values left empty and expands property references
     * through the project's property helper. If reading fails, the error is logged and empty
     * properties are returned unprocessed.
     */
    private Properties loadProps(File propsFile) {
        Properties props = new Properties();
        try (Reader in = new FileReader(propsFile)) {
            props.load(in);
        } catch (IOException e) {
            log("Failed to load properties file " + propsFile, e, Project.MSG_ERR);
            return props;
        }

        // A value of only spaces is removed here, so the finders' containsKey checks fall back to
        // their defaults for it.
        Iterator<Map.Entry<Object, Object>> iter = props.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Object, Object> entry = iter.next();
            String val = ((String) entry.getValue()).trim();
            if (isEmpty(val)) {
                iter.remove();
            } else {
                entry.setValue(val);
            }
        }

        PropertyHelper helper = PropertyHelper.getPropertyHelper(getProject());
        ResolvePropertyMap resolver = new ResolvePropertyMap(getProject(), helper, helper.getExpanders());
        resolver.resolveAllProperties(props, null, false);
        return props;
    }

    private static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

}
