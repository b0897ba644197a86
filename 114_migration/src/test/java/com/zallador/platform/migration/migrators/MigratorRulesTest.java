/*
 * Runs profile migrators end to end against two throwaway installations in a JUnit temporary
 * directory. Each test writes source and destination files, runs one migrator with the run data,
 * and then reads the destination files back. installations must be called first in every test: it
 * sets src and dest, writes the files each installation needs and starts MigrationApp. The
 * migrator helper attaches a MigratorBean before migrate or a merge is called. Assertions check
 * parsed property values, and also raw text where layout or absence matters.
 */
package com.zallador.platform.migration.migrators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.migrate.InstallationData;
import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationBase;
import com.wm.app.b2b.server.migrate.MigratorBean;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the migrators rest on: property merge, log4j conversion, wrapper merge, rollback. */
class MigratorRulesTest {

    /**
     * Profile configuration folder relative to an installation root, used for both source and
     * destination. Its SPM segment matches the profile names put into the run data.
     */
    private static final String CONF = "profiles/SPM/configuration/";

    /**
     * JUnit gives each test a fresh directory, so tests never see each other's files.
     */
    @TempDir
    Path dir;
    /**
     * Assigned by installations; null until it has run.
     */
    private Path src;
    private Path dest;

    /** Source and destination installations of the given source version, and the run's data. */
    private IData installations(String srcVersion) throws IOException {
        src = dir.resolve("old");
        dest = dir.resolve("new");
        for (Path root : new Path[] { src, dest }) {
            // Each root gets a minimal installation: the product platform file and a config.ini
            // whose install root points at that same root.
            write(root, "install/products/CustomInstall.prop", "platform=LNXAMD64\n");
            write(root, CONF + "config.ini", "com.zallador.install.root=" + root + "\n");
        }
        // The tests pass a source version that matches the files they write: 9.6.0 with a log4j
        // XML file, 10.5.0 with a log4j2 file, and 10.3.0 for the others. The destination is
        // always 10.7.0.
        InstallationData data = new InstallationData(src.toString(), dest.toString(), srcVersion, "10.7.0", false, false);
        // The application is started with this installation data before any migrator of the test
        // runs.
        MigrationApp.start(() -> data);
        IData idata = IDataFactory.create();
        IDataCursor cursor = idata.getCursor();
        // Both profile names are SPM, matching the profiles/SPM folders written above.
        cursor.insertAfter("srcPlatformProfile", "SPM");
        cursor.insertAfter("destPlatformProfile", "SPM");
        return idata;
    }

    private static <M extends MigrationBase> M migrator(M migrator) {
        // Attaches a bean built with the migrator's own class name; every migrator in these tests
        // passes through here before it runs.
        migrator.setMigratorBean(new MigratorBean("test", "test", migrator.getClass().getName(), null));
        return migrator;
    }

    @Test
    void propertyMergeTakesSourceValuesAndAppliesTheMappingFile() throws Exception {
        installations("10.3.0");
        write(src, CONF + "a.pid.properties", "host=old.example.com\nport=1\nuser=admin\nobsolete=x\nlegacy.name=n\n");
        write(dest, CONF + "a.pid.properties", "host=localhost\ntimeout=30\n");
        Path mappings = Files.createDirectories(dir.resolve("mappings"));
        // The mapping file name carries the source version and the parent migrator's class name.
        // Its rules remove obsolete, rename legacy.name to name, add enabled=true and pass user
        // through a transformer.
        write(mappings, "mapping_10.3.0_RulesMigrator.properties", "remove.obsolete=\nrename.legacy.name=name\nadd.enabled=true\n"
                + "transform.user=com.zallador.platform.migration.transform.UppercaseDummyTransformer\n");
        RulesMigrator parent = migrator(new RulesMigrator());
        PropertyFileMigrator merger = new PropertyFileMigrator(src.toString(), dest.toString(), src.resolve(CONF).toFile(),
                dest.resolve(CONF).toFile(), Pattern.compile("a\\.pid\\.properties"), "10.3.0", parent);
        merger.setMappingFilesDir(mappings.toFile());

        // Expected merge: source values win over target values (host), keys only in the target
        // stay (timeout), and keys only in the source are added (port). The transformer then turns
        // admin into ADMIN.
        assertTrue(merger.migratePropertiesFile());

        Properties result = props(dest, CONF + "a.pid.properties");
        assertEquals("old.example.com", result.getProperty("host"));
        assertEquals("30", result.getProperty("timeout"));
        assertEquals("1", result.getProperty("port"));
        assertEquals("ADMIN", result.getProperty("user"));
        assertEquals("n", result.getProperty("name"));
        assertEquals("true", result.getProperty("enabled"));
        assertNull(result.getProperty("obsolete"));
        assertNull(result.getProperty("legacy.name"));
    }

    @Test
    void aPlainTargetKeyGivesWayToTheSourcesSecureKey() throws Exception {
        installations("10.3.0");
        // The source keeps the password under an @secure. key. After the merge only that secure
        // key may remain, and the target's plain password key must be gone.
        write(src, CONF + "a.pid.properties", "@secure.password=new.handle\n");
        write(dest, CONF + "a.pid.properties", "password=old\n");
        PropertyFileMigrator merger = new PropertyFileMigrator(src.toString(), dest.toString(), src.resolve(CONF).toFile(),
                dest.resolve(CONF).toFile(), Pattern.compile("a\\.pid\\.properties"), "10.3.0", migrator(new RulesMigrator()));

        assertTrue(merger.migratePropertiesFile());

        Properties result = props(dest, CONF + "a.pid.properties");
        assertEquals("new.handle", result.getProperty("@secure.password"));
        assertNull(result.getProperty("password"));
    }

    @Test
    void jaasContextsOfOneLoginModuleKeepTheirOwnRoleStores() throws Exception {
        IData data = installations("10.3.0");
        // In both installations, two JAAS contexts use the same login module class, each pointing
        // by absolute path at its own roles file.
        for (Path root : new Path[] { src, dest }) {
            String name = root == src ? "source" : "destination";
            write(root, CONF + "platform-roles.txt", "[users]\n" + name + "=Administrators\n");
            write(root, CONF + "reports-roles.txt", "[users]\n" + name + "=Readers\n");
            write(root, CONF + "jaas.config", "platform {\n  com.example.LoginModule required storage_location=\""
                    + root.resolve(CONF + "platform-roles.txt") + "\";\n};\nreports {\n  com.example.LoginModule required"
                    + " storage_location=\"" + root.resolve(CONF + "reports-roles.txt") + "\";\n};\n");
        }

        migrator(new JAASRolesMigrator()).migrate(data);

        String platform = read(dest, CONF + "platform-roles.txt");
        // Each destination roles file must hold both the source and the destination user. Roles
        // are therefore merged per context, not pooled across the two contexts.
        assertTrue(platform.contains("source=Administrators") && platform.contains("destination=Administrators"), platform);
        String reports = read(dest, CONF + "reports-roles.txt");
        assertTrue(reports.contains("source=Readers") && reports.contains("destination=Readers"), reports);
    }

    @Test
    void log4jXmlBecomesLog4j2Properties() throws Exception {
        IData data = installations("9.6.0");
        // The source has a supported rolling file appender and an unsupported SMTP appender, plus
        // one logger on each, so the test covers both kept and dropped paths.
        write(src, CONF + "logging/log_config.xml", "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
                + "<appender name=\"file\" class=\"org.apache.log4j.RollingFileAppender\">"
                + "<param name=\"MaxBackupIndex\" value=\"7\"/><param name=\"MaxFileSize\" value=\"5MB\"/>"
                + "<layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"%d %m%n\"/></layout></appender>"
                + "<appender name=\"mail\" class=\"org.apache.log4j.net.SMTPAppender\"/>"
                + "<logger name=\"com.example\" additivity=\"false\"><level value=\"DEBUG\"/><appender-ref ref=\"file\"/></logger>"
                + "<logger name=\"com.example.mail\"><level value=\"INFO\"/><appender-ref ref=\"mail\"/></logger>"
                + "<root><priority value=\"WARN\"/><appender-ref ref=\"file\"/></root></log4j:configuration>");
        write(dest, CONF + "logging/log4j2.properties", "rootLogger.level=INFO\n");

        migrator(new LogConfigurationMigrator()).migrate(data);

        String log4j2 = read(dest, CONF + "logging/log4j2.properties");
        Properties result = props(dest, CONF + "logging/log4j2.properties");
        // The source root level WARN replaces the destination's INFO.
        assertEquals("WARN", result.getProperty("rootLogger.level"));
        assertTrue(result.containsValue("RollingFile"), log4j2);
        assertTrue(result.containsValue("%d %m%n"), log4j2);
        assertTrue(result.containsValue("7") && result.containsValue("5MB"), log4j2);
        assertTrue(result.containsValue("com.example"), log4j2);
        // com.example.mail refers only to the SMTP appender, so the logger is dropped along with
        // it.
        assertFalse(log4j2.contains("com.example.mail"), log4j2);
        assertFalse(log4j2.contains("SMTPAppender"), log4j2);
    }

    @Test
    void log4jXmlConsoleAppenderWithoutThresholdGetsNoThresholdFilter() throws Exception {
        IData data = installations("9.6.0");
        write(src, CONF + "logging/log_config.xml", "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
                + "<appender name=\"console\" class=\"org.apache.log4j.ConsoleAppender\"/>"
                + "<root><priority value=\"INFO\"/><appender-ref ref=\"console\"/></root></log4j:configuration>");
        write(dest, CONF + "logging/log4j2.properties", "rootLogger.level=INFO\n");

        migrator(new LogConfigurationMigrator()).migrate(data);

        String log4j2 = read(dest, CONF + "logging/log4j2.properties");
        assertTrue(props(dest, CONF + "logging/log4j2.properties").containsValue("Console"), log4j2);
        // With no Threshold param, no ThresholdFilter type may be written.
        assertFalse(log4j2.contains("ThresholdFilter"), log4j2);
    }

    @Test
    void log4j2PatternWithACommaIsMigratedAsItIs() throws Exception {
        IData data = installations("10.5.0");
        write(src, CONF + "logging/log4j2.properties", "appender.file.type = File\nappender.file.name = file\n"
                + "appender.file.layout.type = PatternLayout\nappender.file.layout.pattern = %d{HH:mm:ss,SSS} %m%n\n");
        write(dest, CONF + "logging/log4j2.properties", "appender.file.type = File\nappender.file.name = file\n"
                + "appender.file.layout.type = PatternLayout\nappender.file.layout.pattern = %m%n\n");

        migrator(new LogConfigurationMigrator()).migrate(data);

        // The comma in HH:mm:ss,SSS must not split the pattern into a list.
        assertEquals("%d{HH:mm:ss,SSS} %m%n", props(dest, CONF + "logging/log4j2.properties").getProperty("appender.file.layout.pattern"));
    }

    @Test
    void log4j12PropertiesAuditConfigurationBecomesLog4j2Properties() throws Exception {
        IData data = installations("10.3.0");
        // The audit logger refers to auditfile and smtp, but only auditfile has a supported class.
        write(src, CONF + "audit/audit_config.properties", "log4j.logger.audit=INFO, auditfile, smtp\n"
                + "log4j.additivity.audit=false\n"
                + "log4j.appender.auditfile=org.apache.log4j.RollingFileAppender\n"
                + "log4j.appender.auditfile.MaxBackupIndex=9\n"
                + "log4j.appender.auditfile.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.auditfile.layout.ConversionPattern=%d %m%n\n"
                + "log4j.appender.smtp=org.apache.log4j.net.SMTPAppender\n");
        write(dest, CONF + "audit/audit_config.properties", "status=warn\n");

        migrator(new AuditConfigurationMigrator()).migrate(data);

        String audit = read(dest, CONF + "audit/audit_config.properties");
        Properties result = props(dest, CONF + "audit/audit_config.properties");
        assertTrue(result.containsValue("audit") && result.containsValue("INFO") && result.containsValue("false"), audit);
        assertTrue(result.containsValue("RollingFile") && result.containsValue("9") && result.containsValue("%d %m%n"), audit);
        assertTrue(result.containsValue("auditfile"), audit);
        // smtp must disappear both as an appender and as a reference in the audit logger.
        assertFalse(audit.contains("smtp"), audit);
    }

    @Test
    void wrapperMergeOverridesSizesKeepsIncludesAndRefusesAnIncludingTarget() throws Exception {
        IData data = installations("10.3.0");
        // The source sets -Xmx, a system property and an include line. The destination's
        // wrapper.conf sets -Xms and another color, and its custom_wrapper.conf already has -Xmx
        // at index 101.
        write(src, CONF + "custom_wrapper.conf", "wrapper.java.additional.1=-Xmx2g\nwrapper.java.additional.2=-Dcolor=blue\n"
                + "#include ../conf/site.conf\n");
        write(dest, CONF + "wrapper.conf", "wrapper.java.additional.1=-Xms256m\nwrapper.java.additional.2=-Dcolor=red\n");
        write(dest, CONF + "custom_wrapper.conf", "wrapper.java.additional.101=-Xmx1g\n");

        migrator(new CustomWrapperConfigurationMigrator()).migrate(data);

        String merged = read(dest, CONF + "custom_wrapper.conf");
        Properties result = props(dest, CONF + "custom_wrapper.conf");
        // The source's -Xmx2g takes over index 101 of the existing -Xmx entry instead of being
        // added as a second heap option.
        assertEquals("-Xmx2g", result.getProperty("wrapper.java.additional.101"));
        assertTrue(result.containsValue("-Dcolor=blue"), merged);
        // The include is written back as its own directive line, not as a key=value pair.
        assertTrue(merged.contains("\n#include ../conf/site.conf"), merged);

        // a target that includes other files is left as it was
        String including = "wrapper.java.additional.101=-Xmx1g\n#include ../conf/other.conf\n";
        write(dest, CONF + "custom_wrapper.conf", including);
        // The first run's backup is removed so the second run starts without it.
        Files.delete(dest.resolve(CONF + "custom_wrapper.conf.original"));
        migrator(new CustomWrapperConfigurationMigrator()).migrate(data);
        // A target that already includes other files is left untouched, byte for byte.
        assertEquals(including, read(dest, CONF + "custom_wrapper.conf"));
    }

    @Test
    void aFailedMigrationRestoresTheBackupsAndDeletesTheCreatedFiles() throws Exception {
        IData data = installations("10.3.0");
        write(dest, CONF + "x.properties", "original\n");
        // Backs up x, changes it, creates y and records y as created, then reports failure by
        // returning false.
        RulesMigrator failing = migrator(new RulesMigrator() {
            @Override
            protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) {
                try {
                    backupFile(new File(destProfileDir, "configuration/x.properties"));
                    write(destProfileDir.toPath(), "configuration/x.properties", "changed\n");
                    write(destProfileDir.toPath(), "configuration/y.properties", "new\n");
                    addCreatedFileToList(new File(destProfileDir, "configuration/y.properties").getPath());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return false;
            }
        });

        failing.migrate(data);

        // After the failure, x holds its backed-up text again, the backup file is gone, y is
        // deleted, and the first migration event is unsuccessful.
        assertEquals("original\n", read(dest, CONF + "x.properties"));
        assertFalse(Files.exists(dest.resolve(CONF + "y.properties")));
        assertFalse(Files.exists(dest.resolve(CONF + "x.properties.original")));
        assertFalse(MigrationApp.getMigrationEvents().get(0).isSuccessful());
    }

    /** A profile migrator of the tests. */
    static class RulesMigrator extends AbstractProfileMigrator {
        /**
         * Smallest concrete profile migrator: id Rules, and a profile step that always reports
         * success.
         */
        @Override
        protected String getMigratorId() {
            return "Rules";
        }

        @Override
        protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) {
            return true;
        }
    }

    /**
     * Creates missing parent folders and writes UTF-8, replacing any existing file.
     */
    private static void write(Path root, String file, String content) throws IOException {
        Path path = root.resolve(file);
        Files.createDirectories(path.getParent());
        Files.write(path, content.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path root, String file) throws IOException {
        return new String(Files.readAllBytes(root.resolve(file)), StandardCharsets.UTF_8);
    }

    /**
     * Properties.load reads ISO-8859-1 with escapes, and the files in these tests use ASCII text
     * only.
     */
    private static Properties props(Path root, String file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(root.resolve(file).toFile())) {
            props.load(in);
        }
        return props;
    }
}
