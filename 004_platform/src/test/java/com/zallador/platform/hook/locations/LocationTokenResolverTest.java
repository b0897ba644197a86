/*
 * Tests LocationTokenResolver.resolve with a ServiceTracker subclass that always reports one
 * Location reference whose every property reads sag.x.location, and whose service has the URL
 * file:/opt/inst/. Each result maps an input key to an entry holding the target key and the
 * resolved value. When resolution fails, the entry holds a null key and the exception instead.
 */
package com.zallador.platform.hook.locations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.osgi.service.datalocation.Location;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

class LocationTokenResolverTest {

    /** A tracker holding one Location of type "sag.x.location" at file:/opt/inst/ */
    @SuppressWarnings("unchecked")
    private final LocationTokenResolver resolver = new LocationTokenResolver(
            new ServiceTracker<Location, Location>(proxy(BundleContext.class, null), Location.class, null) {
                // Every getProperty on this reference returns the location type, whatever property
                // name is asked for.
                final ServiceReference<Location> ref = proxy(ServiceReference.class, "sag.x.location");

                @Override
                public ServiceReference<Location>[] getServiceReferences() {
                    return new ServiceReference[] {ref};
                }

                @Override
                public Location getService(ServiceReference<Location> reference) {
                    return proxy(Location.class, null);
                }
            });

    /**
     * Proxies any interface: getProperty gives locationType, getURL gives file:/opt/inst/, and
     * every other call gives null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, String locationType) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                case "getProperty": return locationType;
                case "getURL": return new URL("file:/opt/inst/");
                case "createFilter": return null;
                default: return null;
            }
        });
    }

    @Test
    void resolvesTheKeyAndTheLegacyForms() {
        // Forms checked: @url.<key> with value @type:/path gives the location URL plus the path;
        // @path.<key> gives the location as an absolute file path; a value @url:type/path under a
        // plain key keeps that key.
        Map<String, Entry<String, Object>> res = resolver.resolve(Map.of(
                "@url.conf.url", "@sag.x.location:/conf/a.xml",
                "@path.conf.dir", "@sag.x.location",
                "legacy", "@url:sag.x.location/bin",
                "plain", "@sag.x.location"));

        assertEquals(Map.entry("conf.url", "file:/opt/inst/conf/a.xml"), res.get("@url.conf.url"));
        assertEquals(Map.entry("conf.dir", new File("/opt/inst/").getAbsolutePath()), res.get("@path.conf.dir"));
        assertEquals(Map.entry("legacy", "file:/opt/inst/bin"), res.get("legacy"));
        assertFalse(res.containsKey("plain"), "a value alone is no token");
    }

    @Test
    void reportsAFailedEntryWithoutAKey() {
        // An unknown location type yields a RuntimeException and a value that is no token yields
        // an IllegalArgumentException; both come back under a null key instead of being thrown.
        Map<String, Entry<String, Object>> res = resolver.resolve(Map.of(
                "@url.a", "@unknown.location",
                "@path.b", "no token"));

        assertNull(res.get("@url.a").getKey());
        assertTrue(res.get("@url.a").getValue() instanceof RuntimeException);
        assertTrue(res.get("@path.b").getValue() instanceof IllegalArgumentException);
    }
}
