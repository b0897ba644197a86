package com.zallador.platform.management.common.component;

/**
 * The matcher is an object that determines whether a registration matches a specified criterion. It is intended to be used when searching for a
 * set of registrations of a certain type.
 */
public interface Matcher<T>
{
    /**
     * Returns true if the specified service component matches the implemented criterion.
     * 
     * @param serviceComponent the service component to be evaluated
     * @return true if the specified service component matches, false otherwise
     */
    boolean matches(ServiceComponent<T> serviceComponent);
}
