/*
 * Checks that the platform can be embedded by starting a second JVM that runs this class's main,
 * with the class path and system properties that README gives. main starts the platform through
 * Bootstrap, uses the facade, registers its own class loader so the mirror bundle can load classes
 * from it, shuts down and prints one line for each step. The test waits for the child to exit,
 * reads the output file and checks those lines and the platform log. A zero exit within 180 s
 * shows that shutdown lets the JVM end.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.bootstrap.Bootstrap;
import com.zallador.platform.embeddedosgi.bootstrap.EmbeddedOSGiBootstrap;
import com.zallador.platform.embeddedosgi.facade.OSGiFacade;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.osgi.service.datalocation.Location;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * A program that embeds the platform in its own JVM, run as README tells: it starts the platform
 * in-process, looks a service up through the facade (005), has a class of its own served by a
 * mirror bundle (034) and stops it through Bootstrap (013, 035); then its JVM ends.
 */
class EmbeddingIT {

    /** The embedding program: its argument is the platform's folder. */
    public static void main(String[] args) throws Exception {
        // args[0] is the home folder; the configuration area is its configuration subfolder.
        String home = args[0];
        Bootstrap.main(new String[] {"startup", "-install", home, "-configuration", home + "/configuration"});

        OSGiFacade facade = EmbeddedOSGiBootstrap.getOSGiFacade();
        // The install area is looked up by its type filter; its URL is printed so the test can
        // compare it with the home folder.
        Location install = facade.lookupService(Location.class, "(type=sag.install.area)", 30000);
        System.out.println("system bundle " + facade.getSystemBundleState() + ", install area " + install.getURL());

        BundleContext system = EclipseStarter.getSystemBundleContext();
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("Export-Package", EmbeddingIT.class.getPackage().getName());
        // Registers this class's loader as a ClassLoader service whose Export-Package property
        // names this package; the mirror bundle checked below is expected to serve classes from
        // it.
        system.registerService(ClassLoader.class, EmbeddingIT.class.getClassLoader(), props);
        // Takes the first bundle whose symbolic name starts with the mirror prefix; if there is
        // none, orElseThrow ends main with an exception and the child exits with a nonzero code.
        Bundle mirror = Arrays.stream(system.getBundles())
                .filter(b -> b.getSymbolicName().startsWith("com.zallador.platform.mirror")).findFirst().orElseThrow();
        // Prints true only if the mirror returns the same Class object, which means it delegated
        // to this loader instead of defining a second copy.
        System.out.println("mirrored " + (mirror.loadClass(EmbeddingIT.class.getName()) == EmbeddingIT.class));

        Bootstrap.main(new String[] {"shutdown"});
        System.out.println("facade after shutdown " + EmbeddedOSGiBootstrap.getOSGiFacade());
    }

    @Test
    void embedsThePlatform() throws Exception {
        // Each run works on a fresh copy of the platform named embedding.
        Path home = Platform.copy("embedding");
        // the class path and system properties that README gives
        List<String> cp = new ArrayList<>(List.of(home + "/lib/*", Paths.get(EmbeddingIT.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString()));
        // The glob adds only the framework jar and the hook jars from plugins.
        try (var plugins = Files.newDirectoryStream(home.resolve("plugins"), "{org.eclipse.osgi_,com.zallador.platform.hook.}*.jar")) {
            plugins.forEach(jar -> cp.add(jar.toString()));
        }
        Path out = home.resolve("logs/program.out");
        Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", String.join(File.pathSeparator, cp),
                "-Djava.util.logging.manager=com.zallador.platform.jul.proxy.ProxyLogManager",
                "-Dplatform.home=" + home, "-Dlog4j.configurationFile=" + home.resolve("configuration/logging/log4j2.properties"),
                "-Dcom.zallador.install.root=" + home.resolve("../..").normalize(), "-Dcom.webmethods.sc.config.configRoot=" + home.resolve("configuration"),
                EmbeddingIT.class.getName(), home.toString())
                .redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // waitFor returns false on timeout; destroyForcibly then kills a child that is still
        // running and has no effect on one that has already ended.
        boolean ended = program.waitFor(180, TimeUnit.SECONDS);
        program.destroyForcibly();
        String output = Files.readString(out);
        // If the child was killed, this fails before exitValue runs, since exitValue throws for a
        // process that has not ended.
        assertTrue(ended, "the program's JVM ends\n" + output);
        assertEquals(0, program.exitValue(), output);
        // The expected URL is the home folder's file URL, so the install area must point at
        // exactly this copy.
        assertTrue(output.contains("system bundle ACTIVE, install area " + home.toUri().toURL()), output);
        assertTrue(output.contains("mirrored true"), output);
        assertTrue(output.contains("facade after shutdown null"), output);
        assertTrue(Files.readString(home.resolve("logs/default.log")).contains("Starting Servlet engine"), "the platform's log");
    }
}
