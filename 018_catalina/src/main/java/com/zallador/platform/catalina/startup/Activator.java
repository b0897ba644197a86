package com.zallador.platform.catalina.startup;

import com.zallador.platform.web.configuration.ContextConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;

import javax.management.ObjectName;

import org.apache.catalina.Context;
import org.apache.catalina.Globals;
import org.apache.catalina.Host;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Catalina;
import org.apache.catalina.startup.ContextConfig;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.util.tracker.BundleTracker;
import org.osgi.util.tracker.BundleTrackerCustomizer;

/**
 * Starts the embedded Tomcat from catalina.base/conf/server.xml (written from this bundle's conf/
 * when missing; catalina.base defaults to platform.home/tomcat) and deploys each active bundle
 * with a Web-ContextPath header as a web application: its content is the bundle's, its parent
 * class loader the bundle's, META-INF/context.xml of the bundle its context file, the bundle's
 * BundleContext its servlet context attribute osgi-bundlecontext. Each web
 * application's ContextConfiguration MBean is registered while it is deployed.
 */
public class Activator implements BundleActivator, BundleTrackerCustomizer<Context> {

    public static final String WEB_CONTEXT_PATH = "Web-ContextPath";
    /** the servlet context attribute that holds the web bundle's BundleContext */
    public static final String BUNDLE_CONTEXT = "osgi-bundlecontext";

    private BundleContext bc;
    private Catalina catalina;
    private Host host;
    private BundleTracker<Context> webBundles;

    @Override
    public void start(BundleContext bc) throws Exception {
        this.bc = bc;
        String base = bc.getProperty(Globals.CATALINA_BASE_PROP);
        if (base == null) {
            base = new File(System.getProperty("platform.home", "."), "tomcat").getAbsolutePath();
        }
        System.setProperty(Globals.CATALINA_BASE_PROP, base);
        System.setProperty(Globals.CATALINA_HOME_PROP, base);
        for (String name : new String[] {"conf/server.xml", "conf/context.xml", "conf/web.xml"}) {
            Path file = new File(base, name).toPath();
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                try (InputStream in = bc.getBundle().getEntry(name).openStream()) {
                    Files.copy(in, file);
                }
            }
        }
        // server.xml names classes of other bundles: the digester loads them through this bundle
        Thread thread = Thread.currentThread();
        ClassLoader tccl = thread.getContextClassLoader();
        // Catalina wraps System.out and System.err for its per-context capture, which the console
        // has wrapped already: both are put back once it has started
        PrintStream out = System.out;
        PrintStream err = System.err;
        thread.setContextClassLoader(Activator.class.getClassLoader());
        try {
            catalina = new Catalina();
            catalina.setParentClassLoader(Activator.class.getClassLoader());
            catalina.setUseShutdownHook(false);
            catalina.start();
        } finally {
            thread.setContextClassLoader(tccl);
            System.setOut(out);
            System.setErr(err);
        }
        host = (Host) catalina.getServer().findServices()[0].getContainer().findChildren()[0];
        webBundles = new BundleTracker<>(bc, Bundle.ACTIVE, this);
        webBundles.open();
    }

    @Override
    public void stop(BundleContext bc) throws Exception {
        webBundles.close();
        catalina.stop();
    }

    @Override
    public Context addingBundle(Bundle bundle, BundleEvent event) {
        String path = bundle.getHeaders().get(WEB_CONTEXT_PATH);
        if (path == null) {
            return null;
        }
        StandardContext context = new StandardContext();
        context.setName(path);
        context.setPath("/".equals(path) ? "" : path);
        context.setDocBase(extract(bundle, bc.getDataFile("webapps/" + bundle.getBundleId())));
        context.setConfigFile(bundle.getEntry("META-INF/context.xml"));
        context.setParentClassLoader(bundle.adapt(BundleWiring.class).getClassLoader());
        context.addLifecycleListener(new ContextConfig());
        context.addLifecycleListener(e -> {
            if (Lifecycle.CONFIGURE_START_EVENT.equals(e.getType())) {
                context.getServletContext().setAttribute(BUNDLE_CONTEXT, bundle.getBundleContext());
            }
        });
        host.addChild(context);
        ContextConfiguration conf = configuration(bundle, path);
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(conf, new ObjectName(conf.getObjectName()));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot register " + conf.getObjectName(), e);
        }
        return context;
    }

    @Override
    public void modifiedBundle(Bundle bundle, BundleEvent event, Context context) {
    }

    @Override
    public void removedBundle(Bundle bundle, BundleEvent event, Context context) {
        host.removeChild(context);
        try {
            ObjectName name = new ObjectName(configuration(bundle, context.getName()).getObjectName());
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
        } catch (Exception e) {
            // not registered
        }
    }

    /** Describes a web context by its path, its name (ROOT for "/"), the bundle's name and description. */
    private static ContextConfiguration configuration(Bundle bundle, String path) {
        return new ContextConfiguration(path, "/".equals(path) ? "ROOT" : path.substring(1),
                bundle.getHeaders().get("Bundle-Name"), bundle.getHeaders().get("Bundle-Description"), "");
    }

    /** Copies the bundle's entries into dir, the web application's document base. */
    private static String extract(Bundle bundle, File dir) {
        try {
            for (Enumeration<URL> entries = bundle.findEntries("/", "*", true); entries.hasMoreElements();) {
                URL entry = entries.nextElement();
                Path file = new File(dir, entry.getPath()).toPath();
                if (entry.getPath().endsWith("/")) {
                    Files.createDirectories(file);
                } else {
                    Files.createDirectories(file.getParent());
                    try (InputStream in = entry.openStream()) {
                        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot extract " + bundle, e);
        }
        return dir.getAbsolutePath();
    }
}
