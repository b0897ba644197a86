/*
 * Applies the shared injection logic to the server-wide global naming resources. As a server
 * lifecycle listener it starts injection on configure start, with no context name and the bundle
 * context of the bundle found from the StandardServer caller, and undoes it on configure stop.
 * Bind and unbind handle only maps without a context entry, keyed by globalName when present and
 * by name otherwise.
 */
package com.zallador.platform.catalina.jndi;

import java.util.Map;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.core.StandardServer;
import org.apache.catalina.deploy.NamingResourcesImpl;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleReference;

public class GlobalResourceInjector extends AbstractResourceInjector {
    private static final Log LOG = LogFactory.getLog(GlobalResourceInjector.class);

    @Override
    public void lifecycleEvent(final LifecycleEvent event) {
        // Attached to anything other than a StandardServer, the listener only logs an error and
        // does nothing.
        if (!(event.getSource() instanceof StandardServer)) {
            LOG.error(getClass().getName() + " is configured on an instance of "
                    + event.getSource().getClass().getName()
                    + ", but can only be configured on a " + StandardServer.class.getName()
                    + " instance.");
            return;
        }
        try {
            switch (event.getType()) {
                case Lifecycle.CONFIGURE_START_EVENT: {
                    final NamingResourcesImpl naming = ((StandardServer) event.getSource()).getGlobalNamingResources();
                    final BundleContext hostBc = resolveHostBundleContext();

                    // A null context name shows as GLOBAL and leaves out the contextpath service
                    // property; init blocks until the pending global names are bound or the
                    // timeout passes.
                    init(null, naming, hostBc);

                    break;
                }
                case Lifecycle.CONFIGURE_STOP_EVENT:
                    clean();
                    break;
                default:
                    break;
            }
        } catch (final Exception e) {
            LOG.error("Error invoking global JNDI injection", e);
        }
    }

    @Override
    public void bind(final Map<String, String> resource) {
        LOG.debug(this + ": bind(" + resource + ")");

        // Maps that name a context belong to a web application's injector and are skipped here.
        final String context = resource.get("context");
        if (!isEmpty(context)) {
            LOG.debug(this + ": Skipping injection. Resource is targeted for context '" + context + "'");
            return;
        }
        final String name;
        // Example: {name=jdbc/app, globalName=jdbc/shared} binds the global entry jdbc/shared.
        final String globalName = resource.get("globalName");
        if (globalName == null) {
            name = resource.get("name");
        } else {
            name = globalName;
            LOG.debug(this + ": Using global resource name '" + name + "'");
        }

        // Restoring first keeps a single level of backups when the same name is bound again;
        // without it the injected values would become the backups.
        unbindInternal(name);
        if (!bindInternal(name, resource)) {
            LOG.debug(this + ": Resource '"
                    + name + "' is not required by this JNDI context");
        }
    }

    @Override
    public void unbind(final Map<String, String> resource) {
        LOG.debug(this + ": unbind(" + resource + ")");

        final String context = resource.get("context");
        // The same test as isEmpty, so unbind and bind skip the same maps.
        if (context != null && !context.isEmpty()) {
            LOG.debug(this + ": Skipping injection. Resource is targeted for context '" + context + "'");
            return;
        }

        final String name;
        final String globalName = resource.get("globalName");
        if (globalName == null) {
            name = resource.get("name");
        } else {
            name = globalName;
            LOG.debug(this + ": Using global resource name '" + name + "'");
        }

        if (!unbindInternal(name)) {
            LOG.debug(this + ": Resource '"
                    + name + "' was not found in this JNDI context");
        }
    }

    private static BundleContext resolveHostBundleContext() {
        final ClassLoader catalinaLoader = BundleLoaderFinder.getBundleLoader(StandardServer.class);

        final Bundle catalinaBundle = ((BundleReference) catalinaLoader).getBundle();
        final BundleContext catalinaBc = catalinaBundle.getBundleContext();
        // getBundleContext yields null unless the bundle is starting, active or stopping.
        if (catalinaBc == null) {
            throw new IllegalStateException("The bundle " + catalinaBundle + " is not active");
        }
        return catalinaBc;
    }
}
