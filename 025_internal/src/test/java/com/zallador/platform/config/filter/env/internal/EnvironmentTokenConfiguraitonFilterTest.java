/*
 * Checks that the environment filter takes values and keys marked with an env token from the
 * environment, trimming blanks, leaving a bare "@env" as it is and dropping entries whose variable
 * is unset.
 */
package com.zallador.platform.config.filter.env.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EnvironmentTokenConfiguraitonFilterTest {

    @Test
    void valueAndKeyTokensTakeTheEnvironmentValueAndUnsetVariablesLeaveTheEntryOut() {
        Map<String, Object> config = new HashMap<>(Map.of("home", " @env:HOME ", "@env.user.home", "HOME", "plain", "@env",
                "unset", "@env:NO_SUCH_VARIABLE_SET", "@env.gone", "NO_SUCH_VARIABLE_SET"));
        new EnvironmentTokenConfiguraitonFilter().modifyConfiguration(config);
        // The test expects HOME to be set; Map.of below rejects a null value.
        String home = System.getenv("HOME");
        assertEquals(Map.of("home", home, "user.home", home, "plain", "@env"), config);
    }
}
