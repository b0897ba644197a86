/*
 * Calls YamlQuery.process on the list under "hosts" while the environment already holds hosts[0].
 * The list is expected to be rewritten in place and the environment extended.
 */
package com.zallador.platform.management.template.composite.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.template.composite.common.yaml.YamlQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The strings of a YAML list become ${name} parameters, each value recorded once under its name. */
class YamlQueryTest {

    @Test
    void listElementsAlreadyRecordedStayWhileNewOnesBecomeParameters() {
        // Both the list and the maps are mutable copies, because process replaces list elements
        // and adds environment entries.
        List<Object> hosts = new ArrayList<>(List.of("alpha", "beta"));
        Map<String, Object> yaml = new HashMap<>(Map.of("hosts", hosts));
        Map<String, Object> environment = new HashMap<>(Map.of("hosts[0]", "alpha"));

        new YamlQuery(yaml).process("hosts", "hosts", environment);

        // alpha, already recorded under hosts[0], stays literal. beta is recorded under hosts[1]
        // and replaced by that placeholder.
        assertEquals(List.of("alpha", "${hosts[1]}"), hosts);
        assertEquals(Map.of("hosts[0]", "alpha", "hosts[1]", "beta"), environment);
    }
}
