/*
 * Models one wrapper.java.additional.<n>.stripquotes entry, keeping its index and writing it back
 * in that key form.
 */
package com.zallador.platform.management.configuration.spi;

public class WrapperAdditionalStripQuotesProperty extends WrapperAdditionalProperty {

    public WrapperAdditionalStripQuotesProperty(String key, String value, int index) {
        super(key, value, index);
    }

    @Override
    public String toPersistentString() {
        return String.format("%s.%s.%s=%s", WrapperPropertyFactory.KEY_PREFIX_WRAPPER_JAVA_ADDITIONAL, getIndex(), "stripquotes", getValue());
    }

    @Override
    public String toString() {
        return String.format("%s%s%s%s%s%s%s", "WrapperAdditionalStripQuotesProperty [getIndex()=", getIndex(), ", getKey()=", getKey(), ", getValue()=", getValue(), "]");
    }

}
