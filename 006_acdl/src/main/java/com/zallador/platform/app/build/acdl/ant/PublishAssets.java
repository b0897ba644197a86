/*
 * Runs an Ant task that turns a set of asset files into ACDL descriptors and copies them into an
 * output directory. The nested paths and attributes are stored by the setters, then execute
 * resolves the assets against an SDK repository and generates one ACDL per resolved resource.
 * generateWiring produces the resource-to-wires map that generateAcdls consumes. If resolution
 * fails, every asset is still published, only with empty wire lists. Any other failure ends the
 * build with a nonzero exit status.
 */
package com.zallador.platform.app.build.acdl.ant;

import com.zallador.platform.app.build.acdl.AcdlGenerator;
import com.zallador.platform.app.build.acdl.AcdlGeneratorUtils;
import com.zallador.platform.app.build.acdl.DefaultAcdlGenerator;
import com.zallador.platform.app.build.bnd.ant.ResourceCollectionFileSelector;
import com.zallador.platform.app.build.bnd.resolver.DependencyResolver;
import com.zallador.platform.app.build.bnd.resolver.RepositoryUtils;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ExitStatusException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.osgi.resource.Capability;
import org.osgi.resource.Requirement;
import org.osgi.resource.Resource;
import org.osgi.resource.Wire;
import org.osgi.service.repository.ContentNamespace;
import org.osgi.service.repository.Repository;

/**
 * Ant task to convert set of resources to ACDLs.
 */
public class PublishAssets extends Task {
    /**
     * Files from this path populate the "target" repository, and each resource in that repository
     * becomes a candidate for one ACDL.
     */
    private Path assets;
    private Path sdk;
    /**
     * This directory receives both the copied asset files and the saved ACDLs. It is created on
     * demand before the first write.
     */
    private File outputDir;
    private File stagingDir;
    private File resolverConfig;
    /**
     * A null value in any of these three fields makes generateAcdls fall back to the Ant project
     * property of the same dotted name.
     */
    private String runtimeVersion;
    private String buildTimestamp;
    private String buildVersion;


    @SuppressWarnings("squid:UnusedPrivateMethod")
    public void addConfiguredAssets(Path sourceDir) {
        this.assets = sourceDir;
    }

    @SuppressWarnings("squid:UnusedPrivateMethod")
    public void addConfiguredSdk(Path sdkDir) {
        this.sdk = sdkDir;
    }

    @SuppressWarnings("squid:UnusedPrivateMethod")
    public void setOutputDir(String outDir) {
        // resolveFile makes a relative path relative to the project's base directory rather than
        // the JVM working directory.
        this.outputDir = getProject().resolveFile(outDir);
    }

    @SuppressWarnings("squid:UnusedPrivateMethod")
    public void setStagingDir(String stagingDir) {
        this.stagingDir = getProject().resolveFile(stagingDir);
    }

    @SuppressWarnings("squid:UnusedPrivateMethod")
    public void setResolverConfig(String resolverConfig) {
        this.resolverConfig = getProject().resolveFile(resolverConfig);
    }

    @SuppressWarnings("squid:UnusedPrivateMethod")
    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    @SuppressWarnings("squid:UnusedPrivateMethod")
    public void setBuildTimestamp(String buildTimestamp) {
        this.buildTimestamp = buildTimestamp;
    }

    @SuppressWarnings("squid:UnusedPrivateMethod")
    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }


    @Override
    public void execute() throws BuildException {
        try {
            // Wiring must finish first, because generation takes each resource's wires from the
            // map.
            Map<Resource, List<Wire>> wiring = generateWiring();

            generateAcdls(wiring);
        }
        catch (Exception e) {
            log("Failed to publish resource set to repository: " + outputDir + ".\n" +
                    "Possibly there are unsupported resource types in '" +
                    "build.external.dir" + "'.", e, Project.MSG_ERR);
            // Raising ExitStatusException instead of a plain BuildException makes Ant exit with
            // this specific status code.
            throw new ExitStatusException(e.getMessage(), -13);
        }
    }


    private Map<Resource, List<Wire>> generateWiring() throws Exception {
        // The try-with-resources closes the resolver after the wiring map is built and returned.
        try (DependencyResolver resolver = new DependencyResolver(resolverConfig, stagingDir)) {
            Repository sdkRepo = resolver.addRepository("sdk", new ResourceCollectionFileSelector(sdk), false);
            // The only difference from the SDK repository is the third argument. Only this
            // repository's content becomes the set of targets to resolve.
            Repository targetRepo = resolver.addRepository("target", new ResourceCollectionFileSelector(assets), true);

            Set<Resource> targets = RepositoryUtils.getRepoContent(targetRepo);
            Map<Resource, List<Wire>> wiring;

            try {
                wiring = resolver.resolve(targets);
                // Wires into the SDK repository are dropped so that SDK-provided capabilities
                // never appear as asset dependencies.
                RepositoryUtils.removeWiresToRepo(wiring, sdkRepo);
            }
            catch (Exception e) {
                log("Failed to resolve resouce set. Assets will not have dependency information:\n" + e.getMessage(), e,
                        Project.MSG_ERR);
                // In this fallback each target maps to an empty list, so generation still runs for
                // all of them without dependency data.
                wiring = new HashMap<>();
                for (Resource unresolved : targets) {
                    wiring.put(unresolved, Collections.<Wire> emptyList());
                }
            }
            return wiring;
        }
    }


    private void generateAcdls(Map<Resource, List<Wire>> wiring) {
        Map<String, String> options = new HashMap<>();
        options.put("runtime.version", resolveProperty(runtimeVersion, "runtime.version"));
        options.put("build.timestamp", resolveProperty(buildTimestamp, "build.timestamp"));
        options.put("build.version", resolveProperty(buildVersion, "build.version"));

        AcdlGenerator generator = new DefaultAcdlGenerator();

        try {

            for (Map.Entry<Resource, List<Wire>> e : wiring.entrySet()) {
                Resource resource = e.getKey();
                List<Wire> wires = e.getValue();

                log("-----------------------------------------");
                log("Generating ACDL: " + resource);

                // Passing null to getCapabilities and getRequirements returns entries from all
                // namespaces. This loop and the next one only log them.
                for (Capability cap : resource.getCapabilities(null)) {
                    log("\t" + cap);
                }
                for (Requirement req : resource.getRequirements(null)) {
                    log("\t" + req);
                    // This reads the same list as wires and logs the providers that satisfy each
                    // requirement.
                    for (Wire wire : e.getValue()) {
                        if (req.equals(wire.getRequirement())) {
                            log("\t\t->" + wire.getProvider());
                        }
                    }
                }

                AcdlCompositeAsset acdl = generator.generate(resource, wires, options);
                // A null result means the generator does not recognise the resource. The resource
                // is only logged, and later entries still run.
                if (acdl == null) {
                    log("Resource not recognized as asset: " + resource, Project.MSG_ERR);
                }
                else {
                    Files.createDirectories(outputDir.toPath());

                    // This takes the first osgi.content capability. A resource with none makes
                    // get(0) throw, which aborts the whole loop through the catch below.
                    Capability content = resource.getCapabilities(ContentNamespace.CONTENT_NAMESPACE).get(0);
                    String contentUrl = content.getAttributes().get(ContentNamespace.CAPABILITY_URL_ATTRIBUTE).toString();
                    // URI.create followed by new File only works for a file: URL, so content
                    // stored elsewhere fails here.
                    File asset = new File(URI.create(contentUrl));
                    // The asset keeps its original file name in outputDir. An existing file with
                    // that name is overwritten, so later duplicates replace earlier ones.
                    java.nio.file.Files.copy(asset.toPath(), outputDir.toPath().resolve(asset.toPath().getFileName()),
                            StandardCopyOption.REPLACE_EXISTING);

                    AcdlGeneratorUtils.saveToDir(acdl, outputDir);

                    log("Published " + asset + " to " + outputDir);
                }

            }

        }
        catch (Exception e) {
            // Wrapping the exception here means execute's catch turns it into the exit-status
            // failure.
            throw new BuildException(e);
        }
    }

    private String resolveProperty(String value, String fallbackProperty) {
        return (value != null) ? value : getProject().getProperty(fallbackProperty);
    }
}
