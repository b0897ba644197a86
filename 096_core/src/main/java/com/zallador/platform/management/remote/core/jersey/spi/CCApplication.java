/*
 * Jersey ResourceConfig that builds its resource set when it is constructed. It reads package
 * names from a web init parameter and splits them on spaces, commas, semicolons and newlines. It
 * takes the OSGi BundleContext that the servlet context holds and searches each accepted bundle's
 * package folders for class files. It loads each class and keeps those annotated with @Provider or
 * @Path. The result is cached in resourceClasses and registered together with fixed filters and
 * JSON providers.
 */
package com.zallador.platform.management.remote.core.jersey.spi;

import com.zallador.platform.management.remote.core.jersey.filter.ExcludeLoggingFilter;
import com.zallador.platform.management.remote.core.jersey.filter.FormEntityFilter;
import com.zallador.platform.management.remote.core.jersey.filter.QueryParamDecryptionFilter;
import com.zallador.platform.management.remote.core.jersey.filter.ServerCorrelationIdFilter;
import com.zallador.platform.management.remote.json.provider.JSONListElementProvider;
import com.zallador.platform.management.remote.json.provider.JSONRootElementProvider;
import com.zallador.platform.management.util.OsgiTools;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.server.TracingConfig;
import org.glassfish.jersey.servlet.WebConfig;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class CCApplication extends ResourceConfig {

    /**
     * Name of the init parameter listing the packages to scan. getPackages fails construction if
     * it is absent or empty.
     */
    public static final String CC_PROVIDER_PACKAGES = "com.zallador.plm.cc.jersey.config.server.provider.packages";

    private static final Logger LOGGER = Logger.getLogger(CCApplication.class.getName());

    /**
     * getAllBundles requires the servlet context to hold a BundleContext under this key.
     */
    private static final String SERVLET_ATTRIBUTE_OSGI_BUNDLECONTEXT = "osgi-bundlecontext";

    // servlet config can only be accessed via injection with a @Context annotation
    private ServletContext servletConfig;

    private WebConfig webConfig;

    @SuppressWarnings("unchecked")
    public CCApplication(@Context ServletContext sc, @Context WebConfig filterConfig) {
        this.servletConfig = sc;
        this.webConfig = filterConfig;

        // The scan reads servletConfig and webConfig, so the two assignments above must come
        // first. A missing or empty package parameter throws here and aborts creation of the
        // application.
        registerClasses(getCcClasses());
        registerClasses(MultiPartFeature.class);
        // Register tracing support for request and response
        property(ServerProperties.TRACING, TracingConfig.ON_DEMAND.name());
        registerInstances(new ExcludeLoggingFilter(LOGGER, true));
        // Both filters decide their behaviour from whether the context path contains "spm".
        registerInstances(new ServerCorrelationIdFilter(sc.getContextPath()));
        registerInstances(new QueryParamDecryptionFilter(sc.getContextPath()));
        register(FormEntityFilter.class);
        register(JSONRootElementProvider.App.class);
        register(JSONRootElementProvider.General.class);
        register(JSONListElementProvider.App.class);
        register(JSONListElementProvider.General.class);
    }

    /**
     * Get the resource classes.
     * 
     * @return A set of resource classes. This method never returns {@code null}.
     */
    public final Set<Class<?>> getCcClasses() {
        // The scan runs only on the first call. Later calls return the cached set without
        // searching the bundles again.
        if (resourceClasses == null) {
            resourceClasses = new HashSet<>();

            String[] packages = getPackages();
            logInitApp(packages);
            final Bundle[] bundles = getAllBundles();
            final StringBuilder resolvedResources = new StringBuilder();

            for (final String packagePath : packages) {
                for (final Bundle bundle : bundles) {
                    // Bundles that OsgiTools.isCCBundle rejects are never searched.
                    if (OsgiTools.isCCBundle(bundle)) {
                        final Enumeration<URL> enumeration = findEntries(packagePath, bundle);
                        if (enumeration != null) {
                            while (enumeration.hasMoreElements()) {
                                final URL url = enumeration.nextElement();
                                final String path = url.getPath();
                                String className = createClassName(packagePath, path);

                                try {
                                    final Class<?> loadedResourceClass = bundle.loadClass(className);
                                    // accept runs before add, so rejected classes are never
                                    // stored. add returns false for a class already found through
                                    // another package or bundle, so each class is logged once.
                                    if (accept(loadedResourceClass) && (resourceClasses.add(loadedResourceClass))) {
                                        appendWithLineSeparator(resolvedResources, loadedResourceClass.toString());
                                    }
                                } catch (ClassNotFoundException e) {
                                    // A class that fails to load is logged and skipped, and
                                    // scanning continues with the next entry.
                                    LOGGER.log(Level.SEVERE, "Unable to load class. Continue resource resolution...", e);
                                }
                            }
                        }
                    }
                }
            }
            LOGGER.info(resolvedResources.toString());
        }

        // Callers get a read-only view of the cached set.
        return Collections.unmodifiableSet(resourceClasses);
    }

    private Bundle[] getAllBundles() {
        BundleContext bundleContext = (BundleContext) servletConfig.getAttribute(SERVLET_ATTRIBUTE_OSGI_BUNDLECONTEXT);
        // Returns every installed bundle, which the scan then filters per package.
        return bundleContext.getBundles();
    }

    private void logInitApp(String[] packages) {
        StringBuilder sb = new StringBuilder();
        String appName = webConfig.getName();
        appendWithLineSeparator(sb, String.format("Initiating Jersey application \"%s\".", appName));
        appendWithLineSeparator(sb, "Scanning for root resource and provider classes in the packages:");
        for (String pckg : packages) {
            appendWithLineSeparator(sb, pckg);
        }
        LOGGER.info(sb.toString());
    }

    private void appendWithLineSeparator(StringBuilder appender, String append) {
        appender.append(append);
        appender.append(String.format("%n"));
    }

    /**
     * Accept either a provider class or a root resource class.
     * 
     * @param loadedResourceClass
     *            The loaded class to check.
     * @return True if the class should be accepted.
     */
    private boolean accept(Class<?> loadedResourceClass) {
        // A class qualifies if it matches either check. A class that matches both is still added
        // only once.
        return isProviderClass(loadedResourceClass) || isRootResourceClass(loadedResourceClass);
    }

    private boolean isProviderClass(final Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        // Only an annotation present on the class itself (or an inherited one) counts here.
        return clazz.isAnnotationPresent(Provider.class);
    }

    /**
     * Check whether the class is a root resource class.
     * 
     * @param clazz
     *            The class to check.
     * @return {@code true} if the class or one of its interfaces is annotated with {@link Path}, otherwise {@code false}.
     */
    private boolean isRootResourceClass(final Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        if (clazz.isAnnotationPresent(Path.class)) {
            return true;
        }
        // getInterfaces returns only the interfaces the class declares directly. Interfaces of
        // superclasses or super-interfaces are not checked.
        Class<?>[] interfaces = clazz.getInterfaces();
        for (Class<?> iface : interfaces) {
            if (iface.isAnnotationPresent(Path.class)) {
                return true;
            }
        }
        return false;
    }

    private String[] getPackages() {
        // The value may be a String or a String[], and getPackages(Object) handles both.
        Object value = webConfig.getInitParameter(CC_PROVIDER_PACKAGES);
        if (value == null) {
            throw new IllegalArgumentException(String.format("%s property is missing", CC_PROVIDER_PACKAGES));
        }
        String[] packages = getPackages(value);
        if (packages.length == 0) {
            throw new IllegalArgumentException(String.format("%s contains no packages", CC_PROVIDER_PACKAGES));
        }
        return packages;
    }

    private String[] getPackages(Object param) {
        if (param instanceof String) {
            // A single String is wrapped in an array so that both forms go through the same
            // splitting.
            return getElements(new String[] { (String) param }, " ,;\n");
        } else if (param instanceof String[]) {
            return getElements((String[]) param, " ,;\n");
        }
        throw new IllegalArgumentException(String.format("%s must have a property value of type String or String[]", CC_PROVIDER_PACKAGES));
    }

    private String createClassName(final String packagePath, final String path) {
        // Example: package "a.b" with URL path "/a/b/Foo.class" gives "a.b/Foo.class". The
        // replacements then turn this into "a.b.Foo". A nested class file "Foo$Bar.class" becomes
        // "a.b.Foo$Bar".
        String className = packagePath + path.substring(path.lastIndexOf('/'));
        return className.replace('/', '.').replace(".class", "");
    }

    private Enumeration<URL> findEntries(String pckg, Bundle bundle) {
        String packagePath = pckg.replace('.', '/');
        // The search is non-recursive (false), so classes in sub-packages are not found.
        Enumeration<URL> enumeration = bundle.findEntries(packagePath, "*.class", false);
        if (enumeration == null) {
            // If the package folder is not at the bundle root, the same path is tried under
            // WEB-INF/classes. That result may still be null, and the caller skips it.
            packagePath = String.format("%s%s", "WEB-INF/classes/", packagePath);
            enumeration = bundle.findEntries(packagePath, "*.class", false);
        }
        return enumeration;
    }

    /**
     * Flattens every element into trimmed, non-empty names. For example, " a.b, c.d;;e " yields
     * ["a.b", "c.d", "e"], and null or blank elements add nothing.
     */
    private static String[] getElements(String[] elements, String delimiters) {
        Collection<String> es = new LinkedList<>();
        for (String element : elements) {
            if (element == null)
                continue;

            element = element.trim();
            if (element.length() != 0) {
                for (final String subElement : getElements(element, delimiters)) {
                    if (subElement == null || subElement.length() == 0)
                        continue;

                    es.add(subElement);
                }
            }
        }
        return es.toArray(new String[es.size()]);

    }

    private static String[] getElements(String elements, String delimiters) {
        // Builds a regex character class with each delimiter quoted, so the input is split on any
        // single delimiter character. Adjacent delimiters produce empty strings, which the caller
        // drops.
        final StringBuilder regex = new StringBuilder();
        regex.append('[');
        for (final char delimiter : delimiters.toCharArray()) {
            regex.append(Pattern.quote(String.valueOf(delimiter)));
        }
        regex.append(']');

        final String[] es = elements.split(regex.toString());
        for (int i = 0; i < es.length; i++) {
            es[i] = es[i].trim();
        }
        return es;
    }

    /**
     * Stays null until the first call to getCcClasses fills it.
     */
    private Set<Class<?>> resourceClasses;
}
