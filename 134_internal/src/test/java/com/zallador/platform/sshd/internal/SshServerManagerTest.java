/*
 * Tests SshServerManager end to end with an SSH client: password login against one account, a
 * shell backed by a one-line console, and a host key kept in a key file across a restart. The
 * server starts through activate with a configuration map and stops with deactivate. Between those
 * calls, shell() connects, logs in and reads the shell's output until the channel closes.
 */
package com.zallador.platform.sshd.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.console.Console;
import com.zallador.security.authz.AuthenticationException;
import com.zallador.security.authz.AuthenticationToken;
import com.zallador.security.authz.AuthorizationService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.felix.service.command.CommandSession;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SshServerManagerTest {

    /** Knows admin/secret only. */
    static class Authz implements AuthorizationService {
        public Subject login(AuthenticationToken token) throws AuthenticationException {
            if (!"admin".equals(token.getCredentials().getUserName()) || !"secret".equals(new String(token.getCredentials().getPassword()))) {
                throw new AuthenticationException("E", "bad credentials", null);
            }
            return new Subject();
        }
        public void logout() { }
        public void bind(Subject subject, String realm) { }
        public void unbind() { }
        public Subject getCurrentUser() { return null; }
        public boolean hasRole(String role) { return false; }
        public void checkPermission(String permission) { }
    }

    /** A console that answers one line with the line and the terminal width, then ends the shell. */
    private static SshServerManager start(Path keyFile, int port) throws Exception {
        SshServerManager manager = new SshServerManager();
        manager.setAuthorizationService(new Authz());
        manager.setConsoleFactory((terminal, env, in, out, err) -> new Console() {
            public void run() {
                try {
                    out.println("got " + new BufferedReader(new InputStreamReader(in)).readLine() + " " + terminal.getWidth());
                    out.flush();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                ((Runnable) env.get(".shell.onclose")).run();
            }
            public void close() { }
            public CommandSession getSession() { return null; }
        });
        // The restart checks below expect the host key, an EC 256-bit key, to be written to
        // keyFile and read back on the next start.
        manager.activate(null, Map.of("jaasRealm", "PlatformRealm", "port", Integer.toString(port), "host", "localhost",
                "keyFile", keyFile.toString(), "keyAlgorithm", "EC", "keySize", "256"));
        return manager;
    }

    private static String shell(SshClient client, int port, String password) throws Exception {
        try (ClientSession session = client.connect("admin", "localhost", port).verify(10000).getSession()) {
            session.addPasswordIdentity(password);
            session.auth().verify(10000);
            ChannelShell shell = session.createShellChannel();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The client sends hello and a line feed, the one line the console reads.
            shell.setIn(new ByteArrayInputStream("hello\n".getBytes(StandardCharsets.UTF_8)));
            shell.setOut(out);
            shell.setErr(new ByteArrayOutputStream());
            shell.open().verify(10000);
            // Waits up to 10 seconds for the server to close the channel after the console
            // finishes.
            shell.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 10000);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    @Test
    void passwordLoginGetsAConsoleAndTheHostKeyOutlivesARestart(@TempDir Path dir) throws Exception {
        Path keyFile = dir.resolve("sshd.key");
        int port;
        // A free port is found by binding port 0 and closing the socket, so the server can take
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<PublicKey> hostKeys = new ArrayList<>();
        SshClient client = SshClient.setUpDefaultClient();
        // The verifier accepts every host key and records it, one entry per connection that
        // reaches key exchange.
        client.setServerKeyVerifier((session, address, key) -> hostKeys.add(key));
        client.start();
        try {
            SshServerManager manager = start(keyFile, port);
            // The console's answer arrives as hello, the width 80 and a CR LF line ending.
            assertEquals("got hello 80\r\n", shell(client, port, "secret"));
            // A wrong password fails authentication, yet its host key was already recorded.
            assertThrows(Exception.class, () -> shell(client, port, "wrong"));
            manager.deactivate();
            assertTrue(Files.size(keyFile) > 0);

            manager = start(keyFile, port);
            shell(client, port, "secret");
            manager.deactivate();
            // The three keys come from the first login, the failed one and the login after the
            // restart. The first and third match because the second server used the key file the
            // first one wrote.
            assertEquals(3, hostKeys.size());
            assertEquals(hostKeys.get(0), hostKeys.get(2));
        } finally {
            client.stop();
        }
    }
}
