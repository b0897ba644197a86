/*
 * Integration tests drive a started copy of the platform through its OSGi console. Setup waits for
 * the p2 console commands, then writes a p2 metadata repository and a provisioned folder with text
 * files and a launcher config.ini. It registers a profile P over that folder and adds the
 * repository. Each test installs a unit with provinstall and waits for its expected text in the
 * framework log, then checks files, the launcher configuration or an MBean read over JMX. The
 * static platform and install folder are set once and shared, so installs made by one test stay in
 * the profile for the next.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

/**
 * p2 in the running platform: a profile in the platform's own p2 area and a small repository that
 * the test writes, installed into with the p2 console commands. The install actions edit the files
 * and the launcher configuration of the provisioned folder as their filters allow (and undo when the
 * install rolls back), the feature checker logs to the framework log after each install, and the
 * subsystem feature group becomes an MBean that a JMX client reads, stops and starts. A log action
 * installed into the shipped profile SPM edits the platform's own log configuration.
 */
class P2IT {

    /**
     * Prefix of every install action in the repository's touchpoint instructions; each action is
     * written as this prefix, a name and its arguments in parentheses.
     */
    private static final String ACTIONS = "com.zallador.platform.p2.actions.";
    /**
     * Started once in start and closed in stop; all tests talk to this one process.
     */
    private static Platform platform;
    /**
     * The folder that profile P provisions, read back by the action test.
     */
    private static Path install;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("p2");
        // Platform.await consumes the output up to each match, so every later wait sees only
        // output printed after this first prompt.
        platform.await("osgi>", 120);
        // the p2 console commands come with the last bundles started
        for (int i = 0; platform.command("provlp", "(Command not found: provlp)|osgi>").group(1) != null; i++) {
            // Group 1 is set only when the console answered "Command not found"; the loop ends at
            // the first answer that reaches the prompt without it, and fails setup after 60
            // retries.
            assertTrue(i < 60, "no p2 console commands");
            // After the "not found" text matched, the prompt that follows it is still unconsumed;
            // awaiting it here keeps the next try from matching that stale prompt.
            platform.await("osgi>", 10);
            Thread.sleep(1000);
        }
        // Both folders live inside the platform home, so each new Platform("p2") starts with them
        // gone along with the rest of its copy.
        Path repo = Files.createDirectories(platform.home().resolve("p2test/repo"));
        install = Files.createDirectories(platform.home().resolve("p2test/install"));
        Files.writeString(repo.resolve("content.xml"), repository());
        // Seed for the actions unit: adding c and removing a turns plugins=[a,b] into
        // plugins=[b,c], while the win item is skipped by its filter.
        Files.writeString(install.resolve("list.txt"), "plugins=[a,b]\n");
        // Only host is replaced by the action, so {{port}} is expected to survive.
        Files.writeString(install.resolve("tokens.txt"), "url=http://{{host}}:{{port}}/\n");
        Files.writeString(install.resolve("old.txt"), "moved\n");
        // an Equinox installation: its framework and launcher configuration
        Path framework;
        try (Stream<Path> plugins = Files.list(platform.home().resolve("plugins"))) {
            // Setup fails here through orElseThrow if the platform ships no framework bundle.
            framework = plugins.filter(f -> f.getFileName().toString().startsWith("org.eclipse.osgi_")).findFirst().orElseThrow();
        }
        Files.createDirectories(install.resolve("configuration"));
        // test.list and test.other are the values the program-property actions edit; each colon of
        // the framework URI is written as an escaped colon, properties-file syntax that reads back
        // as a plain colon.
        Files.writeString(install.resolve("configuration/config.ini"), "test.list=w\ntest.other=a,b\nosgi.framework="
                + framework.toUri().toString().replace(":", "\\:") + "\n");
        // console lines stay short: long paths are put together in a variable
        variable("loc", install.toString());
        // The profile's environment osgi.os=linux is what makes the (osgi.os=win32) filter of an
        // action fail.
        command("provaddprofile P $loc \"osgi.os=linux osgi.arch=x86_64\"");
        variable("repo", repo.toUri().toString());
        command("provaddrepo $repo");
    }

    @AfterAll
    static void stop() throws Exception {
        // close runs bin/shutdown.sh only while the process is alive, then destroys it forcibly
        // either way.
        platform.close();
    }

    @Test
    void featureCheckerLogsAfterEachInstallAndSubsystemBecomesMBean() throws Exception {
        // The feature group's two required bundles come in with it, and the checker reports none
        // left over.
        install("com.zallador.test.subsystem.feature.group 1.0.0 P", "Currently there are no orphaned bundles in profile P");
        // org.sat4j.core is installed alone as a root, and the expected log names it as the single
        // orphaned bundle of P.
        install("org.sat4j.core 2.3.6.v20201214 P", "There are 1 orphaned bundles in profile P:\n\torg.sat4j.core(2.3.6.v20201214)");

        // the subsystems are read from the profiles when the component starts
        String id = platform.command("lb 046_jmx", "(\\d+)\\|Active.*046_jmx").group(1);
        // Restarting the bundle whose id lb printed makes its component read the profiles again,
        // now with the feature group installed.
        command("stop " + id);
        command("start " + id);
        // The address comes from the platform JVM's local management agent, started on demand
        // through the attach API.
        try (JMXConnector jmx = JMXConnectorFactory.connect(new JMXServiceURL(localAgent()))) {
            MBeanServerConnection server = jmx.getMBeanServerConnection();
            // Built from the feature group's unit: its id without the feature.group suffix, its
            // version, its p2 name and its subsystem id property.
            ObjectName name = new ObjectName("com.zallador:type=subsystem,symbolicName=com.zallador.test.subsystem,"
                    + "version=1.0.0,name=Test subsystem,subsystemId=testsub");
            // Registration follows the bundle restart asynchronously; this polls up to 60 seconds,
            // and if it never appears the getAttribute below fails the test.
            long end = System.nanoTime() + 60_000_000_000L;
            while (!server.isRegistered(name) && System.nanoTime() < end) {
                Thread.sleep(500);
            }
            // ProductId carries the unit's product.id property.
            assertEquals("TST", server.getAttribute(name, "ProductId"));
            assertEquals("ACTIVE", server.getAttribute(name, "State"));
            TabularData bundles = (TabularData) server.invoke(name, "listBundles", null, null);
            // Only the two bundles the feature requires are listed; org.sat4j.core, installed but
            // not required, is not.
            assertEquals(Set.of("org.tukaani.xz", "org.sat4j.pb"), bundles.values().stream()
                    .map(row -> ((CompositeData) row).get("SymbolicName")).collect(Collectors.toSet()));
            // Stop and start act on the subsystem's bundles, and State moves RESOLVED then back to
            // ACTIVE.
            server.invoke(name, "stop", null, null);
            assertEquals("RESOLVED", server.getAttribute(name, "State"));
            server.invoke(name, "start", null, null);
            assertEquals("ACTIVE", server.getAttribute(name, "State"));
        }
    }

    @Test
    void installActionsEditTheProvisionedFolder() throws Exception {
        // The awaited text is what the removeFromProgramProperty action writes to the log.
        install("com.zallador.test.actions 1.0.0 P", "Removed all occurances of b from test.other");
        // the win32 item is filtered out by the profile's environments
        assertEquals("plugins=[b,c]\n", Files.readString(install.resolve("list.txt")));
        // No port argument is given to replaceTokens, so only the host token changes.
        assertEquals("url=http://localhost:{{port}}/\n", Files.readString(install.resolve("tokens.txt")));
        assertEquals("moved\n", Files.readString(install.resolve("new.txt")));
        // moveFile leaves no source behind.
        assertFalse(Files.exists(install.resolve("old.txt")));
        // the launcher configuration of the provisioned folder, written when the install commits
        Path config = install.resolve("configuration/config.ini");
        // The item is appended after the existing w with a comma; the file content is the failure
        // message.
        assertTrue(Files.readString(config).contains("test.list=w,x\n"), Files.readString(config));
        assertTrue(Files.readString(config).contains("test.other=a\n"), Files.readString(config));

        // The rollback unit's first action adds y to test.list, its second fails, and the engine
        // undoes the first, logging the restore.
        install("com.zallador.test.rollback 1.0.0 P", "Restored test.list to w,x");
        // test.list is still w,x: the y from the rolled-back install is gone.
        assertTrue(Files.readString(config).contains("test.list=w,x\n"), Files.readString(config));
    }

    @Test
    void logActionInTheShippedProfileEditsThePlatformsLogConfiguration() throws Exception {
        // SPM is the shipped profile of the platform itself, not the test profile P.
        install("com.zallador.test.logging 1.0.0 SPM", "Adding logger");
        Path log4j = platform.home().resolve("configuration/logging/log4j2.properties");
        // The added logger appears as a property whose key ends in .name with the logger's name as
        // value.
        assertTrue(Files.readString(log4j).contains(".name=com.zallador.test\n"), Files.readString(log4j));
    }

    private static void command(String line) throws Exception {
        // Waiting for the prompt after every line keeps one command's output from being matched by
        // the next command's wait.
        platform.command(line, "osgi>");
    }

    /** Sets a console variable to a value of any length, in short lines. */
    private static void variable(String name, String value) throws Exception {
        // The variable is reset first, then grown by appending 40 characters at a time through
        // ${name}; a 95-character path takes a reset and three appends, of characters 0-40, 40-80
        // and 80-95.
        command(name + " = \"\"");
        for (int i = 0; i < value.length(); i += 40) {
            command(name + " = \"${" + name + "}" + value.substring(i, Math.min(value.length(), i + 40)) + "\"");
        }
    }

    /** Installs a unit ("ID VERSION PROFILE") and waits for the text in what the framework log gets after. */
    private static void install(String unit, String text) throws Exception {
        // Only log text written after this offset is searched, so messages of earlier installs
        // cannot satisfy the wait.
        int from = frameworkLog().length();
        command("provinstall " + unit);
        long end = System.nanoTime() + 60_000_000_000L;
        // Polls every 500 ms for up to 60 seconds.
        while (!frameworkLog().substring(from).contains(text)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("No '" + text + "' in the framework log:\n" + frameworkLog().substring(from));
            }
            Thread.sleep(500);
        }
    }

    private static String frameworkLog() throws Exception {
        try (Stream<Path> files = Files.list(platform.home().resolve("configuration"))) {
            // Every .log file of the configuration folder, in sorted path order, joined into one
            // text.
            return files.filter(f -> f.toString().endsWith(".log")).sorted().map(P2IT::read).collect(Collectors.joining());
        }
    }

    private static String read(Path file) {
        try {
            // Line ends are normalized so expected texts with \n, such as the orphan line, match
            // on any platform.
            return Files.readString(file).replace("\r\n", "\n");
        } catch (java.io.IOException e) {
            // Wrapped because it runs inside a stream map, which cannot throw checked exceptions.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The JMX address of the platform's JVM, from its local management agent (as jconsole finds it). */
    private static String localAgent() throws Exception {
        // Picks the first local JVM whose display name contains the platform home path.
        for (VirtualMachineDescriptor vm : VirtualMachine.list()) {
            if (vm.displayName().contains(platform.home().toString())) {
                VirtualMachine target = VirtualMachine.attach(vm);
                try {
                    // Starts the agent if it is not running yet and returns its connector address.
                    return target.startLocalManagementAgent();
                } finally {
                    // Detaching in finally releases the attach connection even if starting the
                    // agent fails.
                    target.detach();
                }
            }
        }
        throw new AssertionError("The platform's JVM is not found");
    }

    private static String unit(String id, String version, String body) {
        return "<unit id='" + id + "' version='" + version + "'>" + body + "</unit>\n";
    }

    /**
     * Each bundle unit provides both an installable-unit and an osgi.bundle capability of the same
     * id and version.
     */
    private static String bundle(String id, String version) {
        return unit(id, version, "<provides size='2'><provided namespace='org.eclipse.equinox.p2.iu' name='" + id
                + "' version='" + version + "'/><provided namespace='osgi.bundle' name='" + id + "' version='" + version
                + "'/></provides><touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/>");
    }

    /**
     * A p2 metadata repository: bundle units of three library bundles of the platform, a subsystem
     * feature group that requires two of them, and a unit whose install runs the install actions.
     */
    private static String repository() {
        String feature = "com.zallador.test.subsystem.feature.group";
        // Seven actions joined by semicolons; ${installFolder} is left for p2 to substitute with
        // the profile's folder.
        String actions = ACTIONS + "addToList(target:${installFolder}/list.txt,start:plugins=[,end:],item:c);"
                + ACTIONS + "addToList(target:${installFolder}/list.txt,start:plugins=[,end:],item:win,filter:(osgi.os=win32));"
                + ACTIONS + "removeFromList(target:${installFolder}/list.txt,start:plugins=[,end:],item:a);"
                + ACTIONS + "replaceTokens(target:${installFolder}/tokens.txt,host:localhost);"
                + ACTIONS + "moveFile(target:${installFolder}/old.txt,dest:${installFolder}/new.txt);"
                + ACTIONS + "addToProgramProperty(propName:test.list,item:x);"
                + ACTIONS + "removeFromProgramProperty(propName:test.other,item:b)";
        // the second action fails, so the engine rolls the install back and undoes the first
        String rollback = ACTIONS + "addToProgramProperty(propName:test.list,item:y);"
                + "org.eclipse.equinox.p2.touchpoint.eclipse.setProgramProperty(propValue:v)";
        // units size='7' counts three bundles, the feature group and the actions, logging and
        // rollback units.
        return "<?xml version='1.0' encoding='UTF-8'?>\n<?metadataRepository version='1.1.0'?>\n"
                + "<repository name='p2 test' type='org.eclipse.equinox.internal.p2.metadata.repository.LocalMetadataRepository' version='1'>\n"
                + "<units size='7'>\n"
                + bundle("org.tukaani.xz", "1.9.0")
                + bundle("org.sat4j.pb", "2.3.6.v20201214")
                + bundle("org.sat4j.core", "2.3.6.v20201214")
                + unit(feature, "1.0.0", "<properties size='5'>"
                        + "<property name='org.eclipse.equinox.p2.name' value='Test subsystem'/>"
                        + "<property name='org.eclipse.equinox.p2.type.group' value='true'/>"
                        + "<property name='com.zallador.platform.subsystem' value='true'/>"
                        + "<property name='com.zallador.platform.subsystem.id' value='testsub'/>"
                        + "<property name='com.zallador.platform.product.id' value='TST'/></properties>"
                        + "<provides size='1'><provided namespace='org.eclipse.equinox.p2.iu' name='" + feature + "' version='1.0.0'/></provides>"
                        + "<requires size='2'><required namespace='org.eclipse.equinox.p2.iu' name='org.tukaani.xz' range='[1.9.0,1.9.0]'/>"
                        + "<required namespace='org.eclipse.equinox.p2.iu' name='org.sat4j.pb' range='[2.3.6.v20201214,2.3.6.v20201214]'/></requires>"
                        + "<touchpoint id='null' version='0.0.0'/>")
                + unit("com.zallador.test.actions", "1.0.0",
                        "<provides size='1'><provided namespace='org.eclipse.equinox.p2.iu' name='com.zallador.test.actions' version='1.0.0'/></provides>"
                        + "<touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/>"
                        + "<touchpointData size='1'><instructions size='1'><instruction key='install'>" + actions
                        + "</instruction></instructions></touchpointData>")
                + unit("com.zallador.test.logging", "1.0.0",
                        "<provides size='1'><provided namespace='org.eclipse.equinox.p2.iu' name='com.zallador.test.logging' version='1.0.0'/></provides>"
                        + "<touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/>"
                        + "<touchpointData size='1'><instructions size='1'><instruction key='install'>" + ACTIONS
                        + "addLogger(name:com.zallador.test,level:debug)</instruction></instructions></touchpointData>")
                + unit("com.zallador.test.rollback", "1.0.0",
                        "<provides size='1'><provided namespace='org.eclipse.equinox.p2.iu' name='com.zallador.test.rollback' version='1.0.0'/></provides>"
                        + "<touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/>"
                        + "<touchpointData size='1'><instructions size='1'><instruction key='install'>" + rollback
                        + "</instruction></instructions></touchpointData>")
                + "</units>\n</repository>\n";
    }
}
