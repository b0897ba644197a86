/*
 * Finds the class loader of the OSGi bundle behind a web application or behind a caller, by
 * walking a loader and its parents up to the first one that is a BundleReference. One entry point
 * starts from a Tomcat Context's web-app loader; the other starts from a class picked out of
 * Callstack.getCallstack.
 */
package com.zallador.platform.catalina.jndi;

import org.apache.catalina.Context;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.osgi.framework.BundleReference;

public class BundleLoaderFinder {
    private static final Log LOG = LogFactory.getLog(BundleLoaderFinder.class);

    public static ClassLoader getBundleLoader(final Context cont) {
        // Throws RuntimeException rather than returning null when no bundle loader is in the
        // chain.
        final ClassLoader loader = findBundleLoader(cont.getLoader().getClassLoader());
        if (loader == null) {
            throw new RuntimeException("Can't find a host Bundle for container " + cont);
        }
        return loader;
    }

    public static ClassLoader getBundleLoader(final Class<?> callstackThreshold) {
        Class<?> invoker = null;
        final Class<?>[] stack = Callstack.getCallstack();
        // Scans from the last element down; the first class assignable to callstackThreshold
        // decides, and the element after it supplies the starting loader.
        for (int i = stack.length - 1; i >= 0; --i) {
            if (callstackThreshold.isAssignableFrom(stack[i])) {
                invoker = stack[i + 1];
                break;
            }
        }

        if (invoker == null) {
            throw new IllegalStateException(callstackThreshold + " not found on the call stack.");
        }

        final ClassLoader loader = findBundleLoader(invoker.getClassLoader());
        if (loader == null) {
            throw new RuntimeException("Can't find a host Bundle on the callstack.");
        }
        return loader;
    }

    private static ClassLoader findBundleLoader(final ClassLoader initial) {
        // Stops at the first loader, nearest first, that is a bundle loader; null when the chain
        // ends without one.
        for (ClassLoader cl = initial; cl != null; cl = cl.getParent()) {
            if (cl instanceof BundleReference) {
                LOG.debug("Found host Bundle ClassLoader " + cl);
                return cl;
            }
        }
        return null;
    }
}
