/*
 * A FutureTask that can also be told to time out, with each subclass defining what timing out
 * does.
 */
package com.zallador.platform.management.jobmanager.impl;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

abstract class TimeoutFutureTask<V> extends FutureTask<V>
{
    TimeoutFutureTask(Runnable runnable)
    {
        // Built from a Runnable, the task's result is null.
        super(runnable, null);
    }

    TimeoutFutureTask(Callable<V> callable)
    {
        super(callable);
    }
    
    abstract void timeout();
}
