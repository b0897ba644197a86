package com.zallador.platform.embeddedosgi.bootstrap;

import com.zallador.platform.embeddedosgi.facade.OSGiFacade;

/**
 * Hands the platform's facade to the program that embeds the platform. It has to be loaded by the
 * framework's parent class loader, so the embedding program and the hook see the same class.
 */
public class EmbeddedOSGiBootstrap {

    private static volatile OSGiFacade facade;

    public static void setOSGiFacade(OSGiFacade osgiFacade) {
        facade = osgiFacade;
    }

    /**
     * @return the facade of the running platform, or null while it is not running
     */
    public static OSGiFacade getOSGiFacade() {
        return facade;
    }
}
