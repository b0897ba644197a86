package com.zallador.platform.management.template.composite.yaml;

import com.zallador.platform.management.template.composite.common.yaml.CommonCompositeTemplateYamlParser;

import java.util.Map;
import java.util.Properties;

/**
 * A YAML parser for composite templates.
 */
public class CompositeTemplateYamlParser extends CommonCompositeTemplateYamlParser {
    /**
     * @param root       root YAML node.
     * @param properties properties to substitute.
     */
    public CompositeTemplateYamlParser(Map<String, ?> root, Properties properties) {
        // Raw cast lets a map with any value type reach the superclass constructor; it is
        // unchecked, so values are not verified here.
        super((Map) root, properties);
    }
}
