/*
 * Runs two of the platform's build tool chains as separate processes, using files copied out of
 * README.md, and then checks what they wrote to disk. The block helper pulls each named file's
 * indented text from the README lines, so both tests depend on that layout. The Ant test compiles
 * two small projects before Ant runs, where greet's source refers to hello's class, and then
 * checks the bundle jar, the repo copy and both descriptors. The asset test runs a shell script
 * with -D properties naming the source folder, the output folder and the runtime version, and then
 * checks the descriptor and both archives.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/**
 * The build tools of the platform's tools/ folder, run outside the platform with the files and the
 * command that README.md gives.
 */
class ToolsIT {

    @Test
    void antBuildOfReadmeMakesABundleAndPublishesIt() throws Exception {
        Path platform = Paths.get(System.getProperty("platform.dir")).toAbsolutePath();
        // README.md is read from five levels above platform.dir. This test assumes that fixed
        // depth, while the second test walks upward to find the file.
        List<String> readme = Files.readAllLines(platform.resolve("../../../../../README.md"), StandardCharsets.UTF_8);
        // The temporary folder is created three levels above platform.dir and normalized so its
        // path has no .. segments. Nothing in the test deletes it afterwards.
        Path dir = Files.createTempDirectory(platform.resolve("../../..").normalize(), "tools");
        // Each of the three files is the indented block under the README line that starts with its
        // backquoted name, such as `build.xml`.
        for (String file : List.of("build.xml", "runtime.properties", "MakeBundle.java")) {
            Files.writeString(dir.resolve(file), block(readme, "`" + file + "`"));
        }
        Path source = Files.createDirectories(dir.resolve("hello/src/main/java/com/acme")).resolve("Hello.java");
        Files.writeString(source, "package com.acme; public class Hello {}");
        Files.writeString(dir.resolve("hello/assetBuild.properties"), "component.type=bundle\n");
        // The system compiler's run returns 0 on success. hello is compiled first because greet's
        // compile puts hello/classes on its classpath.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("hello/classes").toString(), source.toString()));
        Path greet = Files.createDirectories(dir.resolve("greet/src/main/java/com/acme/greet")).resolve("Greet.java");
        Files.writeString(greet, "package com.acme.greet; public class Greet { com.acme.Hello hello; }");
        // greet names hello as its dependency, and the last assertion expects greet.acdl to show
        // it as dependsOn OSGI:hello.
        Files.writeString(dir.resolve("greet/assetBuild.properties"), "component.type=bundle\ncomponent.dependencies=hello\n");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", dir.resolve("hello/classes").toString(),
                "-d", dir.resolve("greet/classes").toString(), greet.toString()));

        Process ant = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                platform.resolve("tools") + "/*", "org.apache.tools.ant.Main", "-f", "build.xml")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Output, with stderr merged in, is read to end of stream before waitFor, so the child
        // cannot stall on a full pipe. The text then serves as the assertion message.
        String out = new String(ant.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(ant.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, ant.exitValue(), out);

        // The built jar must name hello as its Bundle-SymbolicName and contain the compiled class
        // under its package path.
        try (JarFile jar = new JarFile(dir.resolve("hello/build/hello.jar").toFile())) {
            assertEquals("hello", jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName"));
            assertNotNull(jar.getEntry("com/acme/Hello.class"));
        }
        assertTrue(Files.exists(dir.resolve("repo/hello.jar")), out);
        String acdl = Files.readString(dir.resolve("repo/hello.acdl"));
        assertTrue(acdl.contains("name=\"hello\" runtimeVersion=\"10.15\""), acdl);
        // This is checked apart from the exit code: a Failed to resolve line in the log fails the
        // test even when Ant exits with 0.
        assertFalse(out.contains("Failed to resolve"), out);
        assertTrue(Files.readString(dir.resolve("repo/greet.acdl")).contains("<dependsOn>OSGI:hello</dependsOn>"), out);
    }

    @Test
    void assetBuilderOfReadmeBuildsTheArchiveAndDescriptorOfAYamlProject() throws Exception {
        Path platform = Paths.get(System.getProperty("platform.dir")).toAbsolutePath();
        Path root = platform;
        // Walks up from platform.dir to the first folder that holds README.md. That folder is the
        // root for both the README and the script path.
        while (!Files.exists(root.resolve("README.md"))) {
            root = root.getParent();
        }
        List<String> readme = Files.readAllLines(root.resolve("README.md"), StandardCharsets.UTF_8);
        Path dir = Files.createTempDirectory(platform.resolve("../../..").normalize(), "abe");
        // The project folder gets shop.yaml from the README, plus a web subfolder with its own
        // template.yaml (alias web) and one static file.
        Path project = Files.createDirectories(dir.resolve("project/web"));
        Files.writeString(project.getParent().resolve("shop.yaml"), block(readme, "`shop.yaml`"));
        Files.writeString(project.resolve("template.yaml"), "alias: web\ntemplates:\n  site:\n    products: [MWS]\n");
        Files.writeString(project.resolve("index.html"), "hi");
        Path out = Files.createDirectories(dir.resolve("out"));

        // The script is started by its path, so it must be executable. The source folder passed is
        // the project folder, not web, and runtime.version matches the runtimeVersion expected in
        // shop.acdl.
        Process abe = new ProcessBuilder(root.resolve("distribution/target/platform/tools/abe/build-assets.sh").toString(),
                "-Dbuild.source.dir=" + project.getParent(), "-Dbuild.output.dir=" + out, "-Druntime.version=10.15")
                .redirectErrorStream(true).start();
        String log = new String(abe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(abe.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, abe.exitValue(), log);

        String acdl = Files.readString(out.resolve("shop.acdl"));
        assertTrue(acdl.contains("name=\"shop\" runtimeVersion=\"10.15\""), acdl);
        assertTrue(acdl.contains("<buildInfo name=\"productId\" value=\"OSGI\"/>"), acdl);
        assertTrue(acdl.matches("(?s).*name=\"admin.password\" secure=\"true\".*"), acdl);
        // Both archives are opened as jars only to look up entries, and each must hold the file
        // expected in it.
        try (JarFile zip = new JarFile(out.resolve("shop.zip").toFile()); JarFile web = new JarFile(out.resolve("web.zip").toFile())) {
            assertNotNull(zip.getEntry("template.yaml"));
            assertNotNull(web.getEntry("index.html"));
        }
    }

    /** The indented block that follows README's line naming the file. */
    private static String block(List<String> readme, String title) {
        StringBuilder text = new StringBuilder();
        // Reading starts two lines below the first line that begins with title, skipping the title
        // line and the line after it. It stops at the first line that is neither empty nor
        // indented by four spaces. For example, a title at index 10 starts reading at index 12. A
        // title that is not found throws NoSuchElementException from orElseThrow.
        for (int i = readme.indexOf(readme.stream().filter(l -> l.startsWith(title)).findFirst().orElseThrow()) + 2;
                i < readme.size() && (readme.get(i).startsWith("    ") || readme.get(i).isEmpty()); i++) {
            // Only the first four-space indent is removed, so deeper indentation keeps its extra
            // spaces. Empty lines inside the block are kept as blank lines.
            text.append(readme.get(i).replaceFirst("^    ", "")).append('\n');
        }
        return text.toString();
    }
}
