/*
 * Checks how ValidationServiceImpl picks and orders the validators registered for a runtime
 * component and configuration type. Each validator is a proxy that answers
 * validateNewConfiguration with one warning holding its name, so the returned texts show which
 * validators ran and in what order. Registration properties give the component id, the type id and
 * an optional exclusive flag.
 */
package com.zallador.platform.management.configuration.validation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ValidationServiceImplTest {

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, String id) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (p, m, a) -> m.getName().equals("getId") ? id : m.getName().equals("toString") ? id : null);
    }

    /** A validator answering one message with its name to a new configuration. */
    private static ConfigurationValidator validator(String name) {
        return (ConfigurationValidator) Proxy.newProxyInstance(ConfigurationValidator.class.getClassLoader(),
                new Class<?>[] { ConfigurationValidator.class }, (p, m, a) -> {
                    switch (m.getName()) {
                    case "validateNewConfiguration":
                        // The validator's name becomes the message text, one warning per call.
                        return Collections.singletonList(ValidationMessage.Factory.create(Severity.WARNING, name, null));
                    case "equals":
                        // Identity-based equals and hashCode keep validators distinct from one
                        // another and equal only to themselves.
                        return p == a[0];
                    case "hashCode":
                        return System.identityHashCode(p);
                    default:
                        // Any other call, toString included, returns the name.
                        return name;
                    }
                });
    }

    /**
     * The exclusive key is added only when true and is otherwise absent.
     */
    private static Map<String, String> props(String rc, String type, boolean exclusive) {
        Map<String, String> props = new HashMap<>();
        props.put("runtimeComponentId", rc);
        props.put("configurationTypeId", type);
        if (exclusive) {
            props.put("exclusive", "true");
        }
        return props;
    }

    private static List<String> validate(ValidationServiceImpl service) throws Exception {
        // Validates configuration x against component OSGI-SPM and type COMMON-PORTS, with null as
        // the last argument, and returns the message texts in order.
        return service.validateNewConfiguration(stub(RuntimeComponentEx.class, "OSGI-SPM"), stub(ConfigurationType.class, "COMMON-PORTS"), "x", null)
                .stream().map(ValidationMessage::getMessage).collect(Collectors.toList());
    }

    @Test
    void wildcardValidatorsRunBeforeTheComponentsOwnAndExclusiveOnesAlone() throws Exception {
        ValidationServiceImpl service = new ValidationServiceImpl();
        service.addConfigurationValidator(validator("own"), props("OSGI-SPM", "COMMON-PORTS", false));
        service.addConfigurationValidator(validator("any"), props("*", "COMMON-PORTS", false));
        service.addConfigurationValidator(validator("other type"), props("OSGI-SPM", "COMMON-JDBC", false));
        service.addConfigurationValidator(validator("other component"), props("OSGI-SPM-ENGINE", "COMMON-PORTS", false));
        // Of the four validators only own and any fit OSGI-SPM with COMMON-PORTS. The wildcard any
        // comes first although it was registered second, and other type and other component are
        // left out.
        assertEquals(List.of("any", "own"), validate(service));

        Map<String, String> exclusive = props("OSGI-SPM", "COMMON-PORTS", true);
        ConfigurationValidator only = validator("exclusive");
        // An exclusive validator for the same component and type displaces all the others, the
        // wildcard one included.
        service.addConfigurationValidator(only, exclusive);
        assertEquals(List.of("exclusive"), validate(service));

        // Removing it with the same object and properties brings back the earlier validators in
        // their earlier order.
        service.removeConfigurationValidator(only, exclusive);
        assertEquals(List.of("any", "own"), validate(service));
    }
}
