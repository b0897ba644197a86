package com.zallador.platform.management.common.util;

import java.util.HashMap;
import java.util.Map;

public final class NamespacesMapper {

    /**
     * Namespace prefix for Atom Syndication Format
     */
    public static final String ATOM_NAMESPACE_PREFIX = "atom";
    /**
     * Namespace for Atom Syndication Format
     */
    public static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
    
    /**
     * Only static members are used, so instances are not allowed.
     */
    private NamespacesMapper() {
    }
    
    /**
     * Returns a namespace to namespace prefixes map which should be used when converting between XML and JSON.
     * @return a hash map for namespace to namespace prefixes which should be used when converting between XML and JSON
     */
    public static Map<String, String> getNamespacesMap() {
        // A new map is built on every call, so a caller can change its copy without affecting
        // others.
        final Map<String, String> ns2Json = new HashMap<String, String>();
        ns2Json.put(ATOM_NAMESPACE, ATOM_NAMESPACE_PREFIX);
        return ns2Json;
    }

}
