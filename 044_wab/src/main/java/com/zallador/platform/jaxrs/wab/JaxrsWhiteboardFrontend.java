/*
 * A Jersey servlet container that, once initialized as either a filter or a servlet, reads its
 * init parameters and registers itself as a JaxrsFrontend service through the bundle context found
 * in the servlet context. The registration carries the init parameters as service properties, with
 * a defaulted name and a checked application base. Calls to publish or reload swap in the given
 * ResourceConfig only when their base equals this container's base, and unpublish does nothing.
 * destroy withdraws the registration before the container shuts down.
 */
package com.zallador.platform.jaxrs.wab;

import com.zallador.platform.jaxrs.JaxrsFrontend;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JaxrsWhiteboardFrontend extends ServletContainer implements JaxrsFrontend {

    private static final Logger LOG = LoggerFactory.getLogger(JaxrsWhiteboardFrontend.class);

    public static final String JAX_RS_NAME_DEFAULT = "wab.whiteboard";
    public static final String APPLICATION_BASE_DEFAULT = "/";
    /**
     * Only this value and APPLICATION_BASE_DEFAULT pass the check in initWhiteboard; any other
     * configured base makes init throw.
     */
    public static final String APPLICATION_BASE_REQUIRED = "/.default";

    /**
     * Servlet context attribute that must hold the BundleContext, since initWhiteboard casts it
     * and calls registerService on it.
     */
    private static final String WAB_BC_ATTRIBUTE = "osgi-bundlecontext";

    private ServiceRegistration<?> reg;
    private String wbName;
    private String wbAppBase;


    public void init(FilterConfig fc) throws ServletException {
        super.init(fc);

        // Filter and servlet deployments run the same registration, each init parameter becoming a
        // service property.
        final Hashtable<String, String> props = toProps(fc::getInitParameterNames, fc::getInitParameter);
        initWhiteboard(props);
    }

    public void init(ServletConfig sc) throws ServletException {
        super.init(sc);

        final Hashtable<String, String> props = toProps(sc::getInitParameterNames, sc::getInitParameter);
        initWhiteboard(props);
    }


    /**
     * Builds a Hashtable because registerService takes a Dictionary of properties.
     */
    private static Hashtable<String, String> toProps(final Supplier<Enumeration<String>> keys, final Function<String, String> vals) {
        final Hashtable<String, String> props = new Hashtable<>();
        Collections.list(keys.get()).stream().forEach((key) -> {
            final String s = props.put(key, vals.apply(key));
        });
        return props;
    }


    private void initWhiteboard(final Hashtable<String, String> props) {
        final BundleContext bc = (BundleContext) getServletContext().getAttribute(WAB_BC_ATTRIBUTE);

        // compute writes its result back into props, so the registered properties carry
        // "wab.whiteboard" when no name parameter is given.
        this.wbName = props.compute("osgi.jaxrs.name", (ignore, val) ->
            val != null ? val.toString() : JAX_RS_NAME_DEFAULT);

        // An absent base is stored as "/"; a base such as "/api" throws IllegalArgumentException
        // and aborts init before any registration.
        this.wbAppBase = props.compute("osgi.jaxrs.application.base", (ignore, val) -> {
            if (val == null) {
                return APPLICATION_BASE_DEFAULT;
            } else {
                switch (val) {
                    case APPLICATION_BASE_DEFAULT:
                        return val;
                    case APPLICATION_BASE_REQUIRED:
                        return val;
                    default:
                        throw new IllegalArgumentException("Illegal application base: " + val);
                }
            }
        });

        reg = bc.registerService(JaxrsFrontend.class, this, props);
    }


    /**
     * When unregister throws IllegalStateException the return is taken, but the finally block
     * still runs super.destroy.
     */
    public void destroy() {
        try {
            reg.unregister();
        } catch (final IllegalStateException e) {
            // already unregistered
            return;
        } finally {
            super.destroy();
        }
    }


    @Override
    public synchronized void publish(final String publishedAppBase, final ResourceConfig app) {
        reloadInternal(publishedAppBase, app);
    }

    @Override
    public synchronized void reload(final String publishedAppBase, final ResourceConfig app) {
        reloadInternal(publishedAppBase, app);
    }

    @Override
    public synchronized void unpublish(final String publishedAppBase) {
        // ignore
    }

    private void reloadInternal(final String publishedAppBase, final ResourceConfig app) {
        // With wbAppBase "/" and publishedAppBase "/.default", only the debug line is logged and
        // the current application stays in place.
        if (wbAppBase.equals(publishedAppBase)) {
            LOG.debug("Whiteboard {} at app base {} publishes {}", wbName, wbAppBase, app);
            super.reload(app);
        } else {
            LOG.debug("Whiteboard {} at app base {} ignores request to publish {} at base {}", wbName, wbAppBase,
                app, publishedAppBase);
        }
    }


}
