/*
 * AbstractDisposable variant that also runs dispose when the garbage collector finalizes the
 * object.
 */
package com.zallador.platform.util.factories;

public class FinalizableAbstractDisposable extends AbstractDisposable
{
    @Override
    protected void finalize()
    {
        dispose();
    }
}
