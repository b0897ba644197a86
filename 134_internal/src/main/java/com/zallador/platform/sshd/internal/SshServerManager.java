/*
 * Runs an SSH server for the console as an OSGi component that activates only when a configuration
 * exists. Both references are injected before activate, which reads settings from the
 * configuration map, builds the host key provider, the per-connection shell factory and the
 * password authenticator around those services, and starts the server; deactivate stops it. Absent
 * optional settings keep the library defaults, while jaasRealm is required and the key file,
 * algorithm, size and server identification fall back to defaults.
 */
package com.zallador.platform.sshd.internal;

import com.zallador.platform.console.ConsoleFactory;
import com.zallador.security.authz.AuthorizationService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.common.signature.SignatureRSA;
import org.apache.sshd.server.SshServer;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

/**
 * Provides SSH access to the OSGi Shell, with a host key persisted locally.
 *
 */
@Component(immediate = true, configurationPid = "com.zallador.sshd.pid", configurationPolicy = ConfigurationPolicy.REQUIRE, service = Object.class)
public class SshServerManager {

    /**
     * Created only in activate; putProp and deactivate both rely on it being set.
     */
    private SshServer server;
    private ConsoleFactory consoleFactory;
    private AuthorizationService authz;

    @Reference
    public void setConsoleFactory(ConsoleFactory consoleFactory) {
        this.consoleFactory = consoleFactory;
    }

    @Reference
    public void setAuthorizationService(AuthorizationService authz) {
        this.authz = authz;
    }

    @Activate
    public void activate(BundleContext bc, Map<String, Object> config) throws IOException {
        // A blank value counts as absent too, so it also fails activation.
        String jaasRealm = resolveString(config, "jaasRealm")
                .orElseThrow(() -> new IllegalArgumentException("\"jaasRealm\" is required"));
        String keyFile = resolveString(config, "keyFile").orElse("sshd.key");
        // Example: keyFile sshd.key with a configuration area of file:/opt/app/configuration/
        // becomes /opt/app/configuration/sshd.key; an absolute path is used as given.
        if (!new File(keyFile).isAbsolute()) {
            // a relative key file is kept in the platform's configuration area, not the working folder
            keyFile = new File(new URL(bc.getProperty("osgi.configuration.area")).getPath(), keyFile).getPath();
        }
        String keyAlgorithm = resolveString(config, "keyAlgorithm").orElse("RSA");
        // A value that does not parse as a number falls back to 2048 rather than raising an error.
        int keySize = resolveInt(config, "keySize").orElse(2048);
        String serverId = resolveString(config, "serverId").orElse("ExampleCorp");

        // optional configuration with defined behavior to use library default if absent
        Optional<String> host = resolveString(config, "host");
        Optional<Integer> port = resolveInt(config, "port");
        Optional<Integer> idleTimeout = resolveInt(config, "idleTimeout");
        Optional<Integer> authTimeout = resolveInt(config, "authTimeout");
        Optional<Integer> maxAuthRequests = resolveInt(config, "maxAuthRequests");
        Optional<Integer> maxConcurrentSessions = resolveInt(config, "maxConcurrentSessions");

        // Reads the host key from keyFile, or generates one with this algorithm and size and saves
        // it there.
        SerializingGeneratorHostKeyProvider hostKeyProvider = new SerializingGeneratorHostKeyProvider(keyFile,
                keyAlgorithm, keySize);

        // Each new shell channel gets its own session, all sharing this authorization service.
        SshConsoleSessionFactory sessionFactory = new SshConsoleSessionFactory(this.consoleFactory, this.authz);

        JaasPasswordAuthenticator authenticator = new JaasPasswordAuthenticator(jaasRealm, this.authz);

        this.server = SshServer.setUpDefaultServer();
        server.setShellFactory(sessionFactory);
        server.setPasswordAuthenticator(authenticator);
        server.setKeyPairProvider(hostKeyProvider);
        // an RSA host key signs as rsa-sha2-512/256 too (RFC 8332), the only RSA forms current OpenSSH clients take
        List<NamedFactory<Signature>> signatures = new ArrayList<>(server.getSignatureFactories());
        signatures.add(0, rsaSha2("rsa-sha2-256", "SHA256withRSA"));
        signatures.add(0, rsaSha2("rsa-sha2-512", "SHA512withRSA"));
        server.setSignatureFactories(signatures);

        host.ifPresent(server::setHost);
        port.ifPresent(server::setPort);

        // set props directly so settings without a dedicated setter can be applied too
        idleTimeout.ifPresent(putProp("idle-timeout"));
        authTimeout.ifPresent(putProp("auth-timeout"));
        maxAuthRequests.ifPresent(putProp("max-auth-requests"));
        maxConcurrentSessions.ifPresent(putProp("max-concurrent-sessions"));
        // Unlike the optional settings this is always written, using the default when absent.
        putProp("server-identification").accept(serverId);

        // An IOException from start propagates out of activate, so the component fails to
        // activate.
        this.server.start();

    }

    /**
     * Builds a named factory that creates a fresh RSA signature for the given JCA algorithm on
     * every call.
     */
    private static NamedFactory<Signature> rsaSha2(String name, String algorithm) {
        return new NamedFactory<Signature>() {
            public String getName() {
                return name;
            }

            public Signature create() {
                return new SignatureRSA(algorithm) { };
            }
        };
    }

    private Consumer<Object> putProp(String key) {
        // Reads the server field when the consumer runs, so it only works after
        // setUpDefaultServer; an idleTimeout of 600000 is stored as the string "600000".
        return prop -> server.getProperties().put(key, prop.toString());
    }

    @Deactivate
    public void deactivate() throws IOException, InterruptedException {
        this.server.stop();
    }

    /**
     * Integers pass through; other values are parsed as trimmed strings, so " 2222 " gives 2222
     * and "abc" gives empty, making the setting count as absent.
     */
    private static Optional<Integer> resolveInt(Map<String, Object> config, String key) {
        Object val = config.get(key);
        if (val == null) {
            return Optional.empty();
        } else if (val instanceof Integer) {
            return Optional.of((Integer) val);
        } else {
            try {
                return Optional.of(Integer.parseInt(((String) val).trim()));
            } catch (NumberFormatException ne) {
                return Optional.empty();
            }
        }
    }

    private static Optional<String> resolveString(Map<String, Object> config, String key) {
        Object val = config.get(key);
        if (val == null) {
            return Optional.empty();
        } else {
            // "  RSA " becomes "RSA"; a value of only spaces is treated like a missing key.
            String strVal = val.toString().trim();
            if (strVal.isEmpty()) {
                return Optional.empty();
            } else {
                return Optional.of(strVal);
            }
        }
    }

}
