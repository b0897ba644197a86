/*
 * Exercises BundleBuilder end to end. Each test lays out source directories in a temporary build
 * home and hands them to the builder as Ant file sets. It then builds an archive and reads the
 * written manifest and entries back, and two tests also check the map of bnd instructions that
 * build returns. The options map gives name, home, version and, in one test, a timestamp;
 * setOptions, setDirectives and the add calls all come before build.
 */
package com.zallador.platform.app.build.bnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zallador.platform.app.build.bnd.ant.ResourceCollectionFileSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BundleBuilderTest {

  @TempDir
  Path home;

  @Test
  void buildsBundleFromClassesResourcesAndLibs() throws Exception {
    // Hello is compiled with the JDK's system compiler, so the test needs a JDK; ToolProvider
    // returns null on a bare runtime.
    Path src = Files.createDirectories(home.resolve("src/com/acme"));
    Files.write(src.resolve("Hello.java"), "package com.acme; public class Hello {}".getBytes());
    Files.createDirectories(home.resolve("classes"));
    ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", home.resolve("classes").toString(),
        src.resolve("Hello.java").toString());
    Files.createDirectories(home.resolve("res/conf"));
    Files.write(home.resolve("res/conf/app.properties"), "a=b".getBytes());
    Files.createDirectories(home.resolve("lib"));
    // An empty jar holding only a manifest is enough to appear as a library entry and on the
    // bundle class path.
    new JarOutputStream(new FileOutputStream(home.resolve("lib/dep.jar").toFile()), new Manifest()).close();

    BundleBuilder builder = new BundleBuilder();
    Map<String, String> options = new HashMap<>();
    options.put(BundleBuilder.OPTION_BUILD_NAME, "com.acme.hello");
    options.put(BundleBuilder.OPTION_BUILD_HOME, home.toString());
    options.put(BundleBuilder.OPTION_BUILD_VERSION, "1.2");
    // With a timestamp, version 1.2 is expected as 1.0.2 with a qualifier of v plus the
    // timestamp's date digits, a dash, then its time digits.
    options.put(BundleBuilder.OPTION_BUILD_TIMESTAMP, "2024-01-02T03:04:05");
    builder.setOptions(options);
    // Each directory's files are added relative to that directory, so res/conf/app.properties must
    // land as conf/app.properties.
    builder.addClasses(files("classes"));
    builder.addResources(files("res"));
    builder.addLibs(files("lib"));
    File out = home.resolve("hello.jar").toFile();
    builder.build(out);

    try (JarFile jar = new JarFile(out)) {
      assertEquals("com.acme.hello", jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName"));
      assertEquals("1.0.2.v20240102-030405", jar.getManifest().getMainAttributes().getValue("Bundle-Version"));
      // The bundle's own root comes first, then each library under lib/.
      assertEquals(".,lib/dep.jar", jar.getManifest().getMainAttributes().getValue("Bundle-ClassPath"));
      assertNotNull(jar.getEntry("com/acme/Hello.class"));
      assertNotNull(jar.getEntry("conf/app.properties"));
      assertNotNull(jar.getEntry("lib/dep.jar"));
    }
  }

  @Test
  void webResourcesMakeAWebBundleAndGivenDirectivesWin() throws Exception {
    // A WEB-INF directory among the web resources makes a web bundle: the context path is the
    // build name with a leading slash, and plain resources move under WEB-INF/classes.
    Files.createDirectories(home.resolve("web/WEB-INF"));
    Files.write(home.resolve("web/WEB-INF/web.xml"), "<web-app/>".getBytes());
    Files.createDirectories(home.resolve("res"));
    Files.write(home.resolve("res/log.properties"), "a=b".getBytes());
    BundleBuilder builder = new BundleBuilder();
    Map<String, String> options = new HashMap<>();
    options.put(BundleBuilder.OPTION_BUILD_NAME, "shop");
    options.put(BundleBuilder.OPTION_BUILD_HOME, home.toString());
    // No timestamp is set, so the version is expected back unchanged, qualifier included.
    options.put(BundleBuilder.OPTION_BUILD_VERSION, "1.2.3.rc");
    builder.setOptions(options);
    Map<String, String> directives = new HashMap<>();
    // A directive given by the caller is expected unchanged in the returned instructions.
    directives.put("Export-Package", "com.acme");
    builder.setDirectives(directives);
    builder.addWebResources(files("web"));
    builder.addResources(files("res"));

    File out = home.resolve("shop.war").toFile();
    Map<String, String> result = builder.build(out);
    try (JarFile jar = new JarFile(out)) {
      assertEquals("/shop", jar.getManifest().getMainAttributes().getValue("Web-ContextPath"));
      assertNotNull(jar.getEntry("WEB-INF/web.xml"));
      assertNotNull(jar.getEntry("WEB-INF/classes/log.properties"));
    }
    // Instructions are written as target=source, with the source relative to the build home.
    assertEquals("WEB-INF/web.xml=web/WEB-INF/web.xml", result.get("-wab"));
    assertEquals("WEB-INF/classes/log.properties=res/log.properties", result.get("Include-Resource"));
    assertEquals("1.2.3.rc", result.get("Bundle-Version"));
    assertEquals("com.acme", result.get("Export-Package"));
  }

  @Test
  void resourcesBesideTheBuildHomeKeepTheirFullPath() throws Exception {
    // The resource directory is a sibling of the build home, not inside it.
    Files.createDirectories(home.resolve("app"));
    Files.createDirectories(home.resolve("app-res"));
    Files.write(home.resolve("app-res/app.properties"), "a=b".getBytes());
    BundleBuilder builder = new BundleBuilder();
    Map<String, String> options = new HashMap<>();
    options.put(BundleBuilder.OPTION_BUILD_NAME, "app");
    options.put(BundleBuilder.OPTION_BUILD_HOME, home.resolve("app").toString());
    options.put(BundleBuilder.OPTION_BUILD_VERSION, "1.0");
    builder.setOptions(options);
    builder.addResources(files("app-res"));

    File out = home.resolve("app.jar").toFile();
    Map<String, String> result = builder.build(out);
    // For a source outside the home the full path is expected; toRealPath resolves any links in
    // the temporary path so both sides compare equal.
    assertEquals("app.properties=" + home.resolve("app-res/app.properties").toRealPath(), result.get("Include-Resource"));
    try (JarFile jar = new JarFile(out)) {
      assertNotNull(jar.getEntry("app.properties"));
    }
  }

  /**
   * Wraps one directory under the build home as a file selector; the FileSet gets a fresh Project
   * because Ant resolves and scans file sets through one.
   */
  private FileSelector files(String dir) {
    Project project = new Project();
    FileSet fileSet = new FileSet();
    fileSet.setProject(project);
    fileSet.setDir(home.resolve(dir).toFile());
    return new ResourceCollectionFileSelector(fileSet);
  }
}
