package com.zallador.platform.executor;

import java.util.function.Consumer;

/**
 * A job which can be executed by an executor.
 *
 */
public interface ExecutorJob extends Consumer<Object> {
}
