/*
 * Checks AuditLoggerImpl against a real RollingFile configuration written into a temporary
 * directory, and AuditConfigVerifier against the configuration shipped with the distribution.
 * Records are read back from audit.log and compared line by line. The layout prints the level,
 * type, user, action, component and details of each record.
 */
package com.zallador.platform.audit.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.audit.AuditLoggerException;
import com.zallador.platform.audit.AuditResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuditLoggerImplTest {

    /**
     * String.format fills %s with the temporary directory, %<s reuses that same argument, and %%
     * leaves a single % for the logging layout.
     */
    private static final String CONFIG = "appender.audit.type = RollingFile\n"
            + "appender.audit.name = audit\n"
            + "appender.audit.fileName = %s/audit.log\n"
            + "appender.audit.filePattern = %<s/audit-%%i.log\n"
            + "appender.audit.ignoreExceptions = false\n"
            + "appender.audit.layout.type = PatternLayout\n"
            + "appender.audit.layout.pattern = %%-5p Type:[%%X{AUDIT_TYPE}] User:[%%X{AUDIT_USER_NAME}] Action:[%%m] Component:[%%X{AUDIT_COMPONENT_NAME}] Details:[%%X{AUDIT_ADDITIONAL_DETAILS}]%%n\n"
            + "appender.audit.policies.type = Policies\n"
            + "appender.audit.policies.size.type = SizeBasedTriggeringPolicy\n"
            + "appender.audit.policies.size.size = 1MB\n"
            + "logger.audit.name = AuditLogger\n"
            + "logger.audit.level = OFF\n"
            + "logger.audit.additivity = false\n"
            + "logger.audit.appenderRef.audit.ref = audit\n";

    @TempDir
    Path dir;

    /**
     * The logger gets the loaded properties and also their location in audit.properties.uri, which
     * points at the written file.
     */
    private AuditLoggerImpl logger(String component) throws Exception {
        Path config = Files.writeString(dir.resolve("audit_config.properties"), String.format(CONFIG, dir));
        Properties props = new Properties();
        props.load(new StringReader(Files.readString(config)));
        props.setProperty("audit.properties.uri", config.toUri().toString());
        return new AuditLoggerImpl(component, props);
    }

    @Test
    void writesRecordsAtTheResultLevelPassingTheOffThreshold() throws Exception {
        // The logger level is OFF, yet both records are expected, each at a level named after its
        // result; a call without a type is expected as type APP, and no user as unknown.
        AuditLoggerImpl logger = logger("comp");
        logger.auditSuccess("login", "AUTH", "some details");
        logger.audit(AuditResult.FAILURE, "store");

        List<String> lines = Files.readAllLines(dir.resolve("audit.log"));
        assertEquals(List.of("SUCCESS Type:[AUTH] User:[unknown] Action:[login] Component:[comp] Details:[some details]",
                "FAILURE Type:[APP] User:[unknown] Action:[store] Component:[comp] Details:[]"), lines);
    }

    @Test
    void rejectsUnknownTypeWithoutLeavingItsDetailsToTheNextRecord() throws Exception {
        // An unknown type raises AuditLoggerException and an empty action
        // IllegalArgumentException. The only line written must have empty details, so nothing from
        // the rejected call may carry into the next record.
        AuditLoggerImpl logger = logger("comp");
        assertThrows(AuditLoggerException.class, () -> logger.auditFailure("login", "NO_SUCH_TYPE", "stale"));
        assertThrows(IllegalArgumentException.class, () -> logger.auditSuccess(""));
        logger.auditSuccess("logout", "AUTH");

        assertEquals(List.of("SUCCESS Type:[AUTH] User:[unknown] Action:[logout] Component:[comp] Details:[]"),
                Files.readAllLines(dir.resolve("audit.log")));
    }

    @Test
    void verifierAcceptsTheShippedAuditConfigurationAndReportsAnotherAppenderType() throws Exception {
        Properties shipped = new Properties();
        // The path is relative to the working directory, so the test has to run from this module's
        // directory, with distribution beside it.
        shipped.load(new StringReader(Files.readString(Path.of("../distribution/src/main/platform/configuration/audit/audit_config.properties"))));
        // The verifier reports by printing, so empty output means the configuration was accepted.
        assertEquals("", verified(shipped));
        // Adds an appender named type whose type is File, which the verifier is expected to
        // report.
        shipped.setProperty("appender.type.type", "File");
        assertTrue(verified(shipped).startsWith("Unexpected audit appender configuration"));
    }

    /**
     * Captures what verifyConfiguration prints; System.out is restored in finally, so a failing
     * verification cannot leave standard output redirected.
     */
    private static String verified(Properties config) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            new AuditConfigVerifier().verifyConfiguration(config);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void groupsAppenderKeysByAppenderName() {
        Properties props = new Properties();
        props.setProperty("appender.rolling.layout.type", "PatternLayout");
        props.setProperty("appender.rolling.type", "RollingFile");
        // A key with nothing after the appender name is grouped under that name, with the name as
        // its key.
        props.setProperty("appender.console", "x");
        // Keys that don't start with appender are left out.
        props.setProperty("logger.audit.level", "OFF");

        Map<String, Map<String, String>> appenders = AuditConfigVerifier.extractAppenderConfiguration(props);

        assertEquals(Map.of("rolling", Map.of("layout.type", "PatternLayout", "type", "RollingFile"),
                "console", Map.of("console", "x")), appenders);
        assertTrue(!appenders.containsKey("logger"));
    }
}
