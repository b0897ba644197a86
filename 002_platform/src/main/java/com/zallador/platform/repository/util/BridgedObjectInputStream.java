/*
 * Deserializes objects while resolving class names first through a class loader the caller
 * supplies, falling back to the stream's default resolution. RepositoryUtils sets this loader to
 * the repository's own loader before readObject, so classes defined beside a repository
 * implementation can be restored. With no loader set, both resolution hooks behave exactly like
 * ObjectInputStream.
 */
package com.zallador.platform.repository.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

class BridgedObjectInputStream extends ObjectInputStream {

    private ClassLoader publicLoader;

    public BridgedObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    public void setPublicLoader(ClassLoader publicLoader) {
        this.publicLoader = publicLoader;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (publicLoader == null) {
            return super.resolveClass(desc);
        }

        try {
            String className = desc.getName();
            // A class the public loader cannot find is retried through the default resolution
            // rather than failing outright.
            return Class.forName(className, true, publicLoader);
        }
        catch (ClassNotFoundException ex) {
            return super.resolveClass(desc);
        }
    }

    @Override
    protected Class<?> resolveProxyClass(String[] ifaceNames) throws IOException, ClassNotFoundException {
        if (publicLoader == null) {
            return super.resolveProxyClass(ifaceNames);
        }

        // A proxy implementing a non-public interface must be defined in that interface's loader,
        // so all non-public interfaces must share one loader. Mixing two such loaders is refused
        // with IllegalAccessError.
        ClassLoader nonPublicLoader = null;
        Class<?>[] ifaces = new Class[ifaceNames.length];
        for (int i = 0; i < ifaceNames.length; i++) {
            Class<?> iface = Class.forName(ifaceNames[i], true, publicLoader);
            boolean notPublic = (iface.getModifiers() & Modifier.PUBLIC) == 0;
            if (notPublic) {
                if (nonPublicLoader == null) {
                    nonPublicLoader = iface.getClassLoader();
                } else if (nonPublicLoader != iface.getClassLoader()) {
                    throw new IllegalAccessError("conflicting non-public interface class loaders");
                }
            }
            ifaces[i] = iface;
        }

        try {
            return Proxy.getProxyClass(nonPublicLoader != null ? nonPublicLoader : publicLoader, ifaces);
        }
        catch (IllegalArgumentException e) {
            // Proxy creation errors surface as ClassNotFoundException, which callers of readObject
            // already handle.
            throw new ClassNotFoundException(null, e);
        }
    }
}
