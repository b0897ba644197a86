package com.zallador.platform.sshd.internal;

import com.zallador.platform.console.ConsoleFactory;
import com.zallador.security.authz.AuthorizationService;

import org.apache.sshd.common.Factory;
import org.apache.sshd.server.command.Command;

/**
 * Creates new {@link SshConsoleSession} instances as new connections arrive. A {@link ConsoleFactory} is used as the
 * backend.
 *
 */
public class SshConsoleSessionFactory implements Factory<Command> {
    private final ConsoleFactory consoles;
    private final AuthorizationService authz;

    public SshConsoleSessionFactory(ConsoleFactory consoles, AuthorizationService authz) {
        this.consoles = consoles;
        this.authz = authz;
    }

    /**
     * A new session is created per shell request. All sessions share the same console factory and
     * authorization service.
     */
    @Override
    public Command create() {
        return new SshConsoleSession(consoles, authz);
    }

}
