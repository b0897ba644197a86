/*
 * Drives CommonRuntimeMonitor against a profile laid out in a JUnit temporary directory. The
 * profile has a propsloader configuration declaring an SSH connector on a port that a loopback
 * ServerSocket holds open, and a bin/ folder where tests drop anchor files holding the current
 * JVM's pid. Each test chooses which anchor exists and whether the listener is open, then asks a
 * fresh monitor for the status. The cases are: wrapper.anchor with the port open gives ONLINE; the
 * same with the port closed gives UNRESPONSIVE; no anchor and a closed port give STOPPED;
 * shutdown.anchor gives STOPPING.
 */
package com.zallador.platform.management.osgi.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.osgi.inventory.OsgiProfileComponentFactory;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A profile's status from its anchor files (pid files in bin/) and the ports of its connectors. */
class ProfileStatusTest {

    /**
     * JUnit gives each test its own directory, so an anchor written by one test never exists in
     * another.
     */
    @TempDir
    Path profile;

    ServerSocket listener;

    Instance component;

    @BeforeEach
    void profileWithAnSshConnector() throws IOException {
        listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Path propsloader = Files.createDirectories(profile.resolve("configuration/com.zallador.platform.config.propsloader"));
        Files.writeString(propsloader.resolve("com.zallador.sshd.pid.properties"),
                "alias=ssh\njaasRealm=platform\nhost=127.0.0.1\nport=" + listener.getLocalPort() + "\n");
        // bin/ must exist before anchor() writes into it. No anchor is written here, so every test
        // starts without one.
        Files.createDirectories(profile.resolve("bin"));
        ProductEx product = (ProductEx) Proxy.newProxyInstance(ProductEx.class.getClassLoader(), new Class<?>[] { ProductEx.class },
                (proxy, method, args) -> "getId".equals(method.getName()) ? "OSGI" : null);
        // Built after the configuration files exist, from the profile directory as a File.
        component = OsgiProfileComponentFactory.createOsgiProfileRuntimeComponent(product, "OSGI-test", "test", profile.toFile());
    }

    /**
     * A new monitor on each call, so the two checks within one test share no monitor state.
     */
    private RuntimeStatus status() throws Exception {
        return new CommonRuntimeMonitor().getRuntimeStatus(component);
    }

    private void anchor(String name) throws IOException {
        // The file content is the pid of the running test JVM, so the anchor always names a live
        // process.
        Files.writeString(profile.resolve("bin").resolve(name), String.valueOf(ProcessHandle.current().pid()));
    }

    @Test
    void aRunningProcessWithItsPortsOpenIsOnlineAndWithThemClosedUnresponsive() throws Exception {
        anchor("wrapper.anchor");
        assertEquals(RuntimeStatus.ONLINE, status());
        // Only the port changes here; the anchor still names a live process.
        listener.close();
        assertEquals(RuntimeStatus.UNRESPONSIVE, status());
    }

    @Test
    void withoutAnchorAndPortsClosedTheProfileIsStopped() throws Exception {
        listener.close();
        assertEquals(RuntimeStatus.STOPPED, status());
    }

    @Test
    void aRunningProcessWithAShutdownAnchorIsStopping() throws Exception {
        anchor("shutdown.anchor");
        assertEquals(RuntimeStatus.STOPPING, status());
        // The STOPPING status is asserted with the port still open; the listener is closed
        // afterwards only to release it.
        listener.close();
    }
}
