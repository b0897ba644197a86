/*
 * Immutable holder for the outcome of a finished process. The constructor stores the exit code and
 * the two captured output texts, and the getters return them unchanged. toString prints all three
 * on one line, showing "null" for any output text that was not given.
 */
package com.zallador.platform.management.util;

/**
 * Exit code and output of a finished external process.
 */
public class ProcessExecutionResult {

    private final int exitCode;
    private final String standardOut;
    private final String standardError;

    public ProcessExecutionResult(int exitCode, String standardOut, String standardError) {
        this.exitCode = exitCode;
        this.standardOut = standardOut;
        this.standardError = standardError;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getStandardOut() {
        return standardOut;
    }

    public String getStandardError() {
        return standardError;
    }

    @Override
    public String toString() {
        return "ProcessExecutionResult [exitCode=" + exitCode + ", standardOut=" + standardOut + ", standardError="
                + standardError + "]";
    }
}
