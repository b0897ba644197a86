package com.zallador.platform.management.util;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a command line (program and arguments, no shell) and collects its exit code, standard
 * output and standard error. Both streams are read while the process runs, so it cannot block on
 * a full pipe.
 */
public class SimpleProcessExecutor {

    private static final int MAX_OUTPUT = 2 * 1024 * 1024;
    private static final int BUFFER_KB = 4;

    private final String[] commandLine;

    public SimpleProcessExecutor(String[] commandLine) {
        this.commandLine = commandLine.clone();
    }

    public ProcessExecutionResult execute() throws IOException, InterruptedException {
        Process process = new ProcessBuilder(commandLine).start();
        process.getOutputStream().close();
        ExecutorService executor = Executors.newFixedThreadPool(2);
        try {
            Future<String> out = executor.submit(new StreamConsumerCallable(process.getInputStream(), MAX_OUTPUT, BUFFER_KB));
            Future<String> err = executor.submit(new StreamConsumerCallable(process.getErrorStream(), MAX_OUTPUT, BUFFER_KB));
            int exitCode = process.waitFor();
            return new ProcessExecutionResult(exitCode, out.get(), err.get());
        } catch (InterruptedException e) {
            process.destroy();
            executor.shutdownNow();
            throw e;
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        } finally {
            executor.shutdown();
        }
    }
}
