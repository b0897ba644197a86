/*
 * Checks that encodeId turns an instance id into form-style URL encoding and that decodeId gives
 * the id back. A space becomes +, a slash becomes %2F and a plus becomes %2B.
 */
package com.zallador.platform.management.configuration.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfigurationFactoryTest {

    @Test
    void instanceIdsSurviveAPathSegment() {
        String id = "COMMON-JAAS-REALMS-my realm/1+2";
        String encoded = ConfigurationFactory.encodeId(id);
        assertEquals("COMMON-JAAS-REALMS-my+realm%2F1%2B2", encoded);
        assertEquals(id, ConfigurationFactory.decodeId(encoded));
    }
}
