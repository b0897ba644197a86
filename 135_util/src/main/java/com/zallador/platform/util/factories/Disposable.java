/*
 * Declares the single dispose operation that the factory classes call on their objects.
 */
package com.zallador.platform.util.factories;

public interface Disposable
{
    public void dispose();
}
