package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zallador.platform.bootstrap.Bootstrap;
import com.zallador.platform.embeddedosgi.bootstrap.EmbeddedOSGiBootstrap;
import com.zallador.platform.embeddedosgi.facade.BundleState;
import com.zallador.platform.embeddedosgi.facade.OSGiFacade;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.osgi.service.datalocation.Location;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * A program that embeds the platform in its own JVM: it starts it in-process, looks a service up
 * through the facade (005), has a class of its own served by a mirror bundle (034) and stops it
 * through Bootstrap (013, 035).
 */
class EmbeddingIT {

    @Test
    void embedsThePlatform() throws Exception {
        Path home = Platform.copy("embedding");
        System.setProperty("platform.home", home.toString());
        Bootstrap.main(new String[] {"startup", "-install", home.toString(), "-configuration", home.resolve("configuration").toString(), "-clean"});

        OSGiFacade facade = EmbeddedOSGiBootstrap.getOSGiFacade();
        assertEquals(BundleState.ACTIVE, facade.getSystemBundleState());
        Location install = facade.lookupService(Location.class, "(type=sag.install.area)", 30000);
        assertEquals(home.toUri().toURL(), install.getURL());

        BundleContext system = EclipseStarter.getSystemBundleContext();
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("Export-Package", Platform.class.getPackage().getName());
        system.registerService(ClassLoader.class, Platform.class.getClassLoader(), props);
        Bundle mirror = Arrays.stream(system.getBundles())
                .filter(b -> b.getSymbolicName().startsWith("com.zallador.platform.mirror")).findFirst().orElse(null);
        assertNotNull(mirror);
        assertSame(Platform.class, mirror.loadClass(Platform.class.getName()));

        Bootstrap.main(new String[] {"shutdown"});
        assertNull(EmbeddedOSGiBootstrap.getOSGiFacade());
    }
}
