/*
 * Publishes an empty JAX-RS Application service named .default at base path /, which components
 * without an application selector join.
 */
package com.zallador.platform.jaxrs.internal;

import javax.ws.rs.core.Application;

import org.osgi.service.component.annotations.Component;

@Component(service = Application.class, immediate = true, property = {
        "osgi.jaxrs.name=.default",
        "osgi.jaxrs.application.base=/"
        })
public class DefaultApplication extends Application {
    // intentionally empty
}
