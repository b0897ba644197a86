package com.zallador.platform.management.remote.json;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * How JAXB beans are written as JSON, in the "mapped" notation: the root element is dropped, lists
 * are JSON arrays (the elements named in arrays(...) included, even with one item), and elements of
 * a namespace mapped by xml2JsonNs are named "prefix.name".
 */
public final class JSONConfiguration {

    public static final JSONConfiguration DEFAULT = mapped().build();

    private static final char NS_SEPARATOR = '.';

    private final Set<String> arrays;
    private final Map<String, String> xml2JsonNs;

    private JSONConfiguration(final Set<String> arrays, final Map<String, String> xml2JsonNs) {
        this.arrays = Collections.unmodifiableSet(arrays);
        this.xml2JsonNs = Collections.unmodifiableMap(xml2JsonNs);
    }

    public static MappedBuilder mapped() {
        return new MappedBuilder();
    }

    public Set<String> getArrays() {
        return arrays;
    }

    public Map<String, String> getXml2JsonNs() {
        return xml2JsonNs;
    }

    /** The JSON name of an element of the given namespace: "prefix.name" when the namespace is mapped. */
    String jsonName(final String namespace, final String name) {
        String prefix = namespace == null ? null : xml2JsonNs.get(namespace);
        return prefix == null ? name : prefix + NS_SEPARATOR + name;
    }

    public static final class MappedBuilder {
        private final Set<String> arrays = new HashSet<>();
        private final Map<String, String> xml2JsonNs = new HashMap<>();

        public MappedBuilder arrays(final String... names) {
            arrays.addAll(Arrays.asList(names));
            return this;
        }

        public MappedBuilder xml2JsonNs(final Map<String, String> namespaceToPrefix) {
            xml2JsonNs.putAll(namespaceToPrefix);
            return this;
        }

        public JSONConfiguration build() {
            return new JSONConfiguration(new HashSet<>(arrays), new HashMap<>(xml2JsonNs));
        }
    }
}
