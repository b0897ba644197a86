/*
 * Holds a whole '#'-prefixed directive line as both key and value, so equality compares full lines
 * and persisting writes the line back unchanged.
 */
package com.zallador.platform.management.configuration.spi;

public class WrapperDirective extends WrapperProperty {

    public WrapperDirective(String directive) {
        super(directive, directive);
    }

    @Override
    public String toPersistentString() {
        return getKey();
    }

    @Override
    public String toString() {
        return "WrapperDirective [getKey()=" + getKey() + ", getValue()=" + getValue() + "]";
    }

}
