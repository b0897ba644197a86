/*
 * Serves as the JNDI object factory named by factory=service injections. From a Reference it reads
 * the class name, a timeout and an optional filter. It loads the class through the bundle loader
 * found on the call stack relative to the naming Context interface, and returns a proxy built by
 * ServiceProxyBuilder with that bundle's context.
 */
package com.zallador.platform.catalina.jndi;

import com.zallador.platform.util.proxy.ServiceProxyBuilder;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleReference;

public class ServiceObjectFactory implements ObjectFactory {
    private static final Log LOG = LogFactory.getLog(ServiceObjectFactory.class);

    public static final String FILTER = "filter";
    public static final String TIMEOUT = "timeout";

    @Override
    public Object getObjectInstance(final Object obj, final Name name, final Context ctx,
                                    final Hashtable<?, ?> env) throws Exception {
        // Returning null tells the JNDI naming manager that this factory cannot make the object.
        if (!(obj instanceof Reference)) {
            LOG.debug(obj + " is not a " + Reference.class + " ignoring.");
            return null;
        }
        final Reference ref = (Reference) obj;
        final String objectClass = ref.getClassName();
        // The timeout address is read as a string, parsed as an int and then widened to long.
        final long timeout = Integer.parseInt(getRefAddr(ref, TIMEOUT, String.class));
        // filter is null when the reference has no such address.
        final String filter = getRefAddr(ref, FILTER, String.class);

        final ClassLoader loader = BundleLoaderFinder.getBundleLoader(Context.class);

        final Class<?> clazz = loader.loadClass(objectClass);
        final BundleContext bc = ((BundleReference) loader).getBundle().getBundleContext();
        final ServiceProxyBuilder builder = new ServiceProxyBuilder(bc, loader, timeout);
        return builder.proxy(clazz, filter);
    }

    private static <T> T getRefAddr(final Reference ref, final String name, final Class<T> type) {
        final RefAddr addr = ref.get(name);
        if (addr != null) {
            // The cast throws ClassCastException when the content is not of the requested type.
            return type.cast(addr.getContent());
        }
        return null;
    }
}
