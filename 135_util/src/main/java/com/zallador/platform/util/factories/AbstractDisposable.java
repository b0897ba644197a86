package com.zallador.platform.util.factories;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AbstractDisposable - base class to implement {@link Disposable} interface
 * <p>
 * The class keeps disposed state for services and calls actual dispose logic of service only once.
 * <p>
 * It carries common dispose functionality to be shared among different types of
 * {@link Disposable} objects.
 */
public abstract class AbstractDisposable implements Disposable
{
    private final static Logger LOG = LoggerFactory.getLogger(AbstractDisposable.class);
    private volatile boolean    disposed    = false;

    @Override
    public void dispose()
    {
        // Only the first call runs doDispose; later calls return here.
        if (disposed)
        {
            return;
        }
        try
        {
            doDispose();
        }
        catch (Exception e)
        {
            // Failures are logged at debug level and swallowed, never propagated to the caller.
            LOG.debug("Failed to dispose " + this, e);
        }
        finally
        {
            // Set even when doDispose throws, so a failed dispose is never retried.
            disposed = true;
        }
    }

    protected void doDispose() throws Exception
    {
    }

    protected final void checkDisposed()
    {
        if (disposed)
        {
            throw new IllegalStateException(getClass().getSimpleName() + " is disposed");
        }
    }
}
