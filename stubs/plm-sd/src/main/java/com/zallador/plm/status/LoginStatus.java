package com.zallador.plm.status;

import org.eclipse.core.runtime.IStatus;

/**
 * Stand-in for com.zallador.plm.status.LoginStatus: the answer of a repository server to a login, with
 * the release it serves and a message of the server, if any.
 */
public class LoginStatus {

    private final IStatus status;
    private final String version;
    private final ServerMessage serverMessage;

    public LoginStatus(IStatus status, String version, ServerMessage serverMessage) {
        this.status = status;
        this.version = version;
        this.serverMessage = serverMessage;
    }

    public boolean isOK() {
        return status.isOK();
    }

    public IStatus getStatus() {
        return status;
    }

    public Throwable getException() {
        return status.getException();
    }

    public String getVersion() {
        return version;
    }

    public ServerMessage getServerMessage() {
        return serverMessage;
    }

    /** A message the server sends with its answer. */
    public static class ServerMessage {
        private final int type;
        private final String message;

        public ServerMessage(int type, String message) {
            this.type = type;
            this.message = message;
        }

        public int getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }
}
