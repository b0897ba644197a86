// Stand-in for com.wm.app.b2b.server.migrate.cmd.CmdLineToolMigrationDriver, the command-line front end
// of the migration tool. It does the host's part of a run and no more:
//   -appDataProvider CLASS   the migrated application's DefaultMigratorAppDataProvider
//   -srcDir DIR              the older installation (required)
//   -destDir DIR             the new installation (default: system property migration.destination)
//   -srcPlatformProfile P, -destPlatformProfile P   profile names handed to the migrators (default SPM)
//   -skipPlatformCompatCheck read by the migrators themselves
//   -help                    prints the usage to standard output and ends with 0
// It writes what it prints also to the destination profile's logs/migrationLog.txt (the platform's log of a
// migration job). It checks the source with the provider, reads both versions and refuses, before any
// migrator runs, a source version older than the oldest that the migrators know (the lowest VERSION of the
// mapping files "mapping_VERSION_NAME.properties" beside their classes) or newer than the destination's;
// then for each migrator of the provider's list whose versions take the source version (lines "name |
// versions | migrator class | client class | description"; versions "*", "A", "A-", "-B" or "A-B") creates
// the client and the migrator, lets the client gather and confirm, and runs the migrator with its data.
// It prints the events and ends with 0 when every migrator succeeded, 1 otherwise.
package com.wm.app.b2b.server.migrate.cmd;

import com.wm.app.b2b.server.migrate.DefaultMigratorAppDataProvider;
import com.wm.app.b2b.server.migrate.InstallationData;
import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationBase;
import com.wm.app.b2b.server.migrate.MigrationEvent;
import com.wm.app.b2b.server.migrate.MigrationUtil;
import com.wm.app.b2b.server.migrate.MigratorBean;
import com.wm.app.b2b.server.migrate.UserFeedbackProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmdLineToolMigrationDriver implements UserFeedbackProvider {

    private static final Pattern MAPPING = Pattern.compile("mapping_([0-9.]+)_.+\\.properties");

    private final CmdLineProcessor cmdLineProcessor;
    private InstallationData installationData;

    public CmdLineToolMigrationDriver(String[] args) {
        this.cmdLineProcessor = new CmdLineProcessor(args);
    }

    public static void main(String[] args) {
        System.exit(new CmdLineToolMigrationDriver(args).run() ? 0 : 1);
    }

    @Override
    public InstallationData getInstallationData() {
        return installationData;
    }

    /** Runs the migration; true when every migrator run succeeded, or -help printed the usage. */
    public boolean run() {
        String providerClass = cmdLineProcessor.getOption("appDataProvider", null);
        String srcDir = cmdLineProcessor.getOption("srcDir", null);
        String destDir = cmdLineProcessor.getOption("destDir", System.getProperty("migration.destination"));
        boolean help = Arrays.stream(cmdLineProcessor.getArgs()).anyMatch("-help"::equalsIgnoreCase);
        if (help || providerClass == null || srcDir == null || destDir == null) {
            (help ? System.out : System.err).println("Usage: -appDataProvider CLASS -srcDir DIR -destDir DIR [-srcPlatformProfile NAME]"
                    + " [-destPlatformProfile NAME] [-skipPlatformCompatCheck] | -help");
            return help;
        }
        srcDir = new File(srcDir).getAbsolutePath();
        destDir = new File(destDir).getAbsolutePath();
        PrintStream out = System.out;
        PrintStream err = System.err;
        PrintStream log = null;
        try {
            File logFile = new File(destDir, "profiles/" + cmdLineProcessor.getOption("destPlatformProfile", "SPM") + "/logs/migrationLog.txt");
            logFile.getParentFile().mkdirs();
            log = new PrintStream(new FileOutputStream(logFile), true, StandardCharsets.UTF_8);
            System.setOut(tee(out, log));
            System.setErr(tee(err, log));
            DefaultMigratorAppDataProvider provider = (DefaultMigratorAppDataProvider) Class.forName(providerClass)
                    .getDeclaredConstructor().newInstance();
            provider.setSrcDir(srcDir);
            provider.setDestDir(destDir);
            if (provider.getResourceBundleName() != null) {
                MigrationUtil.setResourceBundle(ResourceBundle.getBundle(provider.getResourceBundleName()));
            }
            if (!provider.isValidProductSrcDir(srcDir)) {
                System.err.println(srcDir + " is no installation of " + provider.getAppDisplayName());
                return false;
            }
            String srcVersion = provider.getVersion(srcDir);
            if (srcVersion == null) {
                System.err.println("The version of " + provider.getAppDisplayName() + " in " + srcDir + " cannot be found");
                return false;
            }
            installationData = new InstallationData(srcDir, destDir, srcVersion, provider.getDestVersion(),
                    provider.isOverInstall(), false);
            String oldest = oldestVersion(readMigrators(provider.getMigratorsConfig(), null));
            String destVersion = installationData.getDestVersion();
            if ((oldest != null && compare(srcVersion, oldest) < 0) || (destVersion != null && compare(srcVersion, destVersion) > 0)) {
                System.err.println(provider.getAppDisplayName() + " " + srcVersion + " in " + srcDir + " cannot be migrated to " + destDir
                        + ": the source versions taken are " + oldest + " to " + destVersion);
                return false;
            }
            MigrationApp.start(this);
            System.out.println("Migrating " + provider.getAppDisplayName() + " " + srcVersion + " from " + srcDir + " to "
                    + destDir + " (" + installationData.getDestVersion() + ")");

            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("srcPlatformProfile", cmdLineProcessor.getOption("srcPlatformProfile", "SPM"));
            parameters.put("destPlatformProfile", cmdLineProcessor.getOption("destPlatformProfile", "SPM"));
            boolean success = true;
            for (String[] entry : readMigrators(provider.getMigratorsConfig(), srcVersion)) {
                MigratorBean bean = new MigratorBean(entry[0], entry[4], entry[2], entry[3]);
                CmdAbstractMigratorClient client = (CmdAbstractMigratorClient) Class.forName(bean.getClientClass())
                        .getDeclaredConstructor().newInstance();
                client.init(bean, parameters);
                client.gatherData();
                client.confirmData();
                if (!client.isSelected()) {
                    continue;
                }
                int events = MigrationApp.getMigrationEvents().size();
                try {
                    MigrationBase migrator = (MigrationBase) Class.forName(bean.getMigratorClass())
                            .getDeclaredConstructor().newInstance();
                    migrator.setMigratorBean(bean);
                    migrator.migrate(client.getIData());
                } catch (Exception | LinkageError e) {
                    MigrationUtil.recordError(bean.getName() + " failed", null, e);
                    MigrationApp.addMigrationEvent(new MigrationEvent(bean.getName(), bean.getName(), e.toString(), false));
                }
                List<MigrationEvent> all = MigrationApp.getMigrationEvents();
                for (MigrationEvent event : all.subList(events, all.size())) {
                    success &= event.isSuccessful();
                }
            }
            System.out.println("Migration summary:");
            for (MigrationEvent event : MigrationApp.getMigrationEvents()) {
                System.out.println((event.isSuccessful() ? "  OK     " : "  FAILED ") + event);
            }
            return success;
        } catch (Exception e) {
            System.err.println("Migration failed: " + e);
            return false;
        } finally {
            System.setOut(out);
            System.setErr(err);
            if (log != null) {
                log.close();
            }
        }
    }

    /** A stream printing to both. */
    private static PrintStream tee(PrintStream first, PrintStream second) {
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                first.write(b);
                second.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                first.write(b, off, len);
                second.write(b, off, len);
            }
        }, true);
    }

    /** The lowest version of the mapping files in the jars or folders of the migrators' classes; null without any. */
    private static String oldestVersion(List<String[]> migrators) throws Exception {
        String oldest = null;
        for (String[] entry : migrators) {
            File place = new File(Class.forName(entry[2], false, CmdLineToolMigrationDriver.class.getClassLoader())
                    .getProtectionDomain().getCodeSource().getLocation().toURI());
            List<String> names = new ArrayList<>();
            if (place.isDirectory()) {
                names.addAll(Arrays.asList(place.list()));
            } else {
                try (JarFile jar = new JarFile(place)) {
                    jar.stream().forEach(e -> names.add(e.getName()));
                }
            }
            for (String name : names) {
                Matcher m = MAPPING.matcher(name);
                if (m.matches() && (oldest == null || compare(m.group(1), oldest) < 0)) {
                    oldest = m.group(1);
                }
            }
        }
        return oldest;
    }

    /** The migrators list's entries for the source version; all of them for null. */
    private static List<String[]> readMigrators(InputStream config, String srcVersion) throws Exception {
        List<String[]> entries = new ArrayList<>();
        if (config == null) {
            return entries;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(config, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\s*\\|\\s*", 5);
                if (fields.length == 5 && (srcVersion == null || takes(fields[1], srcVersion))) {
                    entries.add(fields);
                }
            }
        }
        return entries;
    }

    private static boolean takes(String versions, String version) {
        if ("*".equals(versions)) {
            return true;
        }
        int dash = versions.indexOf('-');
        if (dash < 0) {
            return compare(version, versions) == 0;
        }
        String from = versions.substring(0, dash).trim();
        String to = versions.substring(dash + 1).trim();
        return (from.isEmpty() || compare(version, from) >= 0) && (to.isEmpty() || compare(version, to) <= 0);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
