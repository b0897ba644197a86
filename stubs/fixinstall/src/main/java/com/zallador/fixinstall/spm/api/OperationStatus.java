package com.zallador.fixinstall.spm.api;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Stand-in for com.zallador.fixinstall.spm.api.OperationStatus: a status carrying the operation's data. */
public class OperationStatus<T> extends Status {

    private final T data;
    private final String detailedMessage;

    public OperationStatus(int severity, int code, String message, T data) {
        super(severity, "com.zallador.fixinstall.spm", code, message, null);
        this.data = data;
        this.detailedMessage = message;
    }

    public static <T> OperationStatus<T> ok(T data) {
        return new OperationStatus<>(IStatus.OK, 0, "OK", data);
    }

    public T getData() {
        return data;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }
}
