// Stand-in for com.wm.app.b2b.server.migrate.cmd.CmdLineToolMigrationDriver, the command-line front end
// of the migration tool. It does the host's part of a run and no more:
//   -appDataProvider CLASS   the migrated application's DefaultMigratorAppDataProvider
//   -srcDir DIR              the older installation (required)
//   -destDir DIR             the new installation (default: system property migration.destination)
//   -srcPlatformProfile P, -destPlatformProfile P   profile names handed to the migrators (default SPM)
//   -skipPlatformCompatCheck read by the migrators themselves
//   -help                    prints the usage to standard output and ends with 0
// It checks the source with the provider, reads both versions, then for each migrator of the provider's
// list whose versions take the source version (lines "name | versions | migrator class | client class |
// description"; versions "*", "A", "A-", "-B" or "A-B") creates the client and the migrator, lets the
// client gather and confirm, and runs the migrator with the client's data. It prints the events and
// ends with 0 when every migrator succeeded, 1 otherwise.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class CmdLineToolMigrationDriver implements UserFeedbackProvider {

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
        try {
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
        }
    }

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
                if (fields.length == 5 && takes(fields[1], srcVersion)) {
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
