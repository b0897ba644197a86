/*
 * Runs the publishAssets Ant task on jars built in a temporary directory and reads back the
 * descriptors it writes. Bundles under assets are copied into out, each with a <name>.acdl;
 * bundles under sdk only serve the resolver, and resolver.properties has the framework provide
 * org.osgi.framework. The tests check the copied jars, the namespace, runtime version and build
 * data of the descriptors, and that dependencies list only other assets.
 */
package com.zallador.platform.app.build.acdl.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webmethods.deployer.common.acdl.AcdlAssetDependency;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PublishAssetsTest {

  @TempDir
  Path dir;

  @Test
  void publishesEachAssetWithItsDescriptor() throws Exception {
    bundle("sdk/api.jar", "sdk.api", "Export-Package: sdk.api");
    // web imports packages from the SDK, from db and from the framework, yet only db may appear as
    // a dependency.
    bundle("assets/web.jar", "web", "Import-Package: sdk.api,db,org.osgi.framework");
    bundle("assets/db.jar", "db", "Export-Package: db");

    run();

    assertTrue(Files.isRegularFile(dir.resolve("out/web.jar")));
    assertTrue(Files.isRegularFile(dir.resolve("out/db.jar")));
    assertFalse(Files.exists(dir.resolve("out/api.acdl")), "the SDK is not published");
    AcdlCompositeAsset web = new AcdlManager().loadFromFile(dir.resolve("out/web.acdl").toString());
    assertEquals("http://namespaces.zallador.com/webMethods/OSGI", web.getTargetNamespace());
    assertEquals("10.15", web.getRuntimeVersion());
    // build.timestamp reaches the descriptor from the Ant property declared in the build file, not
    // from a task attribute.
    assertEquals("2024-01-02T03:04:05", web.getBuildData().stream().filter(d -> d.getName().equals("build.timestamp")).findFirst().get().getValue());
    assertEquals(Arrays.asList("OSGI:db"), dependencies(web), "wires to the SDK and the framework are left out");
    assertEquals(Arrays.asList(), dependencies(new AcdlManager().loadFromFile(dir.resolve("out/db.acdl").toString())));
  }

  @Test
  void unresolvedAssetsArePublishedWithoutDependenciesAndPlainJarsAreSkipped() throws Exception {
    // No bundle exports missing, so web cannot resolve; it is still published, with an empty
    // dependency list.
    bundle("assets/web.jar", "web", "Import-Package: missing");
    bundle("assets/db.jar", "db", "Export-Package: db");
    // Without a symbolic name the jar has no OSGi identity, so it is neither copied nor described.
    bundle("assets/plain.jar", null, "Created-By: hand");

    run();

    assertEquals(Arrays.asList(), dependencies(new AcdlManager().loadFromFile(dir.resolve("out/web.acdl").toString())));
    assertTrue(Files.exists(dir.resolve("out/db.acdl")));
    assertFalse(Files.exists(dir.resolve("out/plain.jar")));
  }

  private void run() throws Exception {
    // The sdk file set points at this directory, which the second test leaves empty.
    Files.createDirectories(dir.resolve("sdk"));
    Files.write(dir.resolve("resolver.properties"), "Export-Package: org.osgi.framework;version=1.9".getBytes());
    Files.write(dir.resolve("build.xml"), ("<project name='p'>"
        + "<taskdef name='publishAssets' classname='" + PublishAssets.class.getName() + "'/>"
        + "<property name='build.timestamp' value='2024-01-02T03:04:05'/>"
        + "<target name='publish'><publishAssets outputDir='out' stagingDir='staging' resolverConfig='resolver.properties'"
        + " runtimeVersion='10.15' buildVersion='1.2'><assets><fileset dir='assets'/></assets>"
        + "<sdk><fileset dir='sdk'/></sdk></publishAssets></target></project>").getBytes());
    Project project = new Project();
    project.init();
    // Relative paths in the build file (assets, sdk, out, staging, resolver.properties) resolve
    // against the temporary directory.
    project.setBasedir(dir.toString());
    ProjectHelper.configureProject(project, dir.resolve("build.xml").toFile());
    project.executeTarget("publish");
  }

  private static List<String> dependencies(AcdlCompositeAsset acdl) {
    // The dependency strings of the composite's first asset, e.g. [OSGI:db].
    return acdl.getAssets().get(0).getDependencies().stream().map(AcdlAssetDependency::getDependency).collect(Collectors.toList());
  }

  private void bundle(String path, String symbolicName, String header) throws Exception {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
    // Bundle-ManifestVersion 2 and a symbolic name make the jar a bundle; with null it stays a
    // plain jar.
    if (symbolicName != null) {
      manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
      manifest.getMainAttributes().putValue("Bundle-SymbolicName", symbolicName);
    }
    // The header splits at ": " into name and value, so "Import-Package: sdk.api,db" sets
    // Import-Package to sdk.api,db.
    manifest.getMainAttributes().putValue(header.split(": ")[0], header.split(": ")[1]);
    Files.createDirectories(dir.resolve(path).getParent());
    // The jar holds only the manifest, with no classes or other entries.
    new JarOutputStream(new FileOutputStream(dir.resolve(path).toFile()), manifest).close();
  }
}
