package com.zallador.fixinstall.spm.api;

/** Stand-in for com.zallador.fixinstall.spm.api.ErrorCodes: codes of fix operation statuses. */
public final class ErrorCodes {

    /** A fix was installed that needs the installation's processes restarted. */
    public static final Integer SHUTDOWN_REQUIRED = 30;
    /** A fix needs fixes that are neither installed nor in the repository. */
    public static final Integer UNSATISFIED_DEPENDENCIES = 40;

    private ErrorCodes() {
    }
}
