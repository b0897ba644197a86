/*
 * Evaluates a YAML template with environments and ${...} references through
 * CompositeTemplateContentEvaluator. It then reads back the resolved description of
 * templates.app.products.OSGI.node1. The shared context turns system properties off, so the JVM's
 * own properties cannot change the results.
 */
package com.zallador.platform.management.template.composite.tools.vars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class CompositeTemplateContentEvaluatorTest {

    /**
     * default defines host, port and a url built from both. prod overrides only host.
     * instance.name is not defined here, yet the expected results resolve it to node1.
     */
    private static final String TEMPLATE = String.join("\n",
            "alias: shop",
            "environments:",
            "  default:",
            "    host: localhost",
            "    port: 8080",
            "    url: http://${host}:${port}",
            "  prod:",
            "    host: shop.example",
            "templates:",
            "  app:",
            "    products:",
            "      OSGI:",
            "        node1:",
            "          description: ${url} on ${instance.name}",
            "          configuration: {}",
            "");

    private static final CompositeTemplateVariablesEvaluationContext NO_SYSTEM_PROPS =
            new CompositeTemplateVariablesEvaluationContext.Builder().includeSystemProps(false).build();

    /**
     * Walks the nested maps with unchecked casts, down to the node's description.
     */
    @SuppressWarnings("unchecked")
    private static Object node(Map<String, ?> yaml) {
        Map<String, ?> templates = (Map<String, ?>) yaml.get("templates");
        Map<String, ?> products = (Map<String, ?>) ((Map<String, ?>) templates.get("app")).get("products");
        return ((Map<String, ?>) ((Map<String, ?>) products.get("OSGI")).get("node1")).get("description");
    }

    @Test
    void variablesResolveThroughEachOtherTheEnvironmentAndTheInstanceName() {
        Properties external = new Properties();
        external.setProperty("environment.type", "prod");
        external.setProperty("port", "9443");
        CompositeTemplateContentEvaluator.EvaluationResult result =
                new CompositeTemplateContentEvaluator(TEMPLATE, external).evaluateAndGetProperties(NO_SYSTEM_PROPS);

        assertEquals("http://shop.example:9443 on node1", node(result.getYaml()));
        // getProperties exposes the resolved variables next to the YAML.
        assertEquals("http://shop.example:9443", result.getProperties().getProperty("url"));
        assertEquals("http://localhost:8080 on node1",
                node(new CompositeTemplateContentEvaluator(TEMPLATE, null).evaluate(NO_SYSTEM_PROPS)));
    }

    @Test
    void anUnresolvedVariableFailsUnlessTheContextAllowsIt() {
        String template = "alias: a\nenvironments:\n  default:\n    url: http://${missing}\n";
        // No environment or property defines missing, so the default context throws.
        assertThrows(IllegalStateException.class,
                () -> new CompositeTemplateContentEvaluator(template, new Properties()).evaluate(NO_SYSTEM_PROPS));

        // With failOnUnresolvedVars(false) the placeholder stays in the value verbatim.
        Map<String, ?> yaml = new CompositeTemplateContentEvaluator(template, new Properties()).evaluate(
                new CompositeTemplateVariablesEvaluationContext.Builder().includeSystemProps(false).failOnUnresolvedVars(false).build());
        assertEquals("http://${missing}", ((Map<?, ?>) ((Map<?, ?>) yaml.get("environments")).get("default")).get("url"));
    }
}
