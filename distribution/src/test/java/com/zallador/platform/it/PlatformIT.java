package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Starts the platform from bin/startup.sh, checks through its console what the hooks did and stops
 * it with bin/shutdown.sh.
 */
class PlatformIT {

    @Test
    void startsAnswersTheConsoleAndStops() throws Exception {
        try (Platform platform = new Platform("platform", "-Dsag.test.location=file:/tmp/", "-D@path.test.logs=@osgi.install.area:logs")) {
            platform.command("lb", "Active.*031_console");
            // 004: a Location service for each sag.*.location property, and the TokenResolver
            platform.command("($.context) getServiceReferences org.eclipse.osgi.service.datalocation.Location \"(type=sag.test.location)\"",
                    "type=sag.test.location");
            platform.command("($.context) getServiceReferences com.zallador.platform.config.filter.TokenResolver \"(service.pid=location.token.resolver)\"",
                    "service.pid=location.token.resolver");
            // the token property was resolved to the path of the install area's logs folder
            platform.command("($.context) getProperty test.logs", platform.home().resolve("logs").toString());
            // 059 and 060 start before the parts: Tomcat's start messages (JUL) reach the log, and
            // log4j2.properties' LogServiceFilter is taken
            assertTrue(platform.log().contains("Starting Servlet engine"), "Tomcat's start messages reach the log");
            assertFalse(platform.output().contains("Unable to locate plugin"), platform.output());
            assertTrue(platform.log().contains("INFO"), "the platform writes its log");
            // 113: the platform details service and the version logged at the bundle's start
            // (its component comes up after the console; asked again until it is there)
            for (int i = 0;; i++) {
                platform.type("($.context) getServiceReferences com.zallador.platform.management.util.PlatformDetails null");
                try {
                    platform.await("PlatformDetails\\}=\\{.*PlatformDetailsJvmImpl", 5);
                    break;
                } catch (AssertionError e) {
                    if (i == 24) {
                        throw e;
                    }
                }
            }
            assertTrue(platform.log().contains("bundle version: 1.0.0"), "113 logs its version");

            assertEquals(0, platform.stop());
            assertFalse(platform.isRunning());
        }
    }
}
