/*
 * Tests that DBConfiguratorAdministration turns named arguments into configurator command-line
 * options. The configurator is a shell script that echoes each argument on its own line, so its
 * output is the command line the class built. The installation root is set through a JVM-wide
 * system property that each test points at its own temporary directory.
 */
package com.zallador.platform.management.dbc.administration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.jobmanager.impl.JobManagerServiceImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * Disabled on Windows because the configurator is a /bin/sh script that needs the executable bit.
 */
@DisabledOnOs(OS.WINDOWS)
class DBConfiguratorAdministrationTest {

    /** The configurator script of the installation, here printing one option or value a line. */
    private DBConfiguratorAdministration administration(Path root) throws Exception {
        Path script = Files.createDirectories(root.resolve("common/db/bin")).resolve("dbConfigurator.sh");
        Files.writeString(script, "#!/bin/sh\nfor a in \"$@\"; do echo \"$a\"; done\n");
        script.toFile().setExecutable(true);
        System.setProperty("com.zallador.install.root", root.toString());
        DBConfiguratorAdministration administration = new DBConfiguratorAdministration();
        administration.setJobManagerExService(new JobManagerServiceImpl());
        // The script is configured without its .sh suffix, and the tests rely on the class running
        // dbConfigurator.sh from this value under the installation root.
        administration.modified(Map.of("script", "common/db/bin/dbConfigurator"));
        return administration;
    }

    /** The options of one call, each with its value, sorted. */
    private static List<String> options(String output) {
        // Each line is an option, or the value of the option before it. For example, the lines -d,
        // oracle, -pd give "-d oracle" and "-pd", because -pd is followed by nothing or by another
        // dash line. Sorting makes the comparison independent of the order in which options are
        // emitted.
        String[] lines = output.trim().split("\n");
        List<String> options = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            boolean valued = i + 1 < lines.length && !lines[i + 1].startsWith("-");
            options.add(valued ? lines[i] + " " + lines[++i] : lines[i]);
        }
        return options.stream().sorted().collect(Collectors.toList());
    }

    @Test
    void argumentsBecomeTheConfiguratorsOptions(@TempDir Path root) throws Exception {
        DBConfiguratorAdministration administration = administration(root);

        // The three named arguments map to -d, -fv and -l, and the dbtypes call adds the -pd flag
        // itself.
        assertEquals(Arrays.asList("-d oracle", "-fv 10.5", "-l jdbc:oracle:thin:@db:1521:x", "-pd"),
            options(administration.dbtypes(null, Map.of("db.type", "oracle", "srcVersion", "10.5", "db.url", "jdbc:oracle:thin:@db:1521:x"))));
        // The catalog call adds -a catalog and --format text, maps catalog to -r and db.username
        // to -u, and the -correlationid key becomes --correlationid.
        assertEquals(Arrays.asList("--correlationid c1", "--format text", "-a catalog", "-r STORAGE", "-u admin"),
            options(administration.catalog(null, Map.of("catalog", "STORAGE", "db.username", "admin", "-correlationid", "c1"))));
    }

    @Test
    void unknownArgumentIsRefused(@TempDir Path root) throws Exception {
        DBConfiguratorAdministration administration = administration(root);
        // db.host is not an argument that products accepts, so the call fails before any option is
        // built.
        assertThrows(PlatformManagerException.class, () -> administration.products(null, Map.of("db.host", "db")));
    }
}
