package com.zallador.platform.console.internal;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.console.ConsoleFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import jline.TerminalSupport;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Tab completion as a user gets it: keys typed into a console of the ConsoleFactory service, with
 * Gogo runtime and Gogo commands started in the same framework.
 */
class ConsoleCompletionTest {

    private static Framework framework;
    private static ConsoleFactory factory;

    @BeforeAll
    static void start(@TempDir Path storage) throws Exception {
        framework = new EquinoxFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString(),
                Activator.PROP_CONSOLE_LOCAL, "false"));
        framework.start();
        BundleContext bc = framework.getBundleContext();
        new org.apache.felix.gogo.runtime.activator.Activator().start(bc);
        new org.apache.felix.gogo.command.Activator().start(bc);
        new Activator().start(bc);
        factory = bc.getService(bc.getServiceReference(ConsoleFactory.class));
    }

    @AfterAll
    static void stop() throws Exception {
        framework.stop();
        framework.waitForStop(10000);
    }

    private static String type(String keys) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(out, true);
        factory.create(new TerminalSupport(true) {}, null, new ByteArrayInputStream(keys.getBytes()), print, print).run();
        return out.toString();
    }

    @Test
    void completesCommandNamesAtTheStartOfEachStatementAndPipeStage() throws Exception {
        assertTrue(type("lb; hea\t").contains("headers"));
        assertTrue(type("echo \"x\" | hea\t").contains("headers"));
        // Ctrl-A, then three times Ctrl-F: the cursor stands right after "hea", before " lb"
        assertTrue(type("hea lb\u0001\u0006\u0006\u0006\t").contains("headers"));
    }

    @Test
    void separatorsInsideQuotesAndBracesDoNotStartACommand() throws Exception {
        assertFalse(type("echo \"x; hea\t").contains("headers"));
        assertFalse(type("echo {x | hea\t").contains("headers"));
    }

    @Test
    void completesOptionNamesOfTheCommandUnderTheCursor() throws Exception {
        String lb = type("lb -\t");
        assertTrue(lb.contains("--symbolicname") && lb.contains("-l"));
        assertFalse(type("start -\t").contains("--symbolicname"));
    }

    @Test
    void completesVariableNamesSetByShellRc() throws Exception {
        assertTrue(type("echo $PRO\t").contains("PROMPT"));
    }
}
