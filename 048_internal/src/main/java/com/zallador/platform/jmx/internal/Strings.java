/*
 * Null-safe emptiness test for host, realm and permission values.
 */
package com.zallador.platform.jmx.internal;

public class Strings {
    private Strings() {}


    public static boolean isEmpty(String val) {
        return val == null || val.isEmpty();
    }
}
