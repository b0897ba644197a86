/*
 * Lets a supplier receive Jersey's injection manager after container startup.
 */
package com.zallador.platform.jaxrs.internal;

import org.glassfish.jersey.internal.inject.InjectionManager;

public interface InjectionManagerAware {
    void initialize(InjectionManager injector);
}
