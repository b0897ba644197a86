package com.zallador.platform.jaxrs.internal;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.inject.Singleton;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.core.Feature;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.ParamConverterProvider;
import javax.ws.rs.ext.ReaderInterceptor;
import javax.ws.rs.ext.WriterInterceptor;

import org.glassfish.jersey.process.internal.RequestScoped;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceObjects;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServiceUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceUtils.class);

    public static Class<?>[] resolveExtensionContracts(ServiceReference<?> ref) {
        // Only registered interface names known as extension contracts count, e.g.
        // ["javax.ws.rs.ext.ExceptionMapper", "java.lang.Runnable"] yields
        // [ExceptionMapper.class].
        String[] typeNames = (String[]) ref.getProperty(Constants.OBJECTCLASS);
        return Arrays.stream(typeNames)
                .map(EXTENSION_TYPES::get)
                .filter(Objects::nonNull)
                .toArray(Class<?>[]::new);
    }

    public static Class<? extends Annotation> resolveServiceScope(ServiceReference<?> ref) {
        // Only prototype scope maps to per-request instances; singleton and bundle scope share one
        // instance.
        return Constants.SCOPE_PROTOTYPE.equals(ref.getProperty(Constants.SERVICE_SCOPE))
                ? RequestScoped.class
                : Singleton.class;
    }

    public static Object probeService(ServiceObjects<Object> service) {
        // An instance is taken and released at once only to learn its class; for a prototype
        // service this creates and discards an object.
        Object probe = service.getService();
        service.ungetService(probe);
        return probe;
    }

    /**
     * Matches selectors against the target (a set of properties)
     */
    public static boolean selectorMatches(
            ServiceReference<?> selector,
            String selectorProp,
            boolean selectorPropRequired,
            Map<String, Object> target) {

        // An absent or blank property passes unless the selector is required.
        String filter = safeToString(selector.getProperty(selectorProp));
        if (filter.isEmpty())
            return !selectorPropRequired; // true = by default allow unspecified selectors

        try {
            // matches(Map) compares keys case-sensitively, unlike match(ServiceReference) below.
            boolean match = FrameworkUtil.createFilter(filter).matches(target);
            LOG.debug("Selection '{}' {}:\n\tselector: {}\n\ttarget: {}",
                    selectorProp, (match ? "matches" : "does not match"), selector, target);
            return match;
        } catch (InvalidSyntaxException e) {
            LOG.warn("Selection match '" + selectorProp + "' failed:\n\tselector: "
                    + selector + "\n\ttarget: " + target, e);
            // An invalid filter counts as no match.
            return false;
        }
    }

    /**
     * Matches selectors against the target (another service reference)
     */
    public static boolean selectorMatches(
            ServiceReference<?> selector,
            String selectorProp,
            boolean selectorPropRequired,
            ServiceReference<?> target) {

        String filter = safeToString(selector.getProperty(selectorProp));
        if (filter.isEmpty())
            return !selectorPropRequired; // true = by default allow unspecified selectors

        try {
            // Filters against the target reference's properties, with keys compared
            // case-insensitively.
            boolean match = FrameworkUtil.createFilter(filter).match(target);
            LOG.debug("Selection '{}' {}:\n\tselector: {}\n\ttarget: {}",
                    selectorProp, (match ? "matches" : "does not match"), selector, target);
            return match;
        } catch (InvalidSyntaxException e) {
            LOG.warn("Selection match '" + selectorProp + "' failed:\n\tselector: "
                    + selector + "\n\ttarget: " + target, e);
            return false;
        }
    }

    /**
     * Return the value of this property as a Boolean if it is not null and its value
     * is a String or a Boolean. Otherwise, return {@code false}
     */
    public static boolean safeToBoolean(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof Boolean)
            return (boolean) obj;
        // Only "true", in any case, gives true, e.g. " TRUE " is true and "yes" is false.
        return Boolean.valueOf(obj.toString().trim());
    }

    public static String safeToString(Object obj) {
        return obj != null ? obj.toString().trim() : "";
    }

    /**
     * Return the value of the property as list of String instances. If the
     * property is a Collection, String[] then all elements are converted to String. If the
     * property is null, it returns an empty list. Otherwise, converts the property to
     * it's string representation and returns this string as a single element of the list.
     */
    public static List<String> safeToStringList(Object obj) {
        if (obj == null)
            return Collections.emptyList();
        if (obj instanceof String[])
            return Arrays.asList((String[]) obj);
        if (obj instanceof Collection)
            return ((Collection<?>) obj).stream().map(ServiceUtils::safeToString).collect(toList());
        // Any other single value becomes one trimmed string.
        return Collections.singletonList(safeToString(obj));
    }

    //
    // Privates
    //

    private static Map<String, Class<?>> EXTENSION_TYPES = Arrays.<Class<?>>asList(
            MessageBodyReader.class,
            MessageBodyWriter.class,
            ContainerRequestFilter.class,
            ContainerResponseFilter.class,
            ReaderInterceptor.class,
            WriterInterceptor.class,
            ContextResolver.class,
            ExceptionMapper.class,
            ParamConverterProvider.class,
            Feature.class,
            DynamicFeature.class).stream()
            .collect(toMap(Class::getName, Function.identity()));

    /**
     * Static helpers only; not instantiable.
     */
    private ServiceUtils() {
    }
}
