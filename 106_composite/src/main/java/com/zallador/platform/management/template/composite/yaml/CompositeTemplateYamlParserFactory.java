package com.zallador.platform.management.template.composite.yaml;

import java.util.Map;
import java.util.Properties;

/**
 * Factory for creating YAML parsers for composite templates.
 */
public final class CompositeTemplateYamlParserFactory {
    /**
     * Private so the class cannot be instantiated; only the static factory method is used.
     */
    private CompositeTemplateYamlParserFactory() {
    }

    /**
     * Creates a parser for a composite template YAML root node using the given properties to perform
     * substitution.
     *
     * @param root       root YAML node.
     * @param properties properties to substitute.
     * @return the parser.
     */
    public static CompositeTemplateYamlParser createParser(Map<String, ?> root, Properties properties) {
        // Every call returns a new parser; nothing is cached or shared between calls.
        return new CompositeTemplateYamlParser(root, properties);
    }
}
