/* Stand-in for com.zallador.cmp.provider.attribute.AttributeValue of the monitoring provider library (com.zallador.cmp.*, not served anywhere): the value of one attribute, as text. */
package com.zallador.cmp.provider.attribute;

public class AttributeValue {
    private final String value;

    public AttributeValue(String value) { this.value = value; }

    public String getAttrValue() { return value; }
}
