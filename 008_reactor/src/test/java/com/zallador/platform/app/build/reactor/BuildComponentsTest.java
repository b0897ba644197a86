/*
 * Runs the buildComponents Ant task on a small tree of components and checks how it classifies
 * them and orders their builds. Each maker target appends one line to made.txt with the type, the
 * name and the two dependency lists the task passes as properties. So the file records which
 * target ran for which component, and in what order. The second test calls the source finders
 * directly.
 */
package com.zallador.platform.app.build.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildComponentsTest {

  @TempDir
  Path dir;

  @Test
  void runsTheMakerOfEachComponentInDependencyOrder() throws Exception {
    // The markers give each directory its type: assetBuild.xml for generic, WEB-INF/web.xml for
    // war, OSGI-OPT/bnd.bnd for bundle, and a server properties file under src/main/config for
    // config.
    write("tool/assetBuild.xml", "<project/>");
    write("tool/assetBuild.properties", "component.dependencies=shop");
    write("shop/src/main/webapp/WEB-INF/web.xml", "<web-app/>");
    // shop depends on core and takes every jar matched in the external directory; tool depends on
    // shop.
    write("shop/assetBuild.properties", "component.dependencies=core\ncomponent.dependencies.external=*.jar");
    write("core/src/main/resources/OSGI-OPT/bnd.bnd", "");
    write("conf/src/main/config/server-dev.properties", "");
    write("ext/api.jar", "");
    String maker = "<echo file='made.txt' append='true' message='${component.type} ${component.name}"
        + " [${component.build.dependencies}] [${component.build.dependencies.external}]${line.separator}'/>";
    // The spaces in projectList show that names are trimmed; each maker target is the prefix, a
    // dash, then the type.
    write("build.xml", "<project name='p' default='all'>"
        + "<taskdef name='buildComponents' classname='" + BuildComponents.class.getName() + "'/>"
        + "<target name='all'><buildComponents projectList='tool, shop,core,conf' makerTargetPrefix='make'"
        + " buildDirName='out' buildExternalDir='${basedir}/ext'/></target>"
        + "<target name='make-bundle'>" + maker + "</target><target name='make-war'>" + maker + "</target>"
        + "<target name='make-config'>" + maker + "</target><target name='make-generic'>" + maker + "</target>"
        + "</project>");

    Project project = new Project();
    project.init();
    // The base directory is set before the file is parsed, so ${basedir} and the relative made.txt
    // resolve into the temporary directory.
    project.setBasedir(dir.toString());
    ProjectHelper.configureProject(project, dir.resolve("build.xml").toFile());
    project.executeTarget("all");

    List<String> made = Files.readAllLines(dir.resolve("made.txt"));
    assertEquals(4, made.size());
    // No dependency fixes the config component's place, so it is only checked for presence and
    // then removed.
    assertTrue(made.contains("config server-dev [] []"));
    made.remove("config server-dev [] []");
    // Artefacts are expected at component/out/name, with .jar for a bundle and .war for a war;
    // real paths avoid links in the temporary directory.
    String core = dir.toRealPath() + "/core/out/core.jar";
    String shop = dir.toRealPath() + "/shop/out/shop.war";
    // core runs before shop and shop before tool; tool's list also holds core, reached through
    // shop, joined by the path separator.
    assertEquals(Arrays.asList("bundle core [] []",
        "war shop [" + core + "] [" + dir.toRealPath() + "/ext/api.jar]",
        "generic tool [" + core + File.pathSeparator + shop + "] []"), made);
  }

  @Test
  void findersTellComponentTypesApart() throws Exception {
    // With both a bnd.bnd marker and a web.xml, the composite finder is expected to report a
    // bundle.
    write("both/src/main/resources/OSGI-OPT/bnd.bnd", "");
    write("both/src/main/webapp/WEB-INF/web.xml", "<web-app/>");
    Map<String, Map<String, String>> found = new CompositeComponentSourceFinder().find(dir.resolve("both").toFile(), new Properties());
    assertEquals("bundle", found.get("both").get(ComponentSourceFinder.COMPONENT_TYPE), "a bundle marker wins over web.xml");

    write("both/assetBuild.xml", "<project/>");
    found = new CompositeComponentSourceFinder().find(dir.resolve("both").toFile(), new Properties());
    assertEquals("generic", found.get("both").get(ComponentSourceFinder.COMPONENT_TYPE), "assetBuild.xml wins over all");

    // A manifest beside bnd.bnd gives the directory two bundle markers, which the bundle finder
    // rejects.
    write("both/src/main/resources/META-INF/MANIFEST.MF", "");
    assertThrows(IllegalStateException.class, () -> new BundleSourceFinder().find(dir.resolve("both").toFile(), new Properties()));
  }

  /**
   * Creates the parent directories first, so any nested path can be given.
   */
  private void write(String path, String content) throws Exception {
    Path file = dir.resolve(path);
    Files.createDirectories(file.getParent());
    Files.write(file, content.getBytes());
  }
}
